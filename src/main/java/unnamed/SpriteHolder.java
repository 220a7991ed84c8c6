/*
 * Parses text interface data into components and keeps them in a static array indexed by component
 * id, which the rest of the client reads through cache. Each non-blank line that does not start
 * with // becomes one component. Its fields set the sizes, the scroll limit, sprites fetched
 * through SpriteCache, the settings slider and the list of children with their offsets. The tab
 * field writes straight into the game's tab table, so load changes state outside this class.
 */
package unnamed;

/**
 * An interface component: its children with their offsets, its size and scroll state, its
 * sprites and text, and the slider of a settings control.
 */
public final class SpriteHolder {

    /**
     * load replaces this with an array whose length is the highest id plus one; ids missing from
     * the data stay null.
     */
    public static SpriteHolder[] cache = new SpriteHolder[0];

    public int id;

    public int[] children;

    public int[] childX;

    public int[] childY;

    public int width;

    public int height;

    public int scrollMax;

    public int scrollPosition;

    public boolean hidden;

    public Slider slider;

    public int actionId;

    public int colour;

    public String text;

    public Glyph defaultSprite;

    public Glyph selectedSprite;

    public Glyph alternateSprite;

    public Glyph alternateSelectedSprite;

    /**
     * Fills the cache from interface data: one component a line, as tab-separated key=value fields:
     * id, w, h, scroll (scrollMax), action (actionId), sprite (a sprite id), colour (hex RGB of a
     * filled box), text, tab (the side tab that shows it), hidden, slider (knob sprite, track sprite, min, max, inverted) and children
     * (comma-separated child:x:y).
     */
    public static void load(byte[] data) {
        java.util.List<SpriteHolder> holders = new java.util.ArrayList<SpriteHolder>();
        int maxId = 0;
        java.util.Scanner in = new java.util.Scanner(new java.io.ByteArrayInputStream(data), "UTF-8");
        while (in.hasNextLine()) {
            String line = in.nextLine();
            if (line.trim().isEmpty() || line.startsWith("//")) {
                continue;
            }
            SpriteHolder holder = new SpriteHolder();
            // Starts at -1 so a component with no colour field can be told apart from one filled
            // with black (0).
            holder.colour = -1;
            for (String field : line.split("\t")) {
                // The key is the text before the first '=' and the value is everything after it,
                // so a text value may itself contain '=' signs.
                String key = field.substring(0, field.indexOf('='));
                String value = field.substring(field.indexOf('=') + 1);
                // Split up front for the slider and children fields; the other keys ignore it.
                String[] parts = value.split(",");
                if (key.equals("id")) {
                    holder.id = Integer.parseInt(value);
                } else if (key.equals("w")) {
                    holder.width = Integer.parseInt(value);
                } else if (key.equals("h")) {
                    holder.height = Integer.parseInt(value);
                } else if (key.equals("scroll")) {
                    holder.scrollMax = Integer.parseInt(value);
                } else if (key.equals("action")) {
                    holder.actionId = Integer.parseInt(value);
                } else if (key.equals("sprite")) {
                    // The sprite is fetched while parsing, so SpriteCache.media must be set before
                    // load or the sprite is null.
                    holder.defaultSprite = SpriteCache.get(Integer.parseInt(value));
                } else if (key.equals("colour")) {
                    holder.colour = Integer.parseInt(value, 16);
                } else if (key.equals("text")) {
                    holder.text = value;
                } else if (key.equals("tab")) {
                    // Uses holder.id as it stands, so the id field must come earlier on the line;
                    // otherwise 0 is recorded for the tab.
                    client.applet.Game.tabInterfaceIds[Integer.parseInt(value)] = holder.id;
                } else if (key.equals("hidden")) {
                    holder.hidden = Boolean.parseBoolean(value);
                } else if (key.equals("slider")) {
                    holder.slider = new Slider(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                            Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), Boolean.parseBoolean(parts[4]));
                } else if (key.equals("children")) {
                    holder.children = new int[parts.length];
                    holder.childX = new int[parts.length];
                    holder.childY = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        // Each child is written child:x:y; for example, 3101:28:37 gives child
                        // 3101 at offset 28,37.
                        String[] child = parts[i].split(":");
                        holder.children[i] = Integer.parseInt(child[0]);
                        holder.childX[i] = Integer.parseInt(child[1]);
                        holder.childY[i] = Integer.parseInt(child[2]);
                    }
                }
            }
            holders.add(holder);
            maxId = Math.max(maxId, holder.id);
        }
        in.close();
        // The array is sized only after every line is read, because the largest id is not known
        // before then; a later duplicate id overwrites the earlier component.
        cache = new SpriteHolder[maxId + 1];
        for (SpriteHolder holder : holders) {
            cache[holder.id] = holder;
        }
    }
}

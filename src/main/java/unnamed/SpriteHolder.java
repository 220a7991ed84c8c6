package unnamed;

/**
 * An interface component: its children with their offsets, its size and scroll state, its
 * sprites and text, and the slider of a settings control.
 */
public final class SpriteHolder {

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
}

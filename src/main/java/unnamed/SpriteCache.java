/*
 * Loads each sprite from the media archive on first request and keeps it in a static map by id, so
 * each id is read and decoded once until clear() empties the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The sprites of the media archive by id, each a PNG entry named by its id, loaded once.
 */
public final class SpriteCache {

    public static Guard media;

    private static final Map<Integer, Glyph> sprites = new HashMap<Integer, Glyph>();

    static Glyph get(int id) {
        if (sprites.containsKey(id)) {
            return sprites.get(id);
        }
        // A missing archive or file is stored as null as well, so that id is not looked up again
        // until clear().
        byte[] data = media == null ? null : media.getFile(String.valueOf(id));
        Glyph sprite = data == null ? null : new Glyph(data);
        sprites.put(id, sprite);
        return sprite;
    }

    /** Forgets every loaded sprite; they are loaded again when asked for. */
    public static void clear() {
        sprites.clear();
    }
}

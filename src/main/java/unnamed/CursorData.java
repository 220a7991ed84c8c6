/*
 * Loads cursor images by id from the media archive, where the entry name is the id in decimal.
 * Each result is cached, so every id is looked up at most once.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The cursors of the media archive: the image bytes of the entry named by the cursor id.
 */
public final class CursorData {

    private static final Map<Integer, CursorData> cursors = new HashMap<Integer, CursorData>();

    /** Image bytes for Toolkit.createImage; null for no cursor. */
    public byte[] data;

    public static void load(int id) {
        // An id is cached even when its entry is missing, keeping null data; while media is unset
        // nothing is cached, so a later load retries.
        if (!cursors.containsKey(id) && SpriteCache.media != null) {
            CursorData cursor = new CursorData();
            cursor.data = SpriteCache.media.getFile(String.valueOf(id));
            cursors.put(id, cursor);
        }
    }

    public static CursorData get(int id) {
        return cursors.get(id);
    }
}

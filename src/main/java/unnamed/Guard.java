/*
 * Splits an unpacked archive into named entries held in a map; both lookups return the same stored
 * array.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * An archive of named entries, read from one unpacked cache file.
 * Format: a short count, then for each entry its name (a string ended by byte 10), an int length
 * and the entry's bytes.
 */
public final class Guard {

    private final Map<String, byte[]> entries = new HashMap<String, byte[]>();

    public Guard(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        int count = buffer.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            String name = buffer.readString();
            byte[] bytes = new byte[buffer.readInt()];
            // Copies straight from the buffer's array, so position is advanced by hand past the
            // entry.
            System.arraycopy(buffer.data, buffer.position, bytes, 0, bytes.length);
            buffer.position += bytes.length;
            // A repeated name keeps only the last entry's bytes.
            entries.put(name, bytes);
        }
    }

    /** The bytes of the named entry, or null. */
    public byte[] getFile(String name) {
        return entries.get(name);
    }

    /** The bytes of the named entry, or null. */
    public byte[] loadFile(String name) {
        // Same as getFile.
        return entries.get(name);
    }
}

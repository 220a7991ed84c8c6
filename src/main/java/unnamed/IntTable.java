/*
 * Reads a big-endian int count and then that many big-endian ints into the static values array,
 * replacing any earlier array.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class IntTable {
    public static int[] values;
    public static void loadInts(byte[] data) {
        boolean isEnabled = Flags.isEnabled();
        DataInputStream stream = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
        try {
            int count = stream.readInt();
            // The array is allocated before reading, so if the data ends early the IOException is
            // printed and values keeps the ints read so far followed by zeros.
            values = new int[count];
            int i = 0;
            do {
                if (i >= count) {
                    return;
                }
                values[i++] = stream.readInt();
            } while (isEnabled);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}

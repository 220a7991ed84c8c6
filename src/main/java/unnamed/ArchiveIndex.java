/*
 * Parses one archive's index into parallel arrays of file sizes and checksums, indexed by file
 * number.
 */
package unnamed;

/**
 * The index of one archive: the size and the checksum of each of its files.
 * Format: an int count, then for each file an int size and an int checksum.
 */
public final class ArchiveIndex {

    public final int count;

    public final int[] sizes;

    public final int[] checksums;

    public ArchiveIndex(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        count = buffer.readInt();
        sizes = new int[count];
        checksums = new int[count];
        // Size and checksum alternate for each file, so two files take 4 + 2×8 = 20 bytes.
        for (int file = 0; file < count; file++) {
            sizes[file] = buffer.readInt();
            checksums[file] = buffer.readInt();
        }
    }
}

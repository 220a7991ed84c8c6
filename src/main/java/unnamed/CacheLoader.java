/*
 * Gives each received file to the session and writes a copy to the disk cache, then reads such
 * copies back. It also checks data with CRC-32 and unpacks the server's bzip2 form. Files are
 * stored one per archive and file number, in a folder chosen once at class load, and storing
 * replaces any earlier copy.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Keeps each received file in the disk cache, a folder given by the setting client.cache
 * (default .cache in the working folder): file f of archive a is the file a_f.dat.
 */
public final class CacheLoader {

    /**
     * Read once when the class loads; later changes to the property have no effect, but the field
     * can be reassigned.
     */
    public static File folder = new File(System.getProperty("client.cache", ".cache"));

    private final Session session;

    CacheLoader(Session session) {
        this.session = session;
    }

    /** The CRC-32 of the bytes, as the server's indexes give it. */
    public static int checksum(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        // getValue is an unsigned 32-bit value in a long, and the cast keeps the same bits, so
        // 0xFFFFFFFF becomes -1, the signed form ArchiveIndex holds.
        return (int) crc.getValue();
    }

    boolean store(int archive, int file, byte[] data, int offset, int length) {
        // Copies exactly the slice, so the session and the disk get bytes independent of the
        // caller's buffer.
        byte[] bytes = java.util.Arrays.copyOfRange(data, offset, offset + length);
        // The session gets the file before the disk write, so a failed write only loses the cached
        // copy and returns false.
        session.finish(archive, file, bytes);
        try {
            folder.mkdirs();
            // Archive 2, file 7 is stored as 2_7.dat.
            File target = new File(folder, archive + "_" + file + ".dat");
            // Removes the earlier copy so the new file starts empty.
            target.delete();
            RandomFile randomFile = new RandomFile(target);
            BufferedRandomFile cacheFile = new BufferedRandomFile(randomFile, 5200, 5200);
            cacheFile.write(bytes, 0, length);
            cacheFile.flush();
            randomFile.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Unpacks a file as the server sends it: [int unpacked length][bzip2 stream without its header]. */
    public static byte[] unpack(byte[] packed) {
        PacketBuffer buffer = new PacketBuffer(packed);
        // The first four bytes give the unpacked length, and the bzip2 data follows them.
        byte[] plain = new byte[buffer.readInt()];
        Bzip2Decoder.decompress(plain, plain.length, packed, packed.length - 4, 4);
        return plain;
    }

    /** The cached bytes of that file, or null when it is not in the cache. */
    public static byte[] read(int archive, int file) {
        File source = new File(folder, archive + "_" + file + ".dat");
        // A missing or non-regular file means the file is not cached.
        if (!source.isFile()) {
            return null;
        }
        try {
            RandomFile randomFile = new RandomFile(source);
            BufferedRandomFile cacheFile = new BufferedRandomFile(randomFile, 5200, 0);
            // The whole file is read into one array sized from its length.
            byte[] bytes = new byte[(int) cacheFile.getLength()];
            cacheFile.read(bytes, 0, bytes.length);
            randomFile.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

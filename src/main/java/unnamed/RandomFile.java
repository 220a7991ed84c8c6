/*
 * Wraps a RandomAccessFile opened read-write, so the file is created when missing, and exposes
 * seek, read, write, length and close on it.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile with the File behind it; its file pointer starts at 0.
 */
public final class RandomFile {

    public final File file;

    private final RandomAccessFile raf;

    public RandomFile(File file) throws IOException {
        this.file = file;
        this.raf = new RandomAccessFile(file, "rw");
    }

    public long length() throws IOException {
        return raf.length();
    }

    public void seek(long position) throws IOException {
        raf.seek(position);
    }

    /**
     * Reads from the pointer set by seek; it returns the count read, which may be less than
     * length, or -1 at the end of the file.
     */
    public int read(byte[] data, int offset, int length) throws IOException {
        return raf.read(data, offset, length);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        raf.write(data, offset, length);
    }

    public void close() throws IOException {
        raf.close();
    }
}

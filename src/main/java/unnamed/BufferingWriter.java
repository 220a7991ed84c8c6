/*
 * Collects characters in a fixed-size array and passes them to a wrapped Writer in batches. Each
 * write method appends into the array while it has room and calls flush to empty it when it does
 * not. A chunk longer than the whole array goes directly to the wrapped writer. flush writes the
 * held characters, resets the count and flushes the wrapped writer. close does nothing, so callers
 * must call flush to push out the last characters.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

class BufferingWriter extends Writer {

    private final Writer out;
    private final char[] buffer;
    /**
     * Number of characters held; positions 0 to count-1 of buffer are pending output.
     */
    private int count = 0;

    BufferingWriter(Writer out, int size) {
        this.out = out;
        buffer = new char[size];
    }

    @Override
    public void write(int c) throws IOException {

        try {
            // The buffer is full once count equals its length, so it is emptied before storing;
            // with size 4 and count 4 the flush runs first and the character lands at index 0.
            if (count > buffer.length - 1) {
                flush();
            }
        } catch (IOException e) {
            throw wrap(e);
        }

        buffer[count++] = (char) c;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {

        try {
            // Written as a subtraction so count + len is never formed; with size 8 and count 5,
            // len 3 fits (5 <= 5) but len 4 forces a flush.
            if (count <= buffer.length - len) {
                System.arraycopy(cbuf, off, buffer, count, len);
                count += len;
                return;
            }

            flush();
            // Chunks larger than the buffer go straight to the underlying writer
            if (len > buffer.length) {
                out.write(cbuf, off, len);
                return;
            }

            System.arraycopy(cbuf, off, buffer, count, len);
            count += len;
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    private static IOException wrap(IOException e) {
        return e;
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        try {
            if (count <= buffer.length - len) {
                str.getChars(off, off + len, buffer, count);
                count += len;
                return;
            }

            flush();
            if (len > buffer.length) {
                out.write(str, off, len);
                return;
            }

            str.getChars(off, off + len, buffer, count);
            count += len;
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    @Override
    public void flush() throws IOException {
        // Only the filled prefix is written, and resetting count lets the next write start at
        // index 0.
        out.write(buffer, 0, count);
        count = 0;
        out.flush();
    }

    @Override
    public void close() throws IOException {

    }

}

/*
 * Wraps a connected socket. Reads go straight to its input stream, while writes are copied into a
 * 5000-byte ring buffer that a daemon writer thread sends to the output stream. readPos and
 * writePos are shared under the object's monitor, and write() notifies the writer. A send failure
 * is kept in error until checkError() or the next write() throws it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A socket's streams; writes go through a buffer that a thread of its own sends.
 */
public final class SocketStream implements Runnable {

    private static final int BUFFER_SIZE = 5000;

    private final Socket socket;

    private final InputStream in;

    private final OutputStream out;

    private final byte[] buffer = new byte[BUFFER_SIZE];

    private int readPos;

    private int writePos;

    private boolean closed;

    private IOException error;

    public SocketStream(Socket socket, Util client) throws IOException {
        this.socket = socket;
        // Each read blocks at most 30 seconds before the input stream throws a timeout.
        socket.setSoTimeout(30000);
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            int start;
            int length;
            synchronized (this) {
                // readPos equal to writePos means empty, so one slot always stays unused and at
                // most 4999 bytes can be pending.
                while (readPos == writePos && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (closed) {
                    return;
                }
                start = readPos;
                // When the data wraps, only the part up to the buffer end is sent, and the next
                // pass sends the rest. Example: readPos 4990 and writePos 10 send 10 bytes first,
                // then readPos becomes 0 and the last 10 bytes follow.
                length = writePos >= readPos ? writePos - readPos : BUFFER_SIZE - readPos;
            }
            try {
                // The send happens outside the lock, so write() can keep filling the buffer
                // meanwhile.
                out.write(buffer, start, length);
                out.flush();
            } catch (IOException e) {
                synchronized (this) {
                    error = e;
                }
                return;
            }
            synchronized (this) {
                // readPos advances only after the send, so the bytes stay reserved while they are
                // in flight.
                readPos = (readPos + length) % BUFFER_SIZE;
            }
        }
    }

    /** Rethrows an error of the writing thread. */
    public synchronized void checkError() throws IOException {
        if (error != null) {
            IOException e = error;
            error = null;
            throw e;
        }
    }

    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        if (closed) {
            return;
        }
        checkError();
        for (int i = 0; i < length; i++) {
            buffer[writePos] = data[offset + i];
            writePos = (writePos + 1) % BUFFER_SIZE;
            // The buffer counts as full when writePos catches up with readPos, and the write then
            // throws.
            if (writePos == readPos) {
                throw new IOException("buffer overflow");
            }
        }
        notifyAll();
    }

    /** Free room in the write buffer. */
    public synchronized int writeCapacity() {
        // Example: readPos 4990 and writePos 10 leave 20 bytes pending, so 4979 are free.
        return BUFFER_SIZE - 1 - (writePos - readPos + BUFFER_SIZE) % BUFFER_SIZE;
    }

    public int available() throws IOException {
        return closed ? 0 : in.available();
    }

    /** Reads exactly length bytes. */
    public void read(byte[] data, int offset, int length) throws IOException {
        // Loops until every requested byte arrives; the end of the stream throws EOFException.
        while (length > 0) {
            int n = in.read(data, offset, length);
            if (n <= 0) {
                throw new java.io.EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    public void close() {
        synchronized (this) {
            // Waking the writer makes it return, so bytes still in the buffer are not sent.
            closed = true;
            notifyAll();
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}

/*
 * Connects in the background as soon as it is built: a daemon thread opens a socket to the
 * client's host and the given port. Callers poll getSocket() until it returns the socket or
 * throws. close() and run() share the monitor, so a socket that arrives after close() is closed at
 * once.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens a socket to the client's host on a thread of its own.
 */
public final class SocketConnector implements Runnable {

    private final String host;

    private final int port;

    private Socket socket;

    private IOException error;

    private boolean handedOut;

    private boolean closed;

    public SocketConnector(Util client, int port) {
        this.host = client.host;
        this.port = port;
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            Socket connected = new Socket(host, port);
            // Nagle's algorithm is turned off so that small writes go out without delay.
            connected.setTcpNoDelay(true);
            synchronized (this) {
                if (closed) {
                    connected.close();
                    return;
                }
                socket = connected;
            }
        } catch (IOException e) {
            synchronized (this) {
                error = e;
            }
        }
    }

    /** Null while pending; the socket once connected, then null; throws when the connection failed. */
    public synchronized Socket getSocket() throws IOException {
        if (error != null) {
            // The stored error is not cleared, so every later call throws it again.
            throw error;
        }
        // The socket is handed out once and later calls return null; the caller then owns it and
        // must close it.
        if (socket == null || handedOut) {
            return null;
        }
        handedOut = true;
        return socket;
    }

    /** Cancels a pending connection. */
    public synchronized void close() {
        closed = true;
        // A socket already handed out is left open for its new owner.
        if (socket != null && !handedOut) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}

/*
 * Base for an update-server worker: subclasses do the network I/O in pump, while this class tracks
 * requests in two queues and answers blocking fetches. fetch waits for the indexes, compares the
 * checksum of the disk copy with the server's, and requests the file only on a mismatch. It then
 * pumps until the file arrives, the worker stops or time runs out. reconnect and abort both go
 * through the subclass's disconnect.
 */
package unnamed;

/**
 * The state of an update connection that the worker shares with the client: the session, the
 * request queues and the loader that keeps what arrives.
 */
public abstract class WorkerBase {

    final Util client;

    public final Session session;

    final LinkedQueue highQueue = new LinkedQueue();

    final LinkedQueue lowQueue = new LinkedQueue();

    final CacheLoader loader;

    /** Set by abort(): the server refused this client, and the worker stops for good. */
    public boolean stopped;

    WorkerBase(Util client) {
        this.client = client;
        // The session is built with this worker and the loader is built from the session, so the
        // session must be created first.
        this.session = new Session(this);
        this.loader = new CacheLoader(session);
    }

    public abstract void pump();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void release();

    /** True while a request has been sent and its file has not all arrived. */
    boolean isBusy() {
        for (LinkedQueue queue : new LinkedQueue[] { highQueue, lowQueue }) {
            for (CacheEntry entry = (CacheEntry) queue.first(); entry != null; entry = (CacheEntry) queue.next()) {
                // An offset of -1 means the request has not been sent yet; reconnect puts
                // unfinished entries back to that value.
                if (entry.offset >= 0 && !entry.complete) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True once the master index and the index of every archive it lists are known. */
    public boolean indexesReady() {
        if (session.masterIndex == null) {
            return false;
        }
        // Archives that the master index gives size 0 do not hold up readiness, and neither do
        // archives past the length of archiveIndexes.
        for (int archive = 0; archive < session.masterIndex.count && archive < session.archiveIndexes.length; archive++) {
            if (session.masterIndex.sizes[archive] > 0 && session.archiveIndexes[archive] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * File f of archive a, unpacked: from the disk cache when it matches the server's index, else
     * from the server, pumping the connection until it arrives. Without the server's indexes
     * within the wait, the cached file is taken as it is; null when there is none.
     */
    public byte[] fetch(int archive, int file, long waitMs) {
        // One deadline covers both waits: with waitMs 5000, if the indexes take 3000 ms, the file
        // has only the remaining 2000.
        long end = Settings.clock.now() + waitMs;
        while (!indexesReady() && !stopped && Settings.clock.now() < end) {
            pumpAndWait();
        }
        byte[] cached = CacheLoader.read(archive, file);
        if (!indexesReady()) {
            return cached == null ? null : CacheLoader.unpack(cached);
        }
        ArchiveIndex index = session.archiveIndexes[archive];
        // Once the indexes are known, a file the server lists as absent or empty gives null even
        // when a copy is on disk.
        if (index == null || file >= index.count || index.sizes[file] == 0) {
            return null;
        }
        if (cached != null && CacheLoader.checksum(cached, 0, cached.length) == index.checksums[file]) {
            return CacheLoader.unpack(cached);
        }
        CacheEntry entry = session.request(archive, file, true, false);
        while (entry.data == null && !stopped && Settings.clock.now() < end) {
            pumpAndWait();
        }
        // Null when the deadline passes or abort stops the worker before the data arrives.
        return entry.data == null ? null : CacheLoader.unpack(entry.data.bytes);
    }

    private void pumpAndWait() {
        pump();
        try {
            // The short sleep keeps the polling loops from spinning the CPU between pumps.
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
    }

    void abort() {
        // Set before disconnect so that the fetch loops see it and stop waiting.
        stopped = true;
        disconnect();
    }

    /** Drops the connection, and asks again for every file that has not all arrived. */
    void reconnect() {
        disconnect();
        session.state = 0;
        for (LinkedQueue queue : new LinkedQueue[] { highQueue, lowQueue }) {
            for (CacheEntry entry = (CacheEntry) queue.first(); entry != null; entry = (CacheEntry) queue.next()) {
                // a file that failed its checksum is marked complete but was never kept
                if (entry.data == null) {
                    entry.complete = false;
                    entry.offset = -1;
                    entry.slot = -1;
                    entry.received = null;
                }
            }
        }
    }
}

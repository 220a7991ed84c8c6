/*
 * Tracks one update-server session. request() creates a CacheEntry per packed id and queues it on
 * the worker's high or low queue. finish() stores arrived bytes, parses index files and attaches
 * the bytes to the waiting entry. Finishing the master index (255, 255) in turn requests every
 * archive index it lists.
 */
package unnamed;

/**
 * One update session: the handshake state, the master index and the archive indexes, and the
 * files asked for, kept by id (archive << 16 | file) until they arrive.
 */
public final class Session {

    private final WorkerBase worker;

    /** 0 send the handshake, 1 sent, 2 accepted, 3 streaming, -2 refused. */
    public int state;

    /** Size of the master index file from the header; -1 while unknown. */
    public int indexSize = -1;

    /** Checksum of the master index file. */
    public int indexChecksum;

    public ArchiveIndex masterIndex;

    public ArchiveIndex[] archiveIndexes = new ArchiveIndex[255];

    public int count;

    /** The entries asked for, by id; an entry's own links are its queue's. */
    private final java.util.Map<Integer, CacheEntry> requested = new java.util.HashMap<Integer, CacheEntry>();

    /** The bytes of each finished file, by id. */
    private final LongHashTable files = new LongHashTable();

    Session(WorkerBase worker) {
        this.worker = worker;
    }

    /** Queues a request for that file, urgent ones first; kept ones stay in their queue when done. */
    public boolean requestIndex(int archive, int file, boolean urgent, boolean keep) {
        request(archive, file, urgent, keep);
        return true;
    }

    /** The entry of that file, queued once. */
    public CacheEntry request(int archive, int file, boolean urgent, boolean keep) {
        // Packs the archive above the low 16 bits: archive 2, file 5 gives 131077, so the file
        // number must fit in 16 bits.
        int id = archive << 16 | file;
        CacheEntry entry = requested.get(id);
        // A new entry is made only when none exists, or when the old one holds no data, sits in no
        // queue and is not complete, so a pending request is never queued twice.
        if (entry == null || entry.data == null && entry.prev == null && !entry.complete) {
            entry = new CacheEntry(id, "", urgent, keep);
            requested.put(id, entry);
            (urgent ? worker.highQueue : worker.lowQueue).add(entry);
        }
        return entry;
    }

    /** Takes a finished file that could not be stored: its bytes are kept in memory. */
    public void enqueue(CacheEntry entry) {
        // The >>> 16 and & 0xffff undo the packing done in request().
        finish(entry.id >>> 16, entry.id & 0xffff, entry.received);
    }

    /** Keeps the bytes of a finished file, and reads an index file into masterIndex or archiveIndexes. */
    void finish(int archive, int file, byte[] data) {
        if (archive == 255) {
            if (file == 255) {
                masterIndex = new ArchiveIndex(CacheLoader.unpack(data));
                for (int index = 0; index < masterIndex.count; index++) {
                    // Archives with size 0 are not requested; the others are requested as urgent
                    // and not kept.
                    if (masterIndex.sizes[index] > 0) {
                        request(255, index, true, false);
                    }
                }
            } else {
                archiveIndexes[file] = new ArchiveIndex(CacheLoader.unpack(data));
            }
        }
        ByteData bytes = new ByteData(data);
        // Stored under a long key that uses the same packing as the int ids.
        files.insert(bytes, (long) archive << 16 | file);
        // Entries are found even after they leave their queue, since requested keeps them by id.
        CacheEntry entry = requested.get(archive << 16 | file);
        if (entry != null) {
            entry.data = bytes;
        }
    }
}

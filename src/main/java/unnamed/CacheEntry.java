package unnamed;

/**
 * A class that holds data for a single entry in the cache.
 *
 */
public final class CacheEntry extends LinkNode {

    /**
    * The id of this cache entry.
    */
    public final int id;

    /**
     * The name of this cache entry.
     */
    public final String name;

    /**
     * If this entry is asked for urgently.
     */
    public boolean urgent;

    /**
     * If this entry stays in its queue once it is done.
     */
    public boolean keep;

    /**
     * The bytes of the entry received so far.
     */
    public byte[] received;

    /**
     * How many bytes of the entry have been received; -1 until it is asked for.
     */
    public int offset = -1;

    /**
     * The slot the server tags this entry's chunks with; -1 while it has none.
     */
    public int slot = -1;

    /**
     * The animation id of the entry.
     */
    public int animId = -1;

    /**
     * The cost of the entry.
     */
    public int cost;

    /**
     * If this entry was stored.
     */
    public boolean stored;

    /**
     * If all of this entry has arrived.
     */
    public boolean complete;

    /**
     * The model ids of the entry.
     */
    public int[] modelIds;

    /**
     * Creates a new entry.
     *
     * @param id
     *            The id of the new entry.
     * @param name
     *            The name of the new entry.
     */
    public CacheEntry(int id, String name, boolean urgent, boolean keep) {
        // Only id, name and the two flags are set here. The offset, slot and animId stay -1, the
        // arrays and data stay null and cost stays 0 until assigned.
        this.id = id;
        this.name = name;
        this.urgent = urgent;
        this.keep = keep;
    }

    /**
     * Null until assigned. As a LinkNode, an entry can be keyed into a LongHashTable.
     */
    public ByteData data;

}

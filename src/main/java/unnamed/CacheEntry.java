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
     * If this entry is visible.
     */
    public boolean visible;

    /**
     * If this entry is tradable.
     */
    public boolean tradable;

    /**
     * The model bytes of the entry.
     */
    public byte[] modelBytes;

    /**
     * The model id of the entry.
     */
    public int modelId = -1;

    /**
     * The icon id of the entry.
     */
    public int iconId = -1;

    /**
     * The animation id of the entry.
     */
    public int animId = -1;

    /**
     * The cost of the entry.
     */
    public int cost;

    /**
     * If this entry is stackable.
     */
    public boolean stackable;

    /**
     * If this entry is members only.
     */
    public boolean members;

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
    public CacheEntry(int id, String name, boolean visible, boolean tradable) {
        // Only id, name and the two flags are set here. The other ids stay -1, the arrays and data
        // stay null and cost stays 0 until assigned.
        this.id = id;
        this.name = name;
        this.visible = visible;
        this.tradable = tradable;
    }

    /**
     * Null until assigned. As a LinkNode, an entry can be keyed into a LongHashTable.
     */
    public ByteData data;

}

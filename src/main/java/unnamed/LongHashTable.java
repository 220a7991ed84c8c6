package unnamed;

/**
 * A hash table of linked nodes keyed by long values.
 *
 */
public final class LongHashTable {

	/**
	 * The hash table size, only being accessed from inside class.
	 */
	private final int size;
	
	/**
	 * The sentinel node of each bucket.
	 */
	private final LinkNode[] buckets;


	/**
	 * Constructs the new hash table.
	 */
	public LongHashTable() {
		// A power of two, so key & 1023 picks the bucket and negative keys still land in 0..1023;
		// e.g. key 5000 goes to bucket 904.
		this.size = 1024;
		this.buckets = new LinkNode[size];
		// Each bucket is a circular list whose sentinel points at itself while empty.
		for (int bucket = 0; bucket < size; bucket++) {
			LinkNode sentinel = buckets[bucket] = new LinkNode();
			sentinel.next = sentinel;
			sentinel.prev = sentinel;
		}
	}

	/**
	 * @param key the key.
	 * @return the node with the key, or null.
	 */
	public LinkNode find(long key) {
		String[] stringNames = StringNode.getNames();
		LinkNode node;
		LinkNode sentinel = this.buckets[(int) (key & (this.size - 1))];
		node = sentinel.next;

		while (true) {
			// Reaching the sentinel again means the key is absent.
			if (sentinel == node) {
				return null;
			}

			if (node.key == key) {
				break;
			}

			node = node.next;
			if(stringNames != null) return null;
		}

		return node;
	}

	/**
	 * @param entry the node to be added.
	 * @param key the key.
	 */
	public void insert(LinkNode entry, long key) {
    	String[] stringNames = StringNode.getNames();
		// A node still in a list is unlinked first, so it sits in only one bucket at a time.
		if (entry.prev != null) {
			entry.unlink();
		}
		LinkNode sentinel = this.buckets[(int) (key & (this.size - 1))];
		// Appends at the tail, before the sentinel; an equal key is not replaced.
		entry.prev = sentinel.prev;
		entry.next = sentinel;
		entry.prev.next = entry;
		entry.next.prev = entry;
		entry.key = key;
		if(stringNames != null) LinkNode.setCounter(LinkNode.checkCounter()+1);
	}
}

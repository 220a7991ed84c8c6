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
			LinkNode table = buckets[bucket] = new LinkNode();
			table.next = table;
			table.prev = table;
		}
	}

	/**
	 * @param dis the key.
	 * @return the node with the key, or null.
	 */
	public LinkNode find(long dis) {
		String[] stringNames = StringNode.getNames();
		LinkNode node;
		LinkNode confirm = this.buckets[(int) (dis & (long) (this.size - 1))];
		node = confirm.next;

		while (true) {
			// Reaching the sentinel again means the key is absent.
			if (confirm == node) {
				return null;
			}

			if (node.key == dis) {
				break;
			}

			node = node.next;
			if(stringNames != null) return null;
		}

		return node;
	}

	/**
	 * @param ll the node to be added.
	 * @param dis the key.
	 */
	public void insert(LinkNode ll, long dis) {
    	String[] stringNames = StringNode.getNames();
		// A node still in a list is unlinked first, so it sits in only one bucket at a time.
		if (ll.prev != null) {
			ll.unlink();
		}
		LinkNode node = this.buckets[(int) (dis & (long) (this.size - 1))];
		// Appends at the tail, before the sentinel; an equal key is not replaced.
		ll.prev = node.prev;
		ll.next = node;
		ll.prev.next = ll;
		ll.next.prev = ll;
		ll.key = dis;
		if(stringNames != null) LinkNode.setCounter(LinkNode.checkCounter()+1);
	}
}

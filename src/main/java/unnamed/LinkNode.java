package unnamed;

/**
 * A node of a doubly linked list, used by the cache classes.
 *
 */
public class LinkNode {

	/**
	 * The key of this node.
	 */
	public long key;

	/**
	 * The next node.
	 */
	public LinkNode next;

	/**
	 * The previous node.
	 */
	public LinkNode prev;

	private static int counter;

	static {
		// Set to 70 at class load only if still zero.
		if (checkCounter() != 0) {
			setCounter(70);
		}
	}

	/**
	 * Removes this data from the linked list.
	 */
	public final void unlink() {
		// A null prev marks an unlinked node, so unlinking twice does nothing.
		if (prev != null) {
			this.prev.next = this.next;
			this.next.prev = this.prev;
			this.next = null;
			this.prev = null;
		}
	}
	
	public static void setCounter(int counter){
		LinkNode.counter = counter;
	}
	
	public static int getCounter(){
		return counter;
	}

	public static int checkCounter() {
		if(getCounter() == 0) return 109;
		else return 0;
	}
    
}

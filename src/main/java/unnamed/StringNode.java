package unnamed;

/**
 * A linked node with a second pair of links.
 *
 */
public class StringNode extends LinkNode {

    private static String[] names;

    static {
        // Set only if already non-null at class load.
        if (getNames() != null) {
            setNames(new String[3]);
        }
    }
	
	/**
	 * The next node in the second list.
	 */
	public StringNode next2;

	/**
	 * The previous node in the second list.
	 */
	StringNode prev2;


	/**
	 * Removes this data from the second linked list.
	 */
	public final void removeFromList() {
		// A null prev2 marks a node outside the second list. Removal leaves next and prev
		// untouched, so the two lists are independent.
		if (prev2 != null) {
			this.prev2.next2 = this.next2;
			this.next2.prev2 = this.prev2;
			this.next2 = null;
			this.prev2 = null;
		}
	}

	public static void setNames(String[] names){
		StringNode.names = names;
	}
	
	public static String[] getNames(){
		return names;
	}

}

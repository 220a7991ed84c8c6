/*
 * Keeps nodes in insertion order on a circular doubly linked list whose sentinel head points to
 * itself when empty. add() appends before the head, and first() and next() walk forward through
 * one shared cursor, so only one walk can run at a time.
 */
package unnamed;

/**
 * A queue of nodes linked through LinkNode.prev and next around a sentinel, so that unlink()
 * removes a node from it. next() takes the successor before it hands a node out, so the node it
 * returned last may be unlinked while iterating.
 */
public final class LinkedQueue {

    private final LinkNode head = new LinkNode();

    /**
     * The node that the next call to next() returns; it equals head at the end of a walk.
     */
    private LinkNode cursor;

    public LinkedQueue() {
        head.next = head;
        head.prev = head;
    }

    /** Adds the node at the tail, unlinking it first from any other list. */
    public void add(LinkNode node) {
        // A non-null prev means the node still sits in a list.
        if (node.prev != null) {
            node.unlink();
        }
        node.prev = head.prev;
        node.next = head;
        node.prev.next = node;
        node.next.prev = node;
    }

    public LinkNode first() {
        cursor = head.next;
        return next();
    }

    public LinkNode next() {
        LinkNode node = cursor;
        // Reaching the head ends the walk, and cursor stays there, so later calls keep returning
        // null until first() is called.
        if (node == head) {
            cursor = head;
            return null;
        }
        cursor = node.next;
        return node;
    }
}

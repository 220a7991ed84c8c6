/*
 * Holds pooled objects in a deque; pop() takes the head, or returns null when the deque is empty.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * A stack of pooled objects.
 */
final class ObjectStack {

    private final ArrayDeque<Object> items = new ArrayDeque<Object>();

    Object pop() {
        return items.poll();
    }
}

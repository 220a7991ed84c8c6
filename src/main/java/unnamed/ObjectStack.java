package unnamed;

import java.util.ArrayDeque;

/**
 * A stack of pooled objects.
 */
final class ObjectStack {

    private final ArrayDeque<Object> items = new ArrayDeque<Object>();

    void push(Object item) {
        items.push(item);
    }

    Object pop() {
        return items.poll();
    }
}

/*
 * Exposes a static state table that nothing here assigns, so state() returns null.
 */
package unnamed;

/**
 * The state table that the copy and screen loops check after each pass; null while nothing stops them.
 */
final class FlowGuard {

    private static int[] state;

    static int[] state() {
        return state;
    }
}

/*
 * Holds a constant false switch; isSet() always returns false.
 */
package unnamed;

/**
 * A switch read by HashCounter; never set.
 */
final class RuntimeFlag {

    private static final boolean set = false;

    static boolean isSet() {
        return set;
    }
}

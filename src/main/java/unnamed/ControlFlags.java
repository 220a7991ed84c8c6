/*
 * Two fixed switches: isPrimary always returns true and isAlternate always returns false.
 */
package unnamed;

/**
 * Fixed switches that the interface code reads before each loop pass.
 */
final class ControlFlags {

    private static final boolean primary = true;

    private static final boolean alternate = false;

    static boolean isPrimary() {
        return primary;
    }

    static boolean isAlternate() {
        return alternate;
    }
}

/*
 * Gives the current wall-clock time through an overridable instance method.
 */
package unnamed;

/**
 * Wall-clock time in milliseconds.
 */
public class Clock {

    public long now() {
        return System.currentTimeMillis();
    }
}

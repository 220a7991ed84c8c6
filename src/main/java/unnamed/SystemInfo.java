/*
 * Gives the decoders one shared Monitor, whose report prints each tag on its own line of standard
 * error.
 */
package unnamed;

/**
 * Where the decoders report what they meet.
 */
final class SystemInfo {

    static final Monitor monitor = new Monitor();

    /**
     * Prints each report on the error stream.
     */
    static final class Monitor {

        void report(String tag) {
            System.err.println(tag);
        }
    }
}

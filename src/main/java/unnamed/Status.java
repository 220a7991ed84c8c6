/*
 * Holds a fixed state code of 1, read only through code().
 */
package unnamed;

/**
 * The state code read by Bzip2BlockBuffer; 1 while the client runs normally.
 */
final class Status {

    private static final int code = 1;

    static int code() {
        return code;
    }
}

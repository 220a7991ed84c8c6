/*
 * Holds one static build switch, off by default.
 */
package unnamed;

/**
 * Build switches; verbose skips the checksum test on received files.
 */
final class Config {

    static boolean verbose = false;
}

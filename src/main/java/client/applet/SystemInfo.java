/*
 * Reports the JVM version and vendor, the operating system, and the memory and processor counts as
 * one text. The text is either spread over three lines or packed on one, and it is also given as
 * Latin-1 bytes.
 */
package client.applet;

import java.nio.charset.StandardCharsets;

/**
 * The machine the client runs on, as the JVM tells it.
 */
public class SystemInfo {

    /** Java, OS and memory figures, one a line; in short form on one line. */
    public static String describe(boolean brief) {
        Runtime runtime = Runtime.getRuntime();
        // Brief mode joins the three parts with spaces instead of newlines.
        String separator = brief ? " " : "\n";
        // The maximum heap becomes whole megabytes by integer division, so 536870912 bytes gives
        // 512.
        return "java " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + separator
                + "os " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch") + separator
                + "memory " + runtime.maxMemory() / 1048576L + " MB, cpus " + runtime.availableProcessors();
    }

    /** The short description as bytes, for the login block. */
    public static byte[] encode(boolean brief) {
        // Characters outside ISO-8859-1 cannot be encoded and are replaced.
        return describe(brief).getBytes(StandardCharsets.ISO_8859_1);
    }
}

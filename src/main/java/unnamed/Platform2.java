package unnamed;

/**
 * Control values that the font code checks after each pass; null while nothing stops it.
 */
final class Platform2 {

    private static String controlToken;

    private static String platformTag;

    static String controlToken() {
        return controlToken;
    }

    static String getPlatformTag() {
        return platformTag;
    }

    static void reportMessage(String message) {
        System.out.println(message);
    }
}

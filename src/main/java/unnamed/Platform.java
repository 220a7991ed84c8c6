/*
 * Answers the drawing and font code's questions about the platform: a resize always asks for a
 * fresh Graphics, and messages go to standard output. The two control values are private and never
 * assigned in this class, so both getters return null.
 */
package unnamed;

/**
 * What the running platform asks of the drawing code, and the control values that the font code
 * checks after each pass; null while nothing stops it.
 */
public final class Platform {

    private static String controlToken;

    private static String platformTag;

    /** True makes the canvas listener fetch the game's Graphics again after a resize. */
    static boolean needsGraphicsRefresh() {
        return true;
    }

    static String controlToken() {
        return controlToken;
    }

    static String getPlatformTag() {
        return platformTag;
    }

    static void reportMessage(String message) {
        System.out.println(message);
    }

    /**
     * Drawing settings of the game.
     */
    public static final class Game {

        /** Bilinear sampling in Glyph.drawRotated; a setting, on by default. */
        public static boolean smoothRotation = !"false".equals(System.getProperty("client.smoothRotation"));
    }
}

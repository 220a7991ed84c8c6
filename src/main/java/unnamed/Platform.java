package unnamed;

/**
 * What the running platform asks of the drawing code.
 */
public final class Platform {

    /** True makes the canvas listener fetch the game's Graphics again after a resize. */
    static boolean needsGraphicsRefresh() {
        return true;
    }

    /**
     * Drawing settings of the game.
     */
    public static final class Game {

        /** Bilinear sampling in Glyph.drawRotated; a setting, on by default. */
        public static boolean smoothRotation = !"false".equals(System.getProperty("client.smoothRotation"));
    }
}

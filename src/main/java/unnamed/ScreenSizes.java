package unnamed;

import java.awt.Dimension;

/**
 * The two preset sizes: the fixed screen and the smallest resizable one.
 */
final class ScreenSizes {

    static Dimension first() {
        return new Dimension(765, 503);
    }

    static Dimension second() {
        return new Dimension(800, 600);
    }
}

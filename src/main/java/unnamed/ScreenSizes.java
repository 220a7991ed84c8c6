/*
 * Returns a new Dimension on every call: 765x503 for the fixed layout and 900x600 for the
 * resizable one.
 */
package unnamed;

import java.awt.Dimension;

/**
 * The two preset sizes: the fixed layout's, and the one the resizable layout opens with.
 */
public final class ScreenSizes {

    public static Dimension fixedLayout() {
        return new Dimension(765, 503);
    }

    public static Dimension resizableLayout() {
        return new Dimension(900, 600);
    }
}

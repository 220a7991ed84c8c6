/*
 * On a click in the capture window, reads the pixel under the mouse and maps it through
 * ScreenSnapshotOverlay's palette lookups. It prints the colour, the index and the palette colour,
 * then disposes the window, so only one click is handled.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Reads the clicked colour of the screen capture, prints it with its palette index and the
 * palette's colour, and closes the capture window.
 */
class SnapshotClickListener extends MouseAdapter {

    private final ScreenSnapshotOverlay overlay;

    private final JWindow window;

    SnapshotClickListener(ScreenSnapshotOverlay overlay, JWindow window) {
        this.overlay = overlay;
        this.window = window;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Assumes the clicked component is a JLabel whose icon holds a BufferedImage; any other
        // component throws ClassCastException.
        BufferedImage image = (BufferedImage) ((ImageIcon) ((JLabel) event.getComponent()).getIcon()).getImage();
        // Alpha is masked off before the palette lookup.
        int rgb = image.getRGB(event.getX(), event.getY()) & 0xffffff;
        int index = ScreenSnapshotOverlay.accessRgbToPaletteIndex(rgb);
        int colour = ScreenSnapshotOverlay.accessPaletteColor(index);
        System.out.println("rgb " + hex(rgb) + " index " + index + " palette " + hex(colour));
        window.dispose();
    }

    private String hex(int rgb) {
        // Formats red, green and blue as separate padded hex values joined by commas, red first.
        return ScreenSnapshotOverlay.accessToHexPadded(overlay, rgb >> 16 & 0xff) + ","
                + ScreenSnapshotOverlay.accessToHexPadded(overlay, rgb >> 8 & 0xff) + ","
                + ScreenSnapshotOverlay.accessToHexPadded(overlay, rgb & 0xff);
    }
}

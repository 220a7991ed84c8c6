/*
 * Shows a 4x4 capture with a single green pixel at (2,1) in a JWindow and feeds
 * SnapshotClickListener a synthetic click at that point while System.out is captured. It then
 * checks the printed line and that the window was disposed. The expected line comes from
 * ScreenSnapshotOverlay's own palette lookups, so it follows whatever palette that class holds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** A click on a made-up capture prints the colour, its palette index and the palette's colour, and closes. */
class SnapshotClickListenerTest {

    @Test
    void clickPrintsTheColourAndClosesTheWindow() {
        // A JWindow cannot be created without a display, so the test is skipped when the
        // environment is headless.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        BufferedImage capture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        capture.setRGB(2, 1, 0x00ff00);
        JLabel label = new JLabel(new ImageIcon(capture));
        JWindow window = new JWindow();
        window.getContentPane().add(label);
        window.setVisible(true);
        ScreenSnapshotOverlay overlay = new ScreenSnapshotOverlay();
        SnapshotClickListener listener = new SnapshotClickListener(overlay, window);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The event has time 0 and no modifiers, is at x 2 and y 1 on the label, has a click
            // count of 1, and is not a popup trigger.
            listener.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 1, 1, false));
        } finally {
            // Restored in finally so a throwing listener cannot leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        int index = ScreenSnapshotOverlay.accessRgbToPaletteIndex(0x00ff00);
        int colour = ScreenSnapshotOverlay.accessPaletteColor(index);
        // toHexString does not pad, so 0x00ff00 prints as "0,ff,0".
        String expected = "rgb 0,ff,0 index " + index + " palette "
                + Integer.toHexString(colour >> 16 & 0xff) + "," + Integer.toHexString(colour >> 8 & 0xff) + ","
                + Integer.toHexString(colour & 0xff);
        assertTrue(printed.toString().contains(expected), printed.toString());
        // A disposed window is no longer displayable.
        assertFalse(window.isDisplayable(), "the window is closed");
    }
}

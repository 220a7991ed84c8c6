/*
 * Starts the client through main and waits up to 20 seconds for 100 ticks. It then checks the
 * inner width of the window, that some pixel of the screen image is non-zero, and that mouse,
 * wheel and key events pass through the handlers.
 */
package client.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The client as its main starts it: own window, loading, then frames from the PixelCanvas buffer. */
class GameStartTest {

    @Test
    void startsInItsOwnWindowAndDrawsFrames() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Counts from the current tick, because tick is static and other tests may already have
        // moved it.
        int start = Game.tick;
        Game.main(new String[0]);
        Game game = Game.getInstance();
        long end = System.currentTimeMillis() + 20000;
        while (Game.tick < start + 100 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(Game.tick >= start + 100, "ticks run");
        // The frame's width less its left and right insets is the drawing area, which must be 765
        // wide.
        assertEquals(765, game.frame.getWidth() - game.frame.getInsets().left - game.frame.getInsets().right);
        boolean drawn = false;
        for (int pixel : game.screenImage.pixels) {
            drawn |= pixel != 0;
        }
        assertTrue(drawn, "the title screen's bubbles are drawn");

        // input reaches the shell's handlers without an exception
        java.awt.Component canvas = game.getCanvas();
        // The events at 100,100 only need to run without throwing.
        game.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false));
        game.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
        game.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
        game.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 100, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        game.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        game.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        int zoom = Game.cameraZoom;
        // A rotation of -1 at 600,100 must lower cameraZoom by exactly 25.
        game.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 600, 100, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(zoom - 25, Game.cameraZoom, "the wheel zooms outside the chat");
    }
}

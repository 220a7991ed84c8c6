/*
 * When run, copies the game's current width and height into GameApplet's frame size.
 */
package unnamed;

import client.applet.Game;
import client.applet.GameApplet;

/**
 * Lays the game out again in its host: logged in, the frame size follows the host's.
 */
final class ResizeTask implements Runnable {

    private final CanvasListener listener;

    ResizeTask(CanvasListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Game game = GameCanvas.getGame(listener.owner);
        // This runs only when layoutMode is not 0, the player is logged in and the size is
        // positive, so a zero-sized game never resets the frame.
        if (GameApplet.layoutMode != 0 && game.loggedIn && game.getWidth() > 0 && game.getHeight() > 0) {
            GameApplet.frameWidth = game.getWidth();
            GameApplet.frameHeight = game.getHeight();
        }
    }
}

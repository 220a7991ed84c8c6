/*
 * A Runnable that fetches the Game of the listener's owner through GameCanvas and repaints it when
 * run.
 */
package unnamed;

/**
 * Asks for a redraw of the game after its host changed.
 */
final class RepaintTask implements Runnable {

    private final CanvasListener listener;

    RepaintTask(CanvasListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        GameCanvas.getGame(listener.owner).repaint();
    }
}

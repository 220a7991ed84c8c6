package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * This class listens for component events of the game canvas.
 */
class CanvasListener extends ComponentAdapter {

    /**
     * The canvas this listener belongs to.
     */
    final GameCanvas owner;

    /**
     * Constructs the canvas listener.
     */
    CanvasListener(GameCanvas gameCanvas) {
        owner = gameCanvas;
    }

    /**
     * The method that is triggered when the frame is moved.
     */
    @Override
    public void componentMoved(ComponentEvent componentevent) {
        // Moves and resizes are queued as tasks, not handled on the event thread.
        TaskQueue.submit(new ResizeTask(this));

        super.componentMoved(componentevent);
    }

    /**
     * Triggered when the window is resized.
     */
    @Override
    public void componentResized(ComponentEvent componentevent) {
        // Refetches the game's Graphics after a resize only when Platform.needsGraphicsRefresh()
        // asks for it; the repaint is queued either way.
        if (Platform.needsGraphicsRefresh())
            GameCanvas.getGame(owner).graphics = GameCanvas.getGame(owner)
                    .getGraphics();
        TaskQueue.submit(new RepaintTask(this));
    }
           
}

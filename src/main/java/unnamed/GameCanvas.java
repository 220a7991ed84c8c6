/*
 * Hosts the game component in a frame and sizes the window around the game's preferred size. The
 * frame's window events and the component's resize events are routed to the game side.
 */
package unnamed;

import client.applet.Game;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * The host window of the embedded game: the applet fills it, and the fixed-size game is drawn in
 * its middle.
 */
public final class GameCanvas extends Frame {

    private static final long serialVersionUID = 1L;

    private final Game game;

    public GameCanvas(Game game, int width, int height) {
        this.game = game;
        setLayout(new BorderLayout());
        add(game, BorderLayout.CENTER);
        game.addComponentListener(new CanvasListener(this));
        addWindowListener(game);
        // a packed window keeps its client area when the window manager's insets arrive
        game.setPreferredSize(new Dimension(width, height));
        pack();
        setVisible(true);
    }

    /**
     * Static access to the hosted game.
     */
    static Game getGame(GameCanvas canvas) {
        return canvas.game;
    }
}

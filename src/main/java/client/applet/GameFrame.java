/*
 * Opens a top-level AWT window sized so that its inner area, inside the window manager's borders,
 * is exactly the requested width and height, then centres it on screen and brings it forward. The
 * preferred size and the graphics both account for the insets, so drawing at 0,0 lands at the
 * corner of the client area.
 */
package client.applet;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * The client's own window, showing itself with a client area of width x height. Its graphics
 * start at the client area.
 */
public class GameFrame extends Frame {

    private static final long serialVersionUID = 1L;

    private final Dimension clientSize;

    public GameFrame(GameApplet applet, int width, int height, boolean fullScreen, boolean resizable) {
        setTitle("");
        setResizable(resizable);
        // Must come before pack and setVisible, because AWT refuses to change decoration once the
        // frame is displayable.
        setUndecorated(fullScreen);
        // Set before pack, which calls getPreferredSize and reads this field.
        clientSize = new Dimension(width, height);
        // a packed window keeps its client area when the window manager's insets arrive
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
        toFront();
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        return new Dimension(clientSize.width + insets.left + insets.right, clientSize.height + insets.top + insets.bottom);
    }

    @Override
    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        if (g != null) {
            Insets insets = getInsets();
            // Shifts the origin past the borders so callers draw in client-area coordinates.
            g.translate(insets.left, insets.top);
        }
        return g;
    }
}

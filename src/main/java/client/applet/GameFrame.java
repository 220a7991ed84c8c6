package client.applet;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * The client's own window, showing itself with a client area of width x height. Its graphics
 * start at the client area.
 */
public class GameFrame extends Frame {

    private static final long serialVersionUID = 1L;

    public GameFrame(GameApplet applet, int width, int height, boolean fullScreen, boolean resizable) {
        setTitle("");
        setResizable(resizable);
        setUndecorated(fullScreen);
        setSize(width, height);
        setVisible(true);
        Insets insets = getInsets();
        setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        setLocationRelativeTo(null);
        toFront();
    }

    @Override
    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        if (g != null) {
            Insets insets = getInsets();
            g.translate(insets.left, insets.top);
        }
        return g;
    }
}

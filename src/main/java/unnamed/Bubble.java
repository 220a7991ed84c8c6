package unnamed;

import client.applet.Game;

/**
 * A white circle that falls by its radius each update, drawn 1.5 times larger outside fixed mode.
 */
public class Bubble extends Item {
    private int radius;

    /**
     * How long this bubble has been at the floor.
     */
    private int count;

    private static int tickCounter;

    static {
        // Set to 115 at class load only if still zero.
        if (initialCheck() != 0) {
            setTickCounter(115);
        }
    }

    public Bubble(int x, int y, int radius, int length) {
        // The bounds are the square around the circle, one diameter per side.
        super(x, y, radius * 2, radius * 2, length);
        int counter = getTickCounter();
        this.radius = radius;
        if (LinkNode.getCounter() == 0) {
            counter++;
            setTickCounter(counter);
        }
    }

    /**
     * Draws the bubble on the screen
     * @param x the x offset
     * @param y the y offset
     */
    @Override
    public void draw(int x, int y) {
        int counter = getTickCounter();
        // draws a middle circle
        PixelCanvas.blendCircle(x+getX(), y+getY(), (int)(radius*(Game.screenMode == 0 ? 1.0 : 1.5)), 0xffffff, getAlpha());
        if (counter == 0) {
        	LinkNode.setCounter(LinkNode.getCounter() + 1);
        }
    }

    @Override
    public void update() {
        // A radius of 3 moves 3 pixels in fixed mode and 6 otherwise.
        moveY(radius*(Game.screenMode == 0 ? 1 : 2));
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

	public static int getTickCounter() {
		return tickCounter;
	}

	public static void setTickCounter(int tickCounter) {
		Bubble.tickCounter = tickCounter;
	}

	public static int initialCheck() {
		if(getTickCounter() == 0) return 27;
		else return 0;
	}
}

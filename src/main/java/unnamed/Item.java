/*
 * Base for list items: a position that can move, a fixed box size, and an alpha that starts at 256
 * and can be faded. Subclasses supply the drawing and updating. A tick counter is shared by all
 * items.
 */
package unnamed;

/**
 * An item of an ItemList: a box at x,y with an alpha from 0 to 256.
 */
public abstract class Item {

    private int x;

    private int y;

    private final int width;

    private final int height;

    private final int length;

    private int alpha = 256;

    private static int tickCounter;

    static {
        // Set to 1 at class load only if still zero.
        if (initialCheck() != 0) {
            setTickCounter(1);
        }
    }

    public Item(int x, int y, int width, int height, int length) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.length = length;
    }

    public abstract void draw(int x, int y);

    public abstract void update();

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void moveY(int dy) {
        this.y += dy;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void fade(int n) {
        // There is no floor, so alpha 5 faded by 10 gives -5.
        this.alpha -= n;
    }

    public static int getTickCounter() {
        return tickCounter;
    }

    public static void setTickCounter(int tickCounter) {
        Item.tickCounter = tickCounter;
    }

    public static int initialCheck() {
        // Returns 1 while the counter is 0, and 0 otherwise.
        if (getTickCounter() == 0) return 1;
        else return 0;
    }
}

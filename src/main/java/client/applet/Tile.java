/*
 * A mutable world position made of two coordinates and a plane, with plain getters over public
 * fields.
 */
package client.applet;

/**
 * A tile of the world: x, y and the plane, 0..3.
 */
public class Tile {

    public int x;

    public int y;

    public int plane;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPlane() {
        return plane;
    }
}

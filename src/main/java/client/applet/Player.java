/*
 * A player holds one tile object for its whole life; getTile returns that same instance, so
 * changing it moves the player.
 */
package client.applet;

/**
 * A player of the world, standing on a tile.
 */
public class Player {

    public final Tile tile = new Tile();

    public Tile getTile() {
        return tile;
    }
}

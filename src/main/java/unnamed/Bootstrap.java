/*
 * Draws a tile grid of flat-filled floor quads, then the placed objects, all through the same
 * camera projection as Level. Each tile's corners are projected one by one, and the whole tile is
 * skipped when any corner falls too near or behind the camera. Floors come from per-tile overlay
 * and underlay ids. Objects are rendered in list order after all floors, so they always paint over
 * them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;

import client.applet.Game;

/**
 * Stand-in for the 3D renderer's scene: flat-coloured floor tiles (128 units a tile) and the objects
 * on them, drawn with the projection Particle uses.
 */
public final class Bootstrap {

    private static final LinkNode[] nodes = new LinkNode[0];

    public int width;

    public int height;

    /** Per tile the underlay id (ColorEntry) and the overlay id (LocType), -1 for none. */
    public int[][] underlays;

    /**
     * Indexed [x][y]; both grids must be at least width by height.
     */
    public int[][] overlays;

    /** The objects of the scene with their positions. */
    public final java.util.List<Placed> objects = new java.util.ArrayList<Placed>();

    static LinkNode[] getNodes() {
        return nodes;
    }

    /** Draws the floors through the palette, an overlay that names a texture filled with it, then the objects. */
    public void draw(Graphics2D g) {
        // Tiles are filled column by column with no depth sorting, so later ones overwrite earlier
        // ones where they overlap.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Polygon tile = project(x, y);
                if (tile == null) {
                    continue;
                }
                int overlay = overlays[x][y];
                LocType type = overlay >= 0 ? LocType.get(overlay) : null;
                // An overlay whose model id names a loaded image is filled with that image as a
                // texture.
                if (type != null && type.modelId >= 0 && type.modelId < ModelRegistry.images.length
                        && ModelRegistry.images[type.modelId] != null) {
                    Rectangle bounds = tile.getBounds();
                    // The texture is anchored at the tile's screen bounds, kept at least one pixel
                    // wide and high.
                    g.setPaint(new TexturePaint(ModelRegistry.images[type.modelId],
                            new Rectangle(bounds.x, bounds.y, Math.max(1, bounds.width), Math.max(1, bounds.height))));
                } else if (type != null) {
                    // Colour ids index the palette by their low 16 bits.
                    g.setPaint(new Color(Game.palette[type.packedColor & 0xffff]));
                } else {
                    // Reached when no overlay is set or its type is missing, so the underlay id
                    // here must be a valid ColorEntry index.
                    g.setPaint(new Color(Game.palette[ColorEntry.instances[underlays[x][y]].packedColor & 0xffff]));
                }
                g.fillPolygon(tile);
            }
        }
        for (Placed object : objects) {
            // Each object's heading is passed as the turn around its own origin; y is the world
            // depth and z the height.
            object.source.render(this, object.x, object.y, object.z, 0, 0, Camera.x, Camera.y, Camera.z, object.heading, 0);
        }
    }

    /** The tile's corners on screen; null when one is behind the camera. */
    private static Polygon project(int x, int y) {
        Polygon polygon = new Polygon();
        // The corners go in order around the square, so the polygon's edges do not cross.
        int[][] corners = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
        for (int[] corner : corners) {
            // Tile coordinates scale by 128 world units at height 0, so tile 2,3 covers x 256..384
            // and depth 384..512.
            int[] point = Level.project((x + corner[0]) * 128, 0, (y + corner[1]) * 128);
            if (point == null) {
                return null;
            }
            polygon.addPoint(point[0], point[1]);
        }
        return polygon;
    }

    /** An object of the scene at world position x,y (plane height z) turned by heading. */
    public static final class Placed {

        public final ModelSource source;

        public final int x;

        public final int y;

        public final int z;

        public final int heading;

        public Placed(ModelSource source, int x, int y, int z, int heading) {
            this.source = source;
            this.x = x;
            this.y = y;
            this.z = z;
            this.heading = heading;
        }
    }
}

/*
 * Holds one texture's size and either its pixel sets or a palette with one palette index per
 * pixel.
 */
package unnamed;

/**
 * A texture: palette indices of width x height, or full pixel sets for the animated ones.
 */
public final class ModelDef {

    public int width;

    public int height;

    public int[][] pixelSets;

    public byte[] indices;

    public int[] palette;

    public boolean animated;

    /**
     * Reads pixelSets[0]; for palette textures pixelSets is null.
     */
    public int[] getPixels() {
        return pixelSets[0];
    }

    public boolean isAnimated() {
        return animated;
    }
}

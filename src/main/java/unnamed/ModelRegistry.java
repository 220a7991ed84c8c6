package unnamed;

/**
 * Stand-in for the 3D renderer's texture store: the textures by id and the average colour of each,
 * which floors that name a texture are drawn with.
 */
public final class ModelRegistry {

    public static ModelDef[] defs = new ModelDef[64];

    public static int[] averageColours = new int[64];

    /** Works out again the average colour of that texture from its pixels. */
    static void refresh(int id) {
        ModelDef def = defs[id];
        if (def == null) {
            return;
        }
        long r = 0, g = 0, b = 0;
        int n = def.width * def.height;
        for (int i = 0; i < n; i++) {
            int rgb = def.pixelSets != null ? def.getPixels()[i] : def.palette[def.indices[i] & 0xff];
            r += rgb >> 16 & 0xff;
            g += rgb >> 8 & 0xff;
            b += rgb & 0xff;
        }
        averageColours[id] = n == 0 ? 0 : (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }
}

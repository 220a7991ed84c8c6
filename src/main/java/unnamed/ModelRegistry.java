/*
 * Decodes texture PNGs from an archive into ModelDef entries and keeps a BufferedImage copy of
 * each, both in static arrays indexed by texture id. load() fills defs and then calls refresh()
 * for each id, so images always matches the latest def. Ids must be below 64, the length of both
 * arrays.
 */
package unnamed;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the 3D renderer's texture store: the textures by id, and an image of each that floors
 * which name a texture are filled with.
 */
public final class ModelRegistry {

    public static ModelDef[] defs = new ModelDef[64];

    public static BufferedImage[] images = new BufferedImage[64];

    /** Reads each texture of the archive, a PNG entry named by its id; 51 and 52 keep full pixel sets, the others palette indices. */
    public static void load(Guard archive, int[] ids) {
        for (int id : ids) {
            byte[] png = archive.getFile(String.valueOf(id));
            // A missing entry leaves that id's slot as it was.
            if (png == null) {
                continue;
            }
            Glyph image = new Glyph(png);
            ModelDef def = new ModelDef();
            def.width = image.width;
            def.height = image.height;
            if (id == 51 || id == 52) {
                def.pixelSets = new int[][] { image.pixels };
            } else {
                // Builds the palette in first-seen order: pixels 0xFF112233, 0xFF445566,
                // 0xFF112233 give indices 0, 1, 0 and palette {0x112233, 0x445566}.
                java.util.List<Integer> colours = new java.util.ArrayList<Integer>();
                def.indices = new byte[image.pixels.length];
                for (int i = 0; i < image.pixels.length; i++) {
                    // Alpha is dropped, so colours that differ only in alpha share one index.
                    int rgb = image.pixels[i] & 0xffffff;
                    if (!colours.contains(rgb)) {
                        colours.add(rgb);
                    }
                    def.indices[i] = (byte) colours.indexOf(rgb);
                }
                def.palette = new int[colours.size()];
                for (int i = 0; i < def.palette.length; i++) {
                    def.palette[i] = colours.get(i);
                }
            }
            def.animated = id == 53;
            defs[id] = def;
            refresh(id);
        }
    }

    /** Draws again the image of that texture from its pixels. */
    static void refresh(int id) {
        ModelDef def = defs[id];
        if (def == null) {
            return;
        }
        BufferedImage image = new BufferedImage(def.width, def.height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < def.width * def.height; i++) {
            // The & 0xff turns the signed byte back into 0..255 before it indexes the palette.
            int rgb = def.pixelSets != null ? def.getPixels()[i] : def.palette[def.indices[i] & 0xff];
            image.setRGB(i % def.width, i / def.width, rgb);
        }
        images[id] = image;
    }
}

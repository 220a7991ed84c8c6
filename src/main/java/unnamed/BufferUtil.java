/*
 * Scrolls the pixels of the listed model definitions by rotating their pixel data a distance tied
 * to the animation cycle. Each rotation writes into a spare buffer and then swaps it in, so every
 * call reuses two arrays instead of allocating. Definitions with pixel sets rotate their int
 * pixels; the rest rotate their byte indices the opposite way through the shared byte buffer. Each
 * change is followed by a registry refresh.
 */
package unnamed;

import client.applet.Game;

/**
 * Rotates the pixel buffers of animated entries.
 */
public class BufferUtil {
    private static final int[] widgetIds =
            new int[]{
                    17, 24, 34, 40, 1, 51, 52, 54
            };
    private static final int[] widgetIdsExtra = new int[]{
            53
    };
    private static int[] tempArray = new int[5];
    private static byte[] buffer = new byte[16384];
    private static int[][] buffers = new int[2][16384];

    public static void updateWidgets() {
        int[] temp = getTempArray();
        for (int i = 0; i < widgetIdsExtra.length; i++) {
            int widgetId = widgetIdsExtra[i];
            // Only definitions that report animation are refreshed.
            if (ModelRegistry.defs[widgetId].isAnimated())
                ModelRegistry.refresh(widgetId);
            if (temp == null) break;
        }
    }
    
    public static void rotateBuffers() {
        int[] temp = getTempArray();
        try {
            for (int i = 0; i < widgetIds.length; i++) {
                int buffId = widgetIds[i];

                ModelDef def = ModelRegistry.defs[buffId];
                // size doubles as a mask, so positions wrap correctly only when width*height is a
                // power of two, e.g. 64x64 gives 4095, and position 4000 shifted by 200 reads from
                // 104.
                int size = (def.width * def.height - 1);
                // The shift is two rows per animation cycle, e.g. width 64 at cycle 3 gives 384.
                int width = def.width * Game.applet.animationCycle * 2;
                copy: {
                    if (def.pixelSets != null) {
                        int pix[] = def.getPixels();
                        int npix[] = buffers[buffId - 51];
                        for (int pos = 0; pos <= size; pos++) {
                            npix[pos] = pix[pos + width & size];
                            if (temp == null) break;
                        }
                        def.pixelSets[0] = npix;
                        // The old pixel array becomes the spare buffer for the next call.
                        buffers[buffId - 51] = pix;
                        ModelRegistry.refresh(buffId);
                        if (temp != null) break copy;
                    }
                    byte byte_buff[] = def.indices;
                    byte nbuff[] = buffer;
                    for (int pos = 0; pos <= size; pos++) {
                        nbuff[pos] = byte_buff[pos - width & size];
                        if (temp == null) break;
                    }

                    def.indices = nbuff;
                    buffer = byte_buff;
                    ModelRegistry.refresh(buffId);
                }
                if (temp == null) break;
            }
        } catch (Exception ex) {
        }

    }

	public static void setTempArray(int[] tempArray) {
		BufferUtil.tempArray = tempArray;
	}

	public static int[] getTempArray() {
		return tempArray;
	}
    

}

/*
 * Wraps an RGB image whose backing int array is exposed directly, so PixelCanvas writes into it
 * and drawTo shows the result without any copy.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * An off-screen image of the canvas size; its pixels are the int[] PixelCanvas draws into.
 */
public final class ImageData {

    public final BufferedImage image;

    public final int[] pixels;

    public final int width;

    public final int height;

    ImageData(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The live backing array of the raster: one 0xRRGGBB int per pixel, row by row.
        this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    /** Makes this image the target of PixelCanvas. */
    public void bind() {
        PixelCanvas.setBuffer(width, height, pixels);
        // Pixel tags grow to cover the largest image ever bound and never shrink.
        if (Screen.pixelTags.length < pixels.length) {
            Screen.pixelTags = new int[pixels.length];
        }
    }

    /** Copies the image to g at x,y. */
    public void drawTo(Graphics g, int x, int y) {
        g.drawImage(image, x, y, null);
    }
}

package unnamed;

/**
 * The game screen: the PixelCanvas buffer with a tag per pixel.
 */
public class Screen extends PixelCanvas {

    /** A tag per pixel of PixelCanvas.pixels; sized by the client with the buffer. */
    public static int[] pixelTags = new int[0];
}

/*
 * Creates a new off-screen image of the given size on each call.
 */
package unnamed;

/**
 * Makes the off-screen images of the client.
 */
public final class ImageLoader {

    public static ImageData create(int width, int height) {
        return new ImageData(width, height);
    }
}

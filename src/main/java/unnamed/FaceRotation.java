/*
 * Maps cell coordinates on an 8-by-8 grid (0 to 7) under four quarter-turn rotations; the block
 * variants also shift by the block's width or height so its corner lands correctly.
 */
package unnamed;

public final class FaceRotation
{
    public static int rotateCoordX (int rotation, int x, int y)
    {
        // Only the low two bits count, so 4 acts as 0, 5 as 1 and -1 as 3.
        rotation &= 3;

        if (rotation == 0) {
            return y;
        }
        if (rotation == 1) {
            return x;
        }
        if (rotation == 2) {
            return 7 - y;
        }
        return 7 - x;
    }

    /**
     * Rotation is the second argument here, unlike in rotateCoordX.
     */
    public static int rotateCoordY (int x, int rotation, int y)
    {
        rotation &= 3;

        if (rotation == 0) {
            return x;
        }
        if (rotation == 1) {
            return 7 - y;
        }
        if (rotation == 2) {
            return 7 - x;
        }
        return y;
    }

    public static int rotateCoordXBlock (int rotation, int blockHeight, int x, int y, int blockWidth)
    {
        rotation &= 3;

        if (rotation == 0) {
            return x;
        }
        if (rotation == 1) {
            return y;
        }
        if (rotation == 2) {
            // Example: x 2 and width 3 cover cells 2 to 4; this returns 3, so the block covers 3
            // to 5, the mirror image.
            return 7 - x - (blockWidth - 1);
        }
        return 7 - y - (blockHeight - 1);
    }

    public static int rotateCoordYBlock (int x, int blockWidth, int rotation, int blockHeight, int y)
    {
        rotation &= 3;

        if (rotation == 0) {
            return x;
        }
        if (rotation == 1) {
            return 7 - y - (blockHeight - 1);
        }
        if (rotation == 2) {
            return 7 - x - (blockWidth - 1);
        }
        return y;
    }
}

/*
 * Holds the single shared camera: its world position and the sine and cosine of its yaw and pitch,
 * looked up from Level's tables when set is called.
 */
package unnamed;

/**
 * Stand-in for the 3D renderer's camera: position and the sines and cosines of its turn, 16.16 fixed point.
 */
public final class Camera {

    public static int pitchSin;

    /**
     * Cosines start at 65536 and sines at 0, so before set the camera has no turn.
     */
    public static int pitchCos = 65536;

    public static int yawSin;

    public static int yawCos = 65536;

    public static int x;

    public static int y;

    public static int z;

    /** Points the camera at yaw and pitch (2048 units per turn) from position x,y,z. */
    public static void set(int x, int y, int z, int yaw, int pitch) {
        Camera.x = x;
        Camera.y = y;
        Camera.z = z;
        // Masking wraps any angle, so -1 becomes 2047 and 2048 becomes 0.
        yawSin = Level.sineTable[yaw & 2047];
        yawCos = Level.cosineTable[yaw & 2047];
        pitchSin = Level.sineTable[pitch & 2047];
        pitchCos = Level.cosineTable[pitch & 2047];
    }
}

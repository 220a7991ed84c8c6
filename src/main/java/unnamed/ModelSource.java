/*
 * Base for objects that supply a Level to draw each frame: render asks createFrame for one, copies
 * its cycleLength into this object and passes every render argument on to it. The base createFrame
 * returns null, so render draws nothing unless a subclass overrides it.
 */
package unnamed;

public class ModelSource extends StringNode {

    public Object[] entries;
    public int[] indexTable;
    public Glyph[] children;
    public int cycleLength = 1000;

    private static int[] sharedIndices;

    static {
        if (getSharedIndices() != null)
            setSharedIndices(new int[3]);
    }

    public void render(Bootstrap bootstrap, int localX, int localY, int localZ, int renderType, int flags, int cameraX, int cameraY, int cameraZ, int cameraYaw, int cameraPitch) {
        Level level = createFrame();
        if (level != null) {
            cycleLength = level.cycleLength;
            level.render(bootstrap, localX, localY, localZ, renderType, flags, cameraX, cameraY, cameraZ, cameraYaw, cameraPitch);
        }
    }

    public Level createFrame() {
        return null;
    }


    public static void setSharedIndices(int[] newValue) {
        ModelSource.sharedIndices = newValue;
    }

    public static int[] getSharedIndices() {
        return sharedIndices;
    }
}

package unnamed;

/**
 * Stand-in for the 3D renderer's scene: the objects drawn each frame, and the node table the
 * particle and table code checks.
 */
public final class Bootstrap {

    private static final LinkNode[] nodes = new LinkNode[0];

    /** The objects of the scene with their positions. */
    public final java.util.List<Placed> objects = new java.util.ArrayList<Placed>();

    static LinkNode[] getNodes() {
        return nodes;
    }

    /** An object of the scene at world position x,y (plane height z) turned by heading. */
    public static final class Placed {

        public final ModelSource source;

        public final int x;

        public final int y;

        public final int z;

        public final int heading;

        public Placed(ModelSource source, int x, int y, int z, int heading) {
            this.source = source;
            this.x = x;
            this.y = y;
            this.z = z;
            this.heading = heading;
        }
    }
}

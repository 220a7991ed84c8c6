/*
 * Models are vertex lists loaded from text into a fixed table by id. Copies can be moved by a
 * frame offset, scaled, rotated and darkened, and are drawn as small squares at each projected
 * vertex. Sine and cosine tables of 2048 steps in 16.16 fixed point serve this class and Camera.
 * Projection turns a world point relative to the shared camera, first by yaw and then by pitch,
 * and divides by depth. Both render and Bootstrap's floors go through it, so they line up on
 * screen.
 */
package unnamed;

import client.applet.FrameCache;
import client.applet.Game;

/**
 * Stand-in for the 3D renderer's model: a list of vertices drawn as projected points with the
 * projection Particle uses. Skins, frames and light do the least that keeps their callers' contracts.
 */
public class Level {

    /** One entry a model id; DataTable sizes its tables by this. */
    public static Level[] entries = new Level[256];

    /**
     * Each index is an angle in 2048ths of a turn and each value is scaled by 65536, so index 512,
     * a quarter turn, holds about 65536.
     */
    public static final int[] sineTable = new int[2048];

    public static final int[] cosineTable = new int[2048];

    static {
        for (int angle = 0; angle < 2048; angle++) {
            sineTable[angle] = (int) (65536D * Math.sin(angle * 0.0030679615D));
            cosineTable[angle] = (int) (65536D * Math.cos(angle * 0.0030679615D));
        }
    }

    public int cycleLength = 1000;

    public int[] offsetsX;

    public int[] offsetsY;

    public int[] offsetsZ;

    public int originX;

    public int originY;

    public int originZ;

    public int heading;

    public int colour = 0xffffff;

    public int[][] faceGroups;

    public int[][] vertexGroups;

    public ModelSource source;

    public Level(int[] offsetsX, int[] offsetsY, int[] offsetsZ, int colour) {
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
        this.offsetsZ = offsetsZ;
        this.colour = colour;
    }

    /** A copy of source that can be animated (applyFrame), scaled, turned and lit without changing it. */
    public Level(boolean copyVertices, FrameCache frame, boolean copyColours, Level source) {
        // Vertex arrays are cloned so changes to the copy leave source alone. Colour and cycle
        // length are copied, the other arguments are not read, and skins start unset.
        this(source.offsetsX.clone(), source.offsetsY.clone(), source.offsetsZ.clone(), source.colour);
        this.cycleLength = source.cycleLength;
    }

    /** Reads the models into entries: "#id rrggbb" starts a model, then one "x y z" line a vertex. */
    public static void load(byte[] data) {
        java.util.Scanner in = new java.util.Scanner(new java.io.ByteArrayInputStream(data));
        java.util.List<int[]> vertices = new java.util.ArrayList<int[]>();
        int id = -1;
        int colour = 0;
        // Each "#" line, or the end of input, first stores the model collected so far and then
        // starts the next. For example, "#3 ff0000" followed by "1 2 3" and "4 5 6" fills
        // entries[3] with two vertices in red.
        while (true) {
            String line = in.hasNextLine() ? in.nextLine().trim() : null;
            if ((line == null || line.startsWith("#")) && id != -1) {
                int[] x = new int[vertices.size()];
                int[] y = new int[vertices.size()];
                int[] z = new int[vertices.size()];
                for (int i = 0; i < x.length; i++) {
                    x[i] = vertices.get(i)[0];
                    y[i] = vertices.get(i)[1];
                    z[i] = vertices.get(i)[2];
                }
                // Ids must be below the table size of 256, and a repeated id replaces the earlier
                // model.
                entries[id] = new Level(x, y, z, colour);
                vertices.clear();
            }
            if (line == null) {
                break;
            }
            String[] parts = line.split("\\s+");
            if (line.startsWith("#")) {
                id = Integer.parseInt(parts[0].substring(1));
                // The colour is parsed as hexadecimal.
                colour = Integer.parseInt(parts[1], 16);
            } else if (!line.isEmpty()) {
                vertices.add(new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) });
            }
        }
        in.close();
    }

    public int slotFor(Level level, int index) {
        // Wraps index by the other model's vertex count, so 7 with 5 vertices gives 2; a model
        // with no vertices throws.
        return index % level.offsetsX.length;
    }

    public void prepareSkins() {
        // One group holding every vertex, which is what lets applyFrame run.
        vertexGroups = new int[][] { new int[offsetsX.length] };
        faceGroups = new int[0][];
    }

    /** Moves every vertex by the frame's offset. */
    public void applyFrame(int frameId) {
        FrameCache frame = FrameCache.lookup(frameId);
        // Unknown frames and models without skins are left unchanged.
        if (frame == null || vertexGroups == null) {
            return;
        }
        for (int i = 0; i < offsetsX.length; i++) {
            // Offsets accumulate, so applying a frame twice moves the vertices twice.
            offsetsX[i] += frame.dx;
            offsetsY[i] += frame.dy;
            offsetsZ[i] += frame.dz;
        }
    }

    public void scale(int x, int y, int z) {
        for (int i = 0; i < offsetsX.length; i++) {
            // 128 leaves a value as it is, and 100 scaled by 192 gives 150. The y argument scales
            // depth and z scales height.
            offsetsX[i] = offsetsX[i] * x / 128;
            offsetsZ[i] = offsetsZ[i] * y / 128;
            offsetsY[i] = offsetsY[i] * z / 128;
        }
    }

    public void rotateX(int angle) {
        int sin = sineTable[angle & 2047];
        int cos = cosineTable[angle & 2047];
        for (int i = 0; i < offsetsX.length; i++) {
            // The new y goes to a temporary because the z formula still needs the old y. A quarter
            // turn (512) sends y to about -z and z to about y.
            int y = offsetsY[i] * cos - offsetsZ[i] * sin >> 16;
            offsetsZ[i] = offsetsY[i] * sin + offsetsZ[i] * cos >> 16;
            offsetsY[i] = y;
        }
    }

    /** Scales the colour by the ambient light, 64 + 64 giving the colour as it is. */
    public void light(int ambient, int contrast, int lightX, int lightY, int lightZ, boolean flat, boolean shared) {
        // Only ambient is read: 128 or more keeps the colour and 64 halves each channel. Each call
        // works on the current colour, so repeated calls compound.
        int level = Math.max(0, Math.min(256, ambient * 2));
        int r = (colour >> 16 & 0xff) * level >> 8;
        int g = (colour >> 8 & 0xff) * level >> 8;
        int b = (colour & 0xff) * level >> 8;
        colour = Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
    }

    /**
     * Draws each vertex, turned by cameraYaw around the model, at world position localX, localY (height
     * localZ) as a 3x3 point.
     */
    public void render(Bootstrap bootstrap, int localX, int localY, int localZ, int renderType, int flags, int cameraX, int cameraY, int cameraZ, int cameraYaw, int cameraPitch) {
        // Stores where the model was last drawn.
        originX = localX;
        originY = localY;
        originZ = localZ;
        int sin = sineTable[cameraYaw & 2047];
        int cos = cosineTable[cameraYaw & 2047];
        for (int i = 0; i < offsetsX.length; i++) {
            // Turns each vertex around the model's vertical axis, the same way project turns by
            // camera yaw.
            int px = offsetsZ[i] * sin + offsetsX[i] * cos >> 16;
            int pz = offsetsZ[i] * cos - offsetsX[i] * sin >> 16;
            // Height comes from the y offsets plus localZ, and localY is the depth axis. Only the
            // local position and cameraYaw are used.
            int[] point = project(px + localX, offsetsY[i] + localZ, pz + localY);
            if (point != null) {
                // A 3x3 square centred on the point, drawn into whatever buffer PixelCanvas last
                // bound.
                PixelCanvas.fillRect(point[0] - 1, point[1] - 1, 3, 3, colour);
            }
        }
    }

    /** Projects world point x, y (height), z as Particle does; null behind the camera. */
    public static int[] project(int x, int y, int z) {
        int dx = x - Camera.x;
        int dy = y - Camera.y;
        int dz = z - Camera.z;
        // Yaw turns the offset in the horizontal plane and pitch then tilts it; each product is
        // 16.16 fixed point, and the shift drops the fraction.
        int rotX = dz * Camera.yawSin + dx * Camera.yawCos >> 16;
        int rotZ = dz * Camera.yawCos - dx * Camera.yawSin >> 16;
        int screenY = dy * Camera.pitchCos - rotZ * Camera.pitchSin >> 16;
        int depth = dy * Camera.pitchSin + rotZ * Camera.pitchCos >> 16;
        // Points nearer than 50 units ahead, or behind the camera, are dropped, which also keeps
        // the division below well away from zero.
        if (depth < 50) {
            return null;
        }
        // With the camera at the origin, unturned, and a shift of 9, point 100, 0, 1000 has depth
        // 1000 and lands 51 pixels right of centre.
        return new int[] { Screen.centerX + (rotX << Game.perspectiveShift) / depth,
                Screen.centerY + (screenY << Game.perspectiveShift) / depth };
    }
}

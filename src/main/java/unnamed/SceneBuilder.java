/*
 * Builds a scene from text data. loadMap() fills the region size and the underlay and overlay
 * grids of the wrapped Bootstrap. addLocation() places object types at tile centres, turned by the
 * region's block rotation. loadDefinitions() parses the world definitions into static arrays of
 * frame sets, projectile definitions, object types and varbits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import client.applet.FrameCache;

/**
 * Stand-in for the map loader: it reads the region and the world definitions, and adds each
 * location to the scene at the centre of its tile (128 units a tile), turned by its rotation.
 */
public final class SceneBuilder {

    public final Bootstrap scene;

    /** How the region's 8x8 blocks are turned, 0..3. */
    public int blockRotation;

    public SceneBuilder(Bootstrap scene) {
        this.scene = scene;
    }

    /** Reads the region: "width height blockRotation", then a row a line of underlay,overlay pairs. */
    public void loadMap(byte[] data) {
        // Tokens are whitespace-separated, and a missing or non-numeric token throws from Scanner
        // or parseInt. Example: "2 1 0 3,0 4,5" gives width 2, height 1, underlays[0][0] = 3 and
        // overlays[1][0] = 5.
        Scanner in = new Scanner(new ByteArrayInputStream(data));
        scene.width = in.nextInt();
        scene.height = in.nextInt();
        blockRotation = in.nextInt();
        // The arrays are indexed [x][y], while the loop reads row by row with y outermost.
        scene.underlays = new int[scene.width][scene.height];
        scene.overlays = new int[scene.width][scene.height];
        for (int y = 0; y < scene.height; y++) {
            for (int x = 0; x < scene.width; x++) {
                String[] tile = in.next().split(",");
                scene.underlays[x][y] = Integer.parseInt(tile[0]);
                scene.overlays[x][y] = Integer.parseInt(tile[1]);
            }
        }
        in.close();
    }

    /** Adds the object type at tile x,y, within its 8x8 block turned by blockRotation. */
    public void addLocation(int x, int y, int type, int shape, int rotation, int plane) {
        ConfigType config = ConfigType.get(type);
        // Types that ConfigType.get does not return are skipped.
        if (config == null) {
            return;
        }
        // Splits the tile into its 8x8 block base and local coordinates: x 13 gives blockX 8 and
        // local 5. FaceRotation turns the local pair by blockRotation inside the block.
        int blockX = x & ~7;
        int blockY = y & ~7;
        int tileX = blockX + FaceRotation.rotateCoordXBlock(blockRotation, 1, x & 7, y & 7, 1);
        int tileY = blockY + FaceRotation.rotateCoordYBlock(y & 7, 1, blockRotation, 1, x & 7);
        ModelSource source = new VarbitModelSource(type, 0, 0, 0, 0, 0, 0, config.animation, true);
        // The position is at the tile centre, so tile 13 gives 13*128+64 = 1728, and height is
        // -240 per plane. Rotation uses 512 per step and wraps at 2048: rotation 3 with
        // blockRotation 2 gives 5*512 & 2047 = 512.
        scene.objects.add(new Bootstrap.Placed(source, tileX * 128 + 64, tileY * 128 + 64, -plane * 240,
                (rotation + blockRotation) * 512 & 2047));
    }

    /**
     * Reads the world definitions, one record a line: frame id dx dy dz; sequence id loopOffset
     * frame:duration...; projectile id model sequence scaleXY scaleZ ambient contrast; object id model
     * animation varbit varp children fixed; varbit id varp lowBit highBit; bank id slot model.
     */
    public static void loadDefinitions(byte[] data) {
        List<FrameSet> sets = new ArrayList<FrameSet>();
        List<AnimationDef> animations = new ArrayList<AnimationDef>();
        List<ConfigType> types = new ArrayList<ConfigType>();
        List<VarbitData> varbits = new ArrayList<VarbitData>();
        Scanner in = new Scanner(new ByteArrayInputStream(data));
        while (in.hasNextLine()) {
            String[] f = in.nextLine().trim().split("\\s+");
            // Lines with one token, or starting with "//", get id -1. A "//" line matches no kind
            // and a blank line splits to one empty token, so both are skipped.
            int id = f.length > 1 && !f[0].startsWith("//") ? Integer.parseInt(f[1]) : -1;
            // Frame records go straight into FrameCache instead of a list.
            if (f[0].equals("frame")) {
                FrameCache.put(id, new FrameCache(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])));
            } else if (f[0].equals("sequence")) {
                // Tokens from index 3 on are frame:duration pairs: "sequence 4 2 10:5 11:6" gives
                // frames {10, 11}, durations {5, 6} and loop offset 2 at id 4.
                int[] frames = new int[f.length - 3];
                int[] durations = new int[f.length - 3];
                for (int i = 3; i < f.length; i++) {
                    frames[i - 3] = Integer.parseInt(f[i].split(":")[0]);
                    durations[i - 3] = Integer.parseInt(f[i].split(":")[1]);
                }
                set(sets, id, new FrameSet(frames, durations, Integer.parseInt(f[2])));
            } else if (f[0].equals("projectile")) {
                AnimationDef def = new AnimationDef();
                def.modelId = Integer.parseInt(f[2]);
                int sequence = Integer.parseInt(f[3]);
                // The sequence is looked up among the sets parsed so far, so a sequence line must
                // come before any projectile that names it; an unknown or negative id leaves it
                // null.
                def.sequence = sequence >= 0 && sequence < sets.size() ? sets.get(sequence) : null;
                def.scaleXY = Integer.parseInt(f[4]);
                def.scaleZ = Integer.parseInt(f[5]);
                def.ambient = Integer.parseInt(f[6]);
                def.contrast = Integer.parseInt(f[7]);
                set(animations, id, def);
            } else if (f[0].equals("object")) {
                ConfigType type = new ConfigType();
                type.modelId = Integer.parseInt(f[2]);
                type.animation = Integer.parseInt(f[3]);
                type.varbitId = Integer.parseInt(f[4]);
                type.varpId = Integer.parseInt(f[5]);
                // A "-" means no children; otherwise the token is a comma list such as 3,7.
                if (!f[6].equals("-")) {
                    String[] children = f[6].split(",");
                    type.childIds = new int[children.length];
                    for (int i = 0; i < children.length; i++) {
                        type.childIds[i] = Integer.parseInt(children[i]);
                    }
                }
                // parseBoolean gives true only for "true", ignoring case.
                type.fixedAnimation = Boolean.parseBoolean(f[7]);
                set(types, id, type);
            } else if (f[0].equals("varbit")) {
                VarbitData varbit = new VarbitData();
                varbit.varpIndex = Integer.parseInt(f[2]);
                varbit.lowBit = Integer.parseInt(f[3]);
                varbit.highBit = Integer.parseInt(f[4]);
                set(varbits, id, varbit);
            } else if (f[0].equals("bank")) {
                // Stores Level.entries at the fourth token's index under the third token as key,
                // in the models map of Flags.get(id).
                Flags.get(id).models.put(Integer.parseInt(f[2]), Level.entries[Integer.parseInt(f[3])]);
            }
        }
        in.close();
        // The static arrays are replaced only after the whole input is read, so a parse error
        // leaves the previous ones in place; ids never set stay as null entries.
        FrameSet.sets = sets.toArray(new FrameSet[0]);
        AnimationDef.defs = animations.toArray(new AnimationDef[0]);
        ConfigType.types = types.toArray(new ConfigType[0]);
        VarbitData.entries = varbits.toArray(new VarbitData[0]);
        VarbitData.count = VarbitData.entries.length;
    }

    /**
     * Pads with nulls up to id so that the list index equals the id; a later line with the same id
     * replaces the earlier one.
     */
    private static <T> void set(List<T> list, int id, T value) {
        while (list.size() <= id) {
            list.add(null);
        }
        list.set(id, value);
    }
}

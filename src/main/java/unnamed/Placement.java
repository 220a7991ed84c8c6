/*
 * Parses tab-separated text lines into Placement objects appended to the shared entries list.
 * Later, applyAll adds each one to the scene through Game.sceneBuilder.addLocation unless the
 * local player's current plane is marked in that placement's blockedSides.
 */
package unnamed;

import client.applet.Game;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class Placement {
    public int x, y, plane, type, rotation, shape;

    public boolean[] blockedSides = new boolean[4];

    /**
     * loadEntries only appends to this list, so loading twice duplicates every placement.
     */
    public static ArrayList<Placement> entries = new ArrayList<Placement>();

    public Placement(int x, int y, int plane, int type, int shape, int rotation, boolean[] blockedSides) {
        this.x = x;
        this.y = y;
        this.plane = plane;
        this.type = type;
        this.shape = shape;
        // A negative shape is moved up by 4, so -1 becomes 3.
        if (this.shape < 0) {
            this.shape += 4;
        }
        this.rotation = rotation;
        this.blockedSides = blockedSides;
    }

    /**
     * Each line holds type, x, y, plane, shape and rotation. An optional seventh field gives one
     * index, or comma-separated indices from 0 to 3, marking blocked planes. The constructor takes
     * x and y before type, so the parsed fields are passed in a different order.
     */
    public static void loadEntries(byte[] data) {
        boolean isSet = Flags.isSet();
        Scanner in = new Scanner(new ByteArrayInputStream(data));
        while (in.hasNext()) {
            String[] fields = in.nextLine().split("\t");
            int type = Integer.parseInt(fields[0]);
            int x = Integer.parseInt(fields[1]);
            int y = Integer.parseInt(fields[2]);
            int z = Integer.parseInt(fields[3]);
            int shape = Integer.parseInt(fields[4]);
            int rotation = Integer.parseInt(fields[5]);

            boolean[] blockedSides = new boolean[4];
            if (fields.length == 7) {
                boolean splitSides = true;
                if (!fields[6].contains(",")) {
                    blockedSides[Integer.parseInt(fields[6])] = true;
                    splitSides = isSet;
                }
                if (splitSides) {
                    for (String blockedSide : fields[6].split(",")) {
                        blockedSides[Integer.parseInt(blockedSide)] = true;
                        if (isSet) {
                            break;
                        }
                    }
                }
            }
            Placement placement = new Placement(x, y, z, type, shape, rotation, blockedSides);
            entries.add(placement);
            if (isSet) {
                break;
            }
        }

        in.close();
    }

    public static void applyAll() {
        boolean isSet = Flags.isSet();
        Iterator<Placement> iterator = entries.iterator();
        while (iterator.hasNext()) {
            iterator.next().apply();
            if (isSet) {
                break;
            }
        }
    }

    public void apply() {
        try {
            // blockedSides is indexed by the player's plane, and -1 skips this check. A plane
            // outside 0 to 3 throws; the exception is caught and printed, and the placement is not
            // added.
            if (Game.getLocalPlayer().getTile().getPlane() != -1 && blockedSides[Game.getLocalPlayer().getTile().getPlane()]) {
                return;
            }
            Game.sceneBuilder.addLocation(x, y, type, shape, rotation, plane);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

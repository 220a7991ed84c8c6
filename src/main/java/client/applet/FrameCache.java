/*
 * Keeps every frame in one static map shared by all callers: put stores a frame under its id, and
 * lookup returns it.
 */
package client.applet;

import java.util.HashMap;
import java.util.Map;

/**
 * The animation frames, kept by id once read: each frame moves a model's vertices by dx, dy, dz.
 */
public final class FrameCache {

    private static final Map<Integer, FrameCache> frames = new HashMap<Integer, FrameCache>();

    public final int dx;

    public final int dy;

    public final int dz;

    public FrameCache(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public static void put(int frameId, FrameCache frame) {
        // A second put with the same id replaces the earlier frame.
        frames.put(frameId, frame);
    }

    /** The frame with that id; null for -1 (no frame) or an unknown id. */
    public static FrameCache lookup(int frameId) {
        return frames.get(frameId);
    }
}

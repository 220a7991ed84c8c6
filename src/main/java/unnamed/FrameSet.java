/*
 * Animation sequences are kept in a static table, each with parallel arrays of frame ids and
 * per-frame durations.
 */
package unnamed;

/**
 * An animation sequence: its frame ids, how many cycles each lasts, and where it loops.
 */
public final class FrameSet {

    public static FrameSet[] sets = new FrameSet[0];

    public int frameCount;

    public int[] frameIds;

    public int[] durations;

    public int loopOffset = -1;

    public FrameSet(int[] frameIds, int[] durations, int loopOffset) {
        this.frameIds = frameIds;
        this.durations = durations;
        // The frame count follows the ids, so durations must be at least as long for getDuration
        // to work on every frame.
        this.frameCount = frameIds.length;
        this.loopOffset = loopOffset;
    }

    static int getCount(int id) {
        // Gives the number of sets whatever id is passed.
        return sets.length;
    }

    static FrameSet get(int id) {
        // No range check, so an unknown id throws.
        return sets[id];
    }

    public int getDuration(int frame) {
        return durations[frame];
    }
}

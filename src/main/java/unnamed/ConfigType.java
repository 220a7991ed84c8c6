/*
 * Object definitions are kept in a static table by id, each naming a model, a sequence and the
 * variable that selects a child.
 */
package unnamed;

/**
 * An object definition: its model, and the varbit or varp that picks which child is shown.
 */
public final class ConfigType {

    public static ConfigType[] types = new ConfigType[0];

    public int modelId = -1;

    /** The sequence the object plays; -1 for none. */
    public int animation = -1;

    public boolean fixedAnimation;

    public int varbitId = -1;

    public int varpId = -1;

    public int[] childIds;

    static ConfigType get(int id) {
        // Out-of-range ids give null, as do empty slots.
        if (id < 0 || id >= types.length) {
            return null;
        }
        return types[id];
    }

    /** A copy of the model, moved by the animation frame when frameId is not -1; null when absent. */
    Level getModel(int index, int count, int subIndex, int lowBound, int highBound, int stepSize, int frameId) {
        // Only modelId and frameId affect the result; the other arguments are not read.
        if (modelId < 0 || modelId >= Level.entries.length || Level.entries[modelId] == null) {
            return null;
        }
        // Works on a copy, so moving its vertices leaves the shared entry untouched.
        Level model = new Level(true, client.applet.FrameCache.lookup(frameId), false, Level.entries[modelId]);
        if (frameId != -1) {
            // Must come before applyFrame, which does nothing while the vertex groups are unset.
            model.prepareSkins();
            model.applyFrame(frameId);
        }
        return model;
    }
}

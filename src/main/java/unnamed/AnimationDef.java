/*
 * Projectile look definitions are kept in a static table by id. A lookup never fails, because it
 * falls back to a fresh empty definition, and the model comes from the shared Level entries.
 */
package unnamed;

/**
 * A projectile's look: its model, its sequence, its scale and its light.
 */
public final class AnimationDef {

    public static AnimationDef[] defs = new AnimationDef[0];

    public int modelId = -1;

    public FrameSet sequence;

    public int scaleXY = 128;

    public int scaleZ = 128;

    public int ambient;

    public int contrast;

    /** The definition with that id; one without a model when the id is unknown. */
    static AnimationDef get(int id) {
        if (id >= 0 && id < defs.length && defs[id] != null) {
            return defs[id];
        }
        // A new default on each call, so changes made to it are not kept.
        return new AnimationDef();
    }

    Level getModel() {
        if (modelId < 0 || modelId >= Level.entries.length) {
            return null;
        }
        // The shared entry itself, not a copy; changing it changes every user of that model id.
        return Level.entries[modelId];
    }
}

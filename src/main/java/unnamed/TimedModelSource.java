/*
 * Model source marked active with its creation time; each frame is the model at slot in the bank
 * that Flags.get(bankId) returns.
 */
package unnamed;

public final class TimedModelSource extends ModelSource {

    public boolean active;
    public long startTime;
    public int bankId;
    public int slot;

    public TimedModelSource() {
        active = true;
        startTime = System.currentTimeMillis();
    }

    @Override
    public final Level createFrame() {
        return Flags.get(bankId).getModel(slot);
    }

}

/*
 * Supplies a config's model, optionally animated by a sequence and optionally replaced by a child
 * config chosen from game variables. The constructor copies the model arguments and may start the
 * sequence at a random point; createFrame advances the frame from Game.cycle, picks the config
 * through resolveConfig when childIds is set, and passes the frame id to getModel.
 */
package unnamed;

import client.applet.Game;

public final class VarbitModelSource extends ModelSource {

	private final int[] childIds;
	private final int varbitId; // also read as a varp
	private final int varpId;
	private final int subIndex;
	private final int lowBound;
	private final int highBound;
	public static Game game;
	private final int stepSize;
	private final int configId;
	private final int index;
	private final int count;
	/**
	 * From Game.nextRandom(4); used only in the special child case of resolveConfig.
	 */
	private int cursor;
	private int frameIndex;
	private FrameSet sequence;
	private int timeOffset;

	/**
	 * sequenceId selects the animation.
	 */
	public VarbitModelSource(int configId, int count, int index, int lowBound, int highBound, int subIndex, int stepSize, int sequenceId, boolean randomize) {
		this.configId = configId;
		this.index = index;
		this.count = count;
		this.subIndex = subIndex;
		this.lowBound = lowBound;
		this.highBound = highBound;
		this.stepSize = stepSize;
		ConfigType configType = ConfigType.get(this.configId);
		if (sequenceId != -1) {
			if (sequenceId < FrameSet.getCount(sequenceId))
				sequence = FrameSet.get(sequenceId);
			frameIndex = 0;
			timeOffset = Game.cycle;
			// Only a looping sequence on a config without fixedAnimation starts at a random frame
			// with part of that frame already elapsed.
			if (randomize && sequence != null && sequence.loopOffset != -1 && !configType.fixedAnimation) {
				frameIndex = (int) (Math.random() * sequence.frameCount);
				timeOffset -= (int) (Math.random() * sequence.getDuration(frameIndex));
			}
		}
		varbitId = configType.varbitId;
		varpId = configType.varpId;
		childIds = configType.childIds;
		cursor = Game.nextRandom(4);
	}

	@Override
	public Level createFrame() {
		int[] shared = getSharedIndices();
		int frameId = -1;
		if (sequence != null) {
			int remaining = Game.cycle - timeOffset;
			// A looping sequence catches up at most 100 cycles, bounding this loop after a long
			// gap.
			if (remaining > 100 && sequence.loopOffset > 0)
				remaining = 100;
			while (remaining > sequence.getDuration(frameIndex)) {
				remaining -= sequence.getDuration(frameIndex);
				frameIndex++;
				if (frameIndex < sequence.frameCount && shared == null)
					continue;
				// Past the end it steps back loopOffset frames; a loopOffset of -1, or one that
				// leaves the range, drops the sequence, so frameId stays -1.
				frameIndex -= sequence.loopOffset;
				if (frameIndex >= 0 && (frameIndex < sequence.frameCount && shared == null))
					continue;
				sequence = null;
				break;
			}
			// Keeps leftover cycles: with sharedIndices null, durations of 5 and 12 elapsed from
			// frame 0 end on frame 2 with 2 left.
			timeOffset = Game.cycle - remaining;
			if (sequence != null)
				frameId = sequence.frameIds[frameIndex];
		}
		ConfigType configType;
		if (childIds != null) {
			configType = resolveConfig();
			if (shared != null)
				configType = ConfigType.get(this.configId);
		} else {
			configType = ConfigType.get(this.configId);
		}
		if (configType == null)
			return null;
		return configType.getModel(index, count, subIndex, lowBound, highBound, stepSize, frameId);
	}

	/**
	 * Picks a child config using a varbit, or reads a varp directly when varbitId is not a known
	 * varbit id. A value outside childIds falls back to childIds[0], and any exception falls back to
	 * configId.
	 */
	private ConfigType resolveConfig() {
		int[] shared = getSharedIndices();
		try {
			int val = -1;
			resolve: {
				readVarp: {
					if (varbitId == -1 || varbitId >= VarbitData.count)
						break readVarp;
					if (varbitId >= VarbitData.entries.length)
						break resolve;
					VarbitData varbit = VarbitData.entries[varbitId];
					int varIndex = 0;
					int lowBit = 0;
					int highBit = 0;
					if (varbit != null) {
						varIndex = varbit.varpIndex;
						lowBit = varbit.lowBit;
						highBit = varbit.highBit;
					}
					try {
						// With sharedIndices null, an index outside either array leaves val at -1,
						// which selects childIds[0].
						int mask = Game.bitMasks[highBit - lowBit];
						val = game.varps[varIndex] >> lowBit & mask;
					} catch (ArrayIndexOutOfBoundsException e) {
						// out-of-range bits leave the value unset
					}
					if (shared == null)
						break resolve;
				}
				// With neither id set, val stays -1 and childIds[0] is used.
				if (varpId == -1 && varbitId == -1)
					break resolve;
				val = game.varps[varbitId != -1 ? varbitId : varpId];
			}
			if (val < 0 || val >= childIds.length)
				return ConfigType.get(childIds[0]);
			// For this varp and child id pair, any nonzero value picks childIds[1] plus cursor
			// instead of childIds[val].
			if (varpId == 1350 && childIds[1] == 28289 && val != 0)
				return ConfigType.get(childIds[1] + cursor);
			return ConfigType.get(childIds[val]);
		} catch (Exception ex) {
			return ConfigType.get(configId);
		}
	}
}

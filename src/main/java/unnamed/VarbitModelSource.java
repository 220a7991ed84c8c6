package unnamed;

import client.applet.Game;

public final class VarbitModelSource extends ModelSource {

	private final int[] params;
	private final int baseValue; // varbit id, also read as a varp
	private final int varType;
	private final int subIndex;
	private final int lowBound;
	private final int highBound;
	public static Game cacheStore;
	private final int stepSize;
	private final int configId;
	private final int index;
	private final int count;
	private int cursor;
	private int frameIndex;
	private FrameSet sequence;
	private int timeOffset;

	/**
	 * Argument names do not match the fields they fill: i goes to count, rate to subIndex, seq_id
	 * to stepSize, and randSeq selects the animation.
	 */
	public VarbitModelSource(int loc_id, int i, int altIndex, int startIdx, int endIdx, int rate, int seq_id, int randSeq, boolean randomize) {
		configId = loc_id;
		index = altIndex;
		count = i;
		subIndex = rate;
		lowBound = startIdx;
		highBound = endIdx;
		stepSize = seq_id;
		ConfigType configType = ConfigType.get(this.configId);
		try {
			if (randSeq != -1) {
				// An id outside the range leaves sequence null, so the model is drawn without
				// animation.
				if (randSeq < FrameSet.getCount(randSeq))
					sequence = FrameSet.get(randSeq);
				frameIndex = 0;
				timeOffset = Game.cycle;
				// Starts this copy at a random frame and partway through it, so that copies do not
				// animate in step. Skipped when loopOffset is -1 or the config has fixedAnimation.
				if (randomize && sequence != null && sequence.loopOffset != -1 && !configType.fixedAnimation) {
					frameIndex = (int) (Math.random() * sequence.frameCount);
					timeOffset -= (int) (Math.random() * sequence.getDuration(frameIndex));
				}
			}
			baseValue = configType.varbitId;
			varType = configType.varpId;
			params = configType.childIds;
			cursor = Game.nextRandom(4);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		}
	}

	@Override
	public Level createFrame() {
		int[] shared = getSharedIndices();
		int frameId = -1;
		int[] sharedCopy = shared;
		if (sequence != null) {
			int remaining = Game.cycle - timeOffset;
			try {
				// Limits catch-up after a long gap to 100 cycles of animation in one call.
				if (remaining > 100 && sequence.loopOffset > 0)
					remaining = 100;
			} catch (ArrayIndexOutOfBoundsException e) {
				throw e;
			}
			// Consumes whole frame durations, and the leftover is kept through timeOffset.
			// Example: duration 5 with 12 cycles elapsed advances two frames and keeps 2.
			while (remaining > sequence.getDuration(frameIndex)) {
				remaining -= sequence.getDuration(frameIndex);
				try {
					frameIndex++;
					if (frameIndex < sequence.frameCount && sharedCopy == null)
						continue;
				} catch (ArrayIndexOutOfBoundsException e) {
					throw e;
				}
				try {
					// Past the last frame, steps back loopOffset frames. If that lands out of
					// range, sequence is dropped and frameId stays -1 from then on.
					frameIndex -= sequence.loopOffset;
					if (frameIndex >= 0 && (frameIndex < sequence.frameCount && sharedCopy == null))
						continue;
				} catch (ArrayIndexOutOfBoundsException e) {
					try {
						throw e;
					} catch (ArrayIndexOutOfBoundsException e1) {
						throw e1;
					}
				}
				sequence = null;
				break;
			}
			timeOffset = Game.cycle - remaining;
			if (sequence != null)
				frameId = sequence.frameIds[frameIndex];
		}
		ConfigType configType;
		if (params != null) {
			configType = resolveConfig();
			if (sharedCopy != null)
				configType = ConfigType.get(this.configId);
		} else {
			configType = ConfigType.get(this.configId);
		}
		try {
			if (configType == null)
				return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		}
		return configType.getModel(index, count, subIndex, lowBound, highBound, stepSize, frameId);
	}

	/**
	 * Picks a child config using a varbit, or reads a varp directly when baseValue is not a known
	 * varbit id. A value outside params falls back to params[0], and any exception falls back to
	 * configId.
	 */
	private ConfigType resolveConfig() {
		int[] shared = getSharedIndices();
		try {
			int val = -1;
			resolve: {
				readVarp: {
					if (baseValue == -1 || baseValue >= VarbitData.count)
						break readVarp;
					if (baseValue >= VarbitData.entries.length)
						break resolve;
					VarbitData varbit = VarbitData.entries[baseValue];
					int varIndex = 0;
					int lowBit = 0;
					int highBit = 0;
					if (varbit != null) {
						varIndex = varbit.varpIndex;
						lowBit = varbit.lowBit;
						highBit = varbit.highBit;
					}
					try {
						int mask = Game.bitMasks[highBit - lowBit];
						// The value is bits lowBit..highBit of the varbit's varp.
						val = cacheStore.varps[varIndex] >> lowBit & mask;
					} catch (ArrayIndexOutOfBoundsException e) {
						// out-of-range bits leave the value unset
					}
					if (shared == null)
						break resolve;
				}
				// With neither id set, val stays -1 and params[0] is used.
				if (varType == -1 && baseValue == -1)
					break resolve;
				val = cacheStore.varps[baseValue != -1 ? baseValue : varType];
			}
			if (val < 0 || val >= params.length)
				return ConfigType.get(params[0]);
			if (varType == 1350 && params[1] == 28289 && val != 0)
				return ConfigType.get(params[1] + cursor);
			return ConfigType.get(params[val]);
		} catch (Exception ex) {
			return ConfigType.get(configId);
		}
	}
}

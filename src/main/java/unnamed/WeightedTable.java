package unnamed;

import java.io.DataInputStream;

public final class WeightedTable {

	/**
	 * Reads one ignored byte, a count, then count pairs of frame index and weight; any read error
	 * is swallowed, leaving the arrays partly filled or unset.
	 */
	protected final void load(int key, DataInputStream in, FrameBank frameSet) {
		try {
			in.readByte();
			short count = in.readShort();

			this.entries=new Frame[count];
			this.weights=new short[count];

			for (int i = 0; i < count; i++) {
				this.entries[i] = frameSet.frames[in.readShort()];
				this.weights[i] = in.readShort();
			}
		} catch (Exception exp) {
		}
	}

	public final Frame pick(int tick) {
		int currentWeight = 0;
		int totalWeight = 0;
		// Scaled by the weight of a tick; targets past the total wrap by modulo, e.g. weights 3 and 5
		// with target 10 give 2, picking the first entry. A total of zero makes the modulo throw.
		int target = tick * GameConfig.tickWeight;

		for (int idx = 0; idx < this.entries.length; idx++)
			totalWeight += this.weights[idx];

		if (target >= totalWeight)
			target %= totalWeight;

		for (int j = 0; j < this.entries.length; j++) {
			currentWeight += this.weights[j];

			if (currentWeight > target) {
				return this.entries[j];
			}
		}


		// Reached only when every weight is zero or negative.
		return null;
	}

	public Frame[] entries;
	public short[] weights;
}

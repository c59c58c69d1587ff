/*
 * Player sends one per run, with min 0 and max the last frame index, which is -1 for an empty
 * recording.
 */
package org.lanvanex.rplayModel;

/**
 * The range of frame indexes that the progress slider covers.
 */
public class JSliderMinMaxChangeMessage {

	public JSliderMinMaxChangeMessage(final int min, final int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	private final int min;
	private final int max;
}

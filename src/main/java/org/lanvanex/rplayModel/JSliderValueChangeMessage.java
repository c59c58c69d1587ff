/*
 * Player sends one right after each frame's ContentMessage, carrying that frame's index.
 */
package org.lanvanex.rplayModel;

/**
 * The index of the frame just played, for the progress slider.
 */
public class JSliderValueChangeMessage {

	public JSliderValueChangeMessage(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	private final int value;
}

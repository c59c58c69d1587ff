/*
 * Player sends one with the new ratio after each doubling or halving, starting from 1.
 */
package org.lanvanex.rplayModel;

/**
 * The new playback speed, as a ratio to the recorded speed.
 */
public class SpeedChangeMessage {

	public SpeedChangeMessage(final double speedRatio) {
		this.speedRatio = speedRatio;
	}

	public double getSpeedRatio() {
		return speedRatio;
	}

	private final double speedRatio;
}

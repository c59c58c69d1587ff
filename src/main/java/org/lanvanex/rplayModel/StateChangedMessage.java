/*
 * Player copies newState into its own state when it sends one, so getState reports the last state
 * sent.
 */
package org.lanvanex.rplayModel;

/**
 * The player's new state: 1 playing, 2 suspended, 3 playing again after a resume, 4 stopped,
 * 5 the end of the recording reached, 6 the recording could not be read.
 */
public class StateChangedMessage {

	public StateChangedMessage(final int newState) {
		this.newState = newState;
	}

	public final int newState;
}

/*
 * Mouse listener that forwards each click on the stop button to stopPlayback, which stops the
 * player and resets the buttons.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StopButtonListener extends MouseAdapter {

	public StopButtonListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}

	public final void mouseClicked(final MouseEvent e) {
		applet.stopPlayback();
	}

	private RplayApplet applet;
}

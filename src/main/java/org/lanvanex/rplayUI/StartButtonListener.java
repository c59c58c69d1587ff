/*
 * Mouse listener that forwards each click on the start button to startPlayback, which clears the
 * terminal and plays from zero.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StartButtonListener extends MouseAdapter {

	public StartButtonListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}

	public final void mouseClicked(final MouseEvent e) {
		applet.startPlayback();
	}

	private RplayApplet applet;
}

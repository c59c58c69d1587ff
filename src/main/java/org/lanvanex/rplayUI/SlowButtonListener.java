/*
 * Mouse listener that forwards every click on the slow button to the applet's speedDown, which
 * asks the player to slow down.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SlowButtonListener extends MouseAdapter {

	public SlowButtonListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}

	public final void mouseClicked(final MouseEvent e) {
		applet.speedDown();
	}

	private RplayApplet applet;
}

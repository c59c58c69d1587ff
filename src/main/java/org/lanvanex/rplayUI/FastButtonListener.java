/*
 * Mouse listener that forwards every click on the fast button to the applet's speedUp, which asks
 * the player to speed up.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FastButtonListener extends MouseAdapter {

	public FastButtonListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}

	public final void mouseClicked(final MouseEvent e) {
		applet.speedUp();
	}

	private RplayApplet applet;
}

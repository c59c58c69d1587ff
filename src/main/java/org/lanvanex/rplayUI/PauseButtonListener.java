/*
 * Mouse listener that forwards each click on the pause button to togglePause, which suspends or
 * resumes the player depending on its state.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PauseButtonListener extends MouseAdapter {

	public PauseButtonListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}
	
	public final void mouseClicked(final MouseEvent e) {
		applet.togglePause();
	}
	
	private RplayApplet applet;

}

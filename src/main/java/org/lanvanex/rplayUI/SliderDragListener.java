/*
 * Mouse-motion listener that calls pausePlayback on every drag of the progress slider, so the
 * player stays suspended while the thumb moves.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class SliderDragListener extends MouseMotionAdapter {

	public SliderDragListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}
	
	public final void mouseDragged(final MouseEvent e){
		applet.pausePlayback();
	}
	
	private RplayApplet applet;

}

/*
 * Mouse listener that, on release over the progress slider, restarts playback from the slider's
 * current value through seekToSliderValue.
 */
package org.lanvanex.rplayUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SliderReleaseListener extends MouseAdapter {

	public SliderReleaseListener(RplayApplet applet) {
		super();
		this.applet = applet;
	}
	
	public final void mouseReleased(final MouseEvent e){
		applet.seekToSliderValue();
	}
	
	private RplayApplet applet;

}

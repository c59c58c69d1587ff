/*
 * Runnable that lets init run the applet's buildUi on the AWT event thread through
 * EventQueue.invokeAndWait.
 */
package org.lanvanex.rplayUI;

final class BuildUiTask implements Runnable {
    public BuildUiTask(RplayApplet applet) {
        this.applet = applet;
    }
    public final void run() {
            this.applet.buildUi();
    }

	private RplayApplet applet;
}

package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.lanvanex.rplayUI.RplayApplet;

/**
 * Stand-in for the browser that hosts the applet: key=value arguments are its parameters, and
 * the current folder is its code and document base.
 */
@SuppressWarnings({"deprecation", "removal"})
public final class AppletHost implements AppletStub {

	public AppletHost(final String... arguments) {
		for (final String argument : arguments) {
			final int equals = argument.indexOf('=');
			parameters.put(argument.substring(0, equals), argument.substring(equals + 1));
		}
	}

	// Always true here, even before start; in a browser an applet is active only from just before
	// start until just before stop.
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return Paths.get("").toUri().toURL();
		} catch (final MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(final String name) {
		return parameters.get(name);
	}

	// A browser supplies a context here; this stub gives null.
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(final int width, final int height) {
	}

	/**
	 * Runs the applet in a window of its own size, calling init on this thread as a browser
	 * calls it on the applet's.
	 */
	public static void main(final String[] arguments) {
		final RplayApplet applet = new RplayApplet();
		applet.setStub(new AppletHost(arguments));
		final JFrame frame = new JFrame("rplay");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setPreferredSize(applet.getSize());
		frame.add(applet);
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}

	private final Map<String, String> parameters = new HashMap<>();
}

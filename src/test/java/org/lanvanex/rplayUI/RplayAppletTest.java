package org.lanvanex.rplayUI;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lanvanex.rplayControl.Player;
import org.lanvanex.rplayModel.ContentMessage;
import org.lanvanex.rplayModel.StateChangedMessage;

import standin.AppletHost;
import standin.FileServlet;

/**
 * Drives RplayApplet as its host does, against the stand-in file server, and the Player's rules.
 */
class RplayAppletTest {

	@BeforeAll
	static void serve() throws Exception {
		// short has 10 ms gaps and ends almost at once; long has 300 ms gaps, leaving time to
		// pause, stop or drag mid-play.
		record("short", 10, "one", "two", "three");
		record("long", 300, "one", "two", "three", "four");
		final byte[] whole = Files.readAllBytes(folder.resolve("short"));
		// Dropping two bytes leaves the last frame's text shorter than its stated length of 5, so
		// the Player fails while reading.
		Files.write(folder.resolve("cut"), Arrays.copyOf(whole, whole.length - 2));
		// Port 0 makes the server take a free port, which is read back from its address.
		servlet = "http://localhost:" + FileServlet.start(0, folder).getAddress().getPort() + "/FileServlet";
	}

	@Test
	void loadingPlaysTheWholeRecording() throws Exception {
		open("short");
		assertEquals(List.of("one", "two", "three"), until(5));
		// Three frames give a slider maximum of 2, the last index.
		assertEquals(2, ((JSlider) field("progressSlider")).getMaximum());
		assertTrue(button("startButton").isEnabled());
	}

	@Test
	void pauseThenContinue() throws Exception {
		open("long");
		until(1);
		// The first frame and its slider value go out at once; pausing after them leaves none in flight.
		heard.poll(5, SECONDS);
		heard.poll(5, SECONDS);
		click("pauseButton");
		until(2);
		assertEquals("继续", button("pauseButton").getText());
		// Silence for 400 ms, longer than the 300 ms gap, shows that playback really holds while
		// suspended.
		assertNull(heard.poll(400, MILLISECONDS));
		click("pauseButton");
		until(3);
		assertEquals("暂停", button("pauseButton").getText());
		assertTrue(until(5).contains("four"));
	}

	@Test
	void stopEndsPlayback() throws Exception {
		open("long");
		until(1);
		click("stopButton");
		until(4);
		// 400 ms of silence, longer than a gap, shows that the stopped run sends nothing more.
		assertNull(heard.poll(400, MILLISECONDS));
		assertTrue(button("startButton").isEnabled());
	}

	@Test
	void startReplaysFromTheFirstFrame() throws Exception {
		open("short");
		until(5);
		click("startButton");
		// All three frames come again, so start begins a new run from the first frame even after
		// the first run has ended.
		assertEquals(List.of("one", "two", "three"), until(5));
	}

	@Test
	void fastAndSlowShowTheSpeed() throws Exception {
		open("short");
		click("fastButton");
		assertEquals("2.0", ((JLabel) field("speedValueLabel")).getText());
		click("slowButton");
		assertEquals("1.0", ((JLabel) field("speedValueLabel")).getText());
	}

	@Test
	void releasingTheSliderReplaysFromThere() throws Exception {
		open("long");
		until(1);
		final JSlider slider = (JSlider) field("progressSlider");
		dispatch(slider, MouseEvent.MOUSE_DRAGGED);
		// The drag must have suspended playback before the value is set and the slider released.
		until(2);
		EventQueue.invokeAndWait(() -> slider.setValue(2));
		final long released = System.currentTimeMillis();
		dispatch(slider, MouseEvent.MOUSE_RELEASED);
		until(4);
		assertEquals(List.of("one", "two", "three", "four"), until(5));
		final long took = System.currentTimeMillis() - released;
		// From frame 2 with 300 ms gaps, frames 0 and 1 go at once, frame 2 after 300 ms and frame
		// 3 after 600 ms. That makes about 600 ms, with 550 to 850 ms allowed for slack.
		assertTrue(took >= 550 && took < 850, took + " ms");
	}

	@Test
	void missingRecordingFails() throws Exception {
		open("none");
		// The server answers 404 for a name it has no file for, so opening the stream throws and
		// no frame comes before state 6.
		assertEquals(List.of(), until(6));
		assertTrue(button("startButton").isEnabled());
	}

	@Test
	void recordCutShortFails() throws Exception {
		play("cut", 0);
		assertEquals(List.of(), until(6));
	}

	@Test
	void gapsAreDividedByTheSpeedRatio() throws Exception {
		final long started = System.currentTimeMillis();
		// Two speed-ups make the ratio 4, so the 300 ms gaps shrink to 75 ms, about 225 ms for all
		// four frames against a 400 ms limit.
		play("long", 2);
		assertEquals(4, until(5).size());
		assertTrue(System.currentTimeMillis() - started < 400);
	}

	/**
	 * Writes a recording of frames gap milliseconds apart.
	 */
	private static void record(final String name, final int gap, final String... frames) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++) {
			final byte[] bytes = frames[i].getBytes(UTF_8);
			// The stamp of i times gap milliseconds is split into whole seconds and remaining
			// microseconds: at gap 300, frame 3 is written as 0 and 900000.
			out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(i * gap / 1000)
					.putInt(i * gap % 1000 * 1000).putInt(bytes.length).array());
			out.write(bytes);
		}
		Files.write(folder.resolve(name), out.toByteArray());
	}

	/**
	 * Hosts a new applet on the recording; holding its monitor keeps the player from speaking
	 * before this test listens.
	 */
	private void open(final String name) {
		applet = new RplayApplet();
		applet.setStub(new AppletHost("PlayFile.url=" + name, "FileServlet.url=" + servlet));
		synchronized (applet) {
			applet.init();
			// The test observer is registered before the monitor is released, so no message from
			// the player can slip past heard.
			applet.getPlayer().addObserver((o, message) -> heard.add(message));
		}
	}

	/**
	 * Plays the recording on a Player of its own, sped up the given number of times first.
	 */
	private void play(final String name, final int speedUps) throws Exception {
		final Player player = new Player();
		player.setUrl(new URL(servlet + "?filePath=" + name));
		player.addObserver((o, message) -> heard.add(message));
		for (int i = 0; i < speedUps; i++) {
			player.speedUp();
		}
		// Speed-ups made before start already set the ratio the new run waits with.
		player.start();
	}

	/**
	 * Takes what the player sends up to the state, returning the frames heard on the way, once
	 * the applet has taken the state too.
	 */
	private List<String> until(final int state) throws Exception {
		final List<String> frames = new ArrayList<>();
		// Messages other than frames and the target state are dropped. Five seconds of silence
		// ends the loop and fails with the awaited state.
		for (Object message; (message = heard.poll(5, SECONDS)) != null;) {
			if (message instanceof ContentMessage) {
				frames.add(new String(((ContentMessage) message).getContent(), UTF_8));
			} else if (message instanceof StateChangedMessage && ((StateChangedMessage) message).newState == state) {
				// send holds every observer's monitor through delivery, so taking the applet's
				// monitor waits until the applet has handled this message too. heard may get it
				// first. Without an applet, heard is locked, which waits for nothing.
				synchronized (applet != null ? applet : heard) {
					return frames;
				}
			}
		}
		throw new AssertionError("no state " + state);
	}

	private Object field(final String name) throws Exception {
		// Reads the applet's declared fields directly, whether or not they are public.
		final Field field = RplayApplet.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(applet);
	}

	private AbstractButton button(final String name) throws Exception {
		return (AbstractButton) field(name);
	}

	private void click(final String name) throws Exception {
		dispatch(button(name), MouseEvent.MOUSE_CLICKED);
	}

	private static void dispatch(final Component component, final int id) throws Exception {
		// The event is a single click at (1, 1), delivered straight to the component on the event
		// thread.
		EventQueue.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, id, 0, 0, 1, 1, 1, false)));
	}

	@TempDir
	static Path folder;
	private static String servlet;
	/**
	 * Every message any observer in the current test hears, in the order it was sent.
	 */
	private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
	private RplayApplet applet;
}

/*
 * Parses the whole recording into memory on a playback thread, then sends each frame and its index
 * to the observers, waiting before each for the recorded gap scaled by the speed ratio. A run is
 * identified by its Thread. start and stop replace run under this lock, and an old thread's later
 * sends and waits find that it is no longer current and drop out. Every send updates state and
 * wakes waitFor, which is how suspend, resume and stop reach the playback thread.
 */
package org.lanvanex.rplayControl;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lanvanex.rplayModel.ContentMessage;
import org.lanvanex.rplayModel.JSliderMinMaxChangeMessage;
import org.lanvanex.rplayModel.JSliderValueChangeMessage;
import org.lanvanex.rplayModel.SpeedChangeMessage;
import org.lanvanex.rplayModel.StateChangedMessage;

/**
 * Reads a ttyrec recording from a URL and replays its frames to the observers on a thread of
 * its own, at the recorded pace times the speed ratio.
 */
@SuppressWarnings("deprecation")
public class Player extends Observable {

	public void setUrl(final URL url) {
		this.url = url;
	}

	/**
	 * The index of the frame where timed playback begins; the frames before it go out at once.
	 */
	public void setStartPoint(final int startPoint) {
		this.startPoint = startPoint;
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Plays on a new thread from the start point, ending any run still going.
	 */
	public void start() {
		// Read once here, so a later setStartPoint affects only the next start.
		final int from = startPoint;
		final Thread thread = new Thread(() -> play(from), "Player");
		thread.setDaemon(true);
		synchronized (this) {
			run = thread;
			// Wakes a previous run blocked in waitFor, so that it sees it is no longer current and
			// ends.
			notifyAll();
		}
		thread.start();
	}

	public void stop() {
		synchronized (this) {
			// Cleared before the message goes out, so the old run's own sends are dropped from
			// here on; stop's message has no sender and always goes out.
			run = null;
		}
		send(null, new StateChangedMessage(4));
	}

	public void suspend() {
		send(null, new StateChangedMessage(2));
	}

	public void resume() {
		send(null, new StateChangedMessage(3));
	}

	public void speedUp() {
		// The ratio steps through powers of two from 1. A new ratio takes effect from the next
		// gap, since waitFor fixes its wait once per frame.
		send(null, new SpeedChangeMessage(speedRatio *= 2));
	}

	public void speedDown() {
		send(null, new SpeedChangeMessage(speedRatio /= 2));
	}

	public synchronized void addObserver(final Observer observer) {
		super.addObserver(observer);
		// Kept here too, because send locks the monitors of the observers in this list.
		observers.add(observer);
	}

	private void play(final int from) {
		final Thread me = Thread.currentThread();
		final List<byte[]> frames = new ArrayList<>();
		final List<Long> times = new ArrayList<>();
		try (InputStream in = url.openStream()) {
			// Each record is three little-endian ints (seconds, microseconds and length) followed
			// by that many bytes. A record cut short throws and ends the run as state 6.
			final ByteBuffer data = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			while (data.hasRemaining()) {
				times.add(data.getInt() * 1000000L + data.getInt());
				final byte[] frame = new byte[data.getInt()];
				data.get(frame);
				frames.add(frame);
			}
		} catch (final Exception e) {
			send(me, new StateChangedMessage(6));
			return;
		}
		send(me, new JSliderMinMaxChangeMessage(0, frames.size() - 1));
		send(me, new StateChangedMessage(1));
		for (int i = 0; i < frames.size(); i++) {
			// From 2 with 300 ms gaps, frames 0 and 1 go at once, frame 2 after 300 ms and frame 3
			// a further 300 ms later.
			if (!waitFor(me, i == 0 || i < from ? 0 : times.get(i) - times.get(i - 1))) {
				return;
			}
			send(me, new ContentMessage(frames.get(i)));
			send(me, new JSliderValueChangeMessage(i));
		}
		send(me, new StateChangedMessage(5));
	}

	/**
	 * Waits micros of recorded time at the current speed, and on while suspended. Returns false
	 * once run is no longer the current run.
	 */
	private synchronized boolean waitFor(final Thread run, final long micros) {
		// A 300000 microsecond gap at ratio 2 waits 150 ms.
		long left = (long) (micros / speedRatio / 1000);
		try {
			while (run == this.run && (state == 2 || left > 0)) {
				final boolean suspended = state == 2;
				final long since = System.currentTimeMillis();
				// Any send wakes this early, so the loop subtracts only the time spent while not
				// suspended; a suspension keeps the rest of the wait for after the resume.
				wait(suspended ? 0 : left);
				if (!suspended) {
					left -= System.currentTimeMillis() - since;
				}
			}
		} catch (final InterruptedException e) {
			return false;
		}
		return run == this.run;
	}

	/**
	 * Sends message, unless it comes from a run that is no longer current. Every observer's
	 * monitor is held while it checks and sends, so a caller of stop() that holds one never hears
	 * the stopped run after it, and sends from two threads never mix.
	 */
	private void send(final Thread from, final Object message) {
		send(from, message, observers.toArray(), 0);
	}

	private void send(final Thread from, final Object message, final Object[] monitors, final int held) {
		if (held < monitors.length) {
			synchronized (monitors[held]) {
				send(from, message, monitors, held + 1);
			}
			return;
		}
		synchronized (this) {
			if (from != null && from != run) {
				return;
			}
			if (message instanceof StateChangedMessage) {
				state = ((StateChangedMessage) message).newState;
			}
			setChanged();
			notifyAll();
		}
		notifyObservers(message);
	}

	private final List<Observer> observers = new CopyOnWriteArrayList<>();
	private volatile URL url;
	private volatile int startPoint;
	private volatile double speedRatio = 1;
	/**
	 * The current run's thread, or null once stopped; read and written under this.
	 */
	private Thread run;
	private int state = 4;
}

package com.lorribex.jrwassouf;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink task on the main thread at once and then every half second, from start()
 * until stop(); the screens start it while paused so the elapsed time blinks.
 */
final class ProgressTicker implements Runnable {

	ProgressTicker(Runnable task) {
		this.task = task;
	}

	/** A second start does not add a second chain of ticks, which would undo every blink. */
	final void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	final void stop() {
		handler.removeCallbacks(this);
	}

	public final void run() {
		task.run();
		handler.postDelayed(this, INTERVAL_MS);
	}

	static final long INTERVAL_MS = 500;
	private final Runnable task;
	private final Handler handler = new Handler(Looper.getMainLooper());
}

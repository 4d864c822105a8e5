package com.lorribex.jrwassouf;

/**
 * A track info fetch that a screen keeps while it runs, so it can cancel it.
 */
interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}

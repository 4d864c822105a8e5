package com.lorribex.jrwassouf;

import java.util.Locale;

/** Formats a track position or duration for the screens' time labels. */
final class TimeFormatter {

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; parts of a second are dropped.
	 */
	static String format(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}

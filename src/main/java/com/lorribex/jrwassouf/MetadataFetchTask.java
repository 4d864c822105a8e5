package com.lorribex.jrwassouf;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches a live stream's status page, /7.html on the stream's host and port. Its body holds one
 * line: current listeners, stream status, peak listeners, max listeners, unique listeners,
 * bitrate and the song title, comma separated.
 */
final class MetadataFetchTask extends AsyncTask<String, Void, TrackInfo2> implements TrackInfoTask {

	static final int ERROR_NO_PAGE = -1;
	static final int ERROR_TIMEOUT = -2;
	static final int ERROR_NO_STATUS = -3;

	private static final int TIMEOUT_MS = 15000;

	MetadataFetchTask(PlaybackListener2 listener) {
		this.listener = listener;
	}

	protected final TrackInfo2 doInBackground(String... urls) {
		url = urls[0];
		String page;
		try {
			URL stream = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// The server hands the audio stream itself to anything but a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				in.close();
				page = out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (SocketTimeoutException e) {
			error = ERROR_TIMEOUT;
			return null;
		} catch (IOException e) {
			error = ERROR_NO_PAGE;
			return null;
		}
		return parse(page);
	}

	/**
	 * Example: "<html><body>12,1,40,100,9,128,Artist - Song</body></html>". The song title may
	 * hold commas; a page without seven fields of which the first six are numbers gives null.
	 */
	private TrackInfo2 parse(String page) {
		int start = page.indexOf("<body>");
		int end = page.indexOf("</body>");
		if (start != -1 && end > start) {
			String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
			if (fields.length == 7) {
				try {
					return new TrackInfo2(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
							Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
							Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
				} catch (NumberFormatException e) {
					// falls through to the error below
				}
			}
		}
		error = ERROR_NO_STATUS;
		return null;
	}

	/**
	 * Dropping the listener means a late onPostExecute delivers nothing.
	 */
	protected final void onCancelled() {
		this.listener = null;
	}

	/**
	 * A failure is reported with its code, then the empty status is delivered, so the screen
	 * still shows the track's own info.
	 */
	protected final void onPostExecute(TrackInfo2 info) {
		if (isCancelled() || listener == null) {
			return;
		}
		if (info == null) {
			listener.onError(url, error);
			info = TrackInfo2.empty();
		}
		listener.onTrackInfo(info);
	}

	private PlaybackListener2 listener;
	private String url;
	private int error;
}

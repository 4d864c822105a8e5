package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into the file TO_PATH, one download at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. A cancelled or failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {

	public final static String ACTION_CANCEL = "com.lorribex.jrwassouf.FileDownloader.action.CANCEL";

	/** The URI whose running download is to stop; set by a CANCEL intent outside the queue. */
	private volatile String cancelUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	/** A CANCEL takes effect at once; it is also queued, as a no-op, so the service still stops when idle. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelUri = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
			super.onStartCommand(intent, flags, startId);
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
		String to = intent.getStringExtra("com.lorribex.jrwassouf.extra.TO_PATH");
		ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.lorribex.jrwassouf.extra.UNACCEPTABLE_MIME_TYPES");
		cancelUri = null;
		broadcast("DOWNLOADING", from, to);
		File file = new File(to);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra("com.lorribex.jrwassouf.extra.ACCEPT_HEADER"));
			try {
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					error(from, to, code + " " + connection.getResponseMessage());
					return;
				}
				String type = connection.getContentType();
				// The type's parameters (charset) are dropped before it is matched.
				if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
					error(from, to, type);
					return;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						if (from.equals(cancelUri)) {
							out.close();
							file.delete();
							broadcast("CANCELLED", from, to);
							return;
						}
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			file.delete();
			error(from, to, e.toString());
			return;
		}
		Intent done = broadcastIntent("DOWNLOADED", from, to);
		done.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", intent.getBooleanExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false));
		sendBroadcast(done);
	}

	private void error(String from, String to, String message) {
		Intent intent = broadcastIntent("ERROR", from, to);
		intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private void broadcast(String name, String from, String to) {
		sendBroadcast(broadcastIntent(name, from, to));
	}

	private Intent broadcastIntent(String name, String from, String to) {
		Intent intent = new Intent("com.lorribex.jrwassouf.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
		intent.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", to);
		return intent;
	}
}

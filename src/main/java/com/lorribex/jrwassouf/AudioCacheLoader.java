package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cache map saved in FILENAME and broadcasts it with LOADED. A file not yet saved loads
 * as an empty map, so it becomes the file the cache is saved to; an unreadable one is an ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		Intent done = new Intent("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache;
			try {
				InputStream in = openFileInput(fileName);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				cache = AudioCacheMap.fromJson(new JSONObject(bytes.toString("UTF-8")));
			} catch (FileNotFoundException e) {
				cache = new AudioCacheMap();
			}
			done.putExtra("com.lorribex.jrwassouf.extra.AUDIO_CACHE", cache);
		} catch (IOException e) {
			done.setAction("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.ERROR");
		} catch (JSONException e) {
			done.setAction("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.ERROR");
		}
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(done);
	}
}

/*
 * Runs on the IntentService worker thread: it turns the map from the intent into JSON with toJson
 * and writes it over FILENAME in private storage. It then broadcasts SAVED or ERROR with the file
 * name, so the receiver can tell which save finished.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;

/** Writes the cache map it is given as JSON to FILENAME in the app's private files. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra("com.lorribex.jrwassouf.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try {
				out.write(cache.toJson().toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = "ERROR";
		} catch (JSONException e) {
			result = "ERROR";
		}
		// The action ends in SAVED unless either an IO or a JSON failure set ERROR.
		Intent done = new Intent("com.lorribex.jrwassouf.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(done);
	}
}

package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: adds it to the media store as
 * that kind of sound in the shared Ringtones, Notifications or Alarms folder, copies its audio (an
 * asset in the playlist's folder, else the bytes at its URL) into it and sets it as the default.
 * Reports RINGTONE_SET or ERROR by broadcast.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.lorribex.jrwassouf.SetRingtoneService.";

	public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";

	public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	public static final String BROADCAST_ERROR = PREFIX + "ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	/** A live stream, an entry the media store refuses or a failed copy ends in ERROR. */
	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		boolean set = false;
		if (!item.getSource().isLiveStream()) {
			try {
				set = setSound(item, folder, type);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendBroadcast(new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR));
	}

	private boolean setSound(AudioItem item, String folder, int type) throws IOException {
		ContentValues values = new ContentValues();
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			break;
		case RingtoneManager.TYPE_ALARM:
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			break;
		default:
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			break;
		}
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUrl()).getName());
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return false;
		}
		try {
			copy(open(item, folder), getContentResolver().openOutputStream(uri));
		} catch (IOException e) {
			getContentResolver().delete(uri, null, null);
			throw e;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return true;
	}

	/** An asset's URL is a file name in the playlist's folder; an empty folder leaves it as it is. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.getUrl() : item.getUrl());
		}
		return new URL(item.getUrl()).openStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}

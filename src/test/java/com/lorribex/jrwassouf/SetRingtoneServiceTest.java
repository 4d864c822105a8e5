/*
 * Tests SetRingtoneService by building it with an intent carrying an AudioItem, the folder tones
 * and a RingtoneManager type, calling onHandleIntent, and returning the action of the last
 * broadcast. The success cases check the MediaStore flag for the type and that the default sound
 * for that type reads back the three AUDIO bytes. The failure cases expect the ERROR broadcast.
 * The asset case packs a zip holding assets/tones/bell.mp3 and adds it as an asset path, while the
 * URL case serves the bytes from a local server.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Three bytes, compared with what the content resolver returns for the default sound's URI.
	 */
	private static final byte[] AUDIO = {1, 2, 3};

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns RINGTONE_SET or ERROR in these tests, taken from the latest broadcast only.
	 */
	private String set(AudioItem item, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", "tones")
				.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", type);
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		service.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	private ContentValues inserted() {
		// The shadow resolver records every insert; the latest one holds the new sound's values.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		return inserts.get(inserts.size() - 1).getContentValues();
	}

	private byte[] read(Uri uri) throws Exception {
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void assetBecomesTheDefaultNotificationSound() throws Exception {
		File apk = File.createTempFile("tones", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The entry sits under assets/ in the tones folder named in the intent, so the asset
			// bell.mp3 resolves to it.
			zip.putNextEntry(new ZipEntry("assets/tones/bell.mp3"));
			zip.write(AUDIO);
		}
		// addAssetPath is called by reflection so that app.getAssets() also opens files from the
		// zip.
		ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));

		assertEquals("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET",
				set(new AudioItem("bell.mp3", "Bell", "", AudioSource.ASSET), RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(Boolean.TRUE, inserted().getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertArrayEquals(AUDIO, read(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));
	}

	@Test
	public void urlBytesBecomeTheAlarmSound() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/alarm.mp3", exchange -> {
			exchange.sendResponseHeaders(200, AUDIO.length);
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm.mp3";
			assertEquals("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET",
					set(new AudioItem(url, "Alarm", "", AudioSource.URL), RingtoneManager.TYPE_ALARM));
		} finally {
			server.stop(0);
		}
		assertEquals(Boolean.TRUE, inserted().getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
		assertArrayEquals(AUDIO, read(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM)));
	}

	@Test
	public void liveStreamEndsInError() {
		assertEquals("com.lorribex.jrwassouf.SetRingtoneService.ERROR",
				set(new AudioItem("http://127.0.0.1:1/live", "Live", "", AudioSource.LIVE), RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void aFailedCopyLeavesNoSoundBehind() {
		assertEquals("com.lorribex.jrwassouf.SetRingtoneService.ERROR",
				set(new AudioItem("http://127.0.0.1:1/gone.mp3", "Gone", "", AudioSource.URL), RingtoneManager.TYPE_RINGTONE));
		assertEquals(1, shadowOf(app.getContentResolver()).getDeletedUris().size());
	}
}

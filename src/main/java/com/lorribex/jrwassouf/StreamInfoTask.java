package com.lorribex.jrwassouf;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a file, or of a track at a URL, as AssetInfoTask does for an asset.
 */
final class StreamInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

	StreamInfoTask(MetadataCallback listener) {
		this.listener = listener;
	}

	/**
	 * Any runtime failure while reading, such as a path or URL that cannot be opened, yields
	 * TrackInfo.empty().
	 */
	protected final TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (urls[0].startsWith("http://") || urls[0].startsWith("https://")) {
				retriever.setDataSource(urls[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(urls[0]);
			}
			// The artist falls back to the album artist when missing.
			return new MetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
							? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
							: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException exception) {
			exception.printStackTrace();
			return TrackInfo.empty();
		} finally {
			try {
				retriever.release();
			} catch (java.io.IOException exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Dropping the listener means a late onPostExecute delivers nothing.
	 */
	protected final void onCancelled() {
		this.listener = null;
	}

	protected final void onPostExecute(TrackInfo info) {
		if (isCancelled() || listener == null) {
			return;
		}
		listener.onTrackInfo(info);
	}

	private MetadataCallback listener;
}

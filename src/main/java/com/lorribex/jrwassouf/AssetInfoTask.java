/*
 * Reads tag metadata from an asset file descriptor on a background thread and hands the resulting
 * TrackInfo to a MetadataCallback on the UI thread. doInBackground passes the first execute
 * argument to extractTrackInfo, which points a MediaMetadataRetriever at the descriptor and builds
 * the result. onPostExecute then delivers it unless the task was cancelled, and onCancelled drops
 * the listener so that a late result reaches no one.
 */
package com.lorribex.jrwassouf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask extends AsyncTask implements TrackInfoTask {

	public AssetInfoTask(MetadataCallback callback) {
		this.listener = callback;
	}

	/**
	 * Only the first array element is read; a null first descriptor or an exception from the
	 * retriever makes the method return TrackInfo.empty().
	 */
	private static TrackInfo extractTrackInfo(AssetFileDescriptor... descriptors) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (descriptors[0] != null) {
			try {
				AssetFileDescriptor descriptor = descriptors[0];
				// Offset and length limit the retriever to the asset's own region of the
				// underlying file descriptor.
				retriever.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(),
						descriptor.getLength());

				// The artist falls back to the album artist when missing.
				return new MetadataBuilder()
						.title(retriever.extractMetadata(7))
						.artist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13))
						.album(retriever.extractMetadata(1))
						.year(retriever.extractMetadata(8))
						.duration(retriever.extractMetadata(9))
						.genre(retriever.extractMetadata(6))
						.build();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (RuntimeException exception) {
				exception.printStackTrace();
			} finally {
				// Release runs on every path, including after the built result has been returned
				// from the try block.
				try {
					retriever.release();
				} catch (java.io.IOException exception) {
					exception.printStackTrace();
				}
			}
		}

		return TrackInfo.empty();
	}

	protected final Object doInBackground(Object[] descriptors) {
		return extractTrackInfo((AssetFileDescriptor) descriptors[0]);
	}

	protected final void onCancelled() {
		this.listener = null;
	}

	protected final void onPostExecute(Object obj) {
		TrackInfo info = (TrackInfo) obj;
		if ((isCancelled()) || (this.listener == null)) {
			return;
		}

		this.listener.onTrackInfo(info);
	}

	private MetadataCallback listener;
}

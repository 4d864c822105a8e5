/*
 * When stream metadata is ready, closes loading dialog 3 and merges the metadata into the item. It
 * then marks track info as showing, opens dialog 2 and sets the track title from the item's url.
 */
package com.lorribex.jrwassouf;

final class PlayTrackRunnableV2 implements Runnable {

	final Audio116178 activity;
	final AudioItem item;
	final TrackInfo2 result;

	PlayTrackRunnableV2(Audio116178 player, AudioItem currentItem,
			TrackInfo2 trackInfo) {
		activity = player;
		item = currentItem;
		result = trackInfo;
	}

	@Override
	public void run() {
		// 3: loading dialog, 2: track info dialog
		activity.removeDialog(3);

		activity.applyStreamMetadata(item, result);

		activity.showingTrackInfo = true;
		activity.showDialog(2);

		activity.setTrackTitle(item.getUrl());
	}

}

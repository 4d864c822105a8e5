/*
 * Supplies a list view with one row per track of the current playlist, binding each row to the
 * playlist's item at the same index.
 */
package com.lorribex.jrwassouf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's list: each track's title and description in the screen's row layout,
 * the current track's title in bold.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	/**
	 * Notifying the list makes it redraw every row, so the bold current track moves with the new
	 * playlist.
	 */
	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With a null playlist the list is empty.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; the row layout must hold text1 and text2 views.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		// NORMAL is set explicitly because a recycled row may still be bold from an earlier
		// current track.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		return row;
	}
}

/*
 * Backs a list view with a Playlist. setPlaylist swaps the list and redraws, and a null playlist
 * shows as zero rows.
 */
package com.melsatec.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's items, one row each: title, description, and on the current row the
 * playlist's player state.
 */
final class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across a setPlaylist.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and each of its three texts is set again so no old text
		// remains.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		PlayerState state = playlist.getPlayerState();
		// Only the current row of a playlist that is not Stopped shows the state's constant name;
		// every other row gets an empty state text.
		boolean marked = playlist.isCurrentIndex(position) && state != PlayerState.Stopped;
		((TextView) row.findViewById(R.id.row_state)).setText(marked ? state.name() : "");
		return row;
	}
}

package com.lorribex.jrwassouf;

import android.content.Context;
import android.preference.PreferenceManager;

/** The player settings, kept in the app's default SharedPreferences. */
final class PodcastPreferences {

	static final String PLAYER_TYPE = "player_type";

	/** How the player gets its tracks; STREAM until a PlayerType name is stored. */
	static PlayerType getPlayerType(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYER_TYPE, PlayerType.STREAM.name());
		return PlayerType.valueOf(name);
	}
}

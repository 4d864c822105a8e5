package com.lorribex.jrwassouf;

import android.os.AsyncTask;

/** A screen's background load of its playlist, which the screen cancels when it goes. */
abstract class PlaylistLoadTask extends AsyncTask<Void, Void, Playlist> {
}

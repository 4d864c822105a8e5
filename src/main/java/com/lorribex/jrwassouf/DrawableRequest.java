package com.lorribex.jrwassouf;

import android.graphics.drawable.Drawable;

/** A drawable resource to load, and who gets it. */
final class DrawableRequest {

	interface Callback {
		void onDrawableLoaded(Drawable drawable);
	}

	DrawableRequest(int key, Callback callback) {
		this.key = key;
		this.callback = callback;
	}

	final int key;
	final Callback callback;
}

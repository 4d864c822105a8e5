package com.lorribex.jrwassouf;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Decodes drawable resources; called off the main thread. */
final class BitmapLoader {

	BitmapLoader(Resources resources) {
		this.resources = resources;
	}

	final Drawable load(int resId) {
		return resources.getDrawable(resId);
	}

	private final Resources resources;
}

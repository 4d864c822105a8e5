package com.lorribex.jrwassouf;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Sets a screen's background image from its drawable, decoded off the main thread. */
final class ImageLoader {

	ImageLoader(Resources resources) {
		cache = new BitmapLoader(resources);
	}

	static void loadInto(final ImageView view, Resources resources, int resId) {
		new DrawableWorker(new ImageLoader(resources)).load(new DrawableRequest(resId, new DrawableRequest.Callback() {
			public void onDrawableLoaded(Drawable drawable) {
				view.setImageDrawable(drawable);
			}
		}));
	}

	/** One background thread decodes the images in turn. */
	static final Executor THREAD = Executors.newSingleThreadExecutor();
	final BitmapLoader cache;
}

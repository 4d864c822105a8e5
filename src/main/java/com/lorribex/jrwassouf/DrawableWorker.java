package com.lorribex.jrwassouf;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/** Loads a request's drawable on the loader's thread and hands it over on the main thread. */
final class DrawableWorker {

	DrawableWorker(ImageLoader manager) {
		this.manager = manager;
	}

	final void load(final DrawableRequest request) {
		DrawableRequest background = new DrawableRequest(request.key, new DrawableRequest.Callback() {
			public void onDrawableLoaded(Drawable drawable) {
				mainHandler.post(new DrawableSetterRunnable(DrawableWorker.this, request, drawable));
			}
		});
		ImageLoader.THREAD.execute(new DrawableLoadRunnable(this, background));
	}

	final ImageLoader manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
}

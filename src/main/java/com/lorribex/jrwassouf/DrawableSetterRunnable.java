/*
 * Delivers a drawable that was already obtained to the request's callback, skipping requests that
 * have no callback. It does not consult the cache and passes the drawable even when it is null.
 */
package com.lorribex.jrwassouf;

import android.graphics.drawable.Drawable;

final class DrawableSetterRunnable implements Runnable {

	DrawableSetterRunnable(DrawableWorker owner, DrawableRequest req, Drawable drawable) {
		this.owner = owner;
		this.request = req;
		this.drawable = drawable;
	}

	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}

	final DrawableWorker owner;
	final DrawableRequest request;
	final Drawable drawable;
}

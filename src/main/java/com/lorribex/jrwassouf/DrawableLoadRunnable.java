/*
 * Loads a drawable from the owner's manager cache by the request key and passes it to the
 * request's callback. A request with no callback causes no load, and a null drawable is not
 * delivered.
 */
package com.lorribex.jrwassouf;

import android.graphics.drawable.Drawable;

final class DrawableLoadRunnable implements Runnable {

	DrawableLoadRunnable(DrawableWorker owner, DrawableRequest req) {
		this.owner = owner;
		this.request = req;
	}

	public final void run() {
		if (request.callback != null) {
			Drawable drawable = owner.manager.cache.load(request.key);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}

	final DrawableWorker owner;
	final DrawableRequest request;
}

package com.lorribex.jrwassouf;

import android.database.DataSetObserver;

/**
 * {@link android.database.DataSetObserver} that forwards data changes to the
 * chooser view's adapter.
 */
final class ChooserDataSetObserver extends DataSetObserver {
	final ActivityChooserView view;

	ChooserDataSetObserver(ActivityChooserView view) {
		this.view = view;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		// Forwards each change to view.adapter after the superclass call; invalidation is forwarded the
		// same way.
		view.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		view.adapter.notifyDataSetInvalidated();
	}
}

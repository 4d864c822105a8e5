/*
 * Forwards each data change reported by the adapter to the chooser view, so the view refreshes its
 * appearance afterwards.
 */
package com.lorribex.jrwassouf;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView chooser) {
		super();
		view = chooser;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		view.refreshAppearance();
	}

}

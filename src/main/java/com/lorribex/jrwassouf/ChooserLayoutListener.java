package com.lorribex.jrwassouf;

final class ChooserLayoutListener implements 
		android.view.ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView chooserView;
	
	ChooserLayoutListener(ActivityChooserView activitychooserview) {
		chooserView = activitychooserview;
	}
	
	@Override
	public void onGlobalLayout() {
		// Does nothing on layout passes where c() returns false.
		if (!chooserView.c()) {
			return;
		} else {
			// f() is dismissed once the view is no longer shown, and shown again otherwise.
			if (!chooserView.isShown()) {
				chooserView.f().dismiss();
			} else {
				chooserView.f().show();
				// a may be null and is only notified on the shown path.
				if (chooserView.a != null)
					chooserView.a.subUiVisibilityChanged(true);
			}
		}
	}
}

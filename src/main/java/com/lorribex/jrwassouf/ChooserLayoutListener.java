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
		// Does nothing on layout passes while the popup is not showing.
		if (!chooserView.isShowingPopup()) {
			return;
		} else {
			// The popup is dismissed once the view is no longer shown, and shown again otherwise.
			if (!chooserView.isShown()) {
				chooserView.getListPopupWindow().dismiss();
			} else {
				chooserView.getListPopupWindow().show();
				// The provider may be null and is only notified on the shown path.
				if (chooserView.provider != null)
					chooserView.provider.subUiVisibilityChanged(true);
			}
		}
	}
}

/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats the info as shown.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissCancelListener
implements DialogInterface.OnCancelListener
{
	final Audio116134 activity;
	
	DismissCancelListener(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}

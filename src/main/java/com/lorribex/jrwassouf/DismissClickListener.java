/*
 * Clears showingTrackInfo on any button click, whatever the value of which, the same way the
 * cancel listener does.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissClickListener 
implements DialogInterface.OnClickListener
{
	final Audio116134 activity;
	
	DismissClickListener(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}

package com.lorribex.jrwassouf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's provider: its view lists the activities that take the share intent, the most
 * chosen first, and keeps the choices in the named history file.
 */
public class ShareActionProvider extends ActionProvider {

	private final Context context;
	private String historyFileName;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		return new ActivityChooserView(context, ActivityHistoryModel.getInstance(context, historyFileName), this);
	}

	/**
	 * Names the history file; call before setShareIntent.
	 */
	public void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	/**
	 * Sets the intent that the listed activities take.
	 */
	public void setShareIntent(Intent shareIntent) {
		ActivityHistoryModel.getInstance(context, historyFileName).setIntent(shareIntent);
	}
}

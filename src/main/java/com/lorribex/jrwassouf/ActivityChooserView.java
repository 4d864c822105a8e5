/*
 * Adapts an ActivityHistoryModel for display. The inner adapter reads count, rows, icons and
 * labels straight from the model, and the popup, built on first use, lists that adapter anchored
 * to this view. The default button chooses index 0 and a popup row chooses its position; both go
 * through startActivity, which asks the model for an Intent. The model observer is registered only
 * while the view is attached to a window. The global layout listener is in the view tree only from
 * opening the popup until its dismissal.
 */
package com.lorribex.jrwassouf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view: a button with the most chosen activity and a button that lists the
 * model's activities in a popup. A choice is recorded in the model and its activity started.
 */
final class ActivityChooserView extends FrameLayout
		implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	/** The provider that made this view. */
	final ActionProvider provider;

	/** The model's activities, in the model's order. */
	final BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return model.getActivityCount();
		}

		public Object getItem(int position) {
			return model.getActivity(position);
		}

		public long getItemId(int position) {
			// Row positions double as ids, so an id names a model index only until the model's
			// list changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only a missing row is inflated, while the icon
			// and title below are rewritten on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
			}
			ResolveInfo activity = model.getActivity(position);
			PackageManager pm = getContext().getPackageManager();
			((ImageView) convertView.findViewById(R.id.abs__icon)).setImageDrawable(activity.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(pm));
			return convertView;
		}
	};

	private final ActivityHistoryModel model;
	/**
	 * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so the model
	 * holds no reference to a detached view.
	 */
	private final ChooserDataSetObserver modelObserver = new ChooserDataSetObserver(this);
	/**
	 * Added when the popup opens and removed in onDismiss.
	 */
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final View expandButton;
	private final View defaultButton;
	/**
	 * Stays null until getListPopupWindow first runs, which is why isShowingPopup checks it.
	 */
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context, ActivityHistoryModel model, ActionProvider provider) {
		super(context);
		this.model = model;
		this.provider = provider;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		expandButton = findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(this);
		TypedValue shareIcon = new TypedValue();
		// With resolveRefs true, resourceId holds the drawable the theme attribute points to.
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareIcon, true);
		((ImageView) expandButton.findViewById(R.id.abs__image)).setImageResource(shareIcon.resourceId);
		defaultButton = findViewById(R.id.abs__default_activity_button);
		defaultButton.setOnClickListener(this);
		// This observer watches the adapter, separately from modelObserver, which watches the
		// model.
		adapter.registerDataSetObserver(new ChooserDataObserver(this));
		// Sets the buttons before the view is attached; onAttachedToWindow runs it again to catch
		// changes made in between.
		refreshAppearance();
	}

	/**
	 * Shows the most chosen activity on the default button; with no activities both buttons are
	 * off.
	 */
	void refreshAppearance() {
		ResolveInfo activity = model.getDefaultActivity();
		// The expand button follows the same test as the default button, so with no default
		// activity the popup cannot be opened.
		expandButton.setEnabled(activity != null);
		if (activity != null) {
			((ImageView) defaultButton.findViewById(R.id.abs__image)).setImageDrawable(activity.loadIcon(getContext().getPackageManager()));
			defaultButton.setVisibility(VISIBLE);
		} else {
			defaultButton.setVisibility(GONE);
		}
	}

	/**
	 * @return true while the popup shows
	 */
	boolean isShowingPopup() {
		return popup != null && popup.isShowing();
	}

	/**
	 * @return the popup that lists the activities
	 */
	IcsListPopupWindow getListPopupWindow() {
		if (popup == null) {
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			// The width comes from a dimension resource rather than from the anchor's width.
			popup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
			popup.setOnItemClickListener(this);
			popup.setOnDismissListener(this);
		}
		return popup;
	}

	@Override
	public void onClick(View view) {
		if (view == defaultButton) {
			startActivity(0);
		} else {
			// Any view other than the default button, which in this layout is the expand button,
			// opens the popup.
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			getListPopupWindow().show();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		getListPopupWindow().dismiss();
		// Rows map one to one onto model indexes, so the clicked position is passed to the model
		// unchanged.
		startActivity(position);
	}

	@Override
	public void onDismiss() {
		getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		model.registerObserver(modelObserver);
		// Catches model changes that happened while the view was detached and unobserved.
		refreshAppearance();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		model.unregisterObserver(modelObserver);
	}

	private void startActivity(int index) {
		// The model returns null when the choice is vetoed.
		Intent intent = model.chooseActivity(index);
		if (intent != null) {
			getContext().startActivity(intent);
		}
	}
}

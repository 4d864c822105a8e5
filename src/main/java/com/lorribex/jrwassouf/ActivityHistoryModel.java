package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the activities that can handle one intent, along with a capped history of choices
 * persisted to an XML file. Every access to activities and history goes through dataLock.
 */
class ActivityHistoryModel
extends DataSetObservable
{
    static final String	TAG = ActivityHistoryModel.class.getSimpleName();

    private static final Object	sInstanceLock = new Object();
    /**
     * One model per file name for the whole process; a later caller gets the first instance, built
     * with the first caller's context.
     */
    private static final Map		sRegistry = new HashMap();
    /**
     * A single thread runs reads and writes in submission order. A model's write is queued only
     * after getInstance has queued its read, so the write never overlaps that read.
     */
    private static final Executor	sExecutor = Executors.newSingleThreadExecutor();

    final String fileName;
    final Context context;

    private Intent intent;
    private ChooserVeto historyListener;

    private final List activities = new ArrayList();
    final List historyRecords = new ArrayList();

    private ListPairListener historyUpdater = new WeightedRanker(this);

    final Handler handler = new Handler();
    /**
     * At most 50 records are kept; trimHistory drops the oldest.
     */
    private int historyMaxSize = 50;
    final Object dataLock = new Object();
    private boolean historyReadPending = true;
    private boolean historyRead = false;
    boolean historyChanged = true;

    /**
    * Gets a model with a given history file name and starts reading
    * the history file if that is still pending.
    *
    * @param context {@link Context} for loading resources
    * @param name Name of the history file used to persist historical records.
    * @return The model for the history file
    */
    public static ActivityHistoryModel getInstance(Context context, String name)
    {
    	ActivityHistoryModel h;
    	synchronized (sInstanceLock) {
    		h = (ActivityHistoryModel) sRegistry.get(name);
    		if (h == null) {
    			h = new ActivityHistoryModel(context, name);
    			sRegistry.put(name, h);
    		}
    		// The read is queued once. An empty or null file name queues nothing, and the history
    		// then lives only in memory.
    		synchronized (h.dataLock) {
    			if (h.historyReadPending && h.historyChanged) {
    				h.historyReadPending = false;
    				h.historyRead = true;
    				if (!TextUtils.isEmpty(h.fileName)) {
    					sExecutor.execute(new HistoryReadTask(h));
    				}
    			}
    		}
    	}
    	return h;
    }

	/**
	 * Creates a new history model.
	 * @param context {@link Context} for loading resources
	 * @param name Name of the history file; ".xml" is appended if missing.
	 */
    private ActivityHistoryModel(Context context, String name)
    {
    	// The application context is held because the static registry outlives any activity.
    	this.context = context.getApplicationContext();
    	// For example, "share" becomes "share.xml". An empty or null name is kept as is.
    	if (!TextUtils.isEmpty(name) && !name.endsWith(".xml")) {
    		fileName = name + ".xml";
    	}
    	else {
    		fileName = name;
    	}
    }

    /**
    * Adds a historical record.
    * @param record The historical record to add.
    * @return True if the record was added.
    */
    private boolean addHistoryRecord(UsageRecord record)
    {
    	boolean added;
    	synchronized (dataLock) {
    		added = historyRecords.add(record);
    		if (added) {
    			historyChanged = true;
    			trimHistory();
    			// Persist historical records
    			synchronized (dataLock) {
    				if (!historyRead) {
    					throw new IllegalStateException("No preceding call to #readHistoricalData");
    				}
    				if (historyChanged) {
    					historyChanged = false;
    					// Makes the next getInstance queue a fresh read, once historyChanged has
    					// been set again.
    					historyReadPending = true;
    					if (!TextUtils.isEmpty(fileName)) {
    						sExecutor.execute(new HistoryWriteTask(this));
    					}
    				}
    			}
    			notifyActivitiesChanged();
    		}
    	}
        return added;
     }

    /**
     * Refresh the activity list.
     */
    final void notifyActivitiesChanged()
    {
    	synchronized (dataLock) {
    		// With no updater or no activities, observers are not notified. The updater gets a
    		// read-only view, so it can reorder activities but cannot alter the records.
    		if (historyUpdater != null && !activities.isEmpty()) {
    			historyUpdater.onListsReady(activities, Collections.unmodifiableList(historyRecords));
    			notifyChanged();
    		}
    	}
    }

    /**
     * Trims the history to fit the maxHistorySize.
     */
    final void trimHistory()
    {
    	// Must run with dataLock held, as it does from addHistoryRecord.
    	int maxHistorySize = historyMaxSize;
    	List history = historyRecords;
    	final int diff = historyRecords.size() - maxHistorySize;
    	if (diff <= 0) {
    		return;
    	}
    	historyChanged = true;
    	for (int i = 0; i < diff; i++) {
    		// Removes from the front, where the oldest records are: 53 records with a cap of 50
    		// drop 3.
    		history.remove(0);
    	}
    }

    /**
     * Marks the history as changed.
     * @return Always true
     */
    static boolean markHistoryChanged(ActivityHistoryModel model)
    {
    	model.historyChanged = true;
    	return true;
    }

    /**
     * Returns the number of activities in this model.
     * @return The size of the list of activities
     */
    public final int getActivityCount()
    {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Returns the index of an activity in the model.
     * @param activity The activity whose index is requested
     * @return The index of the activity in the model, or -1 if not found.
     */
    public final int findActivityIndex(ResolveInfo activity)
    {
        List list = activities;
     	int m = list.size();
     	for (int i = 0; i < m; i++) {
     		WeightedResolveInfo element = (WeightedResolveInfo) list.get(i);
     		// Matches by reference, not by equals; a ResolveInfo from a separate query returns -1.
     		if (element.resolveInfo == activity) {
     			return i;
     		}
     	}
     	return -1;
    }

    /**
     * Returns a specific activity from the activity list.
     *
     * @param index An index into the activity list.
     * @return A {@link ResolveInfo} object.
     */
    public final ResolveInfo getActivity(int index)
    {
        synchronized (dataLock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }

   /**
    * Sets the intent for selecting an activity and reloads the
    * activities that can handle it.
    *
    * @param intent The {@link Intent} for which to filter activities.
    */
    public final void setIntent(Intent intent)
    {
        synchronized (dataLock) {
            // Compared by reference, so an equal but distinct intent still reloads the list. A
            // null intent clears it and notifies observers.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                // Query apps to match for the intent.
                List resolveInfos =
                    context.getPackageManager().queryIntentActivities(this.intent, 0);
                for (int i = 0, m = resolveInfos.size(); i < m; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    activities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                // Sort activities based on data history records.
                notifyActivitiesChanged();
            }
            else {
            	notifyChanged();
            }
        }
    }

    /**
     * Sets the listener that may veto a choice.
     *
     * @param listener The listener to consult before a choice is recorded
     */
    public final void setHistoryListener(ChooserVeto listener)
    {
    	historyListener = listener;
    }

    /**
     * Chooses a specified activity from the list of activity records as the
     * last selected activity.
     *
     * @param index An index of an activity in the list.
     * @return The intent that corresponds to the selected activity.
     */
    public final Intent chooseActivity(int index)
    {
        // index must be in range for the current list.
        WeightedResolveInfo a = (WeightedResolveInfo) activities.get(index);
        ComponentName chosenName =
            new ComponentName(a.resolveInfo.activityInfo.packageName,
                    a.resolveInfo.activityInfo.name);
        Intent choice = new Intent(intent);
        choice.setComponent(chosenName);
        if (historyListener != null) {
        	new Intent(choice);
        	// Suppress event if the veto state is positive
        	if (historyListener.isVetoed()) {
        		// A veto returns null and records nothing, so callers must handle null.
        		return null;
        	}
        }
        // Record the choice in the history
        UsageRecord newRecord = new UsageRecord(chosenName, System.currentTimeMillis(), 1.0F);
        addHistoryRecord(newRecord);
        return choice;
    }

    /**
     * The resolve info for the default activity. The default activity is the first
     * activity in the sorted list of activities.
     *
     * @return The default activity's resolve info or <code>null</code> if there are no activities.
     */
    public final ResolveInfo getDefaultActivity()
    {
        synchronized (dataLock) {
            if (!activities.isEmpty()) {
                return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Sets the default activity by recording a choice for it whose weight
     * exceeds that of the current default activity.
     *
     * @param index The index of the activity to set as a default.
     */
    public final void setDefaultActivity(int index)
    {
    	// Both lookups need a non-empty list; with no activities, get(0) throws
    	// IndexOutOfBoundsException.
    	WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) activities.get(index);
     	WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) activities.get(0);
     	final float weight;
     	if (oldDefaultActivity != null) {
     		// Add some padding delta to weight of the new default activity
     		weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
     	}
     	else {
     		weight = 1.0F;
     	}
     	ComponentName defaultName =
     		new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
                 newDefaultActivity.resolveInfo.activityInfo.name);
     	UsageRecord historicalRecord = new UsageRecord(defaultName, System.currentTimeMillis(), weight);
     	addHistoryRecord(historicalRecord);
     }
}

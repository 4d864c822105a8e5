/*
 * Saves the model's history records as XML in the app's private file storage, in the form
 * HistoryReadTask parses back: a historical-records root holding one historical-record element per
 * record.
 */
package com.lorribex.jrwassouf;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records to its file, oldest first, as
 * &lt;historical-record activity time weight/&gt; elements.
 */
final class HistoryWriteTask implements Runnable {

	final ActivityHistoryModel model;

	HistoryWriteTask(ActivityHistoryModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		List records;
		// The list is copied under dataLock, so records added while the file is written leave the
		// copy unchanged and the lock is not held during file I/O.
		synchronized (model.dataLock) {
			records = new ArrayList(model.historyRecords);
		}
		try {
			// MODE_PRIVATE replaces the file's old contents, so each run writes the full history.
			FileOutputStream out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (int i = 0; i < records.size(); i++) {
					UsageRecord record = (UsageRecord) records.get(i);
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(ActivityHistoryModel.TAG, "Error writing history file " + model.fileName, e);
		}
	}
}

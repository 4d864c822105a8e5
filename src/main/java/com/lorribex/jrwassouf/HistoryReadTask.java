package com.lorribex.jrwassouf;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file that HistoryWriteTask writes into the model, then re-sorts the
 * activities on the model's handler.
 */
final class HistoryReadTask implements Runnable {

	final ActivityHistoryModel model;

	HistoryReadTask(ActivityHistoryModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		List records = new ArrayList();
		try {
			FileInputStream in = model.context.openFileInput(model.fileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						records.add(new UsageRecord(parser.getAttributeValue(null, "activity"),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing has been chosen yet.
			return;
		} catch (IOException | XmlPullParserException e) {
			Log.e(ActivityHistoryModel.TAG, "Error reading history file " + model.fileName, e);
			return;
		}
		// The file's records are older than any chosen while it was read.
		synchronized (model.dataLock) {
			model.historyRecords.addAll(0, records);
			model.trimHistory();
		}
		model.handler.post(new Runnable() {
			@Override
			public void run() {
				model.notifyActivitiesChanged();
			}
		});
	}
}

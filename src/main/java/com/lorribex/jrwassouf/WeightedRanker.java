/*
 * Ranks apps by recent use: each call resets every app's weight, adds decayed weights from the
 * usage history and sorts the app list in place.
 */
package com.lorribex.jrwassouf;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedRanker implements ListPairListener {
    WeightedRanker(ActivityHistoryModel model) {
        this.ranker = model;
        scores = new HashMap();
    }

    public final void onListsReady(final List appList, final List history) {
        final Map scores = this.scores;
        // The map is reused across calls and cleared first, so apps from an earlier list cannot
        // collect weight.
        scores.clear();
        int appSize = appList.size();
        WeightedResolveInfo ctx = null;
        for (int i = 0; i < appSize; i++) {
            ctx = (WeightedResolveInfo) appList.get(i);
            ctx.weight = 0.0f;
            // Keyed by package name; if two apps share one, the later entry takes the history
            // weight and the earlier stays at 0.
            scores.put(ctx.resolveInfo.activityInfo.packageName, ctx);
        }
        // Newer history records count more; each older one is weighted down by 0.95.
        float per = 1.0f;
        int histIndex = history.size() - 1;
        UsageRecord next;
        // per decays only on matches, and unknown packages are skipped without lowering it.
        // Example: history A(1), B(2), A(1) from oldest to newest gives A 1 + 0.9025 = 1.9025 and
        // B 2 * 0.95 = 1.9.
        while (histIndex >= 0) {
            next = (UsageRecord)history.get(histIndex);
            ctx = (WeightedResolveInfo)scores.get(next.activity.getPackageName());
            if (ctx != null) {
                ctx.weight += next.weight * per;
                per *= 0.95f;
            }
            histIndex--;
        }
        // Order follows WeightedResolveInfo's natural ordering; Collections.sort is stable, so
        // equal elements keep their list order.
        Collections.sort(appList);
    }

    private final Map scores;
    final ActivityHistoryModel ranker;
}

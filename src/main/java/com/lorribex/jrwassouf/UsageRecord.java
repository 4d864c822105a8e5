/*
 * Immutable value of a component name, a long time and a float weight, with equality and hashing
 * over all three fields.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class UsageRecord
{
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public UsageRecord(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string it cannot parse, so activity may
     * be null, which equals and hashCode both handle.
     */
    public UsageRecord(final String flattenedName, final long time, final float weight) {
        this(ComponentName.unflattenFromString(flattenedName), time, weight);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final UsageRecord usageRecord = (UsageRecord)o;
        if (this.activity == null) {
            if (usageRecord.activity != null) {
                return false;
            }
        }
        else if (!this.activity.equals(usageRecord.activity)) {
            return false;
        }
        // Weights are compared by bit pattern, so NaN equals NaN but 0.0f and -0.0f differ, in
        // step with hashCode.
        return this.time == usageRecord.time && Float.floatToIntBits(this.weight) == Float.floatToIntBits(usageRecord.weight);
    }

    @Override
    public final int hashCode() {
        int hashCode;
        if (this.activity == null) {
            hashCode = 0;
        }
        else {
            hashCode = this.activity.hashCode();
        }
        // The time is folded by XOR of its high and low halves. For example, null activity, time 0
        // and weight 0f give 31*(31*31)+0 = 29791.
        return 31 * (31 * (hashCode + 31) + (int)(this.time ^ this.time >>> 32)) + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        // The output begins "[; activity:" with a leading separator.
        sb.append("; activity:").append(this.activity);
        sb.append("; time:").append(this.time);
        // new BigDecimal(float) prints the exact binary value; 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}

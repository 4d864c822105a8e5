/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ActivityHistoryModel so entries
 * can be sorted by weight. Ordering, equality and hashing all look only at weight.
 */
package com.lorribex.jrwassouf;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {


    public WeightedResolveInfo(ActivityHistoryModel model, ResolveInfo resolveInfo) {
        super();
        owner = model;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Sorts by descending weight, because for non-negative floats the bit patterns rise with the
     * value. For example, this at 1.0f (0x3f800000) and other at 2.0f (0x40000000) give a positive
     * result, so this sorts after other.
     */
    @Override 
    public int compareTo(Object that) {
    	return Float.floatToIntBits(((WeightedResolveInfo)that).weight) - Float.floatToIntBits(weight);
    }

    @Override 
    public boolean equals(Object obj) {
        if (this == obj) {
			return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
        	return false;
        }

        final WeightedResolveInfo other = (WeightedResolveInfo)obj;

        // Entries with equal weight are equal even when their ResolveInfo differs; 0.0f and -0.0f
        // count as different.
        return Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    @Override 
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(weight);
        
        return result;
    }

    @Override 
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        
        return sb.toString();
    }

    public float weight;
    public final ResolveInfo resolveInfo;
    final ActivityHistoryModel owner;
}

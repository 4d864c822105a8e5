package com.lorribex.jrwassouf;

/**
 * This answers with a single boolean and gives no reason when something is unavailable.
 */
public interface AvailabilityCheck {

	/** Checks if is available.
	 * 
	 * @return true, if is available */
	boolean isAvailable();
}

package com.lorribex.jrwassouf;

/** Where a playlist manager's work stands: its stored file on loading, then expanding and saving. */
public enum PlaylistStatus {
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, CANCELLED_LOADING, ERROR_LOADING, EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}

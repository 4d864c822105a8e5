package com.lorribex.jrwassouf;

/** Set on a playlist's storage when its work is cancelled. */
public enum CancelState {
	CANCELLED
}

package com.lorribex.jrwassouf;

/** The order a playlist plays in. */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}

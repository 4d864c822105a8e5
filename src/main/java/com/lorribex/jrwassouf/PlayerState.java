package com.lorribex.jrwassouf;

/** The playback service's state, sent by name in its broadcasts. */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}

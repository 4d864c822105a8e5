package com.lorribex.jrwassouf;

/** How the player gets a track: streamed from its URI. */
public enum PlayerType {
	STREAM
}

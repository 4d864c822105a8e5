package com.lorribex.jrwassouf;

/** Why a playlist moves to another track: on its own at a track's end, or by the user. */
public enum AdvanceReason {
	AUTOMATIC, MANUAL
}

package com.lorribex.jrwassouf;

import android.graphics.Color;

/** Parses the screens' colour strings. */
final class ColorParser {

	/** "#rrggbb" or "#aarrggbb" as a colour int; throws IllegalArgumentException otherwise. */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}

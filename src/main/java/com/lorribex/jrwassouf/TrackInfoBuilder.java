/*
 * Holds track info fields gathered for a Catalog. Its text fields start as empty strings rather
 * than null, and entries starts as an empty list.
 */
package com.lorribex.jrwassouf;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoBuilder {

	TrackInfoBuilder(Catalog catalog) {
		this.catalog = catalog;
		this.title = "";
		this.album = "";
		this.artist = "";
		this.year = "";
		this.entries = new ArrayList();
	}

	String title;
	String artist;
	String album;
	String year;
	List entries;
	final Catalog catalog;
}

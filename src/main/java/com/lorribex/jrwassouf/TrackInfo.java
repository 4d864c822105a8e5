/*
 * Holds the six tag strings of a track, such as StreamInfoTask builds through MetadataBuilder;
 * every field is final, so an instance never changes. Title and duration have no getter and are
 * read as package fields.
 */
package com.lorribex.jrwassouf;

/**
 * A track's tags. empty() is one shared instance, compared by identity.
 */
final class TrackInfo {

	/**
	 * Every tag here is the empty string, which a real read could also give, so only identity with
	 * empty() marks a failed read.
	 */
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static TrackInfo empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getGenre() {
		return genre;
	}

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;
}

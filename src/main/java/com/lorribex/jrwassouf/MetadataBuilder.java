package com.lorribex.jrwassouf;

/**
 * Builds a TrackInfo from tags as MediaMetadataRetriever gives them; a missing tag (null) is
 * kept as an empty string.
 */
final class MetadataBuilder {

	MetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	MetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	MetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	MetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	MetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	MetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	TrackInfo build() {
		return new TrackInfo(text(title), text(artist), text(album), text(year), text(duration), text(genre));
	}

	private static String text(String tag) {
		return tag != null ? tag : "";
	}

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;
}

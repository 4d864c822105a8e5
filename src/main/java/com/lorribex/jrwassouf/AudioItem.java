package com.lorribex.jrwassouf;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist: its title, description, URI (a file name in the playlist's folder for
 * an asset, else a URL) and its source type.
 */
public class AudioItem implements Parcelable {

	private final String url;
	private final String title;
	private final String description;
	private final AudioSource source;

	AudioItem(String url, String title, String description, AudioSource source) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.source = source;
	}

	/** An item with no URI, standing for "no track". */
	static AudioItem empty() {
		return new AudioItem("", "", "", AudioSource.URL);
	}

	String getUrl() {
		return url;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	AudioSource getSource() {
		return source;
	}

	/** Tags of the track; the resource arrays give none. */
	String getArtist() {
		return "";
	}

	String getAlbum() {
		return "";
	}

	String getYear() {
		return "";
	}

	/** Whether the track's URI is shown and shared with its title: all but an asset's. */
	boolean shouldShareUri() {
		return !isAsset();
	}

	/** The same track: the same URI and source. */
	boolean isSameAs(AudioItem other) {
		return other != null && url.equals(other.url) && source == other.source;
	}

	static boolean areEqual(AudioItem first, AudioItem second) {
		return first == null ? second == null : first.isSameAs(second);
	}

	boolean isAsset() {
		return source == AudioSource.ASSET;
	}

	/** Only an audio file at a URL can be downloaded into the cache. */
	boolean isCacheable() {
		return source == AudioSource.URL;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("url", url).put("title", title).put("description", description)
				.put("type", source.name());
	}

	static AudioItem fromJson(JSONObject json) throws JSONException {
		return new AudioItem(json.getString("url"), json.getString("title"), json.getString("description"),
				AudioSource.fromType(json.getString("type")));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeString(title);
		out.writeString(description);
		out.writeString(source.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), AudioSource.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	/** The stream's Shoutcast name, shared with the title; the resource arrays give none. */
	String getShoutcast() {
		return "";
	}
}

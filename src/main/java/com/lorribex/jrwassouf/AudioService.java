package com.lorribex.jrwassouf;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Bound and started service that plays a screen's playlist with a MediaPlayer. Screens hand it
 * their Playlist and send it play, pause, stop, next and previous intents; it tells them what it
 * does by the STATE_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED and ERROR
 * broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION_START = "com.lorribex.jrwassouf.audio.action.START";
	private static final String ACTION_PLAY = "com.lorribex.jrwassouf.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.lorribex.jrwassouf.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.lorribex.jrwassouf.audio.action.STOP";
	private static final String ACTION_NEXT = "com.lorribex.jrwassouf.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.lorribex.jrwassouf.audio.action.PREVIOUS";
	private static final String EXTRA_TRACK_INDEX = "com.lorribex.jrwassouf.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.lorribex.jrwassouf.extra.PLAYER_TYPE";

	private Playlist playlist;
	private MediaPlayer player;
	/** The item the player holds, from the moment it starts preparing until it stops. */
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private int playerType;
	/** True until a screen's user takes over playback; screens read it to start track 0 on open. */
	private boolean autoPlay = true;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			if (action.equals(ACTION_START)) {
			} else if (action.equals(ACTION_PLAY)) {
				int index = playlist != null ? playlist.getCurrentIndex() : -1;
				play(intent.getIntExtra(EXTRA_TRACK_INDEX, index));
			} else if (action.equals(ACTION_PAUSE)) {
				if (state == PlayerState.Playing) {
					player.pause();
					setState(PlayerState.Paused);
				}
			} else if (action.equals(ACTION_STOP)) {
				stop();
			} else if (action.equals(ACTION_NEXT)) {
				if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
					load(playlist.getCurrentIndex());
				}
			} else if (action.equals(ACTION_PREVIOUS)) {
				if (playlist != null && playlist.previous()) {
					load(playlist.getCurrentIndex());
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
	}

	/** A paused item resumes where it was; any other item of the playlist starts from its beginning. */
	private void play(int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		if (state == PlayerState.Paused && playlist.indexOf(currentItem) == index) {
			player.start();
			setState(PlayerState.Playing);
		} else if (state != PlayerState.Playing || playlist.indexOf(currentItem) != index) {
			load(index);
		}
	}

	/**
	 * Makes the item at index the playlist's current track and prepares it: an asset from the
	 * playlist's folder in the app's assets, anything else (a URL or a live stream) by its URL.
	 */
	private void load(int index) {
		release();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		sendBroadcast(new Intent("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED"));
		sendBroadcast(new Intent("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		try {
			if (currentItem.isAsset()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUrl());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(currentItem.getUrl());
			}
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			fail();
		}
	}

	private void stop() {
		if (state != PlayerState.Stopped) {
			release();
			setState(PlayerState.Stopped);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		currentItem = null;
	}

	/** Drops the item that could not be played and tells the screens why. */
	private void fail() {
		String title = currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUrl();
		release();
		sendBroadcast(new Intent("com.lorribex.jrwassouf.broadcast.ERROR")
				.putExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE", getString(R.string.error_playing_track, title)));
		setState(PlayerState.Stopped);
	}

	private void setState(PlayerState newState) {
		state = newState;
		sendBroadcast(new Intent("com.lorribex.jrwassouf.broadcast.STATE_CHANGED")
				.putExtra("com.lorribex.jrwassouf.extra.STATE", newState.name())
				.putExtra(EXTRA_PLAYER_TYPE, playerType));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	/** At a track's end the playlist's rules pick the next track; where they end, playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
			load(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	//---------------------Public-------------------------//

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes up the playlist as it now is: a track that is no longer the playlist's current track
	 * is stopped.
	 */
	void refreshPlaylist() {
		if (currentItem != null && (playlist == null || playlist.indexOf(currentItem) != playlist.getCurrentIndex())) {
			stop();
		}
	}

	PlayerState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	boolean isPaused() {
		return state == PlayerState.Paused;
	}

	boolean isPreparing() {
		return state == PlayerState.Preparing;
	}

	boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** Stopped with no playlist handed over yet. */
	boolean isIdle() {
		return state == PlayerState.Stopped && playlist == null;
	}

	/** True while a prepared track is held, so its position and duration can be read. */
	boolean hasTrack() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	/** True when the current track comes over the network rather than from the app's assets. */
	boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The current track's title, or "" with no track. */
	String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	/** In milliseconds, 0 with no prepared track. */
	int getPosition() {
		return hasTrack() ? player.getCurrentPosition() : 0;
	}

	/** In milliseconds, 0 with no prepared track. */
	int getDuration() {
		return hasTrack() ? player.getDuration() : 0;
	}

	/** Moves a prepared track to the position in milliseconds; with no prepared track it does nothing. */
	void seekTo(int position) {
		if (hasTrack()) {
			player.seekTo(position);
			sendBroadcast(new Intent("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED")
					.putExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", position));
		}
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	boolean shouldAutoPlay() {
		return autoPlay;
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
}

/*
 * Runs playlist jobs one after another on the IntentService worker thread. LOAD reads a saved
 * playlist and rejects it when too old. EXPAND builds a new playlist from the current one plus
 * tracks taken from four string-array resources, and SAVE writes the current playlist to a file.
 * Outcomes are broadcast, kept as a process-wide current playlist, and stored as a PlaylistStatus
 * in a field and in private shared preferences for the static checks to poll. A CANCEL intent is
 * handled in onStartCommand on the main thread, marking the active storage or expander and
 * stopping the service.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, saving and expanding of playlists.
 */
public class Audio116139_PlaylistManager extends IntentService 
{
	
	/**
	 * The first four names are accepted intent actions and the rest are broadcast actions, all
	 * sent with CATEGORY_DEFAULT; each carries this class's identifier.
	 */
	public static final String EXPAND_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.EXPAND",
		SAVE_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.SAVE",
		LOAD_PLAYLIST = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.LOAD",
		CANCEL = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.action.CANCEL",
		PLAYLIST_LOADED = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_LOADED",
		PLAYLIST_NOT_LOADED = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		PLAYLIST_EXPANDED = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
		PLAYLIST_SAVED = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_SAVED",
		ERROR = 
			"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.ERROR";
	
	/**
	 * EXPAND extras: ids of four string-array resources, each with default 0, and a flag asking
	 * for a save to FILENAME afterwards. These keys lack the class identifier in their prefix.
	 */
	public static final String FILES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
		TITLES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
		DESCRIPTIONS_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		TRACK_TYPES_RES_ID = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",		
		SAVE_AFTER_EXPANDING = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Extra keys used by several actions; STATUS holds a PlaylistStatus name in error and
	 * not-loaded broadcasts.
	 */
	public static final String FILENAME = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
		PLAYLIST_ID =
			"com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID",		
		MAX_AGE_MILLISECS = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",
		STATUS = 
			"com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";	
	
	/**
	 * Static, so it survives the service instance and is shared within the process; only a
	 * successful load or expand sets it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status set on this instance, read by broadcasts and by onDestroy. The volatile fields
	 * are shared between the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent).
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent; nothing in this instance clears it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistExpander playlistExpander;	
	
	public Audio116139_PlaylistManager() 
	{
		super("Audio116139_PlaylistManager");
	}

    /**
     * Gets the current playlist.
     *
     * @return current playlist
     */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

    /**
     * Sets the current playlist.
     *
     * @param playlist playlist
     */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Load playlist from a file.
	 * 
	 * @param filename
	 * 		Filename
	 * @param maxAgeMillisecs 
	 * 		Maximum age of playlist in milliseconds
	 * @return
	 * 		Playlist or null
	 */
	private Playlist loadPlaylist(String filename, 
			long maxAgeMillisecs) 
	{
		Playlist playlist = null;
		// A new storage object for each load, held in the field so a CANCEL can mark it during the
		// read.
		playlistStorage = new PlaylistStorage();
		if(playlistStorage != null) {
			try {
				// Read before loading, so the load time is not counted in the age.
				long now = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// A cancelled read sets no status here and returns null, leaving the caller's
				// LOADING status in place. A failed read sets ERROR_LOADING.
				if(!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
					long age = 
							now - playlistStorage.timestamp;
					// A limit of zero or less skips the age check, and a future timestamp
					// (negative age) counts as stale. Example: limit 86400000 and age 100000000
					// give STALE and null; age 60000 gives FRESH and the playlist.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(playlistStorage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

    /**
     * Reads and returns current playlist status.
     *
     * @param ctx context wrapper
     * @return enumerated status
     */
	static PlaylistStatus readStatus(ContextWrapper ctx) 
	{
		// Stays UNKNOWN if no status has been stored under this preferences name yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				ctx.getSharedPreferences("com.lorribex.jrwassouf.Audio116139.PlaylistManager",
						Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS")) {
			String stringValue = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// The stored text must be an exact constant name, which setStatus ensures by writing
			// name().
			status = PlaylistStatus.valueOf(stringValue);
		}
		return status;
	}
	
	/**
	 * Save playlist to a file.
	 * 
	 * @param playlist
	 * 		Playlist
	 * @param filename
	 * 		Filename
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		// No playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
		// without touching storage.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Held in the field so onDestroy sees it; with status SAVING, onDestroy does not
			// cancel it.
			playlistStorage = new PlaylistStorage(playlist);
			if(playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// PLAYLIST_SAVED follows only a save that threw no IOException.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) 
	{
		// The field changes first, so any broadcast built next reports the new status.
		this.status = status;
		SharedPreferences settings = 
				getSharedPreferences("com.lorribex.jrwassouf.Audio116139.PlaylistManager",
						Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = 
					settings.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				// commit is synchronous, so readStatus elsewhere sees the value once this returns;
				// the preferences name must match readStatus.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) 
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The caller sets the status before calling, so receivers learn which step failed.
		broadcastIntent.putExtra(STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}	
	
	/**
	 * Checks if manager is expanding a playlist.
	 * 
	 * @param ctx
	 * 		context wrapper
	 * @return
	 * 		true if expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper ctx) 
	{
		// Uses the persisted status, so a caller needs no handle on the running service.
		return Audio116139_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if manager is busy.
	 * 
	 * @param ctx
	 * 		context wrapper
	 * @return
	 * 		true if busy, false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = Audio116139_PlaylistManager.readStatus(ctx);
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if manager is busy.
	 * 
	 * @return
	 * 		true if busy, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = Audio116139_PlaylistManager.readStatus(ctx);		
		return status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		// A running save is left alone; a pending or running load is marked CANCELLED and a
		// pending or running expansion is cancelled.
		if(status != PlaylistStatus.SAVING && playlistStorage != null && 
				(playlistStorage.isPending() || playlistStorage.isRunning())) {
			playlistStorage.state = CancelState.CANCELLED;
		}
		if(playlistExpander != null && 
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}		
		super.onDestroy();
	}


    @Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null) {
			final String action = intent.getAction();
			if(LOAD_PLAYLIST.equals(action)) {
				// Set before the extras are validated, so pollers see LOADING straight away.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				// The default 86400000 ms equals 24 hours (24 × 60 × 60 × 1000).
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 
						86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = 
							loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation flag overrides a loaded playlist, which is then dropped
					// with CANCELLED_LOADING.
					if(cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || 
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before broadcasting, so receivers
							// can fetch it at once.
							Audio116139_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING, the last
						// also when the storage failed without throwing.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}				
			} else if(EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = 
						Audio116139_PlaylistManager.getCurrentPlaylist();
				if(currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = currentPlaylist.getId();
					// Each id must name an existing string-array resource; getStringArray throws
					// Resources.NotFoundException otherwise, including for the default 0.
					final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descrsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// A missing FILENAME still passes, because null is not equal to the empty
					// string; savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = 
							!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// An earlier cancel reports CANCELLED_EXPANDING here and skips the build; the
					// check below keeps it from being reported twice.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if(currentPlaylist != null) {
						Resources resources = getResources();
						if(resources != null) {
							// Held in the field before the build so a CANCEL during the build can
							// reach it.
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(),
									currentPlaylist.getName());
							if(playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descrs = resources.getStringArray(descrsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist copies the current playlist's id, name, tracks,
								// playlist mode and repeat mode, and adds tracks from the four
								// resource arrays.
								playlist = playlistExpander
										.withTracks(currentPlaylist.getTracks())
										.setPlaylistMode(currentPlaylist.getPlaylistMode())
										.setRepeatMode(currentPlaylist.getRepeatMode())
										.addTracks(files, titles, descrs, trackTypes)
										.build();
							}
						}
					}
					if(status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation has already been reported above.
					} else if(playlistExpander == null || !playlistExpander.isCancelled()) {
						if(playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audio116139_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							// The save runs after PLAYLIST_EXPANDED is sent, so receivers see that
							// first and then PLAYLIST_SAVED or ERROR.
							if(saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if(SAVE_PLAYLIST.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audio116139_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(FILENAME);
				savePlaylist(playlist, filename);
			} else if(CANCEL.equals(action)) {
				// cancel functionality is in onStartCommand()
			}
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
    	// Done here because onStartCommand runs on the main thread immediately, while
    	// onHandleIntent would wait behind the current job. The intent is still passed to super
    	// and queued, and onHandleIntent ignores it.
    	if(intent != null && CANCEL.equals(intent.getAction())) {
    		cancelled = true;
    		if(playlistStorage != null) {
    			playlistStorage.state = CancelState.CANCELLED;
	    	}
    		if(playlistExpander != null) {
    			playlistExpander.cancel();
    		}
    		// Stopping the service leads to onDestroy, which checks both jobs again.
    		stopSelf();
    	}
		return super.onStartCommand(intent, flags, startId);
	}	
	
}

package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves one shared playlist on a single worker thread. Each outcome is reported
 * by broadcast, and progress is stored as a PlaylistStatus in shared preferences.
 */
public class Audio116133_PlaylistManager extends IntentService
{

	private static final String TAG_PLAYLIST_MANAGER = "com.lorribex.jrwassouf.Audio116133.PlaylistManager";


	private static final String ACTION_PREFIX = "com.lorribex.jrwassouf.Audio116133.PlaylistManager.action.";
	
	// the actions that this service can perform
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	// the extras passed to an intent of this service (used to build up a playlist)
	public static final String EXTRA_PREFIX = "com.lorribex.jrwassouf.PlaylistManager.extra.";
	/**
	 * Extra keys carry no per-class part, unlike actions and broadcasts, so every playlist manager
	 * in this package reads the same keys.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";


	public static final String 
		BROADCAST_PREFIX = TAG_PLAYLIST_MANAGER + ".broadcast.";
	
	public static final String 
		BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	public static final String 
		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	public static final String 
		BROADCAST_PLAYLIST_EXPANDED= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	public static final String 
		BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String 
	BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	


	
	/**
	 * Shared between clients and the service. Broadcasts carry only a filename or id, and
	 * receivers take the playlist itself from here.
	 */
	private static Playlist currentPlaylist;
	
	// get the playlist that was expanded or loaded by the PlaylistManager service
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper c)
	{
		return readStatus(c) == PlaylistStatus.EXPANDING ;
	}
	
	
	/**
	 * These fields are written on the worker thread and read from onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStorage store;
	
	private volatile boolean cancelled;
	
	
	public Audio116133_PlaylistManager()
	{
		super("Audio116133_PlaylistManager");
		
	}
	
	
	/**
	 * The preferences file is named after the tag, so its status is kept apart from other playlist
	 * managers.
	 */
	private static final String PLAYLIST_MANAGER_PROPS = TAG_PLAYLIST_MANAGER;
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";
	
	
	/**
	 * The static status queries read only the stored copy, so every status change must pass
	 * through here.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		// remember the status in a shared preference
		SharedPreferences p;
		p = getSharedPreferences(PLAYLIST_MANAGER_PROPS, MODE_PRIVATE);
		if (p != null)
		{
			SharedPreferences.Editor ed = p.edit();
			if (ed != null)
			{
				ed.putString(PLAYLIST_MANAGER_STATUS, status.name());
				// commit() writes synchronously, so a readStatus call after this returns sees the
				// new value.
				ed.commit();
			}
		}
		
	}

	
	/**
	 * Returns UNKNOWN if nothing was ever stored. Values are stored by enum name, so renaming a
	 * PlaylistStatus constant changes what can be mapped back.
	 */
	static PlaylistStatus readStatus(ContextWrapper c)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences p = c.getSharedPreferences(PLAYLIST_MANAGER_PROPS, MODE_PRIVATE);
		if (p != null)
		{
			if (p.contains(PLAYLIST_MANAGER_STATUS))
			{
				// convert the name saved in the shared preference back to the corresponding enum
				result = PlaylistStatus.valueOf(p.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	
	/**
	 * Sends the current status field, so callers set the status first. A null filename or id is
	 * omitted.
	 */
	private void broadcastError(String filename, String id)
	{
		// inform the interested party of the error
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null)
		{
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		sendBroadcast(errorIntent);		
	}
	
	
	
	// load a playlist from a file
	// if the file is too old or it is unable to load successfully then we return null
	// 
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist result = null;
		
		// create a new playlist storage object to deserialise a playlist from a file
		store = new PlaylistStorage();
		if (store != null)
		{
			try
			{
				// Taken before the load begins, so age counts from the request rather than from
				// the end of reading.
				long loadTimeMillisecs = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed())
				{
					// if loading was cancelled or failed then we just return null
					long age = loadTimeMillisecs - store.timestamp;
					// A max age of zero or less turns the check off. Against the 86,400,000 ms
					// default, a file stamped 30 hours ago has age 108,000,000 and is STALE. A
					// future timestamp gives a negative age and is also STALE.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs))
					{
						// if file is loaded within max age then set the result and status to fresh
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						// otherwise it's considered stale
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			}
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException extends IOException, so this catch must come first to
				// report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		// return the playlist (may be null if read failed or was too old)
		return result;
	}
	
	
	static boolean isLoading(ContextWrapper c)
	{
		// during expansion we are also loading
		PlaylistStatus current = readStatus(c);
		return (current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper c)
	{
		// during expansion we are also saving
		PlaylistStatus current = readStatus(c);
		return (current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING);
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		
		// we generally don't destroy in the middle of a save (or copy)
		boolean allowDestruction = true;
		if (store != null)
		{
			// Runs on the main thread while the worker may still use store. A store that is saving
			// is not cancelled.
			if (status == PlaylistStatus.SAVING)
			{
				// well wait until the saving is finished before destructing (or it might thow an exception!)
				allowDestruction = false;
			}
		}
		if (allowDestruction)
		{
			if (store != null)
			{
				if (store.isLoading() || store.isSaving())
				{
					// we are deserialising or serialising so let's kill it
					store.state = CancelState.CANCELLED;
				}
			}
		}
		if (expander != null)
		{
			// we are expanding playlist - just try to shut down the expander
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	// save the playlist under the given filename and tell any receivers about the result
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, null filename or empty filename falls through to ERROR_SAVING and an
		// error broadcast.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStorage(playlist);
			if (store != null)
			{
				try
				{
					store.save(this, filename);
					// SAVED is stored before broadcasting, so a receiver that checks status sees
					// the finished state.
					setStatus(PlaylistStatus.SAVED);
					// inform any receivers on the broadcast that we have finished saving the playlist
					Intent result = new Intent();
					result.setAction(BROADCAST_PLAYLIST_SAVED);
					result.addCategory(Intent.CATEGORY_DEFAULT);
					result.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(result);					
					
					return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
		
	}
	
	// note that this method runs on a background thread, so UI operations are not allowed here
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Intents run one at a time in arrival order, so each sees the currentPlaylist and status
		// left by the previous one.
		if (intent != null)
		{
			final String action = intent.getAction();
			

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				// get the filename of the playlist to load
				// and aso the maximum age of the file in milliseconds
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default 24*60*60*1000 = 86,400,000 ms, one day, within int range.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Checked after loading, so a cancel that arrived mid-load yields
					// CANCELLED_LOADING and any loaded playlist stays unpublished.
					if (cancelled || (store != null && store.isCancelled() || expander != null && expander.isCancelled()))
					{
						// this will occur if the service was asked to cancel
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							// we managed to load it
							if (playlist != null)
							{
								// tell any listeners that the playlist was loaded
								Intent result = new Intent();
								result.setAction(BROADCAST_PLAYLIST_LOADED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								// we set the static variable so that clients can get the playlist when the broadcast intent is picked up
								currentPlaylist = playlist;
								// but we also include the filename so that the receiver may verify that is is the same playlist they are waiting for
								result.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(result);
							}
						}
						else
						{
							// not loaded - either failed for some reason or it was too old
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(result);
						}
					}
				}
				else
				{
					// no filename details
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// we expand a partial playlist into a full playlist
				// using the track details held in the resource arrays

				// get the current playlist (the one we were tasked to expand)
				final Playlist currentPlaylist = Audio116133_PlaylistManager.currentPlaylist;
				// The local copy shadows the static field, keeping one snapshot for the whole
				// expansion even if setCurrentPlaylist runs meanwhile.
				if (currentPlaylist != null)
				{
					Playlist expandedPlaylist = null;

					String playlistId = currentPlaylist.getId();
					
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int  titlesResourceId  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int  descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					// also the resource id of the track types
					final int  trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					// get the filename to save the playlist to after the expansion (normally this will not be blank)
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !("".equals(filename)));


					if (cancelled)
					{
						// this will occur if the service was asked to cancel
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
						
					}
					else if (currentPlaylist != null)
					{
						// this is an expansion operation that we are expecting to perform

						Resources r = getResources();
						if (r != null)
						{
							// needed the resources in order to get the arrays of file names etc.

							// now get details from the current playlist and use those to perform the expansion

							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());

							if (expander != null)
							{
								// fill up the list of strings pulled from the resource entries associated with each playlist track
								final String [] fileNames = r.getStringArray(filesResourceId);
								final String [] trackTitles = r.getStringArray(titlesResourceId);
								final String [] trackDescriptions = r.getStringArray(descriptionsResourceId);
								final String [] trackTypes  = r.getStringArray( trackTypesResourceId);
								

								expandedPlaylist = 
										expander.withTracks(currentPlaylist.getTracks()).
										setPlaylistMode(currentPlaylist.getPlaylistMode()).
										setRepeatMode(currentPlaylist.getRepeatMode()).
										addTracks(fileNames , trackTitles, trackDescriptions, trackTypes).
										build();
							}
						}
					}
					
					// Checked before the result, so a cancel during build throws away the expanded
					// playlist and leaves the static field as it was.
					if (expander != null && expander.isCancelled())
					{
						// this will occur if the service was asked to cancel
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					}
					else 
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);

							// replace the current playlist with the version that results from the expansion
							if (expandedPlaylist != null)
							{
								// if expansion was successful then we should inform the UI of the new selection via the broadcast
								Intent result = new Intent();
								result.setAction(BROADCAST_PLAYLIST_EXPANDED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sendBroadcast so a receiver calling
								// getCurrentPlaylist gets the expanded version.
								Audio116133_PlaylistManager.currentPlaylist = expandedPlaylist;
								result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(result);
							}
							
							// Runs after the EXPANDED broadcast, so the status then moves on to
							// SAVED or ERROR_SAVING.
							if (saveAfterExpanding)
							{
									savePlaylist(expandedPlaylist, filename);
							}
						}
						// haven't managed to expand the playlist 
						else
						{
							// if we can't expand the playlist.. well then there's not a lot we can do about it
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// there is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// save the current playlist under the given filename
				final Playlist playlist = Audio116133_PlaylistManager.currentPlaylist;
				
				// get the filename to save the playlist to 
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
				
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// handled in the onStartCommand method
			}
		}
		
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job already
	 * running on the worker.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// check to see if we have been asked to cancel 
		if (intent != null )
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
		        // set the cancel flag so that service calls are aborted and return from onHandeIntent as soon as possible.
				cancelled = true;

				if (store != null)
				{
					store.state = CancelState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which cancels store and expander again
				// if still busy.
				stopSelf();
			}
		}
		
		// The super call still queues every intent, ACTION_CANCEL included, which is why
		// onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
		
	}

	
	
}

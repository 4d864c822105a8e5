/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and picks the work by the intent action. Each step records a PlaylistStatus twice: in the
 * status field, and committed to shared preferences so the static checks can report progress
 * without a service instance. Lists pass through the static currentPlaylist. EXPAND reads the list
 * a caller placed there, and LOAD and EXPAND store their result there before broadcasting, so
 * receivers read it once the broadcast arrives. Failures go out as an ERROR broadcast carrying the
 * status set just before it, and a CANCEL intent is acted on at once in onStartCommand on the main
 * thread.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio116126_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it is shared by every instance and with callers through the accessors, and it
	 * stays set after the service stops; a receiver can still read it once the broadcast arrives.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Storage of the current load or save. It is volatile because onStartCommand and onDestroy
	 * read it on the main thread to cancel it while the worker thread replaces it.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	/**
	 * Written by a CANCEL intent on the main thread and read on the worker thread, after a load
	 * returns and before an expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status set. broadcastError copies its name into the STATUS extra, so each error path
	 * must call setStatus before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	public Audio116126_PlaylistManager() {
		super("Audio116126_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Leaves the outcome in status: FRESH, STALE, NOT_FOUND or ERROR_LOADING, the last also when
	 * storage reports failed. If it reports cancelled, this returns null and leaves status as the
	 * caller set it.
	 */
	private Playlist loadPlaylist(String pathSpec, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// Taken before the load so the time spent reading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				store.load(this, pathSpec);
				if (!store.isCancelled() && !store.isFailed()) {
					long playlistAge = now - store.timestamp;
					// A maxAge of zero or less accepts any age. With maxAge 86400000 and a file
					// stored 7200000 ms before now, the age lies in range and the list is FRESH; a
					// timestamp later than now gives a negative age and STALE.
					if ((maxAge <= 0L) || (playlistAge >= 0L && playlistAge <= maxAge)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException notFound) {
				// Caught ahead of IOException, its superclass, so a missing file yields NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns the status last committed by setStatus in any instance, or UNKNOWN when none was
	 * stored. valueOf throws if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.lorribex.jrwassouf.Audio116126.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(
						prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null list, or a null or empty name, gives ERROR_SAVING before storage is touched. On
	 * success PLAYLIST_SAVED carries the file name; an IOException becomes ERROR_SAVING and an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileSpec) {
		if (playlist == null || fileSpec == null || "".equals(fileSpec)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileSpec, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {
				try {
					store.save(this, fileSpec);
					setStatus(PlaylistStatus.SAVED);
					// broadcast PLAYLIST_SAVED
					Intent i = new Intent();
					i.setAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", fileSpec);
					sendBroadcast(i);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileSpec, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.lorribex.jrwassouf.Audio116126.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Each extra is added only when non-null: EXPAND errors name a playlist id and no file, while
	 * LOAD and SAVE errors name the file.
	 */
	private void broadcastError(String fileSpec, String id) {
		Intent i = new Intent();
		i.setAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
		if (fileSpec != null) {
			i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", fileSpec);
		}
		if (id != null) {
			i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(i);
	}

	/**
	 * Technically, the playlist Manager is expanding the playlist as a task,
	 * and thus it sets its status accordingly.
	 * @return true if and only if its status as read from its associated
	 * {@link android.content.SharedPreferences SharedPreferences} is
	 * {@link PlaylistStatus#EXPANDING EXPANDING}.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a running or pending load is marked cancelled, and
		// so is a running or pending expansion.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isRunning() || store.isPending())) {
				store.state = CancelState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread. A CANCEL intent reaches here too, after onStartCommand has
		// already acted on it, so its branch does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 86400000 ms, one day.
				final long maxAge = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns because cancelling only flags the store or
					// the service. A cancelled load reports CANCELLED_LOADING in place of its
					// result.
					if (cancelled || (store != null && store.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// broadcast PLAYLIST_LOADED
								Intent i = new Intent();
								i.setAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so receivers that call
								// getCurrentPlaylist find the new list.
								currentPlaylist = playlist;
								i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						} else {
							// broadcast PLAYLIST_NOT_LOADED
							Intent i = new Intent();
							i.setAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why: STALE, NOT_FOUND, or ERROR_LOADING, also when
							// storage reported failure.
							i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
				}
			} else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean doSave = false;
				// If no current playlist (notFound and/or stale), we can vend nothing
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Captured before expansion so the cancel and error broadcasts below still
					// name the list after playlist is replaced or cleared.
					String id = playlist.getId();
					final int filesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
					// The flag is read only when the name is not empty. A null name still reads
					// it, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						doSave = intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// A cancel that came before expansion ends the task here with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else {
						if (playlist != null) {
							Resources r = getResources();
							if (r != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = r.getStringArray(filesResId);
									String[] titles = r.getStringArray(titlesResId);
									String[] descriptions = r.getStringArray(descriptionsResId);
									String[] types = r.getStringArray(typesResId);
									// The expander starts from the current tracks and modes, then
									// adds the tracks named by four resource string arrays.
									playlist = expander.withTracks(playlist.getTracks())
											.setPlaylistMode(playlist.getPlaylistMode())
											.setRepeatMode(playlist.getRepeatMode())
											.addTracks(files, titles, descriptions, types)
											.build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}
					// Checked again after build because the main thread may cancel the expander
					// while it runs.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								// broadcast PLAYLIST_EXPANDED
								Intent i = new Intent();
								i.setAction("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// As with LOAD, the new list is published before the broadcast.
								currentPlaylist = playlist;
								i.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(i);
							}
							// Saving runs after the EXPANDED broadcast, so receivers see
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or before the save's ERROR.
							if (doSave) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
				}
			} else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when there is no current list or
				// no name.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME"));
			} else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.CANCEL".equals(action)) {
				// Does not particularly cancel the pending task
				;
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while another
	 * task holds the worker thread. It flags the service, store and expander and stops the
	 * service, and the CANCEL intent is still passed on to super.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}

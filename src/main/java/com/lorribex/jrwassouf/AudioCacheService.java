/*
 * Android service that owns an in-memory audio cache map and drives three worker services: one
 * saves the map to a file, one loads it back, and one downloads audio files into the cache
 * directory. Work is started with startService, and it finishes through broadcasts caught by the
 * three receivers registered in onCreate. Those receivers update the shared fields here: cache,
 * the saving and loading names and flags, and the pending save and load names. The pending fields
 * order saves before loads: queueLoad saves the current file first, and the saver receiver starts
 * the deferred load afterwards. The IAudioCache methods forward to the map and return neutral
 * values once onDestroy has nulled it.
 */
package com.lorribex.jrwassouf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements IAudioCache {
	CacheListener listener;
	/**
	 * Name of the file a save is in flight for, or empty. saveCache refuses a second save under
	 * the same name, and the saver receiver accepts only replies that match it.
	 */
	String savingFileName;
	boolean isSaving;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	/**
	 * Name of the file a load is in flight for, or empty. loadCache and the loader receiver use it
	 * just as the save side uses savingFileName.
	 */
	String loadingFileName;
	boolean isLoading;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * File the current cache was loaded from, which onDestroy and queueLoad save the cache back
	 * to. Empty means there is nothing to write back.
	 */
	String pendingSaveFileName = "";
	/**
	 * File a caller asked to load while a save was needed first. The saver receiver starts it once
	 * that save ends in any way.
	 */
	String pendingLoadFileName = "";
	/**
	 * Live cache. The loader receiver replaces it wholesale, and onDestroy sets it to null, after
	 * which the forwarding methods return defaults.
	 */
	IAudioCache cache = new AudioCacheMap();
	private final Handler handler = new Handler();

	/**
	 * Starts the saver service with the map and the target name. The cast means cache must be an
	 * AudioCacheMap to travel as a parcelable extra; any other IAudioCache throws
	 * ClassCastException here. A name already being saved is ignored, so repeated requests for one
	 * file start only one save.
	 */
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
			Intent i = new Intent(this, AudioCacheSaver.class);
			i.putExtra("com.lorribex.jrwassouf.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			i.putExtra(EXTRA_FILENAME, fileName);
			isSaving = true;
			savingFileName = fileName;
			startService(i);
		}
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 (TIRAMISU), the RECEIVER_NOT_EXPORTED flag keeps other apps from
		// delivering to these receivers. Older versions only have the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	//---------------------Public-------------------------//

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	@Override
	public void onCreate() {
		// A missing map or the shared EMPTY instance is swapped for a fresh map, so the listener
		// below is never attached to the shared placeholder.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheMapListener(this));
		// download checks NetworkState.isConnected, so the network state is set up before any
		// request arrives.
		NetworkState.init(this);
		// Each receiver is registered at most once per instance. onDestroy unregisters it and
		// nulls the field.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.lorribex.jrwassouf.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.lorribex.jrwassouf.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.lorribex.jrwassouf.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				// Resetting the save state here means no leftover name blocks saveCache's
				// duplicate check.
				isSaving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				isLoading = false;
				loadingFileName = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so replies from workers that are still running are no
		// longer handled.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			isSaving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			isLoading = false;
			loadingFileName = "";
		}
		// Writes the cache back to the file it was loaded from; when nothing was loaded the name
		// is empty and saveCache does nothing. It must run before cache is nulled, since the map
		// is put into the saver's intent. It also runs after savingFileName was cleared above, so
		// that name cannot block it.
		saveCache(pendingSaveFileName);
		if (cache != null) {
			cache.setListener((CacheListener)null);
		}
		cache = null;
	}

	@SuppressWarnings("unused")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// START and SET_ITEM do nothing beyond bringing the service up. The other actions map onto
		// the methods below.
		if (action.equals(AudioCacheService.ACTION_START)) {
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				// Save and load share this default name, so a default save can be read back by a
				// default load.
				fileName = "com.lorribex.jrwassouf_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.lorribex.jrwassouf_cache.dat";
			}
			loadCache(fileName);
		} else if (action.equals(ACTION_SET_ITEM)) {
		} else if (action.equals(ACTION_DOWNLOAD)) {
            String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
            // When OVERWRITE is false, download may answer from a file that is already cached
            // instead of fetching it again.
            boolean ov = intent.getBooleanExtra("com.lorribex.jrwassouf.extra.OVERWRITE", false);
            boolean ap = intent.getBooleanExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
			download(from, ov, ap);
		} else if (action.equals(ACTION_DELETE)) {
            String uri = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
			deleteCachedFile(uri);
		}
		// If the process is killed, the system does not recreate the service to redeliver the
		// command.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public final CacheItem getItem(String key) {
		// Each IAudioCache accessor forwards to the map. Once the map is null, the getters return
		// an empty item, an empty string, false or CacheState.NONE, and the setters do nothing.
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final String getDirectory() {
		return cache != null ? cache.getDirectory() : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public final void setProgressAndStatus(String uri, int progress, CacheState status) {
		if (cache != null) {
			cache.setProgressAndStatus(uri, progress, status);
		}
	}

	@Override
	public final void setStatus(String uri, CacheState status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setFilePath(String uri, String filePath) {
		if (cache != null) {
			cache.setFilePath(uri, filePath);
		}
	}

	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(uri, downloaded);
		}
	}

	@Override
	public final boolean contains(String key) {
		return cache != null ? cache.contains(key) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final CacheState getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheState.NONE;
	}

	@Override
	public final String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getFileName(String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final String createFilePath(String uri) {
		return cache != null ? cache.createFilePath(uri) : "";
	}

	/**
	 * Returns true when the file is already on disk, answered with ALREADY_IN_CACHE and nothing
	 * fetched, or when a download was handed to the downloader. It returns false for a null or
	 * empty URI, a null cache, or no network. Example: overwrite is false, isCached is true and
	 * the file exists, so the status becomes READY, the broadcast is sent and the method returns
	 * true.
	 */
	public final boolean download(final String from, boolean overwrite, final boolean autoplay) {
		boolean result = false;
		if (cache != null && from != null && from.length() > 0) {
			if (!overwrite && cache.isCached(from)) {
				final String path = cache.getFilePath(from);
				// isCached alone is not enough: if the file has vanished from disk, the code falls
				// through and downloads it again.
				if (new File(path).exists()) {
					cache.setStatus(from, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_ALREADY_IN_CACHE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
					intent.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", path);
					intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
			if (NetworkState.isConnected()) {
				// QUEUED lasts until the downloader's DOWNLOADING broadcast arrives.
				// cancelDownload leaves entries in this state alone.
				cache.setStatus(from, CacheState.QUEUED);
				File directory = new File(cache.getDirectory());
				// Ensures the cache directory exists before the downloader writes into it.
				directory.mkdirs();
				String to = cache.createFilePath(from);
				// The path is stored in the entry, so getFilePath, deleteCachedFile and the
				// already-cached check in later calls find this file.
				cache.setFilePath(from, to);
				Intent i = new Intent(AudioCacheService.this, FileDownloader.class);
				i.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
				i.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", cache.getFilePath(from));
				i.putExtra("com.lorribex.jrwassouf.extra.ACCEPT_HEADER", "audio/*");
				i.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", autoplay);
				i.putExtra("com.lorribex.jrwassouf.extra.OVERWRITE", overwrite);
				ArrayList<String> list = new ArrayList<String>();
		        list.add("text/html");
		        i.putStringArrayListExtra("com.lorribex.jrwassouf.extra.UNACCEPTABLE_MIME_TYPES", list);
				startService(i);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Asks the downloader to cancel the download of the given uri if it is currently downloading.
	 */
    public final void cancelDownload(final String uri) {
    	if (cache != null && uri != null && uri.length() > 0) {
        	CacheState state = cache.getStatus(uri);
        	// Only a DOWNLOADING entry triggers a cancel request. QUEUED and every other state
        	// send nothing.
        	if (state != CacheState.QUEUED) {
        		if (state == CacheState.DOWNLOADING) {
                	Intent intent = new Intent("com.lorribex.jrwassouf.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                	intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", uri); //Use 'from' to target Downloader
                	startService(intent);
        		}
        	}
    	}
    }

    /**
	 * Deletes the cached file asynchronously; if the file is already gone, clears the downloaded flag and sets the status to CacheState.READY.
	 */
	public final boolean deleteCachedFile(String sourceKey) {
		// Returns true whenever the entry is cached, even when its path is empty and nothing is
		// done, and false otherwise. When the file exists, the follow-up is left to the
		// FileDeleteCallback, which is given the key and the path.
		boolean result = false;
		if (cache != null && sourceKey != null && sourceKey.length() > 0 && cache.isCached(sourceKey)) {
			String path = cache.getFilePath(sourceKey);
			if (path != null && path.length() > 0) {
				if (new File(path).exists()) {
					FileDeleteTask task = new FileDeleteTask(new FileDeleteCallback(this, sourceKey, path));
					task.execute(path);
				} else {
					cache.setDownloaded(sourceKey, false);
					cache.setStatus(sourceKey, CacheState.READY);
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Each broadcast helper sends an action-only intent with CATEGORY_DEFAULT plus its extras. The
	 * download-related helpers identify the entry by FROM_URI and TO_PATH.
	 */
	final void broadcastDownloaded(String from, String to, boolean autoplay) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
		intent.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", to);
		intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	final void broadcastDownloading(String from, String to) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
		intent.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", to);
		sendBroadcast(intent);
	}
	final void broadcastDeleted(String from, String to) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", from);
		intent.putExtra("com.lorribex.jrwassouf.extra.TO_PATH", to);
		sendBroadcast(intent);
	}
	/**
	 * The three error helpers share BROADCAST_ERROR and differ only in which extras they fill.
	 */
	final void broadcastError() {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}
	final void broadcastErrorMessage(String uri, String message) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}
	final void broadcastFileError(String uri) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}
	final void broadcastCancelled(String uri) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, uri);
		sendBroadcast(intent);
	}
	final void broadcastSaved(String uri) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, uri);
		sendBroadcast(intent);
	}
	final void broadcastStatusChange(String uri, CacheState status) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as the enum's name string, and name() requires status to be non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}
	final void broadcastLoaded(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	/**
	 * Starts the loader service for fileName unless that file is already loading. Unlike
	 * queueLoad, it does not check for a save that is needed first. A matching pending load is
	 * cleared, because this call now fulfils it.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
			Intent i = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			i.putExtra(EXTRA_FILENAME, fileName);
			isLoading = true;
			loadingFileName = fileName;
			startService(i);
			if (fileName.equals(pendingLoadFileName)) {
				pendingLoadFileName = "";
			}
		}
	}

	/**
	 * With nothing loaded, the file loads at once. Otherwise the loaded cache is saved first, and
	 * fileName waits in pendingLoadFileName until the saver receiver starts it. Asking for the
	 * file that is already loaded only clears any pending load. Example: with "a.dat" loaded,
	 * queueLoad("b.dat") saves a.dat and loads b.dat on the saver's reply.
	 */
	public final void queueLoad(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (pendingSaveFileName == null || pendingSaveFileName.length() == 0) {
				loadCache(fileName);
			} else {
				if (!fileName.equals(pendingSaveFileName)) {
					pendingLoadFileName = fileName;
					saveCache(pendingSaveFileName);
				} else {
					pendingLoadFileName = "";
				}
			}
		}
	}

	//---------------------Constants-------------------------//

	public final static String ACTION_START = "com.lorribex.jrwassouf.AudioCache.action.START";
	public final static String ACTION_SAVE_CACHE = "com.lorribex.jrwassouf.AudioCache.action.SAVE_CACHE";
	public final static String ACTION_LOAD_CACHE = "com.lorribex.jrwassouf.AudioCache.action.LOAD_CACHE";
	public final static String ACTION_SET_ITEM = "com.lorribex.jrwassouf.AudioCache.action.SET_ITEM";
	public final static String ACTION_DOWNLOAD = "com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD";
	public final static String ACTION_DELETE = "com.lorribex.jrwassouf.AudioCache.action.DELETE";
	/**
	 * Service broadcasts sit under the AudioCache namespace, apart from the worker actions the
	 * receivers filter on, so the service never receives its own relays.
	 */
	public final static String BROADCAST_ERROR = "com.lorribex.jrwassouf.AudioCache.broadcast.ERROR";
	public final static String BROADCAST_DELETED = "com.lorribex.jrwassouf.AudioCache.broadcast.DELETED";
	public final static String BROADCAST_DOWNLOADED = "com.lorribex.jrwassouf.AudioCache.broadcast.DOWNLOADED";
	public final static String BROADCAST_DOWNLOADING = "com.lorribex.jrwassouf.AudioCache.broadcast.DOWNLOADING";
	public final static String BROADCAST_STATUS_CHANGE = "com.lorribex.jrwassouf.AudioCache.broadcast.STATUS_CHANGE";
	public final static String BROADCAST_CANCELLED = "com.lorribex.jrwassouf.AudioCache.broadcast.CANCELLED";
	public final static String BROADCAST_SAVED = "com.lorribex.jrwassouf.AudioCache.broadcast.SAVED";
	public final static String BROADCAST_LOADED = "com.lorribex.jrwassouf.AudioCache.broadcast.LOADED";
	public final static String BROADCAST_ALREADY_IN_CACHE = "com.lorribex.jrwassouf.AudioCache.broadcast.ALREADY_IN_CACHE";

	public final static String EXTRA_ERROR_MESSAGE = "com.lorribex.jrwassouf.extra.ERROR_MESSAGE";
	public final static String EXTRA_STATUS = "com.lorribex.jrwassouf.extra.STATUS";
	public final static String EXTRA_FILE = "com.lorribex.jrwassouf.extra.FILE";
	/**
	 * EXTRA_FILENAME names cache files for save and load, while EXTRA_FILE carries an entry URI in
	 * error and status broadcasts.
	 */
	public final static String EXTRA_FILENAME = "com.lorribex.jrwassouf.extra.FILENAME";
}

/*
 * Shows a list of audio tracks and drives a bound AudioService through intents carrying the
 * service's own play, pause, stop, previous and next actions. The Playlist is either built at once
 * from string-array resources or, when it is expandable, loaded or expanded by the
 * Audio116145_PlaylistManager service. That service hands the result back through its static
 * playlist plus a broadcast caught by PlaylistManagerReceiver. Player events come back as
 * broadcasts to AudioServiceReceiver, which updates the seek bar, time labels, title and
 * play/pause buttons. Shuffle and repeat modes live in the shared preferences file
 * "com.lorribex.jrwassouf.AudioActivity" and are pushed to both the activity's playlist and the
 * service's. Binding and the three receivers are set up in onStart and released in onStop, so
 * every broadcast handler runs only while the activity is started.
 */
package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * One instance handles every transport and indicator click; onClick tells them apart by view id.
 */
public class Audio116145 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * "up" for the "list" screen.
     */
    private static HomeUpHelper sActionBarHelper = new HomeUpHelper();

    /**
     * -1 means the theme has not been resolved yet; onCreate reads it from ThemeHelper only in
     * that case, and onStart reapplies whatever index is held.
     */
    int themeIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart, so a preference change takes effect the
     * next time the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, so a quick series of mode changes
     * replaces the text of one toast instead of queueing several.
     */
    private Toast statusToast = null;
    /**
     * Track-info results, fallbacks and errors are posted here, so they reach the dialogs through
     * the main thread's message queue.
     */
    private final Handler uiHandler = new Handler();
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop so no load keeps running against a stopped activity.
     */
    private CacheSyncTask2 loadingTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its fields and onSaveInstanceState
     * reads its scroll view position.
     */
    private View trackInfoView;
    /**
     * The six trackInfo strings are filled by fillTrackInfo, written to and read from the instance
     * bundle, and shown by onPrepareDialog; a null or empty value hides that section of the
     * dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track-info scroll view; captured only when the dialog is
     * showing and restored with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * True while the track-info dialog is meant to be visible; it gates the filling of dialog 2
     * and the capture of its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; it is set before dialog 3 is shown, parceled across
     * recreation and cleared by showTrackInfo or by a failed asset open.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running fetch for gettingTrackInfoItem; onDestroy cancels it and showTrackInfo drops the
     * reference once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A live-stream item whose URL equals this value skips the metadata fetch; volatile makes a
     * write from another thread visible to the UI thread without locking.
     */
    volatile String cachedHtml;
    /**
     * Whether the track list comes from the playlist manager rather than straight from resources;
     * it selects the load, restart and stop paths.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter with a bound service may start track 0 and then resets
     * it; onCreate always starts it at false.
     */
    boolean needsPlaylistSync;
    /**
     * Set when a configuration change retains the instance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Added to every list position to obtain a playlist index, in clicks, context menus and
     * context actions alike.
     */
    private int listOffset;

    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it, and it is saved under the "StartProgressWhenActionReady" key.
     */
    private boolean refreshPending;
    /**
     * Whether the refresh action stays in the options menu; expandable playlists set it so the
     * user can re-expand.
     */
    private boolean needRefreshAction;
    /**
     * Null until the menu is created, and also null when the refresh item was removed; the
     * progress methods test it before use.
     */
    private MenuItem refreshMenuItem;
    /**
     * The list view's saved scroll state, held from onRestoreInstanceState until onResume applies
     * it.
     */
    private Parcelable listState;

    /**
     * The playlist shown by the list; the service is compared against it with matches to decide
     * whether it is playing "this" playlist.
     */
    Playlist playlist;
    PlaylistLoadTask pendingPlayback;

    /**
     * Last text given to setTrackTitle, saved in the instance bundle and compared against the
     * no_track string to decide whether a stop should blank the title.
     */
    String statusText;
    /**
     * Re-fetched by updatePlaybackUi and nulled in onStop, so the receivers check it or look it up
     * again before use.
     */
    SeekBar seekBar;
    /**
     * Started while the player is paused and stopped for every other state; each stop is followed
     * by forcing the elapsed-time view visible.
     */
    ProgressTicker playbackTimer = new ProgressTicker(new VisibilityBlinker(this));
    /**
     * Posted one second after updatePlaybackUi runs while the service is playing, to advance the
     * seek bar.
     */
    Runnable positionUpdater = new ProgressUpdater3(this);
    /**
     * Null until the service connection supplies it and again after onDestroy; every use in this
     * activity checks it first, directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * isServiceBound marks a live connection, while serviceBindRequested marks a bindService call
     * not yet answered; onStart binds only when both are false, and onStop unbinds when either is
     * true.
     */
    boolean isServiceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Only one of the play and pause buttons is visible at a time; updatePlayPauseButtons swaps
     * them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * These flags gate the context menu entries, their handlers and the share action in the
     * options menu; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean playbackStarting = false;
    /**
     * When audioCacheService is null, the download and delete actions fall back to sending intents
     * to AudioCacheService instead of calling it.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    /**
     * View references below are looked up lazily and reused; trackTitleView is dropped in onStop
     * and playItem so the next setTrackTitle finds it again.
     */
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;


    public Audio116145(){
    }

    /**
     * Turns the audio service's broadcasts into UI updates; it keeps a strong reference to the
     * activity and is only registered between onStart and onStop.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio116145 activity;

        public AudioServiceReceiver(Audio116145 activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this activity's playlist, so
            // another playlist's events never touch this screen.
            if (activity.isPlayingPlaylist()){
                if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)){
                    String stateString = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                    // The extra must hold the exact name of a PlayerState constant; valueOf throws
                    // for any other string, including a missing extra.
                    PlayerState state = PlayerState.valueOf(stateString);
                    switch (state){
                    // A new track is being prepared: the title comes from the service, the pause
                    // button is shown, the blinking stops, and the seek bar and elapsed time
                    // return to zero.
                    case Preparing:
                        if (activity.audioService != null){
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.playbackTimer != null && activity.currentTimeView != null){
                            activity.playbackTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi sets the seek bar range and position from the service
                        // and schedules the position updater, so the Playing case resets nothing
                        // itself.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.playbackTimer != null && activity.currentTimeView != null){
                            activity.playbackTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.playbackTimer != null){
                            // The elapsed-time view blinks while paused; every other state stops
                            // the blinker and forces the view visible again.
                            activity.playbackTimer.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again before it is reset to
                        // zero.
                        if (activity.seekBar == null){
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.playbackTimer != null && activity.currentTimeView != null){
                            activity.playbackTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only if it is not already the no_track text, which
                        // keeps the placeholder visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
                    // Rows are redrawn after every state change so the list can reflect the new
                    // state of the current track.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)){
                    if (activity.seekBar != null){
                        // The position is in the same units as the seek bar's maximum, which
                        // updatePlaybackUi sets from the service's duration; a missing extra reads
                        // as 0.
                        int newPos = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(newPos);
                        activity.setCurrentTime(TimeFormatter.format(newPos));
                    }
                } else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                    String text = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows the no_track placeholder; a stopped service
                    // with some other title shown gets a blank title. For example, a stop while
                    // "Song A" is displayed clears the title, but a stop while no_track is
                    // displayed leaves no_track.
                    if (text == null || text.length() == 0){
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null){
                        if (activity.audioService.getState() == PlayerState.Stopped){
                            if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))){
                                text = "";
                            }
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)){
                    // Track changes need no handling here
                } else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)){
                    String errorMessage = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
                    // A missing message leaves the title unchanged.
                    if (errorMessage != null){
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio116145 activity;
        @Override
        public void onReceive(Context context, Intent intent){
        }
    }


    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio116145 activity;

        public SetRingtoneReceiver(Audio116145 activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)){
            } else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)){
            }
        }
    }


    /**
     * Reacts to the results of the playlist manager service; the playlist itself comes from the
     * manager's static getPlaylist, not from the intent.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio116145 activity;

        public PlaylistManagerReceiver(Audio116145 activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            if ("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
                // Worked out before activity.playlist is replaced: true when the service has no
                // playlist or its playlist matches the old one. Computing it after the replacement
                // would compare against the new list instead.
                boolean wasPlaying = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(
                    activity.playlist));
                // The current preference modes are applied to the loaded playlist, so the user's
                // latest shuffle and repeat choices win over whatever the saved file held.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist playlist = Audio116145_PlaylistManager.getPlaylist();
                if (playlist != null){
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // syncPlaylist carries the service's current track into the new list before it
                    // is displayed, so the highlighted row follows playback.
                    activity.syncPlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // The loaded playlist is saved again so the file holds the modes just applied.
                    activity.savePlaylist();

                    if (wasPlaying){
                        // The service receives the new list only if it was following this
                        // activity's playlist or had none, so playback of another playlist is left
                        // alone.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updatePlaybackUi();
                    // A paused player blinks the elapsed time.
                    if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused){
                        if (activity.playbackTimer != null){
                            activity.playbackTimer.start();
                        }
                    }
                }
            } else if ("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
                // If we couldn't load a saved playlist, build a new one
                activity.expandPlaylist();
            } else if ("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
                // Same steps as for a loaded playlist, except that no save is started here and the
                // spinner is hidden even when the manager returned no playlist, so a failed
                // expansion cannot leave it spinning.
                boolean wasPlaying = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(
                    activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist playlist = Audio116145_PlaylistManager.getPlaylist();
                if (playlist != null){
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncPlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (activity.audioService != null && wasPlaying){
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                activity.hideProgressIndicator();
            } else if ("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
                // Nothing to do once the playlist is saved
            } else if ("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.ERROR".equals(action)){
                String statusString = intent.getStringExtra(
                    "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
                if (statusString != null){
                    // Only ERROR_EXPANDING needs handling: it hides the spinner that
                    // expandPlaylist started; other statuses are ignored, and a missing status
                    // skips valueOf.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status){
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }


    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheConnection(this);


    @Override
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null){
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the root id from their own layout rather than
            // taking a new one from the stub.
            stub.setInflatedId(View.NO_ID);
            View trackControls = stub.inflate();
            if (trackControls == null){
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)trackControls.findViewById(R.id.track_title);
                if (trackTitleView != null){
                    // An IllegalArgumentException from ColorParser is swallowed, so the title
                    // keeps the color from its layout.
                    try {
                        trackTitleView.setTextColor(
                            ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e){
                    }
                }
            }
        }

        if (playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null){
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null){
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null){
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null){
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null){
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null){
            repeatBox.setOnClickListener(this);
        }

        // A theme index kept from earlier is not read again.
        if (themeIndex == -1){
            themeIndex = ThemeHelper.getThemeIndex(this);
        }

        // The action bar may be absent, in which case theming and the home-as-up setup are
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            ThemeHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null){
            ImageLoader.loadInto(backgroundImage, getResources(),
                R.drawable.audio116145_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null){
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Set when the saved state held a pending fetch or an open track-info dialog; it changes
        // the max age used to load the playlist below.
        boolean restoringTrackInfo = false;
        // If we have a saved instance state, get the state information from that
        if (icicle != null){
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            cachedHtml = icicle.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + cachedHtml;
            gettingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
            // A pending fetch counts as restoring even when the dialog was not yet showing.
            restoringTrackInfo = gettingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null){
                // Putting the saved text back on screen also stores it again in statusText.
                setTrackTitle(statusText);
            }
            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;

        // With the manager idle, the resources decide the path. An expandable list is loaded with
        // a max age of 86400000 ms (24 hours), or with 0 when track info is being shown or
        // restored; a fixed list is built now.
        if (!Audio116145_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio116145_track_types,
                R.array.Audio116145_track_files);
            if (playlistExpandable){
                // Load the playlist from the file we last saved it to
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // The fixed list is built synchronously from the four resource arrays and shown at
                // once, so no broadcast is awaited.
                playlist = new PlaylistExpander(this)
                    .setPath("Audio116145/playlist_570863_499528_116145")
                    .setResources(this,
                        R.array.Audio116145_track_files,
                        R.array.Audio116145_track_titles,
                        R.array.Audio116145_track_descriptions,
                        R.array.Audio116145_track_types
                    )
                    .setSource(AdvanceReason.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        } else {
            // The manager is already loading or expanding, and its result will arrive through the
            // receiver registered in onStart. Only a fresh start recomputes the flags; a recreated
            // activity keeps the values it restored.
            if (icicle == null){
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio116145_track_types,
                    R.array.Audio116145_track_files);
            }

            if (Audio116145_PlaylistManager.isExpanding(this)){
                // Show the progress indicator while the playlist is being expanded
                showProgressIndicator();
            }

        }

        // Makes the hardware volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this,
            (LinearLayout)findViewById(R.id.contentLayout));

        ActivityChrome.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null){
            lastRotation = display.getRotation();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // For example, with a listOffset of 0, a long press on the third row gives index 2.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)){
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null){
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6,
                    info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices that hasPhone reports as phones.
            if (ringtoneEnabled && hasPhone()){
                menu.add(1,
                    info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled){
                menu.add(2,
                    info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled){
                menu.add(3,
                    info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled){
                menu.add(4,
                    info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog;
        if (id == 0){
            dialog = AboutDialogBuilder.createAboutDialog(this);
        } else if (id == 2){
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio116145DialogOkListener(this))
            .setOnCancelListener(new Audio116145DialogCancelListener(this)).create();
        } else if (id == 3){
            ProgressDialog progDialog = new ProgressDialog(this);
            dialog = progDialog;
            progDialog.setMessage(
                getString(R.string.getting_track_info));
            progDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by DialogCancelTaskListener, which
            // receives this activity.
            progDialog.setOnCancelListener(new DialogCancelTaskListener(this));
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled){
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null){
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null){
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending){
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy(){
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        AudioService player = audioService;
        if (trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    @Override
    protected void onListItemClick(ListView list, View view, int position, long id){
        // The list position plus listOffset gives the playlist index; a negative sum is ignored.
        int playlistIndex = listOffset + position;
        if (playlistIndex >= 0){
            playItem(playlistIndex);
        }
        super.onListItemClick(list, view, position, id);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = false;

        switch (item.getItemId()){
        case R.id.stop:
            if (audioService != null){
                startService(new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position and current track are saved before the list is rebuilt by a
            // fresh expansion.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null){
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null){
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null){
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null){
                AudioService player = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
        }

        // If we haven't processed the option locally, give the shared and
        // default handlers a chance
        boolean isProcessed = handled || ThemeHelper.handleMenuItem(this, item);

        // The empty branch leaves handled false for items nobody recognised; otherwise it is set
        // to true.
        if (!isProcessed && !super.onOptionsItemSelected(item)){
        } else {
            handled = true;
        }
        return handled;
    }


    @Override
    protected void onPause(){
        AnalyticsTracker.onPause(this);

        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        super.onPrepareDialog(id, dialog);
        if (id == 2){
            // When showingTrackInfo is false, the dialog keeps whatever contents it had before.
            if (showingTrackInfo && trackInfoView != null){
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null){
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0){
                        textView.setText(trackInfoTitle);
                    } else {
                        // An empty title still shows a placeholder rather than hiding the section.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0){
                    if (heading != null){
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null){
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null){
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null){
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null){
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0){
                    if (heading != null){
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null){
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null){
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null){
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null){
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0){
                    if (heading != null){
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null){
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null){
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null){
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null){
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
                    if (heading != null){
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null){
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null){
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null){
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null){
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0){
                    if (heading != null){
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null){
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null){
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
                            R.id.scrollview);
                        if (scrollView != null){
                            // The scroll offset is applied through a posted ScrollRunnable3, so it
                            // runs after the visibility changes above have been handled.
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null){
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null){
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null){
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3){
            final AudioItem audioItem = gettingTrackInfoItem;
            if (audioItem != null){
                if (audioItem.getSource().isLiveStream()){
                    // Fetch stream metadata unless this URL is the last recorded one
                    if (isDifferentFromLastHtml(audioItem.getUrl())){
                        gettingTrackInfoItem = audioItem;
                        TrackLoadCallback callback = new TrackLoadCallback(this,
                            audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUrl());
                    } else {
                        // An unchanged stream URL gets the empty info, so fillTrackInfo falls back
                        // to the item's own title and description without a network fetch.
                        showTrackInfo(audioItem, TrackInfo2.empty());
                    }
                } else {
                    gettingTrackInfoItem = audioItem;
                    MetadataCallback callback = new Audio116145TrackInfoCallback(this,
                        audioItem);
                    // Asset items are opened from the APK; any other non-live item is read from
                    // its URL by StreamInfoTask.
                    if (audioItem.isAsset()){
                        AssetInfoTask f = new AssetInfoTask(callback);
                        trackInfoTask = f;
                        try {
                            String assetFile = audioItem.getUrl();
                            // The asset path is prefixed with the playlist folder. For example,
                            // URL "a.mp3" with folder "F" opens "F/a.mp3"; an empty folder leaves
                            // the name unchanged.
                            String audioFolder = playlist != null ? playlist.getFolder()
                                : "Audio116145/playlist_570863_499528_116145";
                            if (audioFolder != null && !"".equals(audioFolder)){
                                assetFile = audioFolder + "/" + assetFile;
                            }
                            AssetFileDescriptor fileDesc =
                                getAssets().openFd(assetFile);
                            f.execute(fileDesc);
                        } catch (IOException e){
                            e.printStackTrace();
                            // Fall back to the item's own information
                            trackInfoTask = null;
                            // Clearing the pending fields stops a recreated activity from
                            // restarting a fetch that has already failed.
                            gettingTrackInfoItem = null;
                            if (uiHandler != null){
                                uiHandler.post(new TrackInfoFallback(this,
                                    audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask f = new StreamInfoTask(callback);
                        trackInfoTask = f;
                        f.execute(audioItem.getUrl());
                    }
                }
            } else {
                if (uiHandler != null){
                        // With no item to describe, a TrackInfoError is posted instead of starting
                        // a task.
                        uiHandler.post(new TrackInfoError(this));
                }
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null){
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null){
                PlaylistMode shuffleMode = getPlaylistMode();
                MenuItem modeItem = subMenu.findItem(shuffleMode ==
                    PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null){
                    modeItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null){
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null){
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode){
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                }
                MenuItem modeItem = subMenu.findItem(itemId);
                if (modeItem != null){
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestart(){
        super.onRestart();
        // Re-expand or reload the playlist depending on its saved status
        if (playlistExpandable){
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Audio116145_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                long maxAge = 24L * 60L * 60L * 1000L;
                loadPlaylist(maxAge);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedState){
        super.onRestoreInstanceState(savedState);
        // The state is held until onResume rather than applied now, when the adapter may not have
        // been set yet.
        listState = savedState.getParcelable("listState");
    }


    @Override
    protected void onResume(){
        super.onResume();
        if (listState != null){
            // Cleared after use so later resumes do not jump back to this old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance(){
        // Marks that the instance is being kept across a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null){
            savedState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedState.putString("LastBad7Html", cachedHtml);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing; otherwise no offset is
        // written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null){
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null){
                trackInfoScrollY = view.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.onStart(this);

        // Make sure the action bar corresponds to the theme setting
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyTheme(this, actionBar, themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBindRequested is set before binding so a second onStart before the connection
        // arrives does not bind twice.
        if (!isServiceBound && !serviceBindRequested){
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.lorribex.jrwassouf.audio.action.START",
                null, // Uri
                this,
                AudioService.class);
            serviceIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent,
                audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, and onStop nulls
        // the field after unregistering, so registrations stay paired.
        if (audioServiceReceiver == null){
            IntentFilter intentFilter =
                new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null){
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null){
            IntentFilter filter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null){
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null){
            IntentFilter intentFilter =
                new IntentFilter("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116145.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null){
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Save the expandable playlist unless the manager is busy with it
        if (playlistExpandable && !Audio116145_PlaylistManager.isSavingOrExpanding(
            this)){
            savePlaylist();
        }
        if (loadingTask != null){
            loadingTask.cancel(true);
            loadingTask = null;
        }
        // A bind still pending is also unbound, and both flags reset so the next onStart binds
        // afresh.
        if (isServiceBound || serviceBindRequested){
            unbindService(audioServiceConnection);
            isServiceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null){
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null){
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        // seekBar is dropped here, which is why the Stopped handler and updatePlaybackUi look it
        // up again.
        seekBar = null;
        hideProgressIndicator();

        AnalyticsTracker.onStop(this);
    }


    @Override
    protected void onUserLeaveHint(){
        AudioService player = audioService;
    }


    @Override
    public void onBackPressed(){
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onClick(View v){
        if (v != null){
            int viewId = v.getId();
            if (viewId == R.id.play){
                if (audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audio116145.this, audioService.getClass());
                    intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause){
                if (audioService != null){
                    startService(new Intent(audioService.getPauseAction(), null,
                        Audio116145.this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop){
                if (audioService != null){
                    startService(new Intent(audioService.getStopAction(), null,
                        Audio116145.this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev){
                // isPlayingPlaylist being true guarantees audioService is non-null in this branch.
                if (isPlayingPlaylist()){
                    startService(new Intent(audioService.getPreviousAction(), null,
                        Audio116145.this, audioService.getClass()));
                } else if (playlist != null){
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next){
                if (isPlayingPlaylist()){
                    startService(new Intent(audioService.getNextAction(), null,
                        Audio116145.this, audioService.getClass()));
                } else if (playlist != null){
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box){
                // The shuffle box toggles between the two modes, with a toast naming the new
                // state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL){
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box){
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each
                // step.
                switch (repeatMode){
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                }
            }
        }
    }


    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem){
        boolean handled;
        int listPos = menuItem.getItemId();

        if (listPos != -1){
            int playlistIndex = listOffset + listPos;
            switch (menuItem.getGroupId()){
            case 1:
                // The three sound groups share setSoundFromItem and differ only in the
                // RingtoneManager type they pass.
                if (ringtoneEnabled){
                    setSoundFromItem(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled){
                    setSoundFromItem(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled){
                    setSoundFromItem(playlistIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled){
                    Intent intent = null;
                    if (playlist != null){
                        final AudioItem audioItem =
                                playlist.getItem(playlistIndex);
                        if (audioItem != null){
                            String text = getNowPlayingText(audioItem);
                            // getNowPlayingText returns "" for an item with neither title nor URL;
                            // the share text then names the theme instead.
                            if (text.length() == 0){
                                text = getString(
                                    R.string.listening_to,
                                    ThemeHelper.getThemeName(this,
                                        themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    if (intent != null){
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null){
                    final AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null){
                        gettingTrackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch
                        // for gettingTrackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Download the track and play it when done
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    // Only cacheable items that are not live streams are downloaded. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent carries the URL and
                    // an AUTOPLAY flag, which is true here and false for group 12.
                    if (audioItem != null && audioItem.isCacheable() &&
                        !audioItem.getSource().isLiveStream()){
                        if (audioCacheService != null){
                            audioCacheService.download(audioItem.getUrl(),
                                false, true);
                        } else {
                            Intent cacheIntent = new Intent(
                                "com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                null, // Uri
                                this.getApplicationContext(),
                                AudioCacheService.class);
                            cacheIntent.putExtra(
                                    "com.lorribex.jrwassouf.extra.FROM_URI",
                                    audioItem.getUrl());
                            cacheIntent.putExtra(
                                    "com.lorribex.jrwassouf.extra.AUTOPLAY",
                                    true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 12:
                // Download the track without playing it
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null && audioItem.isCacheable() &&
                        !audioItem.getSource().isLiveStream()){
                        if (audioCacheService != null){
                            audioCacheService.download(audioItem.getUrl(),
                                false, false);
                        } else {
                            Intent cacheIntent = new Intent(
                                "com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD",
                                null, // Uri
                                this.getApplicationContext(),
                                AudioCacheService.class);
                            cacheIntent.putExtra(
                                    "com.lorribex.jrwassouf.extra.FROM_URI",
                                    audioItem.getUrl());
                            cacheIntent.putExtra(
                                    "com.lorribex.jrwassouf.extra.AUTOPLAY",
                                    false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancel a running download
                if (playlist != null && audioCacheService != null){
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null){
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;
            case 14:
                playItem(playlistIndex);
                break;
            case 15:
                playItem(playlistIndex);
                break;
            case 16:
                // Pause the track if it is the one playing
                if (audioService != null &&
                    playlist != null && playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(playlistIndex)){
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null,
                        Audio116145.this, audioService.getClass()));
                }
                break;
            case 17:
                // Stop the track if it is the one playing
                if (audioService != null &&
                    playlist != null && playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(playlistIndex)){
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null,
                        Audio116145.this, audioService.getClass()));
                }
                break;
            case 18:
                // Rewind the track and reset its stored position
                if (audioService != null &&
                    playlist != null){
                    // Rewinding the current track seeks the player to 0 and clears the stored
                    // progress. For any other track only the stored progress is cleared, which
                    // needs the cache service. Rows are redrawn only when something changed.
                    boolean updated;
                    if (playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(playlistIndex)){
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null){
                            audioCacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
                        }
                        updated = true;
                    } else if (audioCacheService != null){
                        audioCacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
                        updated = true;
                    } else {
                        updated = false;
                    }
                    if (updated){
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the cached copy of the track
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null){
                        // A bound cache service deletes directly; otherwise a DELETE intent
                        // carries the URL.
                        if (audioCacheService != null){
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        } else {
                            Intent cacheIntent = new Intent(
                                "com.lorribex.jrwassouf.AudioCache.action.DELETE",
                                null, // Uri
                                this.getApplicationContext(),
                                AudioCacheService.class);
                            cacheIntent.putExtra(
                                "com.lorribex.jrwassouf.extra.FROM_URI",
                                    audioItem.getUrl());
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }


    /**
     * A non-empty result is wrapped in the listening_to string. The title is followed by whichever
     * of artist, album and year are present. For example, title "T", artist "A" and year "Y" give
     * "T (A, Y)", and album "B" alone gives "T (B)".
     */
    private String getNowPlayingText(AudioItem audioItem){
        String text = "";
        if (audioItem != null){
            text = audioItem.getTitle();
            // With no title, the URL is used alone, and the artist/album/year suffix and the
            // shared URL are skipped.
            if (text == null || text.length() <= 0){
                text = audioItem.getUrl();
                if (text == null || text.length() <= 0){
                    text = "";
                } else {
                    text = audioItem.getUrl();
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear){
                    text = text + " (";
                    if (hasArtist){
                        text = text + artist;
                        if (hasAlbum){
                            text = text + ", " + album;
                        }
                        if (hasYear){
                            text = text + ", " + year;
                        }
                    } else {
                        if (hasAlbum){
                            text = text + album;
                            if (hasYear){
                                text = text + ", " + year;
                            }
                        } else if (hasYear){
                            text = text + year;
                        }
                    }
                    text = text + ")";
                }
                // Items that share their URI get it appended after a space, for example "T (A)"
                // followed by a space and the URL.
                if (audioItem.shouldShareUri()){
                    if (text.length() > 0){
                        text += " ";
                    }
                    text += audioItem.getUrl();
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }


    /**
     * Checks in order for mounted external storage, a playlist, a valid item, a non-live source,
     * and a phone when setting a ringtone. Each failure shows its own toast; otherwise
     * SetRingtoneService gets the item, folder and type, and reports back with the actions
     * SetRingtoneReceiver listens for.
     */
    private void setSoundFromItem(int playlistIndex, int ringtoneType){
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            if (playlist != null){
                AudioItem audioItem = playlist.isValidIndex(playlistIndex) ?
                    playlist.getItem(playlistIndex) : null;
                if (audioItem != null){
                    if (audioItem.getSource().isLiveStream()){
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                            SetRingtoneService.class);
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }


    /**
     * If the refresh item exists, the spinner is shown now and any pending request cleared;
     * otherwise the request is remembered so onCreateOptionsMenu can show it later.
     */
    private void showProgressIndicator(){
        if (refreshMenuItem != null){
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }


    /**
     * Restores the refresh icon and also drops any spinner request still waiting for the menu.
     */
    final void hideProgressIndicator(){
        if (refreshMenuItem != null){
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }


    /**
     * Maps the three RingtoneManager types to display names for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType){
        String name;
        switch (soundType){
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }


    /**
     * Asks the manager service to read the playlist file asynchronously; the answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge){
        Intent intent = new Intent("com.lorribex.jrwassouf.Audio116145.PlaylistManager.action.LOAD", null,
            Audio116145.this, Audio116145_PlaylistManager.class);
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
            "Audio116145_playlist.json");
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
    }


    /**
     * The seek bar is enabled only while the service plays this playlist. Its maximum is the
     * duration, and a position or duration of -1 shows as 0:00. A new SeekBarListener4 replaces
     * any earlier one, and the position updater is posted only when playback is running.
     */
    final void updatePlaybackUi(){
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null){
            if (audioService != null && isPlayingPlaylist()){
                seekBar.setEnabled(true);
                if (audioService.hasTrack()){
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null only after onStop or playItem dropped it, which is
                    // when the title needs refreshing from the service.
                    if (trackTitleView == null){
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1){
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1){
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()){
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }


    /**
     * Creates the PlaylistAdapter once and afterwards swaps in the current playlist, then restores
     * the scroll position that savePlaybackState stored in the activity's preferences.
     */
    private void updateListAdapter(ListView listView){
        if (listView != null){
            if (getListAdapter() == null){
                // Create a new adapter
                PlaylistAdapter listAdapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio116145);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null){
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the saved scroll position of the list
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null){
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The sync runs only once a playlist and the service both exist; otherwise the request
            // waits for a later call.
            if (needsPlaylistSync && playlist != null && audioService != null){
                boolean playingThisPlaylist = playlist.matches(
                    audioService.getPlaylist());
                // This reads as shouldAutoPlay() || (isStopped() && !playingThisPlaylist). It
                // starts index 0 at most once per sync request.
                if (audioService.shouldAutoPlay() ||
                    audioService.isStopped() &&
                    !playingThisPlaylist){
                    playItem(0);
                }
                // Reset after the check so one request starts track 0 at most once.
                needsPlaylistSync = false;
            }
        }
    }


    /**
     * Records the first visible row and its pixel top. For example, row 5 scrolled 12 px up stores
     * listIndex 5 and listTop -12, which setSelectionFromTop in updateListAdapter restores. commit
     * writes synchronously.
     */
    private void savePlaybackState(){
        int firstVisibleItem = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int topOfFirstVisibleItem = v == null ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null){
                editor.putInt("listIndex", firstVisibleItem);
                editor.putInt("listTop", topOfFirstVisibleItem);
                if (playlist != null){
                    // The player state and current index are written only when a playlist exists;
                    // otherwise the keys keep their earlier values.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }


    /**
     * Builds a bare playlist with only the path and current modes, without the resource arrays
     * used in onCreate, and hands it to the manager through its static setter. The expand intent
     * carries the resource ids and asks the manager to save afterwards, and the spinner stays
     * until PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist(){
        Intent intent = new Intent(
            "com.lorribex.jrwassouf.Audio116145.PlaylistManager.action.EXPAND", null,
            getApplicationContext(),
            Audio116145_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
            .setPath("Audio116145/playlist_570863_499528_116145")
            .setSource(AdvanceReason.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (playlist != null){
            Audio116145_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio116145_track_files);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio116145_track_titles);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio116145_track_descriptions);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio116145_track_types);
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
                "Audio116145_playlist.json");
            intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // When the builder yields nothing, the user is told and the adapter is rebound to the
            // playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }


    /**
     * statusText is stored even when the title view is absent, so the text is saved with the
     * instance state and shown after recreation.
     */
    final void setTrackTitle(String text){
        statusText = text;
        if (trackTitleView == null){
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null){
            trackTitleView.setText(text);
        }
    }


    /**
     * The playlist travels through the manager's static setter rather than through intent extras;
     * the file name matches the one used for loading and expanding.
     */
    final void savePlaylist(){
        Intent intent = new Intent("com.lorribex.jrwassouf.Audio116145.PlaylistManager.action.SAVE",
            null, Audio116145.this, Audio116145_PlaylistManager.class);
        intent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
            "Audio116145_playlist.json");
        Audio116145_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }


    /**
     * Uses the service's now-playing text when it has a track, skipping the no_track placeholder
     * and adding the URL for shareable items. Without a service track, it describes the local
     * current item; if still empty, it names the theme.
     */
    private Intent createShareIntent(){
        String text = "";
        if (audioService != null && audioService.hasTrack()){
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0){
                if (!trackTitle.equals(getString(R.string.no_track))){
                    text = getString(R.string.listening_to, trackTitle);
                }
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()){
                if (text.length() > 0){
                    text += " ";
                }
                text += audioItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1){
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0){
            text = getString(R.string.listening_to,
                ThemeHelper.getThemeName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }


    /**
     * PHONE_TYPE_NONE means the device has no telephony radio; when the telephony service is
     * unavailable, the device is treated as a phone.
     */
    private boolean hasPhone(){
        boolean isPhone = false;
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null){
            int phoneType = telephonyManager.getPhoneType();
            isPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            isPhone = true;
        }
        return isPhone;
    }


    /**
     * The check that gates most playback UI: the service is bound and its playlist matches the one
     * shown here.
     */
    final boolean isPlayingPlaylist(){
        boolean isPlaying = audioService != null &&
            playlist != null && playlist.matches(audioService.getPlaylist());
        return isPlaying;
    }


    // Hands the new playlist to the service, keeping the service's current track selected
    private void syncPlaylist(Playlist newPlaylist){
        if (audioService != null && newPlaylist != null){
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null){
                // Reconciling is needed only when the service holds another object than
                // newPlaylist.
                if (serviceList != newPlaylist){
                    // A service playlist with different contents is left untouched; the early
                    // return also skips handing newPlaylist to the service.
                    if (!serviceList.matches(newPlaylist)){
                        return;
                    }
                    // The service's index is kept when its item equals the service's current item.
                    // Otherwise the current item is searched in newPlaylist, first as an item and
                    // then by URL. For example, a track that moved from index 2 to 4 in the new
                    // list is found at 4.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areEqual(
                        serviceList.getItem(trackIndex),
                            audioService.getCurrentItem())){
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null){
                            trackIndex = newPlaylist.indexOf(
                                    currentItem);
                            if (trackIndex == -1){
                                trackIndex = newPlaylist.indexOfUri(
                                        currentItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)){
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied even when the service already holds this very object.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }


    /**
     * The identity test against TrackInfo2.empty() separates real stream metadata from the
     * sentinel. With metadata, a title "T" and song "S" give "T", a blank line, then "S", and the
     * status block lists online state, listeners and bitrate. Artist, album and year are always
     * cleared, so dialog 2 hides those sections.
     */
    void fillTrackInfo(AudioItem item, TrackInfo2 info){
        if (info != null && info != TrackInfo2.empty()){
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0){
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }


    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service maps it to.
     */
    boolean isCached(String uri){
        return audioCacheService != null && uri != null && uri.length() > 0 &&
            new File(audioCacheService.getFilePath(uri)).exists();
    }


    /**
     * The fetch state is cleared first, so a recreated activity no longer restores the progress
     * dialog; the item and info are then handed to a posted TrackInfoRunnable2.
     */
    void showTrackInfo(AudioItem item, TrackInfo2 info){
        // Clear the track info items
        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (uiHandler != null){
            uiHandler.post(new TrackInfoRunnable2(this,
                item, info));
        }
    }


    /**
     * Both time labels are looked up on first use and reused afterwards.
     */
    private void setTotalTime(String text){
        if (totalTimeView == null){
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null){
            totalTimeView.setText(text);
        }
    }


    final void setCurrentTime(String text){
        if (currentTimeView == null){
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null){
            currentTimeView.setText(text);
        }
    }


    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode shuffleMode){
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null){
            switch (shuffleMode){
            case SEQUENTIAL:
                shuffle.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffle.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffle.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }


    /**
     * The local list is shuffled when SHUFFLE is chosen. The service's playlist is shuffled only
     * when no local list exists or its order differs from the local one, so when both hold the
     * same order, which is always true if they are the same object, it is not shuffled twice. The
     * mode is then persisted as "PLAYLIST_MODE".
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String msg){
        if (playlist != null){
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE){
                playlist.shuffle();
            }
        }
        Playlist detachedPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (detachedPlaylist != null){
            detachedPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE){
                if (playlist == null || !detachedPlaylist.hasSameOrder(playlist)){
                    detachedPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
            MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null){
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0){
            showToast(msg);
        }
    }


    /**
     * The stored name defaults to OFF, and valueOf throws for any name that is not a RepeatMode
     * constant; the fallback chain through the playlist and the service runs only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode(){
        RepeatMode repeatMode = null;
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
            MODE_PRIVATE);
        if (preferences != null){
            repeatMode = RepeatMode.valueOf(
                preferences.getString("REPEAT_MODE",
                RepeatMode.OFF.name()));
        }
        if (repeatMode == null){
            if (playlist != null){
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null){
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }


    private void updateRepeatIndicator(RepeatMode repeatMode){
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null){
            switch (repeatMode){
            case OFF:
                repeat.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeat.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeat.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeat.setImageDrawable(
                    getResources().getDrawable(
                    R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }


    /**
     * The service is updated first, then the local playlist, then the indicator and preference, so
     * all three agree before the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg){
        if (audioService != null){
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null){
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
            MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null){
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0){
            showToast(msg);
        }
    }


    /**
     * Mirrors getRepeatMode: "PLAYLIST_MODE" defaults to SEQUENTIAL, and the playlist and service
     * are consulted only when preferences are unavailable.
     */
    final PlaylistMode getPlaylistMode(){
        PlaylistMode shuffleMode = null;
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity",
            MODE_PRIVATE);
        if (preferences != null){
            shuffleMode = PlaylistMode.valueOf(
                preferences.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null){
            if (playlist != null){
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null){
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }


    private void updatePlayPauseButtons(boolean isPlaying){
        // The pause button appears only when the state is playing and the service plays this
        // playlist; in every other case the play button shows. For example, playing another
        // playlist still shows play here.
        boolean show = isPlaying && isPlayingPlaylist();
        if (playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null){
            if (show){
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null){
            if (show){
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A null URL counts as unchanged, so such a live item skips the fetch and gets the empty info.
     */
    private boolean isDifferentFromLastHtml(String url){
        boolean different = false;
        if (url != null){
            if (!url.equals(cachedHtml)){
                different = true;
            }
        }
        return different;
    }


    /**
     * Selects the index locally, then, when both a service and an adapter item exist, hands the
     * playlist to the service and sends a play intent with TRACK_INDEX. Dropping trackTitleView
     * makes the next updatePlaybackUi refresh the title. An unbound service is bound using that
     * same intent; a bound one gets an immediate UI refresh.
     */
    private void playItem(int playlistIndex){
        if (playlist != null){
            playlist.setCurrentIndex(playlistIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(playlistIndex);
        if (item != null && audioService != null){
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                Audio116145.this, audioService.getClass());
            intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlistIndex);
            startService(intent);
            trackTitleView = null;
            if (!isServiceBound){
                serviceBindRequested = true;
                bindService(intent,
                    audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }


    /**
     * Empty or null messages are ignored; others replace the text of the single reusable toast and
     * show it again.
     */
    private void showToast(String message){
        if (message != null && message.length() > 0){
            if (statusToast == null){
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null){
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }


}

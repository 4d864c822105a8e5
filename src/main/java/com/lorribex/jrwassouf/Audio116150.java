/*
 * Shows one fixed audio playlist as a list with transport controls and drives playback through a
 * bound AudioService. The list is either built straight from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved by Audio116150_PlaylistManager through
 * intents. The manager's results return as broadcasts to PlaylistManagerReceiver, which installs
 * them with syncPlaylist and updateList. AudioServiceReceiver pushes player state, position and
 * title changes into the views through package-private fields and methods. Shuffle and repeat
 * modes live in shared preferences and are copied into both the activity's and the service's
 * playlist.
 */
package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio116150 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the file the playlist manager uses for this screen; the same value goes into the
     * load, expand and save intents so all three work on one stored list.
     */
    private static final String PLAYLIST_MANAGER_FILE = "Audio116150_playlist.json";
    /**
     * Extra key for the player type on service intents; every intent built in this class puts 0
     * under it.
     */
    private static final String PLAYER_INTENT_EXTRA = "com.lorribex.jrwassouf.extra.PLAYER_TYPE";
    /**
     * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from
     * getPreferences(MODE_PRIVATE), which holds the list scroll position and player state written
     * by saveListState.
     */
    private static final String AUDIO_ACTIVITY_PREFS = "com.lorribex.jrwassouf.AudioActivity";
    /**
     * Playlist path given to PlaylistExpander, and the asset folder used for track info when the
     * playlist has no folder of its own.
     */
    private static final String PLAYLIST_URI = "Audio116150/playlist_570863_499528_116150";

    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; any other id goes to the
     * superclass.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_TRACK_GETTING_INFO = 3;

    private static boolean enabled = true;
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * -1 means no theme has been chosen yet; onCreate asks ThemeHelper only in that case, and
     * onStart reapplies whatever index was chosen.
     */
    int themeId = -1;

    /**
     * Holds STREAM only until onStart replaces it with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Context menu items
    private boolean shareMenuEnabled = true;
    /**
     * Each flag gates both adding its context menu entry in onCreateContextMenu and acting on it
     * in onContextItemSelected. With all set to true, the ringtone entry still also depends on
     * isPhone.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;

    /**
     * List scroll state captured by onSaveInstanceState or onRestoreInstanceState; onResume
     * applies it once and clears it, so a later resume does not jump back.
     */
    private Parcelable listState;

    /**
     * Together with serviceBound this keeps one bindService matched with one unbindService:
     * onStart binds only when both are false, and onStop unbinds when either is true and then
     * clears both.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    boolean pendingFlag = false;

    /**
     * True when the playlist is managed by Audio116150_PlaylistManager rather than built locally;
     * it decides whether onStop saves and onRestart reloads, and it is kept across recreation in
     * the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is only set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu then starts
     * the spinner as soon as it finds the item.
     */
    private boolean startProgressWhenReady;
    private boolean retainingConfig;
    /**
     * Added to adapter positions to get playlist indexes; with an offset of 0, list row 3 is
     * playlist track 3.
     */
    private int listOffset;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and reset to null when that item is
     * removed; showProgress defers while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; it is saved in the
     * bundle and compared with the no_track string by AudioServiceReceiver.
     */
    String statusText;

    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created lazily and reused by showToast, so a new mode message updates one toast instead of
     * making another each time.
     */
    private Toast toast = null;
    /**
     * Created with the activity on the main thread; track-info results are posted through it so
     * they reach the views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Package-private so AudioServiceReceiver can move it. onStop clears it, and updateControls or
     * resetSeekBar look it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /*
     * Receives broadcasts from AudioService.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /*
     * Receives broadcasts from SetRingtoneService.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /*
     * Performs the track metadata request in the background.
     */
    TrackInfoTask metaTask;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored from
     * the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * URL of a live stream whose metadata page is recorded as bad; isDifferentHtml compares
     * against it so that stream is not fetched again. volatile makes a write from any thread
     * visible to the others.
     */
    volatile String lastBadHtml;
    /**
     * Content view of the track info dialog, set each time onCreateDialog builds it;
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Whether the track info dialog is showing; onPrepareDialog fills the view only while it is
     * true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose metadata is being fetched. Non-null means a fetch is pending, which is why it is
     * saved as GettingTrackInfo; postTrackInfo, the asset error path and onDestroy clear it.
     */
    AudioItem trackInfoItem;
    /**
     * These six strings feed the track info dialog; a null or empty value hides that field's
     * heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The activity's own playlist. PlaylistManagerReceiver may replace it, and it is compared with
     * the service's list through matches to decide whether controls act on the service or only
     * locally.
     */
    Playlist playlist;
    PlaylistLoadTask listLoader;

    /**
     * When true, the next updateList with both a playlist and a service starts track 0 if the
     * service is idle, or stopped on a different list, and then clears the flag. onCreate starts
     * it at false.
     */
    boolean pendingSync;

    boolean cacheReady;
    /**
     * Null until the service connection provides it; every use in this class checks for null
     * first.
     */
    AudioService audioService;
    /**
     * Optional bound cache service; when it is null, downloads and deletions go out as
     * startService intents to AudioCacheService instead.
     */
    AudioCacheService cacheService;
    /**
     * Any running refresh task is cancelled and dropped in onStop.
     */
    private CacheRefreshTask5 refreshTask;
    /**
     * The same connection object is passed to bindService and unbindService, since Android matches
     * an unbind to its bind by connection instance.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    // Blinks the current time while playback is paused.
    ProgressTicker timeBlinker = new ProgressTicker(new BlinkIndicatorTaskAlt(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by updateControls whenever the service is
     * playing this playlist.
     */
    Runnable progressUpdater = new ProgressUpdateTaskAlt2(this);

    /**
     * Called when the activity needs its list of options menu
     * items. The first time it is called we populate the
     * menu with the list defined in audio_list_options_menu.xml.
     *
     * @param menu The options menu in which we place our items.
     * @return True for the menu to be displayed, false to not show it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menus are inflated in order, this list's menu first and then the default menu, so
        // the refresh lookup below can only succeed after the second inflate.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built from the now-playing text at the moment the menu is
                // created; choosing the share item itself in onOptionsItemSelected builds a fresh
                // one.
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // A kept refresh item becomes the target of showProgress and hideProgress. A removed one
        // clears refreshMenuItem, so showProgress only records startProgressWhenReady.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called just before the menu specified in onCreateOptionsMenu is displayed.
     *
     * @param menu The menu that is about to be displayed.
     * @return Return true to display the menu or false to prevent the menu from being displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the shuffle mode menu item.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem modeItem = null;
                // getPlaylistMode reads the stored preference; any mode other than SEQUENTIAL
                // checks the "on" entry.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        // Set the repeat mode menu item.
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                MenuItem modeItem = null;
                // Each repeat mode maps to its radio entry, and anything unexpected falls back to
                // the "off" entry.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        modeItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        modeItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * This method is called when one of the options menu items is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled decides whether the item stops here; items left unhandled are still offered to
        // ThemeHelper and then to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes to the service as a started-service intent for its own stop
                    // action; without a bound service nothing is sent, but the item still counts
                    // as handled.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
                break;

            case R.id.refresh:
                // Refresh the playlist.
                saveListState();
                // The scroll position is saved before expansion so updateList can restore it when
                // PLAYLIST_EXPANDED arrives.
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // The shuffle cases change the mode but leave handled false, so the item also
                // passes through ThemeHelper and the superclass afterwards.
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes apply only while a playlist exists; without one the item stays
                // unhandled and no preference is written.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;

            default:
                // Do nothing and return false.
                break;
        }

        // If we received and handled the action, return true.
        if (handled) {
            return true;
        }

        // If the theme helper handles the message, return true.
        if (ThemeHelper.handleMenuItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Called when a dialog is to be shown. Returns a new dialog
     * according to the requested id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Show information about the audio track.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListenerAlt(this))
                        .setOnCancelListener(new LoadCancelListenerAlt(this)).create();
                break;

            case DIALOG_TRACK_GETTING_INFO:
                // An indeterminate progress dialog; the actual fetch starts in onPrepareDialog,
                // not here.
                final ProgressDialog progressInfo = new ProgressDialog(this);
                dialog = progressInfo;
                progressInfo.setMessage(getString(R.string.getting_track_info));
                progressInfo.setIndeterminate(true);
                progressInfo.setOnCancelListener(new LoadCancelTaskListenerAlt(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * This method is called when we need to customize a dialog just before it is
     * displayed.
     *
     * @param id Identifies the kind of dialog to be displayed.
     * @param dialog The dialog itself.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The five metadata sections follow one rule: a null or empty value hides its heading,
        // line and text with GONE so the layout closes up, and a value shows all three. For
        // example, with trackInfoYear "" the year rows vanish while a non-empty album stays
        // visible.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string instead of an
                    // empty line.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(trackInfoTitle);
                    }
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted so it runs after the new description text
                        // has been laid out.
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new ScrollToEndRunnableAlt(this, scroll));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_GETTING_INFO) {
            // Each time the progress dialog is prepared, a fresh fetch starts for trackInfoItem.
            // Live streams use MetadataFetchTask, assets use AssetInfoTask on a file descriptor,
            // and other items use StreamInfoTask on the URL. metaTask keeps the running task so
            // onDestroy can cancel it.
            AudioItem theItem = trackInfoItem;
            if (theItem != null) {
                if (theItem.getSource().isLiveStream()) {
                    // Live streams: fetch the stream metadata unless the page is known to be bad.
                    if (isDifferentHtml(theItem.getUrl())) {
                        trackInfoItem = theItem;
                        final PlaybackListener2 listener = new TrackLoadListenerAlt(this, theItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        metaTask = fetchTask;
                        fetchTask.execute(new String[] { theItem.getUrl() });
                    } else {
                        postTrackInfo(theItem, TrackInfo2.empty());
                    }
                } else {
                    trackInfoItem = theItem;
                    final MetadataCallback infoListener = new TrackInfoListenerAlt(this, theItem);
                    if (theItem.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
                        metaTask = assetInfoTask;
                        try {
                            String path = theItem.getUrl();
                            // The asset path joins the playlist folder, or PLAYLIST_URI when there
                            // is no playlist, with the item URL. For example, folder "F" and URL
                            // "a.mp3" give "F/a.mp3"; a null or empty folder leaves "a.mp3" alone.
                            String dir = playlist != null ? playlist.getFolder() : PLAYLIST_URI;
                            String assetPath = dir != null && !"".equals(dir) ? dir + "/" + path : path;
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            metaTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackStartRunnableAlt(this, theItem));
                            }
                        }
                    } else {
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(infoListener);
                        metaTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { theItem.getUrl() });
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnableAlt(this));
            }
        }
    }

    /*
     * Invoked when each item in the list is clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list position plus listOffset gives the playlist index, and negative results are
        // ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);

        // Inflate the music controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If ColorParser rejects the value, the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }
        // Every transport and indicator view routes its clicks to onClick; play and pause are
        // stored in fields because updatePlayButtons toggles their visibility later.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The theme is resolved once per instance and applied to the action bar together with the
        // home-as-up setting for "list".
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116150_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // Restore the saved state.
        boolean restoringTrackInfo;
        // The bundle restores the track info state, title text, spinner state and expandable flag.
        // restoringTrackInfo becomes true when a fetch was pending or the dialog was showing.
        if (bundle != null) {
            boolean wasShowing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = bundle.getString("LastBad7Html");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null ? true : wasShowing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // No sync is pending right after creation; updateList acts on this flag only once
        // something sets it.
        pendingSync = false;

        // Load or build the playlist.
        if (!Audio116150_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio116150_track_types,
                    R.array.Audio116150_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this).setPath(PLAYLIST_URI)
                        .setResources(this, R.array.Audio116150_track_files, R.array.Audio116150_track_titles,
                                R.array.Audio116150_track_descriptions, R.array.Audio116150_track_types)
                        .setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // While the manager is busy no new request is sent. A fresh start recomputes the
            // expandable flag because no bundle supplied it, and the spinner shows if an expansion
            // is running.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio116150_track_types, R.array.Audio116150_track_files);
            }
            if (Audio116150_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityChrome.apply(this);
        // The default display may be null here, so rotation can stay at -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /*
     * Called when the activity is started. Bind to the audio service and
     * register the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(this);

        // Update the action bar color.
        ThemeHelper.applyTheme(this, getSupportActionBar(), this.themeId);

        // Check what player type was selected.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the service if we have not done so already.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent audioIntent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra(PLAYER_INTENT_EXTRA, 0);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the service receiver.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register the ringtone receiver.
        if (ringtoneReceiver == null) {
            // Results of SetRingtoneService, which setAsSound starts.
            IntentFilter intentFilter = new IntentFilter(
                    "com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register the playlist manager receiver.
        if (playlistManagerReceiver == null) {
            // Load, not-loaded, save, expand and error results from the playlist manager;
            // loadPlaylist, expandPlaylist and requestSave only send requests and rely on these
            // broadcasts for the outcome.
            IntentFilter intentFilter = new IntentFilter(
                    "com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116150.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the seek bar, times and buttons in line with the service. Before the service is
        // connected the seek bar is simply disabled.
        updateControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scroll state saved by the framework is applied once here, after the list has its
        // adapter.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onResume(this);
    }

    /*
     * Called when the activity stops running. Release the service and
     * the broadcast receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is handed back to the manager for saving unless the manager is
        // already saving or expanding.
        if (playlistExpandable && !Audio116150_PlaylistManager.isSavingOrExpanding(this)) {
            requestSave();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // Unbinds when a bind was requested even if the connection never completed, then clears
        // both flags so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // The receivers are unregistered and nulled so onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached title view and seek bar forces them to be found again;
        // updateControls also sets the title only when titleView is null.
        titleView = null;
        seekBar = null;

        // Any spinner is removed, and a deferred one is forgotten as well.
        hideProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart an expandable list is refreshed based on the manager's stored status:
        // EXPANDED triggers another expansion, SAVED a load with a 24-hour max age, and any other
        // status does nothing.
        if (playlistExpandable) {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Audio116150_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        // Cancel the metadata task.
        if (metaTask != null) {
            metaTask.cancel(true);
            metaTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Drawables are detached from the background image so the view no longer holds them after
        // destruction.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The list state goes both into the bundle and into listState, so a resume without
        // recreation can still restore it.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a fetch is pending; onCreate treats its presence
        // as a track-info restore.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's current scroll is captured only while it is showing; otherwise the key is
        // left out and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Taken from the bundle here and applied in onResume.
        listState = state.getParcelable("listState");
    }

    /*
     * Called when the activity loses focus. Save the list position.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();

        // Save the list position.
        saveListState();

        retainingConfig = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change; onPause clears the
        // mark again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    public void onClick(View view) {
        // Play hands this playlist to the service and starts the play action at the playlist's
        // current index, or 0 without a playlist. Pause and stop only send their actions. All
        // three do nothing until the service is bound.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int fileIndex = 0;
                    if (playlist != null) {
                        fileIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", fileIndex);
                    playIntent.putExtra(PLAYER_INTENT_EXTRA, 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while it holds this playlist. Otherwise
                // they move the local playlist's current index and redraw the list, and with no
                // playlist at all they show an error.
                if (isPlayingThisPlaylist()) {
                    // Get the previous track.
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Show an error message.
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    // Get the next track.
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Show an error message.
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with a toast.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step
                // with its own toast.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position stored by onCreateContextMenu and the group id selects
        // the action. For example, group 2 on row 4 with offset 0 sets track 4 as the notification
        // sound. An item id of -1 goes straight to the superclass.
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Make this song the ringtone.
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // Make this song the notification sound.
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    // Make this song the alarm sound.
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share this song.
                    if (contextShareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem theItem = playlist.getItem(index);
                            if (theItem != null) {
                                // getNowPlayingText returns "" for items with no title and no URL,
                                // so the share text then falls back to listening_to with the theme
                                // name.
                                String status = getNowPlayingText(theItem);
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, status);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6: {
                    // Show information about the track.
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(index);
                        if (theItem != null) {
                            // The item is stored before showDialog because onPrepareDialog reads
                            // trackInfoItem to start the fetch.
                            trackInfoItem = theItem;
                            showDialog(DIALOG_TRACK_GETTING_INFO);
                        }
                    }
                    break;
                }

                case 11: {
                    // Download and listen to this track.
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded. The bound
                        // cache service is called directly; otherwise a DOWNLOAD intent starts it,
                        // with AUTOPLAY true in this case and false in case 12.
                        if (theItem != null && theItem.isCacheable()
                                && !theItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(theItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", theItem.getUrl());
                                intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    // Download this track.
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(index);
                        if (theItem != null && theItem.isCacheable()
                                && !theItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(theItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", theItem.getUrl());
                                intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 13: {
                    // Cancel an active or pending download.
                    if (playlist != null && cacheService != null) {
                        AudioItem theItem = playlist.getItem(index);
                        if (theItem != null) {
                            cacheService.cancelDownload(theItem.getUrl());
                        }
                    }
                    break;
                }

                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16: {
                    // Pause the current song.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }

                case 17: {
                    // Stop the current song.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }

                case 18: {
                    // Rewind the song to its start.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // Rewinding the track that is playing seeks the service to 0 and clears
                        // its saved progress. For any other row only the cache progress is
                        // cleared, which needs the cache service. The list is redrawn only when
                        // something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19: {
                    // Delete a saved download.
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(index);
                        if (theItem != null) {
                            if (cacheService != null) {
                                // The cached file is deleted through the bound service, or through
                                // a DELETE intent when it is not bound.
                                cacheService.deleteCachedFile(theItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", theItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default:
                    // Unknown groups return the superclass result directly and skip handled =
                    // true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /*
     * Invoked when the user long-clicks a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the menu is registered on the ListView, which supplies
        // AdapterContextMenuInfo. Each entry uses the raw position as its item id, and
        // onContextItemSelected adds listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;

        // Fill the context menu.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Add an item for showing track information.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Add a menu item to set as a ringtone, only on phones.
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // Add a menu item to set as a notification sound.
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            // Add a menu item to set as an alarm sound.
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Add a menu item to share this track's title.
            if (contextShareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds "title (album, artist, year)" and leaves out missing parts; for example, title "T",
     * artist "R" and year "Y" give "T (R, Y)". With none of the three there are no parentheses. An
     * item that needs attribution gets a space and its URI appended. An empty title uses the URI
     * alone, without attribution, and a null item gives an empty name. A non-empty result is
     * wrapped in listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying;
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();
                boolean album = (albumText != null && albumText.length() > 0);
                boolean artist = (artistText != null && artistText.length() > 0);
                boolean year = (yearText != null && yearText.length() > 0);

                // Add the metadata.
                String meta = "";
                if (album || artist || year) {
                    if (album) {
                        meta += albumText;
                        if (artist) {
                            meta += ", " + artistText;
                        }
                        if (year) {
                            meta += ", " + yearText;
                        }
                    } else if (artist) {
                        meta += artistText;
                        if (year) {
                            meta += ", " + yearText;
                        }
                    } else if (year) {
                        meta += yearText;
                    }

                    // With album "A", artist "R" and year "Y" the title "T" becomes "T (A, R, Y)";
                    // with only the album it becomes "T (A)".
                    nowPlaying += " (" + meta + ")";
                }

                // Add required attribution if the item requires it.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUrl();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }

        // Turn the title into a playing message.
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /*
     * Sets the selected audio item to the phone's ringtone or other sound.
     */
    private void setAsSound(int index, int soundType) {
        // Get the selected item, or display an error message.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem theItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    theItem = playlist.getItem(index);
                }
                if (theItem != null) {
                    if (theItem.getSource().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", theItem);
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only sends the request. PLAYLIST_LOADED installs the list through PlaylistManagerReceiver,
     * and PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist. maxAge goes to the manager
     * unchanged as MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(long maxAge) {
        // Tell the Playlist Manager to load the playlist.
        Intent loadIntent = new Intent("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.LOAD", null, this,
                Audio116150_PlaylistManager.class);
        loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
        loadIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The first call creates the adapter for the current playlist, and later calls hand the new
     * playlist to the same adapter so the list keeps its view.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116150));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Sync the player state if needed.
            if (pendingSync && playlist != null && audioService != null) {
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isStopped() && !playlistsMatch) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /*
     * Fills the track metadata fields shown by the track info dialog.
     */
    void showTrackMetadata(AudioItem item, TrackInfo2 info) {
        // TrackInfo2.empty() is compared by identity, so only that shared instance counts as no
        // data. With data, a song title is placed under the track title after a blank line; for
        // example, "Radio" and "X" give "Radio", blank line, "X". The stream section lists online
        // status, listener counts, peak, maximum and bitrate, one per line.
        if (info != null && info != TrackInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared on this path, so onPrepareDialog hides their
        // rows and only title, stream details and description remain.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * A playlist carrying only the path and current modes is given to the manager as its current
     * list before the EXPAND intent, which names the resource arrays and asks the manager to save
     * afterwards. The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the
     * builder returns null, a toast appears and the existing list is redrawn.
     */
    final void expandPlaylist() {
        // Expand the playlist.
        Intent expandIntent = new Intent("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio116150_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setPath(PLAYLIST_URI).setSource(AdvanceReason.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expanded != null) {
            Audio116150_PlaylistManager.setCurrentPlaylist(expanded);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio116150_track_files);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio116150_track_titles);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio116150_track_descriptions);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio116150_track_types);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
            expandIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Start playing a track of this playlist.
     * @param index The index of the track to play.
     */
    void playTrack(int index) {
        // The local current index is set even when the service is not bound, so the highlighted
        // row follows the tap.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Playback starts only when the adapter has an item at that index and the service is
        // connected; getListAdapter must not be null here.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);

            startService(intent);
            // Clearing titleView makes the following updateControls take the title from the
            // service.
            titleView = null;
            // If the service is not yet bound, the play intent itself is used to bind, and
            // bindRequested is set so onStop unbinds it.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /*
     * Ask the playlist manager to save the current playlist.
     */
    final void requestSave() {
        // The manager takes the playlist from setCurrentPlaylist, so it must be set before the
        // SAVE intent is sent.
        Intent saveIntent = new Intent("com.lorribex.jrwassouf.Audio116150.PlaylistManager.action.SAVE", null, this,
                Audio116150_PlaylistManager.class);
        saveIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILE);
        Audio116150_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Show either the play or the pause button.
     * @param playing True to show the pause button when this playlist is playing.
     */
    void updatePlayButtons(boolean playing) {
        // Pause shows only when playing is true and the service holds this playlist; in every
        // other case play shows. Exactly one of the two buttons is visible afterwards.
        boolean showPause = false;
        if (playing) {
            if (isPlayingThisPlaylist()) {
                showPause = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Unexpected modes show the "off" icon, as OFF does.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Both indicators are redrawn from the stored preferences, not from the playlist objects.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private void saveListState() {
        // Save the state of the list.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The player state and current track are also stored when a playlist exists;
                // commit writes them synchronously.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // True only when both exist and the service holds this playlist according to
        // matches. Most controls and all AudioServiceReceiver updates depend on it.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /*
     * Stops the time blinking and makes the current time visible.
     */
    void onPlaybackActive() {
        // The blinker is stopped and the time forced visible, so a blink step cannot leave the
        // time hidden once playback resumes.
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Starts blinking the current time.
     */
    void onPlaybackPaused() {
        // Starts the blinking that onPlaybackActive later stops.
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Puts the seek bar at 0 and the current time at "0:00", finding the bar first if onStop
     * dropped it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * A track counts as cached only when the cache service is bound, the URI is non-empty and the
     * file at the service's path exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Uses the service's now-playing text unless it is empty or equals no_track, and appends the
     * item URL when the item needs attribution. Without a service track it uses the local current
     * item through getNowPlayingText. If nothing remains, the text is listening_to with the theme
     * name.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem theItem = audioService.getCurrentItem();
            if (theItem != null && theItem.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += theItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }

        // Turn the title into a playing message.
        String text = nowPlaying.length() == 0
                ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : nowPlaying;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Only a TelephonyManager that exists and reports PHONE_TYPE_NONE gives false; a missing
     * manager counts as a phone.
     */
    private boolean isPhone() {
        boolean tryState = false;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            tryState = true;
        } else {
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                tryState = true;
            }
        }
        return tryState;
    }

    private String getSoundTypeName(int soundType) {
        String name;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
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
     * The total-time view is looked up once and then reused; a missing view is skipped without
     * error.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Like setTotalTime, the view is looked up on first use; AudioServiceReceiver calls this for
     * every position broadcast.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Clearing metaTask and trackInfoItem marks the fetch as finished before the result runnable
     * is posted to the main thread.
     */
    void postTrackInfo(final AudioItem item, final TrackInfo2 info) {
        metaTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackPlayRunnable(this, item, info));
        }
    }

    /**
     * For example, with lastBadHtml "u1" the URL "u2" gives true and "u1" gives false; a null URL
     * always gives false, so no fetch starts.
     */
    private boolean isDifferentHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /*
     * Hands the given playlist to the audio service, keeping its current track.
     */
    void syncPlaylist(Playlist savedList) {
        // Lets the service take a reloaded copy of its own playlist without jumping tracks. If the
        // service list does not match the activity's, it must match savedList;
        // otherwise the method returns without handing anything over.
        if (audioService != null && savedList != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {

                // When the service already holds this very object, only the player state is copied
                // over below.
                if (servicePlaylist != savedList) {
                    // Abort the work if the new list is not
                    // the same as the active one.
                    if (!servicePlaylist.matches(savedList)) {
                        return;
                    }

                    // Get the new index of the playing track.
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service list's current index does not point at the service's current
                    // item, the item is looked up in savedList, first by equality and then by URL.
                    // For example, a playing item found at index 7 of the reloaded list becomes
                    // its current index. Without a current item the index becomes -1, and it is
                    // then not applied.
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = savedList.indexOf(audioItem);
                            if (index == -1) {
                                index = savedList.indexOfUri(audioItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Set the index in the new list.
                    if (savedList.isValidIndex(index)) {
                        savedList.setCurrentIndex(index);
                    }
                }

                // The reloaded list takes over the service's player state, so the adapter shows
                // the same play status.
                savedList.setPlayerState(audioService.getState());
            }
            // The list is handed over even when the service had no playlist, in which case no
            // index matching is done.
            audioService.setPlaylist(savedList);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Change the audio player's shuffle mode.
     * @param mode The player's new shuffle mode.
     * @param message A message to show after changing it.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        // Update the main player.
        if (playlist != null) {
            // The local list is reshuffled on each switch to SHUFFLE. The service's list is
            // shuffled only when its order differs from the local one, or when there is no local
            // list.
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // If the service is active, update its playlist.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the indicator.
        updateShuffleIndicator(mode);

        // Save the mode in prefs.
        SharedPreferences state =
            getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Show the toast message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Change the audio player's repeat mode.
     * @param mode The player's new repeat mode.
     * @param message A message to show after changing it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service and the local list both get the mode, so it holds whichever list plays next,
        // and the preference keeps it for later reads.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Update the indicator.
        updateRepeatIndicator(mode);

        // Save the mode in prefs.
        SharedPreferences state =
            getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Show the toast message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored name is parsed with RepeatMode.valueOf, which throws IllegalArgumentException for
     * a name that is not a RepeatMode constant. The playlist, service and OFF fallbacks are
     * reached only when getSharedPreferences returns null, since valueOf never returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences state =
            getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (state != null) {
            String storedMode = state.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(storedMode);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Works the same way as getRepeatMode: the stored name defaults to SEQUENTIAL, and the
     * fallbacks apply only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences state =
            getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (state != null) {
            String storedMode = state.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(storedMode);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still survives
     * recreation through the bundle.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Remove a progress spinner from the menu buttons.
     */
    final void hideProgress() {
        // Also clears the deferred flag, so a later onCreateOptionsMenu will not start a spinner
        // that is no longer wanted.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /*
     * Show a progress indicator, or remember to show it once the menu exists.
     */
    private void showProgress() {
        // With no refresh item yet, only the request is recorded, and onCreateOptionsMenu acts on
        // it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The seek bar is looked up on every call and enabled only while the service holds this
     * playlist. A loaded track sets the bar's maximum to the duration and fills both times, where
     * -1 for position or duration shows "0:00". A playing track schedules progressUpdater after
     * 1000 ms. The play buttons are updated only in this branch.
     */
    final void updateControls() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                // Is a track loaded?
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Set the seek bar position and time indicator.
                    int seek = audioService.getPosition();
                    if (seek != -1) {
                        seekBar.setProgress(seek);
                        setCurrentTime(TimeFormatter.format(seek));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // If it is playing, start updating the track position.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek bar listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
}

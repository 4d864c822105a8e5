/*
 * A screen that lists a fixed set of tracks, binds to the audio service to play them, and offers
 * playback controls, shuffle and repeat modes, a per-track context menu for sound, cache and share
 * actions, and a track-info dialog. The playlist is either built directly from resource arrays or,
 * when expandable, loaded and expanded by the playlist manager service, whose results arrive
 * through the playlist receiver. Playback changes arrive through the audio service receiver.
 * onStart binds the service and registers the receivers and onStop undoes both, so the service
 * field and cached views may be null at any time. Shuffle and repeat modes live in shared
 * preferences and are read back on each use.
 */
package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio116135 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstLaunch = true;

    /**
     * The file name sent with every LOAD, SAVE and EXPAND request to the playlist manager.
     */
    private final static String PLAYLIST_FILENAME = "Audio116135_playlist.json";
    /**
     * The path given to PlaylistExpander. It is also the fallback folder for opening asset tracks
     * in onPrepareDialog when there is no playlist.
     */
    private final static String PLAYLIST_NAME = "Audio116135/playlist_570863_499528_116135";

    /**
     * Preferences file for the shuffle and repeat modes. The list position and player state go
     * instead to getPreferences, the activity's own file.
     */
    private final static String PLAYLIST_PREF_NAME = "com.lorribex.jrwassouf.AudioActivity";
    private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String REPEAT_MODE = "REPEAT_MODE";
    private final static String PLAYLIST_STATE = "playerState";
    private final static String CURRENT_TRACK_POSITION = "currentTrack";

    /**
     * Keys for the first visible row and its pixel offset, written by saveListPosition and read by
     * updateListAdapter.
     */
    private final static String LIST_POSITION = "listIndex";
    private final static String LIST_TOP = "listTop";

    PlaylistLoadTask loadTask;

    private CacheRefreshTask2 metadataTask;
    boolean cacheBound;
    AudioCacheService cacheService;

    private ImageView backgroundImage;
    AudioService audioService;

    private View trackInfoView;
    /**
     * Contents of the track-info dialog, filled by applyTrackInfo. They are saved and restored
     * with the instance state so the dialog survives recreation.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The track whose info is being fetched. onSaveInstanceState saves it, and a restored non-null
     * value makes onCreate treat track info as showing.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared with a live-stream URL by isNewStatusHtml. It is volatile so a write from another
     * thread is seen by the UI thread.
     */
    volatile String lastStatusHtml;

    Playlist playlist;
    private boolean playlistExpandable;
    /**
     * Checked by updateListAdapter, which clears it once both a playlist and a service exist.
     */
    boolean needsInitialSync;

    private boolean configChanging;
    private Parcelable listState;

    /**
     * refreshMenuItem exists only after the options menu is built. refreshPending remembers a
     * spinner request made before that. refreshNeeded decides whether the refresh item is kept at
     * all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
    private boolean refreshNeeded;

    private ImageButton playButton;
    private ImageButton pauseButton;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * The last text passed to setTrackTitle. It is kept even when no title view exists, so
     * receivers can compare it with the no-track string.
     */
    String statusText;

    private Audio116135$PlaylistManagerReceiver playlistReceiver;
    private Audio116135$SetRingtoneReceiver ringtoneReceiver;
    private Audio116135$AudioServiceReceiver serviceReceiver;

    private PlayerType streamType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * bindRequested marks a bind already issued, so onStart and playTrack do not bind again while
     * serviceBound is still false. onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean trackInfoShowing;

    boolean pendingRefresh = false;

    /**
     * Created while the activity is constructed on the UI thread, so runnables posted to it, such
     * as track-info results, run there.
     */
    private final Handler handler = new Handler();
    private static HomeUpHelper actionBarHelper = new HomeUpHelper();

    /**
     * Holds the value from ThemeHelper.getThemeIndex, not a list position. -1 means it has not been
     * read yet.
     */
    int lastPosition = -1;

    private int listOffset;
    private int displayRotation = -1;

    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

    /**
     * The ticker is started while paused and stopped in the other states. progressRunnable is
     * posted one second ahead by updateSeekBar while the service is playing.
     */
    ProgressTicker tickerTask = new ProgressTicker(new VisibilityToggleTask(this));
    Runnable progressRunnable = new ProgressUpdateTask(this);

    /**
     * The view is looked up lazily from the inflated controls and cached. If the layout has no
     * such view, nothing happens.
     */
    final void setCurrentTimeText(final String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is stored before the view lookup, so the text is remembered even when no title
     * view exists. playTrack and onStop clear trackTitleView to force a fresh lookup.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored preference wins. With no stored value the default name is OFF, and a stored name
     * that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        // valueOf never returns null, so this fallback chain of playlist, then service, then OFF
        // runs only when no preferences object was returned.
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same rule as getRepeatMode: the stored value wins, and SEQUENTIAL is the default when
     * nothing is stored.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode playOrder = null;
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            playOrder = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        // Reached only when getSharedPreferences returned null, since valueOf never yields null.
        if (playOrder == null)
        {
            if (playlist != null)
            {
                playOrder = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playOrder = audioService.getPlaylistMode();
            }
            else
            {
                playOrder = PlaylistMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and that row's top offset so setSelectionFromTop can restore
     * the exact scroll. For example, row 7 scrolled 20 pixels up stores 7 and -20. The player
     * state and current index are added only when a playlist exists.
     */
    private void saveListPosition()
    {
        final int selectedPosition = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        // With an empty list there is no child, so the offset is 0.
        final int top = (view == null ? 0 : view.getTop());
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt(LIST_POSITION, selectedPosition);
                editor.putInt(LIST_TOP, top);
                if (playlist != null)
                {
                    editor.putString(PLAYLIST_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_POSITION, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses Playlist.matches rather than identity, so a reloaded copy of the same playlist still
     * counts.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null
            && playlist != null
            && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before the options menu is built there is no item to animate, so the request is remembered
     * in refreshPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    /**
     * The pending flag is cleared too, so a later menu build does not bring the spinner back.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * The seek bar is looked up on every call because onStop nulls it. It is enabled only while
     * the service plays this playlist. A position or duration of -1 from the service is shown as
     * 0:00. A new change listener replaces the old one on each call, and the play/pause buttons
     * are synced to the service.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // playTrack and onStop null the title view, which makes this call refill the
                    // title from the service's now-playing text.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // The delayed post to the seek bar starts the periodic progress updates,
                        // but only while the service is playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new AlternateProgressSeekListener(this));
                final boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTotalTimeText(final String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }

    }

    /**
     * The playlist travels through the manager's static slot, which is set before startService so
     * it is in place when the SAVE request is handled.
     */
    final void savePlaylist()
    {
        final Intent playlistManagerIntent =
            new Intent("com.lorribex.jrwassouf.Audio116135.PlaylistManager.action.SAVE", null, this,
                Audio116135_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio116135_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistManagerIntent);
    }

    /**
     * Builds a playlist with the expander, without the resource arrays used in onCreate, and
     * publishes it through the manager's static slot. It then asks the manager to fill the
     * playlist from the track resource arrays and save it, and the result comes back as
     * PLAYLIST_EXPANDED. The spinner is shown only when a request was actually sent.
     */
    final void expandPlaylist()
    {
        final Intent playlistManagerIntent =
            new Intent("com.lorribex.jrwassouf.Audio116135.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio116135_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this).setPath(PLAYLIST_NAME);

        Playlist newPlaylist = expander
            .setSource(AdvanceReason.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        if (newPlaylist != null)
        {
            Audio116135_PlaylistManager.setCurrentPlaylist(newPlaylist);

            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio116135_track_files);
            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio116135_track_titles);
            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio116135_track_descriptions);
            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio116135_track_types);
            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
            playlistManagerIntent.putExtra(
                "com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(playlistManagerIntent);

            showRefreshProgress();
        }
        else
        {
            // If the expander yields nothing, the list is still refreshed with whatever playlist
            // is current.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position. needsInitialSync stays set until a call finds both a playlist and
     * a service, so an earlier call leaves the sync to a later one.
     */
    void updateListAdapter(ListView view)
    {
        if (view != null)
        {
            if (getListAdapter() == null)
            {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist,
                    R.layout.audio_list_row_audio116135);
                // join the view to the adapter
                setListAdapter(adapter);
            }
            else
            {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                int selectedPosition = prefs.getInt(LIST_POSITION, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(selectedPosition, top);
            }
            if (needsInitialSync)
            {
                if (playlist != null && audioService != null)
                {
                    final boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                    // Track 0 is started when the service is playing anything, or when it is
                    // paused on a different playlist. A service paused on this same playlist is
                    // left alone.
                    if (audioService.isPlaying() || (audioService.isPaused() && !isSamePlaylist))
                    {
                        playTrack(0);
                    }
                    needsInitialSync = false;
                }
            }
        }
    }

    // Hands a new playlist to the audio service, keeping the service's current track where possible.
    void reset(Playlist newPlaylist)
    {
        // Nothing happens without a bound service and a new playlist.
        if (audioService != null && newPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // A service playlist that is newPlaylist itself skips index carry-over,
                // and only the player state is copied.
                if (servicePlaylist != newPlaylist)
                {
                    // A service playlist whose contents differ is left untouched, and newPlaylist
                    // is not handed over.
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is trusted only if it still points at the item the
                    // service is actually playing. Otherwise that item is searched in newPlaylist,
                    // first as an item and then by URL, so an item object that changed but keeps
                    // its URL is still found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                        || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index as it
                    // is.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the player state lets the list show, for example, paused on the right
                // row.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    // True when the cached copy of the given track exists on disk.
    boolean isCachedFileAvailable(String uri)
    {
        // Null or empty URIs and an unbound cache service count as not cached without any disk
        // check.
        return cacheService != null
            && uri != null
            && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
    }

    void updateShuffleIndicator(PlaylistMode playOrder)
    {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            // Any mode other than SHUFFLE shows the off icon. A null mode would throw, as switch
            // does on null.
            switch (playOrder)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the screen's playlist and on the service's playlist separately, because
     * they may be different objects. The mode is then saved to preferences, the indicator is
     * updated, and an optional toast is shown.
     */
    private void setShuffleMode(PlaylistMode playOrder, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playOrder);
            if (playOrder == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        final Playlist trackService = (audioService != null ? audioService.getPlaylist() : null);
        if (trackService != null)
        {
            trackService.setPlaylistMode(playOrder);
            // The service copy is reshuffled only when its order differs from the freshly shuffled
            // local playlist, or when there is no local playlist.
            if (playOrder == PlaylistMode.SHUFFLE && (playlist != null ? !trackService.hasSameOrder(playlist) : true))
            {
                trackService.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // Update Settings
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE, playOrder.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }

    }

    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the repeat mode is set on the service itself rather than on its playlist. It
     * is then saved and shown the same way.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        // Update Settings
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Play and pause are shown opposite each other. Pause appears only when playing is true and
     * the service is on this playlist, so a service busy with another playlist still shows play
     * here.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        final boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlayingThisPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlayingThisPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null is never new. Any other value counts as new when it differs from lastStatusHtml,
     * including when lastStatusHtml is null.
     */
    boolean isNewStatusHtml(String html)
    {
        return html != null
            && !html.equals(lastStatusHtml);
    }

    /**
     * Sets the index locally, hands the whole playlist to the service, and sends the play action
     * with that index. The item is read from the list adapter, so the adapter must exist and the
     * index must be a valid row. When the service is not yet bound, the same intent is used to
     * bind, and the seek bar is refreshed only when already bound.
     */
    void playTrack(final int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        final AudioItem currentItem = ((AudioItem) getListAdapter().getItem(index));
        // informs the service which track must be played
        if (currentItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Cleared so that updateSeekBar, finding it null, refills the title from the service's
            // now-playing text.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                // Update the UI
                updateSeekBar();
            }
        }
    }

    /**
     * One Toast is reused, so rapid mode changes replace the shown text instead of queueing
     * several toasts.
     */
    private void showToast(String toastMessage)
    {
        if (toastMessage != null && toastMessage.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Only alarm, notification and ringtone types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int ringtoneType)
    {
        String soundName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * Checks, in order, external storage, the playlist, a valid item, live streams and telephony,
     * and keeps a message for the first failure. On success the set-ringtone service does the
     * work. A ringtone needs a phone radio, but notification and alarm sounds do not.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        boolean done = false;
        String error = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                else
                {
                    item = null;
                }
                if (item != null)
                {
                    if (item.getSource().isLiveStream())
                    {
                        error = getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType));
                    }
                    else
                    {
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                            done = true;
                        }
                        else
                        {
                            error = getString(R.string.unable_to_set_ringtone_on_wifi);
                        }
                    }
                }
                else
                {
                    error = getString(R.string.error_could_not_get_selected_item);
                }
            }
            else
            {
                error = getString(R.string.error_no_playlist);
            }
        }
        else
        {
            error = getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType));
        }
        if (!done && error != null)
        {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the exact TrackInfo2.empty() instance counts as empty, since it is compared by
     * identity. With a song title, the dialog title becomes item title, a blank line, then the
     * song title. A nonzero status reads as online. Artist, album and year are always cleared, and
     * the description comes from the item.
     */
    void applyTrackInfo(AudioItem item, final TrackInfo2 metadata)
    {
        if (metadata != null && metadata != TrackInfo2.empty())
        {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                infoTitle = item.getTitle();
            }
            int status = metadata.getStatus();
            infoShoutcast = (status != 0 ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline))
                + lineSeparator
                + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                + lineSeparator + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                + lineSeparator + getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }

    /**
     * The pending fetch is cleared first, so onSaveInstanceState no longer records a fetch in
     * progress. The result is then shown on the handler's thread.
     */
    void postTrackInfo(final AudioItem item, final TrackInfo2 metadata)
    {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new AlternateTrackStartRunnable(this, item, metadata));
        }
    }

    @Override
    public void onBackPressed()
    {
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons and the two mode indicators. Each playback action goes to
     * the service as an intent built from the service's own action strings.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            final int id = view.getId();
            if (id == R.id.play)
            {
                // Play Button
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, index 0 is sent.
                    playIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                // Pause Button
                if (audioService != null)
                {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                // Stop Button
                if (audioService != null)
                {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // Previous Button
                if (isPlayingThisPlaylist())
                {
                    final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio116135.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                // Next Button
                if (isPlayingThisPlaylist())
                {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio116135.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Each tap cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back
                // to OFF.
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list row set in onCreateContextMenu, and the group id selects
     * the action. Ids of -1 and unknown groups go to the superclass. Every recognised group
     * reports handled, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem)
    {
        boolean handled;
        final int menuItemIndex = menuItem.getItemId();
        if (menuItemIndex != -1)
        {
            // listOffset converts a row to a playlist index; for example, row 4 with offset 0
            // gives index 4.
            final int index = menuItemIndex + listOffset;
            final int groupId = menuItem.getGroupId();
            switch (groupId)
            {
                case 1:
                    // Place Ringtone
                    if (ringtoneEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Place Notification Sound
                    if (notificationEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Place Alarm
                    if (alarmEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Get Sharing Intent
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null)
                            {
                                String text = buildNowPlayingText(selectedItem);

                                // An empty description falls back to "listening to" plus the theme
                                // name.
                                if (text.length() == 0)
                                {
                                    text =
                                        this.getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, lastPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Get Track Info
                    if (playlist != null)
                    {
                        final AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            pendingItem = selectedItem;
                            // Dialog 3 is the progress dialog, and its onPrepareDialog branch
                            // starts the fetch for pendingItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Cache Track
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable())
                        {
                            if (!selectedItem.getSource().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    // When the cache service is bound it is called directly;
                                    // otherwise a DOWNLOAD intent starts it. This case passes true
                                    // where case 12 passes false, matching the AUTOPLAY extra each
                                    // one sends.
                                    cacheService.download(selectedItem.getUrl(), false, true);
                                }
                                else
                                {
                                    final Intent intent = new Intent(
                                        "com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
                                        selectedItem.getUrl());
                                    intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    // Download Track
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable())
                        {
                            if (!selectedItem.getSource().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(selectedItem.getUrl(), false, false);
                                }
                                else
                                {
                                    final Intent intent =
                                        new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
                                        selectedItem.getUrl());
                                    intent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel Download/Cache
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            cacheService.cancelDownload(selectedItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Play Selected Track
                    playTrack(index);
                    break;
                case 15:
                    // Stream Selected Track
                    playTrack(index);
                    break;
                case 16:
                    // Pause Track
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service is playing.
                        boolean isPlayingThisPlaylist =
                            playlist.matches(audioService.getPlaylist());
                        if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent pauseIntent =
                                new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    // Stop Track
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlayingThisPlaylist =
                            playlist.matches(audioService.getPlaylist());
                        if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            final Intent stopIntent =
                                new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    // Restart Track
                    if (audioService != null && playlist != null)
                    {
                        // For the playing row, the service seeks to 0 and the stored progress is
                        // reset. For any other row, only the cache service's stored progress is
                        // reset. The list redraws only when one of these happened.
                        boolean updatedPosition = false;
                        boolean isPlayingThisPlaylist =
                            playlist.matches(audioService.getPlaylist());
                        if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            final int seekPosition = 0;
                            audioService.seekTo(seekPosition);
                            updatedPosition = true;
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getItemUri(index), seekPosition);
                            }
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            updatedPosition = true;
                        }
                        if (updatedPosition)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete Cached Track
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCachedFile(selectedItem.getUrl());
                            }
                            else
                            {
                                final Intent intent =
                                    new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI",
                                    selectedItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the click listeners, applies the theme and background, and
     * restores the dialog and status state. It then obtains a playlist. If the manager is idle and
     * the tracks are expandable, it requests a load. If the tracks are not expandable, it builds
     * the playlist directly from resources. If the manager is busy, the results come later through
     * the receiver registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id, so lookups such as R.id.play and
            // R.id.track_title still find the views.
            stub.setInflatedId(android.view.View.NO_ID);
            final View stubView = stub.inflate();
            if (stubView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                final TextView textView = (TextView) stubView.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        // If parsing fails, the layout's default color stays.
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // ignore
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        final View shuffleClicky = findViewById(R.id.indicator_shuffle_box);
        if (shuffleClicky != null)
        {
            shuffleClicky.setOnClickListener(this);
        }
        final View repeatClicky = findViewById(R.id.indicator_repeat_box);
        if (repeatClicky != null)
        {
            repeatClicky.setOnClickListener(this);
        }

        if (lastPosition == -1)
        {
            lastPosition = ThemeHelper.getThemeIndex(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            final boolean useLogo = false;
            final boolean showHomeAsUp = actionBarHelper.shouldUseHomeAsUp(this, "list");
            ThemeHelper.setupActionBar(actionBar, useLogo, showHomeAsUp);
            ThemeHelper.applyTheme(this, actionBar, lastPosition);
        }
        final ListView lv = this.getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116135_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean showingTrackInfo = false;

        if (savedInstanceState != null)
        {
            // Both flags take the saved value, and a pending fetch below also forces the local one
            // to true.
            showingTrackInfo = trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastStatusHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                showingTrackInfo = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsInitialSync = false;
        if (!Audio116135_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                this, R.array.Audio116135_track_types,
                R.array.Audio116135_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;
                // With track info on screen the max age is 0; otherwise it is 86,400,000 ms, which
                // is 24 hours.
                long maxAgeMillisecs = (showingTrackInfo || trackInfoShowing ? 0 : 86400000L);
                requestPlaylistLoad(maxAgeMillisecs);
            }
            else
            {
                PlaylistExpander expander = new PlaylistExpander(this).setPath(PLAYLIST_NAME);

                playlist = expander
                    .setResources(this, R.array.Audio116135_track_files, R.array.Audio116135_track_titles,
                        R.array.Audio116135_track_descriptions, R.array.Audio116135_track_types)
                    .setSource(AdvanceReason.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(lv);
            }
        }
        else
        {
            // Only a fresh start recomputes expandability; after recreation the restored flags are
            // kept.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio116135_track_types,
                    R.array.Audio116135_track_files);
                refreshNeeded = playlistExpandable;
            }
            boolean isPlaylistExpanding = Audio116135_PlaylistManager.isExpanding(this);
            if (isPlaylistExpanding)
            {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityChrome.apply(this);

        final Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry's id is the row position, which onContextItemSelected turns back into an index.
     * The track-info entry is added only for a non-null item, the ringtone entry only on devices
     * with telephony, and nothing is added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Set the context menu header
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null)
            {
                menu.setHeaderTitle(selectedItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Telephony is assumed when no TelephonyManager is available. Otherwise a phone type of NONE
     * means there is none.
     */
    private boolean hasTelephony()
    {
        boolean doesDeviceSupportTelephony = true;
        final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
        {
            int type = manager.getPhoneType();
            doesDeviceSupportTelephony = type != TelephonyManager.PHONE_TYPE_NONE;
        }
        return doesDeviceSupportTelephony;
    }

    /**
     * Dialog 0 is the about box. Dialog 2 inflates the track-info view and keeps it in
     * trackInfoView for onPrepareDialog to fill. Dialog 3 is a cancelable indeterminate progress
     * dialog whose cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        final LayoutInflater inflater;
        switch (id)
        {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2:
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final DialogInterface.OnCancelListener dismissListener = new DismissOnCancelListener(this);
                final DialogInterface.OnClickListener clickListener = new DismissOnClickListener(this);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setOnCancelListener(dismissListener)
                    .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                final DialogInterface.OnCancelListener cancelListener = new CancelTaskListener3(this);
                ((ProgressDialog) dialog).setOnCancelListener(cancelListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider's intent is built once, when the menu is created. The refresh item is
     * kept only when refreshNeeded is set, and a spinner requested before the menu existed is
     * shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    final String shareHistory = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(shareHistory);
                    final Intent intent = buildShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops the references to the service, the pending item and
     * the background drawable.
     */
    @Override
    protected void onDestroy()
    {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();
        // zero out our member references for GC.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Negative indexes are ignored; the superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        final int index = position + listOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Prefers the service's now-playing text, skipping the no-track string, and appends the URL
     * when the item allows sharing it. Without a service track it describes the playlist's current
     * item, and it falls back to the theme name. For example, now-playing "Song" with a shareable
     * URL u gives listening_to("Song") + " u".
     */
    private Intent buildShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasTrack())
        {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                && !trackName.equals(getString(R.string.no_track)))
            {
                text =
                    getString(R.string.listening_to, trackName);
            }
            final AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null && currentTrack.shouldShareUri())
            {
                if (text.length() > 0)
                {
                    text +=  " ";
                }
                text += currentTrack.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0)
        {
            text = this.getString(
                R.string.listening_to,
                ThemeHelper.getThemeName(this, lastPosition));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * For example, title T with artist A and year Y gives "T (A, Y)", and title T with no album,
     * artist or year gives just "T". An item without a title uses its URL alone, and a null item
     * gives an empty string.
     */
    private String buildNowPlayingText(AudioItem selectedItem)
    {
        String text;
        if (selectedItem != null)
        {
            final String title = selectedItem.getTitle();
            if (title != null && title.length() > 0)
            {
                final String album = selectedItem.getAlbum();
                final String artist = selectedItem.getArtist();
                final String year = selectedItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    text = title + " (";
                    if (hasAlbum)
                    {
                        text += album;
                        if (hasArtist)
                        {
                            text += ", " + artist;
                        }
                        if (hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        text += artist;
                        if (hasYear)
                        {
                            text +=  ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        text += year;
                    }
                    text +=  ")";
                }
                else
                {
                    text = title;
                }
                if (selectedItem.shouldShareUri())
                {
                    if (text.length() > 0)
                    {
                        text +=  " ";
                    }
                    text +=  selectedItem.getUrl();
                }
            }
            else
            {
                final String fileName = selectedItem.getUrl();
                if (fileName != null && fileName.length() > 0)
                {
                    text = selectedItem.getUrl();
                }
                else
                {
                    text = "";
                }
            }
        }
        else
        {
            text = "";
        }
        // The result is wrapped in the "listening to" string only when the text is not empty.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Shuffle entries set handled to false, so after switching mode they still pass on to
     * ThemeHelper and the superclass. Repeat entries count as handled only when a playlist exists.
     * Refresh saves the scroll position before expanding, so the rebuilt list can return to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        final int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.stop:
                if (audioService != null)
                {
                    final Intent stopIntent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent emailIntent = buildShareIntent();
                startActivity(emailIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        if (!handled)
        {
            // Unhandled items are offered to ThemeHelper and then to the superclass; if either
            // claims the item, it is marked handled.
            if (!ThemeHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
            {

            }
            else
            {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * The scroll position is saved on every pause, so updateListAdapter can restore it later.
     */
    @Override
    protected void onPause()
    {
        AnalyticsTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Dialog 2 is filled from the info fields. Each section, with its heading and line, is hidden
     * when its text is empty. Dialog 3 starts the info fetch that matches the pending item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 2:
                if (trackInfoShowing && trackInfoView != null)
                {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        if (infoTitle == null || infoTitle.length() <= 0)
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                        else
                        {
                            textView.setText(infoTitle);
                        }
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLogo = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (infoArtist == null || infoArtist.length() <= 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLogo != null)
                        {
                            artistLogo.setVisibility(View.GONE);
                        }
                        if (artistView != null)
                        {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLogo != null)
                        {
                            artistLogo.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null)
                        {
                            artistView.setText(infoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLogo = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (infoAlbum == null || infoAlbum.length() <= 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLogo != null)
                        {
                            albumLogo.setVisibility(View.GONE);
                        }
                        if (albumView != null)
                        {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLogo != null)
                        {
                            albumLogo.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null)
                        {
                            albumView.setText(infoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLogo = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (infoYear == null || infoYear.length() <= 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLogo != null)
                        {
                            yearLogo.setVisibility(View.GONE);
                        }
                        if (yearView != null)
                        {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLogo != null)
                        {
                            yearLogo.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null)
                        {
                            yearView.setText(infoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLogo = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast == null || infoShoutcast.length() <= 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLogo != null)
                        {
                            shoutcastLogo.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLogo != null)
                        {
                            shoutcastLogo.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setText(infoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLogo = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (infoDescription == null || infoDescription.length() <= 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLogo != null)
                        {
                            descriptionLogo.setVisibility(View.GONE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLogo != null)
                        {
                            descriptionLogo.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setText(infoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollview != null)
                            {
                                // The scroll is posted so it runs after the dialog has laid out
                                // the new text.
                                scrollview.post(new ScrollToEndTask(this, scrollview));
                            }
                        }
                    }
                }
                break;
            case 3:
                if (pendingItem != null)
                {
                    final AudioItem item = pendingItem;
                    if (item.getSource().isLiveStream())
                    {
                        // A live stream is fetched only when its URL differs from lastStatusHtml;
                        // otherwise empty info is posted at once.
                        if (isNewStatusHtml(item.getUrl()))
                        {
                            pendingItem = item;
                            TrackCallback callback =
                                new TrackCallback(this, item);
                            final MetadataFetchTask task = new MetadataFetchTask(callback);
                            pendingTask = task;
                            task.execute(item.getUrl());
                        }
                        else
                        {
                            TrackInfo2 info = TrackInfo2.empty();
                            postTrackInfo(item, info);
                        }
                    }
                    else
                    {
                        pendingItem = item;
                        TrackInfoResultCallback2 callback =
                            new TrackInfoResultCallback2(this, item);
                        if (item.isAsset())
                        {
                            final AssetInfoTask task = new AssetInfoTask(callback);
                            pendingTask = task;
                            try
                            {
                                final String itemFileName = item.getUrl();
                                final String itemFolderName =
                                    playlist != null ? playlist.getFolder() : PLAYLIST_NAME;

                                final String fullPathName;
                                // For example, folder F and file a.mp3 give "F/a.mp3"; an empty
                                // folder uses the file name alone.
                                if (itemFolderName != null && !"".equals(itemFolderName))
                                {
                                    fullPathName = itemFolderName + "/" + itemFileName;
                                }
                                else
                                {
                                    fullPathName = itemFileName;
                                }
                                final AssetFileDescriptor afd =
                                    this.getAssets().openFd(fullPathName);
                                task.execute(afd);
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the fetch is dropped and the item
                                // is shown without stream info.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null)
                                {
                                    handler.post(new ShowTrackInfoTask(this, item));
                                }
                            }
                        }
                        else
                        {
                            final StreamInfoTask task = new StreamInfoTask(callback);
                            pendingTask = task;
                            task.execute(item.getUrl());
                        }
                    }
                }
                else
                {
                    // With no pending item, an error task is posted instead of a fetch.
                    if (handler != null)
                    {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
                break;
        }
    }

    /**
     * The submenu entries that match the stored modes are checked each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null)
        {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null)
            {
                int shuffleModeItem;
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                {
                    shuffleModeItem = R.id.shuffle_mode_off;
                }
                else
                {
                    shuffleModeItem = R.id.shuffle_mode_on;
                }
                MenuItem modeItem = subMenu.findItem(shuffleModeItem);
                if (modeItem != null)
                {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null)
        {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null)
            {
                int repeatModeItem;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        repeatModeItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeItem = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeItem = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = subMenu.findItem(repeatModeItem);
                if (modeItem != null)
                {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's last status. EXPANDED triggers a new expansion
     * and SAVED reloads with the 24-hour max age; any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Check for playlist updates
        if (playlistExpandable)
        {
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Audio116135_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * The saved list state is applied once in onResume and then dropped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys here match those read in onCreate. The dialog's scroll offset is stored only while
     * track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastStatusHtml);

        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        if (trackInfoShowing && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once, registers the three receivers (each only if not already registered),
     * and then updates the seek bar. onStop undoes all of this, so each start and stop pair
     * registers and unregisters exactly once.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.onStart(this);
        ThemeHelper.applyTheme(this, getSupportActionBar(), lastPosition);

        this.streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            // Bind to the audio service
            bindRequested = true;
            // PLAYER_TYPE 0 is the same value the play button sends.
            final Intent playbackIntent = new Intent("com.lorribex.jrwassouf.audio.action.START", null, this, AudioService.class);
            playbackIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
            bindService(playbackIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (serviceReceiver == null)
        {
            final IntentFilter playbackFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
            playbackFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Audio116135$AudioServiceReceiver(this);
            if (serviceReceiver != null)
            {
                this.registerReceiver(serviceReceiver, playbackFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            final IntentFilter ringtoneFilter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio116135$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                this.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null)
        {
            final IntentFilter playlistFilter =
                new IntentFilter("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio116135$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                this.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It unbinds
     * even when only bindRequested is set, which covers a bind still in progress. Receivers and
     * cached views are nulled, so onStart and the view lookups start fresh.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio116135_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (this.serviceBound || bindRequested)
        {
            this.unbindService(playbackConnection);
            this.serviceBound = false;
            bindRequested = false;
        }
        if (this.serviceReceiver != null)
        {
            this.unregisterReceiver(this.serviceReceiver);
            this.serviceReceiver = null;
        }
        if (this.ringtoneReceiver != null)
        {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null)
        {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Asks the manager to load the saved file no older than maxAgeMillisecs. The outcome arrives
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist receiver.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs)
    {
        Intent loadPlaylistIntent = new Intent(
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.action.LOAD", null,
            this, Audio116135_PlaylistManager.class);
        loadPlaylistIntent.putExtra(
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILENAME);
        loadPlaylistIntent.putExtra(
            "com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadPlaylistIntent);
    }
}

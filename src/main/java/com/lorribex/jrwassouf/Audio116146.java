/*
 * Shows a bundled audio playlist as a list under a set of player controls and drives a bound
 * AudioService by starting it with play, pause, stop, previous and next action intents. The
 * playlist is either built directly from resource arrays or obtained through
 * Audio116146_PlaylistManager, a service that loads, expands and saves it as a JSON file and
 * answers through broadcasts. The receiver classes handle those broadcasts and call back into this
 * activity's package-private fields and methods. Shuffle and repeat modes live in shared
 * preferences and are copied onto both the local playlist and the service's playlist. onStart
 * binds the service and registers the receivers, onStop undoes both and saves an expandable
 * playlist, and instance state carries the list scroll, title text and track-info dialog contents
 * across recreation.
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
 * One click listener serves every control button; onClick dispatches on the view id.
 */
public class Audio116146 extends SherlockListActivity implements View.OnClickListener {
    /**
     * When true, the next updateList call starts track 0 if the service is idle, or stopped on
     * another playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean needsSync;
    /**
     * Playlist shown in the list; null until it is built or loaded, and replaced wholesale by the
     * playlist manager receiver.
     */
    Playlist playlist;
    /**
     * List view state from onSaveInstanceState, handed back in onRestoreInstanceState and applied
     * once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes; this class never assigns it, so it stays 0
     * and a list position equals a playlist index.
     */
    private int listOffset;
    /**
     * Found lazily with findViewById; seekBar is also reset to null in onStop and looked up again
     * by refreshSeekBar.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Service the controls send intents to; this class only ever clears it, in onDestroy, and
     * nearly every use checks it for null first.
     */
    AudioService audioService;
    /**
     * serviceBound marks a live binding and binding marks a bind request still pending; onStart
     * binds only when both are false, and onStop unbinds when either is true and clears both.
     */
    boolean serviceBound = false;
    private boolean binding = false;
    /**
     * Bound cache service when present; cache actions call it directly and otherwise fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the one already shown
     * instead of creating another.
     */
    private Toast toast = null;

    /**
     * Feature switches for the context menu and share menu; nothing in this class changes them
     * from true.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    boolean autoPlay = false;
    /**
     * -1 means not read yet; onCreate fills it from ThemeHelper, and share texts fall back to the
     * name of this theme.
     */
    int themeId = -1;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved in
     * instance state.
     */
    private boolean refreshNeeded;
    /**
     * Refresh menu item; null until onCreateOptionsMenu runs, or when refreshNeeded is false.
     * showProgressAction puts the progress view on it.
     */
    private MenuItem refreshItem;
    private boolean progressPending; // If true, show the progress indicator as soon as the refresh item is ready
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    boolean active;
    /**
     * True when the resource arrays describe a playlist that must go through the playlist manager;
     * it drives loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string, and it
     * is saved as StatusText.
     */
    String statusText;
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * True while the track info dialog is showing; saved in instance state, and onCreate passes a
     * maximum age of 0 to the playlist load when it was set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Section texts for the track info dialog; setTrackInfo fills them, onPrepareDialog shows each
     * non-empty one, and they survive recreation through instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
     * dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home as up.
     */
    private static HomeUpHelper trackerHelper = new HomeUpHelper();
    private static boolean trackerEnabled = true;
    PlaylistLoadTask playlistLoader;
    private Audio116146$PlaylistManagerReceiver playlistReceiver;
    private Audio116146$AudioServiceReceiver audioReceiver;
    private Audio116146$SetRingtoneReceiver ringtoneReceiver;
    private TrackInfoTask metadataTask;
    /**
     * Item whose track info is being fetched. It is set before showDialog(3) and saved as
     * GettingTrackInfo, and onCreate treats a restored non-null value as the dialog still being
     * wanted.
     */
    AudioItem pendingItem;
    /**
     * Task fetching track info; cancelled in onDestroy and cleared by showTrackInfoTask once a
     * result is handed on.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by hasNewHtml with a live stream's URL and saved across recreation; being volatile,
     * a write from any thread is visible to the main thread.
     */
    volatile String lastHtml = null;

    /**
     * Created during construction, so it posts to the thread that builds the activity, which
     * Android makes the main thread.
     */
    private final Handler handler = new Handler();
    
    private ServiceConnection serviceConnection = new PlaybackConnection(this);
    
    private ServiceConnection cacheConnection = new CacheConnection2(this);
    
    /**
     * Blinks the current time while paused, started and stopped through startTimeBlinking and
     * stopTimeBlinking.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new VisibilityBlinker2(this));
    
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater22(this);

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service's playlist is replaced and refreshed before the play intent, so the
                // index sent refers to this activity's playlist; 0 is sent when there is none.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent audioIntent = new Intent(audioService.getPlayAction(), (android.net.Uri) null, this, audioService.getClass());
                audioIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                audioIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
                startService(audioIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent audioIntent = new Intent(audioService.getPauseAction(), (android.net.Uri) null, this, audioService.getClass());
                startService(audioIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent audioIntent = new Intent(audioService.getStopAction(), (android.net.Uri) null, this, audioService.getClass());
                startService(audioIntent);
            }
        } else if (id == R.id.prev) {
            // isPlayingPlaylist returning true implies audioService is non-null, so the service
            // handles the step; otherwise only the local cursor moves and the rows are redrawn to
            // show the new current track.
            if (isPlayingPlaylist()) {
                Intent audioIntent = new Intent(audioService.getPreviousAction(), (android.net.Uri) null, this, audioService.getClass());
                startService(audioIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent audioIntent = new Intent(audioService.getNextAction(), (android.net.Uri) null, this, audioService.getClass());
                startService(audioIntent);
            } else {
                if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
            PlaylistMode mode = getPlaylistMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
            // naming the new mode.
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    final void setTrackTitle(String title) {
        // statusText is stored even when the view cannot be found, so the title still reaches
        // instance state; the view is looked up again whenever playTrack or onStop cleared the
        // cached reference.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void setCurrentTime(String time) {
        // currentTimeView is cached after the first successful lookup and never cleared in this
        // class.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Show whether the tracks are played sequentially or in shuffled order
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                // Unknown modes show the same icon as SEQUENTIAL.
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    // Set the shuffle mode for the playlist and also update the audio service if it's active, and save
    // the info in the shared preferences.
    private void setPlaylistMode(PlaylistMode mode, String messageId) {
        // Choosing SHUFFLE reshuffles the local playlist every time, even if it was already in
        // shuffle mode.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's playlist is reshuffled only when there is no local playlist or
        // hasSameOrder reports the two differ; otherwise its current order is kept.
        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        
        // The mode is stored by enum name, which getPlaylistMode reads back with valueOf; commit
        // writes synchronously before returning.
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // messageId holds the message text itself; menu selections pass null so no toast appears.
        if (messageId != null && messageId.length() > 0) {
            showToast(messageId);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    // Set the repeat mode for the playlist and also update the audio service if it's active, and save
    // the info in the shared preferences.
    private void setRepeatMode(RepeatMode mode, String messageId) {
        // Repeat is set on the service itself, while shuffle in setPlaylistMode is set on the
        // service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (messageId != null && messageId.length() > 0) {
            showToast(messageId);
        }
    }

    // Refresh both mode indicators from the saved preferences
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Reads REPEAT_MODE from preferences, defaulting to OFF; valueOf throws if the stored text is
     * not a RepeatMode name. The playlist, the service and finally OFF are consulted only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * True only when a service and a local playlist both exist and the local one matches the
     * service's; false whenever either is missing.
     */
    final boolean isPlayingPlaylist() {
        // The audio service is active and is playing the current playlist.
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Re-finds the bar on every call and enables it only while the service plays this playlist.
     * With a track loaded, the maximum is the duration and the progress the position, where -1
     * from the service shows as 0 and "0:00"; while playing, progressRunnable is posted one second
     * ahead. A new seek listener is installed and the play/pause buttons are synced on each
     * enabled call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means playTrack or onStop reset it, so the service's
                    // now-playing text is written again.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disabled without resetting progress when another playlist or no service is
                // active.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Zeroes the bar and time text but leaves the bar enabled and its maximum unchanged.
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
     * Only acts once the time view has been found; it is forced visible so stopping mid-blink
     * never leaves it hidden.
     */
    void stopTimeBlinking() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    final void expandPlaylist() {
        // Build the playlist from the track resources and let the playlist manager expand and save it.
        Intent playlistManagerIntent = new Intent("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio116146_PlaylistManager.class);
        // The skeleton playlist carries folder path, modes and owner; it reaches the manager
        // through the static setPlaylist holder, since the intent carries only resource ids, the
        // file name and a flag.
        Playlist playlist = new PlaylistExpander(this).setPath("Audio116146/playlist_570863_499528_116146").setSource(AdvanceReason.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Audio116146_PlaylistManager.setPlaylist(playlist);
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", R.array.Audio116146_track_files);
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio116146_track_titles);
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio116146_track_descriptions);
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio116146_track_types);
            // Same JSON file name as the load and save requests use.
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116146_playlist.json");
            playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistManagerIntent);
            // The indicator is hidden again when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
            // arrives.
            showProgressAction();
        } else {
            // With no playlist built, the list is refreshed with whatever playlist is current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    private void saveListPosition() {
        // Save the scroll position
        int index = getListView().getFirstVisiblePosition();
        // top is the pixel offset of the first visible row; for example, row 12 scrolled up by 30
        // pixels saves index 12 and top -30, and updateList later calls setSelectionFromTop(12,
        // -30) to show the same view.
        int top = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
        // These go to the activity's own preferences file, separate from the AudioActivity file
        // holding the modes.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Empty or null messages are ignored; the toast is created once with empty text and then given
     * each new message.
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

    final void savePlaylist() {
        // Hand the playlist to the playlist manager service and ask it to save it.
        Intent playlistManagerIntent = new Intent("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.SAVE", null, this, Audio116146_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116146_playlist.json");
        // The playlist must be placed in the static holder before the service starts, since the
        // SAVE intent carries only the file name.
        Audio116146_PlaylistManager.setPlaylist(playlist);
        startService(playlistManagerIntent);
    }

    /**
     * Builds the share text for an item. For example, title "Song", album "Live" and year "1999"
     * give "Song (Live, 1999)", and an artist "X" with only a year gives "Song (X,
     * 1999)". The URI is appended after a space when the item shows it. With no title the URI
     * alone is used, or an empty string if there is none. A non-empty result is wrapped in the
     * listening_to string.
     */
    private String describeItem(AudioItem item) {
        String playingText = "";
        if (item != null) {
            playingText = item.getTitle();
            if (playingText != null && playingText.length() > 0) {
                String abridgedBy = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveAbridgedBy = abridgedBy != null && abridgedBy.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAbridgedBy || haveAlbum || haveYear) {
                    playingText += " (";
                    if (haveAbridgedBy) {
                        playingText += abridgedBy;
                        if (haveAlbum) {
                            playingText += ", " + album;
                        }
                        if (haveYear) {
                            playingText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        playingText += album;
                        if (haveYear) {
                            playingText += ", " + year;
                        }
                    } else if (haveYear) {
                        playingText += year;
                    }
                    playingText += ")";
                }
                // The URI is appended only on the titled path; an untitled item shares its URI
                // alone regardless of shouldShareUri.
                if (item.shouldShareUri()) {
                    if (playingText.length() > 0) {
                        playingText += " ";
                    }
                    playingText += item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    playingText = item.getUrl();
                } else {
                    playingText = "";
                }
            }
        }
        return playingText.length() > 0 ? getString(R.string.listening_to, playingText) : "";
    }

    /**
     * Picks the first non-empty source: the service's now-playing text, unless it is the no_track
     * message, plus the current item's URI when that item allows sharing it; then the local
     * playlist's current item through describeItem; and finally a listening_to line with the theme
     * name.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Only used when the service has no track; a current index of -1 means no item is
            // selected.
            message = describeItem(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll saved by saveListPosition, defaulting to the top. A null view makes it do nothing.
     */
    void updateList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio116146);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // One-shot start of track 0 when needsSync is set and the service is idle, or stopped
            // while holding another playlist; the flag is cleared whenever this branch runs,
            // whether or not playback starts.
            if (needsSync && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !playlistIsPlaying)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    // Store the stream metadata of an item in the fields shown by the track info dialog
    void setTrackInfo(AudioItem item, TrackInfo2 info) {
        // info is compared by reference with TrackInfo2.empty(), so only that exact object takes
        // the plain branch; item must be non-null on both paths.
        if (info != null && info != TrackInfo2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, item title "Radio" and song title "News" give "Radio", two line
                // separators, then "News".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status shows as online; the listener and bitrate lines follow, one per
            // line, from the metadata format strings.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so those dialog sections are hidden; only the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch finished by clearing the task and pending item, then posts TrackLoadRunnable
     * so the result is handled on the handler's thread.
     */
    void showTrackInfoTask(AudioItem item, TrackInfo2 info) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable(this, item, info));
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service maps it to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Null is never new; any other string is new unless it equals lastHtml.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    // Hand a freshly loaded playlist to the audio service, keeping the current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no service playlist the new one is simply handed over; with the very same
            // object only the player state is copied.
            if (servicePlaylist != null) {
                if (servicePlaylist != newPlaylist) {
                    // A playlist that does not match the service's leaves the service untouched.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played;
                    // otherwise the playing item is looked up in the new playlist, first as an
                    // item and then by URI. For example, an old index of -1 with the playing item
                    // found at position 5 of the new list makes 5 the new current index.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areEqual(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index still -1, or out of range, leaves the new playlist's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    /**
     * Requires the list adapter to exist, since the item is taken from it at the same index; a
     * null item or service only moves the local cursor. The service gets this playlist with
     * auto-play switched off before the play intent, and the title view is reset so the next seek
     * bar refresh rewrites the title. When no binding is up yet, the same intent is used to bind.
     */
    void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(which);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent audioServiceIntent = new Intent(audioService.getPlayAction(), (android.net.Uri) null, this, audioService.getClass());
            audioServiceIntent.putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", which);
            startService(audioServiceIntent);
            trackTitleView = null;
            if (serviceBound) {
                refreshSeekBar();
            } else {
                binding = true;
                bindService(audioServiceIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Whether the device may have a phone radio.  Devices without one report PHONE_TYPE_NONE.
    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio, so ringtone options stay available.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Only the three RingtoneManager types used by the context menu are valid; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index with an item, not a
     * live stream, and for ringtones a phone radio; each failure shows its own toast. On success
     * SetRingtoneService gets the item, the playlist folder and the type; onStart registers a
     * receiver for its RINGTONE_SET and ERROR actions.
     */
    private void setAsRingtone(int which, int type) {
        // Setting a ringtone needs the external storage.
        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageAvailable = true;
        } 
        if (externalStorageAvailable) {
        	if (playlist != null) {
        		AudioItem item = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
        		if (item != null) {
        			if (item.getSource().isLiveStream()) {
        				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG)
        				     .show();
        			} else if (!hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
        				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			} else {
        				Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
        				setRingtoneIntent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_ITEM", item);
        				setRingtoneIntent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        				setRingtoneIntent.putExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", type);
        				startService(setRingtoneIntent);
        			}
        		} else {
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG)
                 .show();
        }
    }

    /**
     * Asks the manager to load the JSON playlist file, passing a maximum age in milliseconds;
     * callers pass 24 * 3600000, one day, or 0 when track info was showing at recreation.
     */
    private void requestPlaylistLoad(long maxAgeInMillisecs) {
        Intent playlistManagerIntent = new Intent("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.LOAD", null, this, Audio116146_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", "Audio116146_playlist.json");
        playlistManagerIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
        startService(playlistManagerIntent);
    }

    /**
     * Before the options menu exists there is no item to decorate, so progressPending records the
     * request and onCreateOptionsMenu replays it.
     */
    private void showProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending too, so a later menu creation does not bring back a finished
     * indicator.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The item id is the list position stored by onCreateContextMenu and the group id selects the
     * action; an id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // listOffset turns the list position back into a playlist index.
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares describeItem's text for this item, or a listening_to line with the
                    // theme name when that text is empty.
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                String text = message.length() == 0
                                        ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : message;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // The item is remembered in pendingItem, which onPrepareDialog reads when
                    // dialog 3 starts the fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Groups 11 and 12 download a cacheable, non-live item, with AUTOPLAY true and
                    // false respectively. A bound cache service is called directly and the break
                    // leaves the switch; otherwise the download is requested by starting
                    // AudioCacheService.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, true);
                                break;
                            }
                            Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
                            cacheIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, false);
                                break;
                            }
                            Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
                            cacheIntent.putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start the selected track.
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop only act when the selected row is the current track of the
                    // playlist the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), (android.net.Uri) null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), (android.net.Uri) null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Restart from the beginning: for the playing track the service seeks to 0,
                    // and with a bound cache service the item's saved cache progress is reset to 0
                    // in either case; rows are redrawn when anything changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file directly through a bound service, or through a
                    // DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteFile(audioItem.getUrl());
                                break;
                            }
                            Intent cacheIntent = new Intent("com.lorribex.jrwassouf.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.lorribex.jrwassouf.extra.FROM_URI", audioItem.getUrl());
                            startService(cacheIntent);
                        }
                    }
                    break;
                default:
                    // Returns before handled is set, so unknown groups report whatever the
                    // superclass says.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the main layout and inflate the music controls from their stub.
        setContentView(R.layout.audio_list);
        // The controls live in a stub; setInflatedId(-1) keeps the inflated layout's own id, and a
        // failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour that cannot be parsed is ignored and the default title colour
                        // stays.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up only if not cached; all six controls share this activity as
        // listener.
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
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
            indicatorShuffleBox.setOnClickListener(this);
        }
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
            indicatorRepeatBox.setOnClickListener(this);
        }
        // themeId starts at -1 for each instance, so the theme index is read here.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, trackerHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Set up the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio116146_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // 0x7f333333 is ARGB: alpha 0x7f, about half opaque, over dark grey.
            frosting.setBackgroundColor(0x7f333333);
        }
        // Restore the old state if possible
        boolean trackInfoWasShowing = false;
        if (savedInstanceState != null) {
            // A restored pendingItem also counts as the dialog showing, since a fetch was still
            // running when the state was saved.
            trackInfoWasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoWasShowing = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Set up the playlist.  If there is one that has been retained then use it, otherwise make a new one.
        needsSync = false;
        // The manager is not loading or expanding a playlist yet.
        if (!Audio116146_PlaylistManager.isLoadingOrExpanding(this)) {
            // No playlist is available yet: load an expandable one, or build it from the resources.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio116146_track_types, R.array.Audio116146_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // While track info was or is showing the maximum age is 0; otherwise one day, 24 *
                // 3600000 milliseconds.
                requestPlaylistLoad(trackInfoWasShowing || showingTrackInfo ? 0 : 24 * 3600000);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once.
                playlist = new PlaylistExpander(this).setPath("Audio116146/playlist_570863_499528_116146")
                    .setResources(this, R.array.Audio116146_track_files,
                                R.array.Audio116146_track_titles,
                                R.array.Audio116146_track_descriptions,
                                R.array.Audio116146_track_types)
                    .setSource(AdvanceReason.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // The playlist was retained, use it.
            if (savedInstanceState == null) {
                // On a fresh start with the manager already busy, the expandable state is
                // recomputed; after recreation the saved value is kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio116146_track_types, R.array.Audio116146_track_files);
                refreshNeeded = playlistExpandable;
            }
            // The manager is mid-expansion, so show the indicator; the PLAYLIST_EXPANDED or ERROR
            // handling hides it.
            if (Audio116146_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityChrome.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Items carry the raw list position as id and use group 6 for track info, 1 ringtone, 2
     * notification, 3 alarm and 4 share; onContextItemSelected maps the id back to a playlist
     * index. Nothing is added for positions outside the playlist, and the ringtone entry also
     * needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when isPlaying is true and the service
     * is playing this playlist, play otherwise.
     */
    final void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info in a freshly inflated view that
     * onPrepareDialog fills, and 3 is an indeterminate progress dialog shown while a fetch runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: // about
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2: // track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogOkListener22(this))
                    .setOnCancelListener(new DialogCancelListener22(this))
                    .create();
                break;
            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogCancelTaskListener2(this));
                break;
            default: 
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add the audio list options menu
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets its intent once, when the menu is created, so it reflects the
        // track at that moment.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Inflate the default options menu
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when refreshNeeded; a progress request made before the
        // menu existed is applied now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info fetch, drops the service reference and releases the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the tapped row; negative indexes are skipped.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * consumed decides the return value; when false, ThemeHelper.handleMenuItem and then the
     * superclass get the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so the list comes back at the same spot after
                // expansion.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), (android.net.Uri) null, this, audioService.getClass());
                    startService(audioIntent);
                }
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items leave consumed false, so after the mode changes the item is still
                // offered to ThemeHelper and the superclass.
                consumed = false;
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                consumed = false;
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items are only consumed when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default: 
                consumed = false;
                break;
        }
        return consumed || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll position each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2 it writes each stored section into the view, hiding the heading, divider and
     * text of any empty one; for dialog 3 it starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so ScrollRunnable22 runs later on the UI thread, after the
                            // text has been set.
                            scrollView.post(new ScrollRunnable22(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Start fetching the track info
            AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is queried only when its URL differs from lastHtml; otherwise the
                // dialog is shown with empty metadata.
                if (item.getSource().isLiveStream()) {
                    if (hasNewHtml(item.getUrl())) {
                        pendingItem = item;
                        TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(item.getUrl());
                    } else {
                        showTrackInfoTask(item, TrackInfo2.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
                    // Assets are opened by file descriptor under the playlist folder; for example,
                    // folder F and URL a.mp3 give F/a.mp3, while an empty folder leaves the URL
                    // alone.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            // Get the full asset path for the file by using the playlist folder name.
                            String assetName = item.getUrl();
                            String assetFolder = playlist != null ? playlist.getFolder() : "Audio116146/playlist_570863_499528_116146";
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetName = assetFolder + "/" + assetName;
                            }
                            assetTask.execute(getAssets().openFd(assetName));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoFallback2 is posted to the handler instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            // A problem occurred so do the fallback in the main thread.
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallback2(this, item));
                            }
                        }
                    } else {
                        // Other items are read from their URL by a StreamInfoTask.
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(item.getUrl());
                    }
                }
            } else {
                // No item to fetch, so TrackInfoError2 is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoError2(this));
                }
            }
        }
    }
    
    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleMode = shuffleModeItem.getSubMenu();
            if (shuffleMode != null) {
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem shuffleOn = shuffleMode.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleOn != null) {
                    shuffleOn.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatMode = repeatModeItem.getSubMenu();
            if (repeatMode != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem repeatModeSelected = repeatMode.findItem(id);
                if (repeatModeSelected != null) {
                    repeatModeSelected.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Only expandable playlists are refreshed: EXPANDED status re-expands from resources, SAVED
     * requests a load at most one day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // Reload or re-expand the playlist depending on the playlist manager's state.
            AnalyticsTracker.onRestart();
            PlaylistStatus status = Audio116146_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 3600000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume to apply to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys match those onCreate and onRestoreInstanceState read back. The dialog scroll offset is
     * taken from the live scroll view only while track info is showing; otherwise TrackInfoScrollY
     * is not written and onCreate defaults it to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reapplies the theme, reloads the player type, binds the service unless a binding exists or
     * is pending, registers the three receivers and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onStart(this);
        ThemeHelper.applyTheme(this, getSupportActionBar(), themeId);
        // Restore the player type in case it has been changed in the preferences
        playerType = PodcastPreferences.getPlayerType(this);
        // If there isn't a binding to the audio service, and the binding hasn't
        // already been requested, then do it now.
        if (!serviceBound && !binding) {
            // binding is set before the request so onStop unbinds even if the connection never
            // completed.
            binding = true;
            Intent audioIntent = new Intent("com.lorribex.jrwassouf.audio.action.START", (android.net.Uri) null, this, AudioService.class);
            audioIntent.putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        // Start listening to the audio service intents
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED is received but the receiver takes no action on it.
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorribex.jrwassouf.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio116146$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        // Start listening to the ringtone setting service intents
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorribex.jrwassouf.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio116146$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Start listening to the playlist manager service intents
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio116146$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Uses whatever service reference is held now, which may be null before binding completes.
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * metadataTask, unbinds and unregisters everything onStart set up, and forgets the cached
     * title view and seek bar so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio116146_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound || binding) {
            unbindService(serviceConnection);
            // Both flags are cleared so the next onStart binds again.
            serviceBound = false;
            binding = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            // Nulled so the next onStart registers a fresh receiver.
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}

/*
 * Runs the same user actions against every screen named in screens, with one parameterized run per
 * name. Before each test a ScreenHost starts the local web server and the services and builds the
 * screen. Actions go through view clicks, options items and proxied context-menu items, and each
 * is followed by pump so that started intents reach their services and the main looper runs.
 * Results are read from AudioService, AudioCacheService, the shared mode preferences, dialogs,
 * toasts and the intents recorded in host.started.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each screen's jobs, as a person would do them, over every screen that offers them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens()
    {
        // Each name is both a class in the package and the prefix of its R.array resources, so the
        // class and its arrays are looked up by name.
        return Arrays.asList(new Object[][] {{"Audio116126"}, {"Audio116128"}, {"Audio116129"}, {"Audio116132"}, {"Audio116133"}, {"Audio116134"}, {"Audio116135"}, {"Audio116136"}, {"Audio116137"}, {"Audio116138"}, {"Audio116139"}, {"Audio116140"}, {"Audio116141"}, {"Audio116142"}, {"Audio116145"}, {"Audio116146"}, {"Audio116148"}, {"Audio116150"}, {"Audio116151"}, {"Audio116153"}, {"Audio116155"}, {"Audio116177"}, {"Audio116178"}});
    }

    private final String screen;
    private ScreenHost host;
    private SherlockListActivity activity;

    public ScreenJobsTest(String screen)
    {
        this.screen = screen;
    }

    @Before
    public void open() throws Exception
    {
        // External storage is reported as mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ScreenHost();
        // host.start pumps until the list holds at least five rows, or for 20 rounds at most.
        activity = (SherlockListActivity) host.start(Class.forName(ScreenHost.PACKAGE + screen).asSubclass(Activity.class));
    }

    @After
    public void close()
    {
        host.stop();
    }

    private String[] titles() throws Exception
    {
        // Finds the screen's own array by reflection on R.array, for example
        // Audio116133_track_titles.
        return activity.getResources().getStringArray(R.array.class.getField(screen + "_track_titles").getInt(null));
    }

    private List<String> rows()
    {
        ListAdapter adapter = activity.getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each adapter item is an AudioItem; only its title is compared.
            rows.add(((AudioItem) adapter.getItem(i)).getTitle());
        }
        return rows;
    }

    private void click(int id) throws Exception
    {
        activity.findViewById(id).performClick();
        host.pump();
    }

    private void option(int id) throws Exception
    {
        // A menu item carrying only the id; the other fields are zero or empty.
        activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, id, 0, 0, ""));
        host.pump();
    }

    /** Chooses a track's context menu entry: the group picks the action, the id is the row. */
    private void context(final int group, final int row) throws Exception
    {
        // The proxy answers getGroupId and getItemId, and any other method returns null.
        activity.onContextItemSelected((android.view.MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {android.view.MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getGroupId") ? (Object) group
                        : method.getName().equals("getItemId") ? (Object) row : null));
        host.pump();
    }

    private Intent lastStarted(String className)
    {
        // Keeps the latest matching intent, or null when the class was never started.
        Intent last = null;
        for (Intent intent : host.started)
        {
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(className))
            {
                last = intent;
            }
        }
        return last;
    }

    private SharedPreferences modes()
    {
        // The modes live in preferences named after AudioActivity, not after the screen under
        // test.
        return activity.getSharedPreferences("com.lorribex.jrwassouf.AudioActivity", Activity.MODE_PRIVATE);
    }

    private String dialogTitle()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, then reads its R.id.title_text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void opensWithItsPlaylistRows() throws Exception
    {
        String[] titles = titles();
        // The first three rows come from the screen's titles array; the two web rows come from the
        // M3U that the host serves at every path.
        assertEquals(Arrays.asList(titles[0], titles[1], titles[2], "Web Track A", "Web Track B"), rows());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void transportControlsDriveThePlaybackService() throws Exception
    {
        AudioService service = host.audioService();
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(titles()[0], service.getCurrentItem().getTitle());
        click(R.id.next);
        assertEquals(titles()[1], service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals(titles()[0], service.getCurrentItem().getTitle());
        click(R.id.pause);
        assertTrue(service.isPaused());
    }

    @Test
    public void seekBarMovesThePlayingTrack() throws Exception
    {
        click(R.id.play);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The seek bar's listener may be attached only after playback starts, so this pumps up to
        // 20 times until it is present.
        for (int wait = 0; wait < 20 && shadowOf(bar).getOnSeekBarChangeListener() == null; wait++)
        {
            host.pump();
        }
        // 3000 ms from the user lies within the 60000 ms duration that the host's media shadow
        // reports.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        host.pump();
        assertEquals(3000, host.audioService().getPosition());
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenu() throws Exception
    {
        // Two clicks on the repeat box step it to ONE_TRACK and then to ALL_TRACKS.
        click(R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
        click(R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", modes().getString("REPEAT_MODE", null));
        click(R.id.indicator_repeat_box);
        assertEquals("ALL_TRACKS", modes().getString("REPEAT_MODE", null));
        option(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));
        option(R.id.repeat_mode_off);
        assertEquals("OFF", modes().getString("REPEAT_MODE", null));
    }

    @Test
    public void contextMenuShowsTrackInfoAndSharesTheTrack() throws Exception
    {
        context(6, 0);
        assertEquals(titles()[0], dialogTitle());
        context(4, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share may arrive wrapped in a chooser, whose target is in EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(share.getAction()))
        {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(titles()[1]));
    }

    @Test
    public void contextMenuSetsRingtoneNotificationAndAlarmSounds() throws Exception
    {
        context(1, 0);
        // The type is read from the recorded SetRingtoneService start intent; the -1 default
        // appears only when the extra is missing.
        assertEquals(RingtoneManager.TYPE_RINGTONE, lastStarted("SetRingtoneService").getIntExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", -1));
        context(2, 0);
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, lastStarted("SetRingtoneService").getIntExtra("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_TYPE", -1));
        // Row 2 makes the screen show the live stream toast for the alarm sound instead of setting
        // it.
        context(3, 2);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextMenuDownloadsDeletesAndPlaysTracks() throws Exception
    {
        AudioCacheService cache = (AudioCacheService) host.services.get(ScreenHost.PACKAGE + "AudioCacheService");
        // Row 1's file from the screen's _track_files array is the key the cache item is looked up
        // by.
        String url = activity.getResources().getStringArray(R.array.class.getField(screen + "_track_files").getInt(null))[1];
        context(12, 1);
        // The sleep gives the cache service's worker time to finish before the pump delivers its
        // results.
        Thread.sleep(300);
        host.pump();
        assertTrue(cache.getItem(url).isDownloaded());
        context(19, 1);
        Thread.sleep(300);
        host.pump();
        assertTrue(!cache.getItem(url).isDownloaded());

        context(14, 1);
        assertEquals(titles()[1], host.audioService().getCurrentItem().getTitle());
        context(16, 1);
        assertTrue(host.audioService().isPaused());
        context(17, 1);
        assertTrue(host.audioService().isStopped());
    }

    @Test
    public void optionsMenuRefreshesStopsAndShowsAbout() throws Exception
    {
        int before = host.started.size();
        option(R.id.refresh);
        // Refresh must start the screen's own <screen>_PlaylistManager with an action ending in
        // EXPAND.
        assertTrue(lastStarted(screen + "_PlaylistManager").getAction().endsWith("EXPAND"));
        assertTrue(host.started.size() > before);
        click(R.id.play);
        option(R.id.stop);
        assertTrue(host.audioService().isStopped());
        // After stop there is no current track, so the toast is expected instead of a jump.
        option(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshWhilePlayingKeepsTheServiceOnItsTrack() throws Exception
    {
        AudioService service = host.audioService();
        click(R.id.play);
        click(R.id.next);
        // Keeps the playlist object from before the refresh; the loop waits until the service
        // holds a different one.
        Playlist held = service.getPlaylist();
        option(R.id.refresh);
        for (int wait = 0; wait < 20 && service.getPlaylist() == held; wait++)
        {
            host.pump();
        }
        assertTrue(service.getPlaylist() != held);
        // The new playlist must keep index 1 and playback going, on the same title as before the
        // refresh.
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals(titles()[1], service.getCurrentItem().getTitle());
    }

    @Test
    public void rotationKeepsTheTrackInfoDialog() throws Exception
    {
        context(6, 0);
        // recreate destroys and rebuilds the activity as a rotation would, so the field is fetched
        // again from the controller.
        host.controller.recreate();
        host.pump();
        activity = (SherlockListActivity) host.controller.get();
        assertEquals(titles()[0], dialogTitle());
    }
}

/*
 * Drives AudioService through onStartCommand with a three-track URL playlist played by
 * Robolectric's shadow MediaPlayer, and checks state through broadcasts and getters. Each track is
 * registered with a 1000 ms duration, so advancing the main looper's clock plays and completes
 * tracks. send() idles the looper after each command, so the player's queued callbacks run before
 * any check.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp()
    {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String name : Arrays.asList("a", "b", "c"))
        {
            String url = "http://127.0.0.1/" + name + ".mp3";
            // Registers a 1000 ms duration with no preparation delay, so a track prepares at once
            // and completes after 1000 ms of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            items.add(new AudioItem(url, "Track " + name, "", AudioSource.URL));
        }
        // SEQUENTIAL with RepeatMode.OFF means the first and last tracks are where previous and
        // next stop.
        playlist = new Playlist("p", "P", "Audio116133", AdvanceReason.AUTOMATIC, items, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist);
        send(new Intent("com.lorribex.jrwassouf.audio.action.START").putExtra("com.lorribex.jrwassouf.extra.PLAYER_TYPE", 0));
    }

    private void send(Intent intent)
    {
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(int index)
    {
        // The play action carries the track index. Sent again for the paused track, it resumes
        // from the kept position, as pauseResumesWhereItWasAndStopLetsTheTrackGo shows.
        send(new Intent(service.getPlayAction()).putExtra("com.lorribex.jrwassouf.extra.TRACK_INDEX", index));
    }

    private Intent lastBroadcast(String action)
    {
        // Scans every broadcast and keeps the last match, so it returns the newest of that action,
        // or null if none was sent; lastState then throws.
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
        {
            if (intent.getAction().equals("com.lorribex.jrwassouf.broadcast." + action))
            {
                last = intent;
            }
        }
        return last;
    }

    private String lastState()
    {
        return lastBroadcast("STATE_CHANGED").getStringExtra("com.lorribex.jrwassouf.extra.STATE");
    }

    @Test
    public void playsTheIndexOfAStartIntent()
    {
        play(1);
        assertEquals("Playing", lastState());
        assertEquals("Track b", lastBroadcast("NOW_PLAYING_TEXT_CHANGED").getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT"));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(1000, service.getDuration());
    }

    @Test
    public void pauseResumesWhereItWasAndStopLetsTheTrackGo()
    {
        play(0);
        // 300 ms of looper time plays 300 ms of track a, and the position must still be 300 after
        // pause and resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        send(new Intent(service.getPauseAction()));
        assertEquals("Paused", lastState());
        play(0);
        assertEquals("Playing", lastState());
        assertEquals(300, service.getPosition());
        send(new Intent(service.getStopAction()));
        assertEquals("Stopped", lastState());
        // Stop leaves the service with no current item.
        assertEquals(null, service.getCurrentItem());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatingAll()
    {
        play(2);
        // At the last track with repeat off, next leaves the index at 2. With ALL_TRACKS, next
        // wraps to a and previous wraps back to c. At index 0 with repeat off, previous stays on
        // a.
        send(new Intent(service.getNextAction()));
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(new Intent(service.getNextAction()));
        assertEquals("Track a", service.getNowPlayingText());
        send(new Intent(service.getPreviousAction()));
        assertEquals("Track c", service.getNowPlayingText());
        service.setRepeatMode(RepeatMode.OFF);
        play(0);
        send(new Intent(service.getPreviousAction()));
        assertEquals("Track a", service.getNowPlayingText());
    }

    @Test
    public void completionRepeatsOneTrackAndStopsAfterTheLast()
    {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        // 1500 ms is one full 1000 ms play and then 500 ms of the replay that ONE_TRACK starts, so
        // b is playing again at 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Track b", service.getNowPlayingText());
        assertEquals(500, service.getPosition());
        service.setRepeatMode(RepeatMode.OFF);
        play(2);
        // With repeat off, the last track's completion at 1000 ms stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Stopped", lastState());
    }

    @Test
    public void seekMovesThePlayerAndTellsTheScreens()
    {
        play(0);
        // seekTo(600) moves the shadow player, and once the looper idles, a POSITION_CHANGED
        // broadcast carries SEEK_POSITION 600.
        service.seekTo(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, service.getPosition());
        assertEquals(600, lastBroadcast("POSITION_CHANGED").getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0));
    }

    @Test
    public void refreshingAPlaylistThatMovedOffTheTrackStopsIt()
    {
        play(0);
        service.refreshPlaylist();
        assertEquals("Playing", lastState());
        // Moving the playlist's index to 2 outside the service makes the refresh see a different
        // track than the one playing, so it stops. The refresh above, with the index unchanged,
        // kept playing.
        playlist.setCurrentIndex(2);
        service.refreshPlaylist();
        assertEquals("Stopped", lastState());
    }

    @Test
    public void anAssetThatIsNotThereBroadcastsAnError()
    {
        // An ASSET item that the assets do not contain must broadcast "Could not play" plus its
        // title and leave the service stopped.
        Playlist assets = new Playlist("p", "P", "Audio116133", AdvanceReason.AUTOMATIC,
                Arrays.asList(new AudioItem("missing.mp3", "Missing", "", AudioSource.ASSET)), PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        service.setPlaylist(assets);
        play(0);
        assertEquals("Could not play Missing", lastBroadcast("ERROR").getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE"));
        assertEquals("Stopped", lastState());
        assertTrue(service.isStopped());
    }
}

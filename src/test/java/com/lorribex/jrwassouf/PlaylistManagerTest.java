package com.lorribex.jrwassouf;

import static com.lorribex.jrwassouf.Audio116133_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist managers' jobs, through Audio116133's manager and its track arrays. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created once per test; the tests call its handlers directly instead of starting it
     * through an intent.
     */
    private final Audio116133_PlaylistManager manager = Robolectric.buildService(Audio116133_PlaylistManager.class).create().get();
    /**
     * Counted down by the server handler when the M3U request arrives, so a test knows the expand
     * is in the middle of its fetch.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * The handler waits on this when holding; the cancel test counts it down only after sending
     * the cancel, so the held response goes out afterwards.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void stopServer()
    {
        // Only tests that call serve set server; stopping it frees port 8765 for the next test.
        if (server != null)
        {
            server.stop(0);
        }
    }

    private static Intent intent(String action)
    {
        // Every manager intent names the same list.json, which the load tests write and the expand
        // test reads back after saving.
        return new Intent(action).putExtra(EXTRA_FILENAME, "list.json");
    }

    private static Intent expand()
    {
        // Sets the static current playlist to a fresh one for the Audio116133/list path, so each
        // expand starts from it and not from what an earlier test left behind.
        setCurrentPlaylist(new PlaylistExpander(RuntimeEnvironment.getApplication()).setPath("Audio116133/list").build());
        // The four resource array ids give the manager the track files, titles, descriptions and
        // types to build the playlist from.
        return intent(ACTION_EXPAND).putExtra(EXTRA_FILES_RES_ID, R.array.Audio116133_track_files)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.Audio116133_track_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio116133_track_descriptions)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio116133_track_types);
    }

    private Intent lastBroadcast()
    {
        // The application shadow records every broadcast sent; the tests check only the latest
        // one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** Serves the M3U list that Audio116133's playlist entry names; holds it until released if asked. */
    private void serve(final boolean hold) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/list.m3u", exchange -> {
            requested.countDown();
            try
            {
                // With hold false the timeout is zero, so the response goes out at once; with hold
                // true it waits up to 5 seconds or until release is counted down.
                release.await(hold ? 5 : 0, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that await cleared, then still sends the body.
                Thread.currentThread().interrupt();
            }
            // The first URL carries an #EXTINF title, Served One; the second has none.
            byte[] body = "#EXTM3U\n#EXTINF:-1,Served One\nhttp://127.0.0.1:8765/one.mp3\nhttp://127.0.0.1:8765/two.mp3\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Test
    public void loadReportsAMissingFileThenLoadsAFreshOneAndRefusesAStaleOne() throws Exception
    {
        // No list.json exists yet, so this load must fail with NOT_FOUND.
        manager.onHandleIntent(intent(ACTION_LOAD));
        assertEquals(BROADCAST_PLAYLIST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA_STATUS));

        // Saves a one-track playlist to list.json so that the next load finds a file and must
        // match it.
        Playlist saved = new PlaylistExpander("Audio116133/list", "list")
                .addTracks(new String[] {"a.mp3"}, new String[] {"A"}, new String[] {"a"}, new String[] {"asset"}).build();
        new PlaylistStorage(saved).save(app, "list.json");
        manager.onHandleIntent(intent(ACTION_LOAD));
        assertEquals(BROADCAST_PLAYLIST_LOADED, lastBroadcast().getAction());
        assertTrue(saved.matches(getCurrentPlaylist()));

        // The 5 ms sleep makes the saved file older than the 1 ms max age passed next, so that
        // load reports STALE.
        Thread.sleep(5);
        manager.onHandleIntent(intent(ACTION_LOAD).putExtra(EXTRA_MAX_AGE_MILLISECS, 1L));
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA_STATUS));
    }

    @Test
    public void aFileThatIsNotAPlaylistIsALoadError() throws Exception
    {
        // Mode 0 is MODE_PRIVATE; plain text in place of a stored playlist must end as
        // ERROR_LOADING, not NOT_FOUND.
        try (java.io.OutputStream out = app.openFileOutput("list.json", 0))
        {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        manager.onHandleIntent(intent(ACTION_LOAD));
        assertEquals(BROADCAST_PLAYLIST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA_STATUS));
    }

    @Test
    public void expandFetchesThePlaylistEntryThenSavesTheResult() throws Exception
    {
        serve(false);
        // EXTRA_SAVE_AFTER_EXPANDING makes the manager store the result in list.json, which a
        // fresh PlaylistStorage then loads and compares.
        manager.onHandleIntent(expand().putExtra(EXTRA_SAVE_AFTER_EXPANDING, true));

        Playlist expanded = getCurrentPlaylist();
        // The served M3U fills indexes 3 and 4: its #EXTINF title names index 3, and the untitled
        // second URL lands at index 4.
        assertEquals(5, expanded.size());
        assertEquals("Served One", expanded.getItem(3).getTitle());
        assertEquals("http://127.0.0.1:8765/two.mp3", expanded.getItem(4).getUrl());
        assertEquals(PlaylistStatus.SAVED, readStatus(manager));
        PlaylistStorage stored = new PlaylistStorage();
        stored.load(app, "list.json");
        assertTrue(expanded.matches(stored.getPlaylist(app)));
    }

    @Test
    public void cancelStopsARunningExpand() throws Exception
    {
        serve(true);
        // onHandleIntent blocks while the server holds the response, so it runs on its own thread
        // and leaves this one free to cancel.
        Thread worker = new Thread(() -> manager.onHandleIntent(expand()));
        worker.start();
        // Waits until the fetch reaches the server, so the cancel arrives during the expand and
        // not before it.
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        // The cancel goes through onStartCommand, as a started intent would, while the worker is
        // still inside onHandleIntent.
        manager.onStartCommand(new Intent(ACTION_CANCEL), 0, 2);
        release.countDown();
        worker.join(5000);

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, readStatus(manager));
        // A cancelled expand leaves the current playlist with no items.
        assertEquals(0, getCurrentPlaylist().size());
    }

    @Test
    public void aCancelBeforeTheExpandIsReportedOnce()
    {
        // The cancel arrives before any expand has begun.
        manager.onStartCommand(new Intent(ACTION_CANCEL), 0, 1);
        int sent = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(expand());

        // The expand that follows sends exactly one broadcast, and its status is
        // CANCELLED_EXPANDING, so the earlier cancel is reported once, by that expand.
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, readStatus(manager));
    }
}

/*
 * Drives the metadata tasks against real local input. A throwaway HTTP server serves a status
 * page, each task is run to completion, and the main looper is flushed. Every listener call is
 * then recorded in `got` in arrival order. The cases cover a parsed page, an unreachable host, a
 * page without a status line, and a cancelled task. A last case covers file tags read through the
 * shadowed `MediaMetadataRetriever`.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest
{
    /**
     * Track info objects are stored as they are; errors are stored as "code url" strings so order
     * and content can be compared together.
     */
    private final List<Object> got = new ArrayList<Object>();
    private HttpServer server;

    private final PlaybackListener2 listener = new PlaybackListener2() {
        public void onTrackInfo(TrackInfo2 info) { got.add(info); }
        public void onError(String url, int code) { got.add(code + " " + url); }
    };

    /**
     * Only tests that called `serve` have a server to stop; 0 stops it without waiting.
     */
    @After
    public void stop() { if (server != null) server.stop(0); }

    private String serve(final String page) throws Exception
    {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only `/7.html` is answered, while the returned URL names `/;stream.mp3`, so the fetch
        // test passes only if the task asks for `/7.html` on the stream's host and port.
        server.createContext("/7.html", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private void fetch(String url) throws Exception
    {
        MetadataFetchTask task = new MetadataFetchTask(listener);
        // `get()` waits only for the background work; the listener calls are run by `idle()` on
        // the main looper before any assert reads `got`.
        task.execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPageGivesListenersBitrateAndSongWithCommas() throws Exception
    {
        // Fields in order: 12 current, 1 status, 40 peak, 100 max, 9 unique, 128 bitrate, and then
        // everything left as the song, so "Band, The - Song" keeps its comma.
        fetch(serve("<html><body>12,1,40,100,9,128,Band, The - Song</body></html>"));
        TrackInfo2 info = (TrackInfo2) got.get(0);
        assertEquals("Band, The - Song", info.getSongTitle());
        assertEquals("Listeners: 12 (9 unique)", RuntimeEnvironment.getApplication().getString(
                R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
        assertEquals("1 40 100", info.getStatus() + " " + info.getPeakListeners() + " " + info.getMaxListeners());
        assertEquals("Bitrate: 128 kbps", RuntimeEnvironment.getApplication().getString(R.string.metadata_bitrate, info.getBitrate()));
    }

    @Test
    public void unreachableStreamReportsNoPageThenEmptyInfo() throws Exception
    {
        // Binding port 0 and closing it leaves a port with nothing listening, so the connection is
        // refused.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        fetch(url);
        // The failure arrives first as code -1 with the URL, then the shared empty info instance,
        // checked by identity.
        assertEquals("-1 " + url, got.get(0));
        assertSame(TrackInfo2.empty(), got.get(1));
    }

    @Test
    public void pageWithoutStatusLineReportsNoStatus() throws Exception
    {
        String url = serve("<html><body>stream is down</body></html>");
        fetch(url);
        // A reachable page with no comma-separated status line reports -3, then the same empty
        // info.
        assertEquals("-3 " + url, got.get(0));
        assertSame(TrackInfo2.empty(), got.get(1));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception
    {
        MetadataFetchTask task = new MetadataFetchTask(listener);
        task.execute(serve("<html><body>1,1,1,1,1,64,Song</body></html>")).get();
        // The background work has already finished, yet cancelling before the looper runs means no
        // result and no error reach the listener.
        task.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void fileTagsWithAlbumArtistForMissingArtist() throws Exception
    {
        String path = "/sdcard/Music/song.mp3";
        // No artist key is set, so the expected artist must come from the album artist; genre is
        // unset, and the expected text below ends in a bare space for it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        new StreamInfoTask(new MetadataCallback() {
            public void onTrackInfo(TrackInfo info) { got.add(info); }
        }).execute(path).get();
        shadowOf(Looper.getMainLooper()).idle();
        TrackInfo info = (TrackInfo) got.get(0);
        assertEquals("Band Album 1999 ", info.getArtist() + " " + info.getAlbum() + " " + info.getYear() + " " + info.getGenre());
    }
}

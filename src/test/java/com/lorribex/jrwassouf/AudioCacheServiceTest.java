/*
 * Drives AudioCacheService against a local HTTP server on a free loopback port that serves three
 * paths. The service hands each job to a worker (FileDownloader, AudioCacheSaver or
 * AudioCacheLoader) through startService. started() takes that queued intent, creates the worker
 * and lets the test call onHandleIntent on its own thread, so the work runs synchronously. idle()
 * then runs what the work posted to the main looper. Only after that are the service's state and
 * the newest broadcast checked.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * The same bytes are served at /a.mp3 as audio/mpeg and at /page.mp3 as text/html. Because of
     * that, htmlPageIsRefused shows that the content type alone decides.
     */
    private static final byte[] BYTES = "ID3 some audio bytes".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the /slow.mp3 handler between its two writes. stop() counts it down as well, so a
     * failed test never leaves the server thread waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", e -> send(e, "audio/mpeg", BYTES));
        server.createContext("/page.mp3", e -> send(e, "text/html; charset=utf-8", BYTES));
        server.createContext("/slow.mp3", e -> {
            // A length of 0 makes HttpServer send a chunked body, so the client gets the first
            // bytes and then waits for more until release.
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(BYTES);
            e.getResponseBody().flush();
            try { release.await(); } catch (InterruptedException ignored) { }
            e.getResponseBody().write(BYTES);
            e.close();
        });
        server.start();
        // Only create() runs here; each test calls onStartCommand or the service's methods itself.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void stop()
    {
        release.countDown();
        server.stop(0);
    }

    private static void send(HttpExchange e, String type, byte[] body) throws java.io.IOException
    {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(200, body.length);
        e.getResponseBody().write(body);
        e.close();
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent command(String action, String extra, String value)
    {
        return new Intent(action, null, app, AudioCacheService.class).putExtra(extra, value);
    }

    private void idle()
    {
        // Without this, results the worker posted to the main looper would not have reached the
        // service when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the service the last startService named, as the host would. */
    private <T extends Service> T started(Class<T> type, Intent[] intent)
    {
        // getNextStartedService removes the queued start it returns, so successive calls take the
        // service starts in turn.
        intent[0] = shadowOf(app).getNextStartedService();
        // Fails at once if the command was handed to a different worker than the test expects.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // The worker is only created, not started, so nothing runs until the caller invokes
        // onHandleIntent with the returned intent.
        return Robolectric.buildService(type, intent[0]).create().get();
    }

    private Intent download(String path, boolean autoplay)
    {
        // FROM_URI names the track's URL. AUTOPLAY is the flag that the DOWNLOADED broadcast must
        // carry back, as the first test checks.
        service.onStartCommand(command(AudioCacheService.ACTION_DOWNLOAD, "com.lorribex.jrwassouf.extra.FROM_URI", url(path))
                .putExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", autoplay), 0, 1);
        Intent[] intent = new Intent[1];
        started(FileDownloader.class, intent).onHandleIntent(intent[0]);
        idle();
        return lastBroadcast();
    }

    private Intent lastBroadcast()
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads only the newest broadcast, and throws IndexOutOfBoundsException when none has been
        // sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void downloadCachesTheFileAndAsksForPlay() throws Exception
    {
        // Autoplay true must come back on BROADCAST_DOWNLOADED, and the cached file must hold
        // exactly the served bytes.
        Intent done = download("/a.mp3", true);
        assertEquals(AudioCacheService.BROADCAST_DOWNLOADED, done.getAction());
        assertTrue(done.getBooleanExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false));
        assertTrue(service.isCached(url("/a.mp3")));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(url("/a.mp3")));
        assertArrayEquals(BYTES, Files.readAllBytes(new File(service.getFilePath(url("/a.mp3"))).toPath()));
    }

    @Test
    public void missingUrlEndsInError()
    {
        // HttpServer answers a path with no context with 404. That must end in ERROR, with nothing
        // left at the path getFilePath still reports.
        assertEquals(AudioCacheService.BROADCAST_ERROR, download("/missing.mp3", false).getAction());
        assertEquals(CacheState.ERROR, service.getStatus(url("/missing.mp3")));
        assertFalse(new File(service.getFilePath(url("/missing.mp3"))).exists());
    }

    @Test
    public void htmlPageIsRefused()
    {
        assertEquals(AudioCacheService.BROADCAST_ERROR, download("/page.mp3", false).getAction());
        assertFalse(service.isCached(url("/page.mp3")));
    }

    @Test
    public void cancelStopsTheDownloadAndDropsItsFile() throws Exception
    {
        String from = url("/slow.mp3");
        // Starts the download directly rather than through an intent. The worker then runs on its
        // own thread, because /slow.mp3 blocks mid-body.
        service.download(from, false, false);
        Intent[] intent = new Intent[1];
        FileDownloader downloader = started(FileDownloader.class, intent);
        Thread running = new Thread(() -> downloader.onHandleIntent(intent[0]));
        running.start();
        // Spins the main looper until the worker's DOWNLOADING status arrives, so the cancel lands
        // while the body is still open.
        while (service.getStatus(from) != CacheState.DOWNLOADING)
        {
            idle();
        }
        service.cancelDownload(from);
        // The start that cancelDownload queued is delivered by hand to the running worker, with
        // start id 2.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The rest of the body is released only after the cancel, and join waits for the worker to
        // finish and remove its file.
        release.countDown();
        running.join();
        idle();
        assertEquals(CacheState.CANCELLED, service.getStatus(from));
        assertFalse(new File(service.getFilePath(from)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndKeepsTheEntry() throws Exception
    {
        String from = url("/a.mp3");
        download("/a.mp3", false);
        File file = new File(service.getFilePath(from));
        service.onStartCommand(command(AudioCacheService.ACTION_DELETE, "com.lorribex.jrwassouf.extra.FROM_URI", from), 0, 2);
        // Deletion ends with a broadcast rather than a worker start taken here, so the looper is
        // idled until BROADCAST_DELETED is the newest broadcast.
        while (!AudioCacheService.BROADCAST_DELETED.equals(lastBroadcast().getAction()))
        {
            idle();
        }
        assertFalse(file.exists());
        assertFalse(service.isCached(from));
        // The entry survives with status READY while isCached turns false.
        assertEquals(CacheState.READY, service.getStatus(from));
    }

    @Test
    public void deleteNeedsNoNetwork()
    {
        String from = url("/a.mp3");
        download("/a.mp3", false);
        // With no active network, deleteCachedFile must still return true and remove the file.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(service.deleteCachedFile(from));
        while (!AudioCacheService.BROADCAST_DELETED.equals(lastBroadcast().getAction()))
        {
            idle();
        }
        assertFalse(new File(service.getFilePath(from)).exists());
    }

    @Test
    public void cacheMapIsSavedAndLoadedBack()
    {
        // Fills the map through setters alone, with a URL and path that are never fetched or
        // written, so only the stored fields round-trip through t.dat.
        service.setFilePath("http://x/a.mp3", "/cache/a.mp3");
        service.setDownloaded("http://x/a.mp3", true);
        service.setProgressAndStatus("http://x/a.mp3", 42, CacheState.DOWNLOADED);
        service.onStartCommand(command(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "t.dat"), 0, 2);
        Intent[] intent = new Intent[1];
        started(AudioCacheSaver.class, intent).onHandleIntent(intent[0]);
        idle();
        assertEquals(AudioCacheService.BROADCAST_SAVED, lastBroadcast().getAction());

        // A fresh service proves the values come back from the file and not from memory.
        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        restarted.queueLoad("t.dat");
        started(AudioCacheLoader.class, intent).onHandleIntent(intent[0]);
        idle();
        assertEquals("/cache/a.mp3", restarted.getFilePath("http://x/a.mp3"));
        assertTrue(restarted.isCached("http://x/a.mp3"));
        assertEquals(CacheState.DOWNLOADED, restarted.getStatus("http://x/a.mp3"));
        // 42 is an arbitrary progress value that must survive the save and load unchanged.
        assertEquals(42, restarted.getItem("http://x/a.mp3").progress);
    }

    @Test
    public void aFileNeverSavedLoadsEmptyAndIsSavedToOnDestroy()
    {
        // new.dat does not exist yet, but the load must still broadcast LOADED. The name it keeps
        // is where onDestroy's save then writes.
        service.queueLoad("new.dat");
        Intent[] intent = new Intent[1];
        started(AudioCacheLoader.class, intent).onHandleIntent(intent[0]);
        idle();
        assertEquals(AudioCacheService.BROADCAST_LOADED, lastBroadcast().getAction());
        service.setStatus("http://x/b.mp3", CacheState.QUEUED);
        service.onDestroy();
        started(AudioCacheSaver.class, intent).onHandleIntent(intent[0]);
        assertTrue(new File(app.getFilesDir(), "new.dat").exists());
    }
}

package com.lorribex.jrwassouf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does Android's part for a screen under Robolectric: serves the playlists' web entries on
 * 127.0.0.1:8765 (an M3U list of two tracks for each), connects the real AudioService and
 * AudioCacheService, and hands every service the intents that the screen starts.
 */
final class ScreenHost
{
    static final String PACKAGE = "com.lorribex.jrwassouf.";
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<String, Service>();
    final List<Intent> started = new ArrayList<Intent>();
    private final HttpServer server;
    ActivityController<? extends Activity> controller;

    ScreenHost() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = "#EXTINF:-1,Web Track A\nhttp://127.0.0.1:8765/a.mp3\n#EXTINF:-1,Web Track B\nhttp://127.0.0.1:8765/b.mp3\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        connect(AudioService.class, true);
        connect(AudioCacheService.class, false);
    }

    /** Builds the screen through create, start, resume and visible, then lets its list fill, for 10 s at most. */
    Activity start(Class<? extends Activity> screen) throws Exception
    {
        controller = Robolectric.buildActivity(screen).setup();
        ListView list = ((ListActivity) controller.get()).getListView();
        for (int wait = 0; wait < 20 && (list.getAdapter() == null || list.getAdapter().getCount() < 5); wait++)
        {
            pump();
        }
        return controller.get();
    }

    AudioService audioService()
    {
        return (AudioService) services.get(PACKAGE + "AudioService");
    }

    void stop()
    {
        server.stop(0);
    }

    /** The playback service's binder answers any bind, as screens bind it with their start or play intents. */
    private void connect(Class<? extends Service> serviceClass, boolean forAnyIntent)
    {
        Service service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        ComponentName component = new ComponentName(app, serviceClass);
        if (forAnyIntent)
        {
            shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        services.put(serviceClass.getName(), service);
    }

    /** Delivers the started intents to their services, letting the workers and the main looper run. */
    void pump() throws Exception
    {
        for (int round = 0; round < 10; round++)
        {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null)
            {
                started.add(intent);
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (name.startsWith(PACKAGE))
                {
                    Service service = services.get(name);
                    if (service == null)
                    {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                        services.put(name, service);
                    }
                    service.onStartCommand(intent, 0, 1);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

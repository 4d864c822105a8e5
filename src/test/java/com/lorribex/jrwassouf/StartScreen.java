package com.lorribex.jrwassouf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs the screen named by -Dscreen as a device would, doing Android's part under
 * Robolectric. Run it with mvn test -Dtest=StartScreen -Dscreen=Audio116133; its name keeps it out
 * of a plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen
{
    private static final String PACKAGE = "com.lorribex.jrwassouf.";
    private final Map<String, Service> services = new HashMap<String, Service>();

    @Test
    public void start() throws Exception
    {
        String screen = System.getProperty("screen", "Audio116133");
        Class<? extends Activity> screenClass;
        try
        {
            screenClass = Class.forName(PACKAGE + screen).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println(screen + " can't start yet: it does not compile and is left out of the build (README.md).");
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // The playlists' web entries point at this machine: an M3U list of two tracks stands for each.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = "#EXTINF:-1,Web Track A\nhttp://127.0.0.1:8765/a.mp3\n#EXTINF:-1,Web Track B\nhttp://127.0.0.1:8765/b.mp3\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        connect(app, "AudioService");
        connect(app, "AudioCacheService");
        Activity activity = Robolectric.buildActivity(screenClass).setup().get();
        for (int round = 0; round < 20; round++)
        {
            deliverStartedServices(app);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);

        CharSequence title = activity instanceof SherlockListActivity
                ? ((SherlockListActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println(screen + ": " + title);
        if (activity instanceof ListActivity)
        {
            ListAdapter adapter = ((ListActivity) activity).getListView().getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            {
                System.out.println("  " + i + ": " + texts(adapter.getView(i, null, ((ListActivity) activity).getListView())));
            }
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    /**
     * Builds the real service, when it is in the build, and hands its binder to bindService: the
     * playback service's for any intent, as screens bind it with their start or play intents.
     */
    private void connect(Application app, String name) throws Exception
    {
        Class<? extends Service> serviceClass;
        try
        {
            serviceClass = Class.forName(PACKAGE + name).asSubclass(Service.class);
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
        Service service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        ComponentName component = new ComponentName(app, serviceClass);
        if (name.equals("AudioService"))
        {
            shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        services.put(serviceClass.getName(), service);
    }

    /** Hands each intent the screen started to its service. */
    private void deliverStartedServices(Application app) throws Exception
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || !name.startsWith(PACKAGE))
            {
                continue;
            }
            Service service = services.get(name);
            if (service == null)
            {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    private static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}

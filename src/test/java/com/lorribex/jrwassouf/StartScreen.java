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
import java.io.File;
import java.io.FileOutputStream;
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
        connect(app, "AudioService");
        connect(app, "AudioCacheService");
        Activity activity = Robolectric.buildActivity(screenClass).setup().get();
        for (int round = 0; round < 10 && deliverStartedServices(app); round++)
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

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

    /** Builds the real service, when it is in the build, and hands its binder to bindService. */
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        services.put(serviceClass.getName(), service);
    }

    /** Hands each intent the screen started to its service; false when there was none. */
    private boolean deliverStartedServices(Application app) throws Exception
    {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            any = true;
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
        return any;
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

/*
 * Starts one screen by class name under Robolectric, then dumps what it shows: the screen's title,
 * the text of every list row, and a PNG of its whole window. `ScreenHost` supplies the running
 * activity and is stopped before anything is read, so everything printed comes from the activity
 * object as it stands after `stop`. The `texts` helper flattens each row's view tree into one line
 * of text.
 */
package com.lorribex.jrwassouf;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    @Test
    public void start() throws Exception
    {
        // With no `-Dscreen` given, `Audio116133` is started.
        String screen = System.getProperty("screen", "Audio116133");
        Class<? extends Activity> screenClass;
        try
        {
            // `asSubclass` throws `ClassCastException` for a class that exists but is not an
            // `Activity`, which fails the run instead of taking the early return below.
            screenClass = Class.forName(ScreenHost.PACKAGE + screen).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            // An unknown name only prints and returns, so the test still passes.
            System.out.println(screen + " can't start: no such screen is in the build (README.md names what is left out).");
            return;
        }
        ScreenHost host = new ScreenHost();
        Activity activity = host.start(screenClass);
        host.stop();

        // Sherlock screens keep their title on the support action bar, so it is read there; other
        // screens use the plain activity title.
        CharSequence title = activity instanceof SherlockListActivity
                ? ((SherlockListActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println(screen + ": " + title);
        if (activity instanceof ListActivity)
        {
            ListAdapter adapter = ((ListActivity) activity).getListView().getAdapter();
            // A list with no adapter prints no rows; the null check sits in the loop condition, so
            // `getCount` is never called on null.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            {
                // A null `convertView` makes the adapter build a fresh row view for each index,
                // with the list view as parent.
                System.out.println("  " + i + ": " + texts(adapter.getView(i, null, ((ListActivity) activity).getListView())));
            }
        }
        View decor = activity.getWindow().getDecorView();
        // `createBitmap` throws `IllegalArgumentException` when the window has zero width or
        // height, so the window must have been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        // `mkdirs` creates `target/screens` under the working directory and does nothing if it
        // already exists.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and joins the text of every `TextView`, each followed by a space;
     * other leaf views add nothing, e.g. a row layout holding text views "A" and "B" gives "A B ".
     */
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

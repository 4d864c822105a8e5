/*
 * Tests the share action provider and its ActivityHistoryModel against two share targets
 * registered for a plain-text ACTION_SEND intent. The first test picks the second listed target
 * through the popup, then checks that it was started with the share text and is listed first
 * afterwards. The second test checks that a choice made through one model is read back from the
 * file by another model.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installTwoShareTargets()
    {
        // Registers two targets for the share intent, so the chooser has two entries to order.
        for (String pkg : new String[] {"com.example.mail", "com.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Send";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(shareIntent(), info);
        }
    }

    private static Intent shareIntent()
    {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Song");
    }

    @Test
    public void choiceStartsTheTargetWithTheShareTextAndListsItFirstNextTime()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(shareIntent());
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Records which target sits at position 1 before any choice is made.
        String second = ((ResolveInfo) view.adapter.getItem(1)).activityInfo.name;

        // Opens the popup and clicks its row 1, the target recorded above.
        view.findViewById(R.id.abs__expand_activities_button).performClick();
        view.getListPopupWindow().getListView().performItemClick(null, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, started.getComponent().getClassName());
        assertEquals("Listening to Song", started.getStringExtra(Intent.EXTRA_TEXT));
        // Setting the intent again makes the view re-sort from the history, so the chosen target
        // moves to position 0.
        provider.setShareIntent(shareIntent());
        assertEquals(second, ((ResolveInfo) view.adapter.getItem(0)).activityInfo.name);
    }

    @Test
    public void aNewModelReadsTheChoicesBackFromTheFile() throws Exception
    {
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(app, "written.xml");
        model.setIntent(shareIntent());
        String second = model.getActivity(1).activityInfo.name;
        model.chooseActivity(1);

        // Another name for the same file: a new model, whose read queues after the write.
        ActivityHistoryModel restored = ActivityHistoryModel.getInstance(app, "written");
        restored.setIntent(shareIntent());
        // Polls up to 200 times, sleeping 10 ms and idling the main looper each time, so the
        // asynchronous read has about two seconds to finish.
        for (int i = 0; i < 200 && !second.equals(restored.getActivity(0).activityInfo.name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(second, restored.getActivity(0).activityInfo.name);
    }
}

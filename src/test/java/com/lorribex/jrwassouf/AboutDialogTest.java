/*
 * Builds the About dialog for the Robolectric application and checks its text. The title must
 * contain the app's name, and the version view must equal about_dialog_app_version formatted with
 * the versionName the package manager reports.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest
{
    @Test
    public void titleNamesTheAppAndVersionLineTheInstalledVersion() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AlertDialog dialog = AboutDialogBuilder.createAboutDialog(app);
        // An AlertDialog builds its content view only on first show, so findViewById below would
        // return null without this call.
        dialog.show();

        String title = Shadows.shadowOf(dialog).getTitle().toString();
        // The title is also the failure message, so a mismatch prints what was shown.
        assertTrue(title, title.contains(app.getString(R.string.app_name)));
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        TextView versionView = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals(app.getString(R.string.about_dialog_app_version, version), versionView.getText().toString());
    }
}

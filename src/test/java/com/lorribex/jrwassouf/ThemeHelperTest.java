/*
 * Checks that `ThemeHelper.handleMenuItem` claims only the about item: a refresh item returns
 * false and opens no dialog, while an about item returns true and leaves a showing dialog.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest
{
    /**
     * Answers every dialog id with the about dialog, so any dialog requested through
     * `onCreateDialog` is that one.
     */
    public static class Screen extends SherlockActivity
    {
        @Override
        protected Dialog onCreateDialog(int id)
        {
            return AboutDialogBuilder.createAboutDialog(this);
        }
    }

    @Test
    public void aboutItemOpensTheAboutDialogOtherItemsAreLeftToTheScreen()
    {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // Menu items are built directly with group 0, order 0 and an empty title; only the item id
        // differs between the two calls.
        assertFalse(ThemeHelper.handleMenuItem(screen, new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, "")));
        // No dialog must exist yet, so this proves the refresh item opened nothing.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        assertTrue(ThemeHelper.handleMenuItem(screen, new ActionMenuItem(screen, 0, R.id.about, 0, 0, "")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * On cancel of its dialog, stops Audio116141's running track-info task, clears the task and item
 * fields, and removes dialog 3.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
    final Audio116141 audio;
    
    ProgressCancelListener2(final Audio116141 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no task running, cancelling leaves the fields and the dialog untouched.
        if (this.audio.trackInfoTask != null) {
            // true allows the running background thread to be interrupted.
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}

/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class NoItemRunnable2 implements Runnable
{
    final Audio116142 audio;
    
    NoItemRunnable2(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The literal 1 is the duration argument, equal to Toast.LENGTH_LONG.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}

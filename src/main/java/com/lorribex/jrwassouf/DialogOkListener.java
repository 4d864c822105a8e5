/*
 * Clears Audio116141's showingTrackInfo flag on a dialog button click; the which argument is
 * ignored, so every button acts the same.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
    final Audio116141 audio;
    
    DialogOkListener(final Audio116141 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.audio.showingTrackInfo = false;
    }
}

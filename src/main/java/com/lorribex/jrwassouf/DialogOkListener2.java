/*
 * Clears Audio116142's showingTrackInfo flag on a dialog button click; the which argument is
 * ignored, so every button acts the same.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener
{
    final Audio116142 audio;
    
    DialogOkListener2(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.audio.showingTrackInfo = false;
    }
}

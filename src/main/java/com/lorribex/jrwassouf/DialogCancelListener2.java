/*
 * Clears Audio116141's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
    final Audio116141 audio;
    
    DialogCancelListener2(final Audio116141 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Clears Audio116142's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
    final Audio116142 audio;
    
    DialogCancelListener3(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

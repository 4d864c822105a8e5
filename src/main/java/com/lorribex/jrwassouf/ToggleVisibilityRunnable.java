/*
 * Toggles Audio116142's currentTimeView between visible and invisible on each run, using the
 * useDefaultList flag as the phase.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable
{
    final Audio116142 audio;
    
    ToggleVisibilityRunnable(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        // Without the view, the flag is not flipped either, so the phase holds until the view
        // exists.
        if (this.audio.currentTimeView != null) {
            // Visible when useDefaultList is true, otherwise invisible (keeps its layout
            // space). The flag is flipped afterwards.
            if (this.audio.useDefaultList) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Negates the flag. For example, a run with true shows the view and leaves false, so
            // the next run hides it.
            final Audio116142 audio = this.audio;
            boolean b = false;
            if (!this.audio.useDefaultList) {
                b = true;
            }
            audio.useDefaultList = b;
        }
    }
}

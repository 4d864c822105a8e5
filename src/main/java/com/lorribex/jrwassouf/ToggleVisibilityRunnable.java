package com.lorribex.jrwassouf;

final class ToggleVisibilityRunnable implements Runnable
{
    final Audio116142 audio;
    
    ToggleVisibilityRunnable(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        // Without a time view nothing happens, and the flag is not flipped either.
        if (this.audio.currentTimeView != null) {
            // Visible (0) when useDefaultList is true, otherwise invisible (4, keeps its layout
            // space). The flag is flipped afterwards.
            if (this.audio.useDefaultList) {
                this.audio.currentTimeView.setVisibility(0);
            }
            else {
                this.audio.currentTimeView.setVisibility(4);
            }
            final Audio116142 audio = this.audio;
            boolean b = false;
            if (!this.audio.useDefaultList) {
                b = true;
            }
            audio.useDefaultList = b;
        }
    }
}

/*
 * Scrolls the given ScrollView to Audio116142's saved trackInfoScrollY, reading the value at run
 * time and keeping x at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable
{
    final Audio116142 audio;
    final ScrollView view;
    
    ScrollToEndRunnable2(final Audio116142 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

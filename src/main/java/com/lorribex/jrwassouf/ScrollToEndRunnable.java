/*
 * Scrolls the given ScrollView to Audio116141's saved trackInfoScrollY, reading the value at run
 * time and keeping x at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable
{
    final Audio116141 audio;
    final ScrollView view;
    
    ScrollToEndRunnable(final Audio116141 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

/*
 * Posted runnable that scrolls the given ScrollView to the player's trackInfoScrollY offset at x
 * 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    ScrollRunnable2(Audio116138 player, ScrollView view) {
        this.player = player;
        scrollView = view;
    }

    public final void run() {
        // The offset is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio116138 player;
    final ScrollView scrollView;
}

/*
 * Runnable that moves its ScrollView vertically to the player's stored trackInfoScrollY, keeping x
 * at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollRunnableAlt implements Runnable {
    ScrollRunnableAlt(Audio116139 player, ScrollView view) {
        this.player = player;
        scrollView = view;
    }

    public final void run() {
        // trackInfoScrollY is read at run time, so later changes before the post runs are used.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio116139 player;
    final ScrollView scrollView;
}

/*
 * Each run toggles the visibility of the player's timeCurrentView and flips the player's finishing
 * flag, so successive runs alternate the view between shown and hidden.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class BlinkTask implements Runnable {
    BlinkTask(Audio116138 player) {
        this.player = player;
    }

    public final void run() {
        // With no time view, the finishing flag is left unchanged too.
        if(player.timeCurrentView != null) {
            if(player.finishing) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean shown = player.finishing;
            boolean next = false;
            if(!shown) {
                next = true;
            }
            player.finishing = next;
        }
    }

    final Audio116138 player;
}

/*
 * Runnable that asks the host's player to update its menu and then its views, in that order.
 */
package com.lorribex.jrwassouf;

final class PlayerRefresher
    implements Runnable
{

    PlayerRefresher(PlaybackHost playbackhost)
    {
        host = playbackhost;
    }

    public final void run()
    {
        host.player.updateMenu();
        host.player.updateViews();
    }

    private final PlaybackHost host;
}

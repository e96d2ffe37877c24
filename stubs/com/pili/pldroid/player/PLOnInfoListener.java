// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

/** Hears the player's info events. */
public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}

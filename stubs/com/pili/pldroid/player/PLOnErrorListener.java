// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

/** Hears the player's errors; returns whether the error was handled. */
public interface PLOnErrorListener {
    boolean onError(int errorCode);
}

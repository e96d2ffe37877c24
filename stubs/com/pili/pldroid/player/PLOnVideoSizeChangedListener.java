// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

/** Hears the size of the video once it is known or when it changes. */
public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}

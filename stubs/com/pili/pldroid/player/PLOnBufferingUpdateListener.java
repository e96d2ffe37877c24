// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    public void onBufferingUpdate(int var1);
}

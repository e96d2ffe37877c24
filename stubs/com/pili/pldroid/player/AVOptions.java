// Stand-in for the PLDroidPlayer video player, a renderer not served by any registry: plain views and a player that take a path and report their events, decoding nothing.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        this.options.put(key, value);
    }
}

/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        this.options.put(key, value);
    }
}

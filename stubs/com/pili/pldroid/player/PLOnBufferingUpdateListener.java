/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    public void onBufferingUpdate(int var1);
}

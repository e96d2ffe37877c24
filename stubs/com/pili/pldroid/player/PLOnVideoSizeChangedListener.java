/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    public void onVideoSizeChanged(int var1, int var2);
}

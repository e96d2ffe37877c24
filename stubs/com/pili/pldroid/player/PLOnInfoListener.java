/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    public void onInfo(int var1, int var2);
}

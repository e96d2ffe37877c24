/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    public void onCompletion();
}

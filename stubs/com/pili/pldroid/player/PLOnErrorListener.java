/*
 * Decompiled with CFR 0.152.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    public boolean onError(int var1);
}

/*
 * Decompiled with CFR 0.152.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.AnimatorListenerAdapter;

public class DefaultAnimatorListener
extends AnimatorListenerAdapter {
}

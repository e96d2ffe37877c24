package com.weldeno.moduel.floatball.view;

import android.animation.AnimatorListenerAdapter;

public class DefaultAnimatorListener
extends AnimatorListenerAdapter {
}

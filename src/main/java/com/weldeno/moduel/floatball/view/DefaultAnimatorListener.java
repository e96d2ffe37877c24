package com.weldeno.moduel.floatball.view;

import android.animation.AnimatorListenerAdapter;

/**
 * Empty animator listener for the float ball's animations to override as needed.
 */
public class DefaultAnimatorListener extends AnimatorListenerAdapter {
}

package com.weldeno.moduel.floatball.view;

import android.view.View;
import com.weldeno.utils.DuplicateClickListener;

/**
 * Click listener for the float ball's views, guarded against double taps by
 * DuplicateClickListener.
 */
public abstract class FloatBallClickListener extends DuplicateClickListener {
    @Override
    public void duplicateClick(View v) {
        onFloatBallClick(v);
    }

    public abstract void onFloatBallClick(View view);
}

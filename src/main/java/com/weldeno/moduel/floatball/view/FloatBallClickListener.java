package com.weldeno.moduel.floatball.view;

import android.view.View;
import com.weldeno.utils.DuplicateClickListener;

public abstract class FloatBallClickListener
extends DuplicateClickListener {
    @Override
    public void duplicateClick(View v) {
        this.onFloatBallClick(v);
    }

    public abstract void onFloatBallClick(View var1);
}

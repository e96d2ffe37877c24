/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.livesdk.home.view.widget.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    public void transformItem(View var1, float var2);
}

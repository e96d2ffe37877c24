// Stand-in for the relocated highlight-guide library (not served by any registry): a small working replacement, a dimming overlay that cuts out the highlighted view.
package cn.teldero.livesdk.common.view.widget.highlight.position;

import android.graphics.RectF;
import cn.teldero.livesdk.common.view.widget.highlight.HighLight;

public class OnTopPosCallback
implements HighLight.OnPosCallback {
    private final float offset;

    public OnTopPosCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        marginInfo.bottomMargin = bottomMargin + rectF.height() + this.offset;
    }
}

// Stand-in for the relocated DiscreteScrollView library (not served by any registry): a small working replacement on RecyclerView.
package cn.teldero.livesdk.home.view.widget.transform;

import android.view.View;
import cn.teldero.livesdk.home.view.widget.transform.DiscreteScrollItemTransformer;

public class ScaleTransformer
implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;
    private float maxScale = 1.0f;

    private ScaleTransformer() {
    }

    @Override
    public void transformItem(View item, float position) {
        float closeness = 1.0f - Math.min(1.0f, Math.abs(position));
        float scale = this.minScale + (this.maxScale - this.minScale) * closeness;
        item.setPivotX((float)item.getWidth() / 2.0f);
        item.setPivotY((float)item.getHeight() / 2.0f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /**
     * This Builder offers only setMinScale; the library's also sets the maximum scale and pivots,
     * which stay 1.0 and centred here.
     */
    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            this.transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return this.transformer;
        }
    }
}

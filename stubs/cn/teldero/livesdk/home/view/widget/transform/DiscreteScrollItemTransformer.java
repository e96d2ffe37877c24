// Stand-in for the relocated DiscreteScrollView library (not served by any registry): a small working replacement on RecyclerView.
package cn.teldero.livesdk.home.view.widget.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    public void transformItem(View var1, float var2);
}

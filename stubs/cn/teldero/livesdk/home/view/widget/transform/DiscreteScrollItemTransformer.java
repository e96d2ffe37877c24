// Stand-in for the relocated DiscreteScrollView library (not served by any registry): a small working replacement on RecyclerView.
package cn.teldero.livesdk.home.view.widget.transform;

import android.view.View;

/** Transforms an item of the scroll view by its position, from -1 (left) through 0 (centre) to 1 (right). */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}

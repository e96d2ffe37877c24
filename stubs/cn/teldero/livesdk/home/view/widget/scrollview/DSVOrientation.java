// Stand-in for the relocated DiscreteScrollView library (not served by any registry): a small working replacement on RecyclerView.
package cn.teldero.livesdk.home.view.widget.scrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL;

}

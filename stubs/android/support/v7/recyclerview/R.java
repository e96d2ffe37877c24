// Stand-in for the R class of recyclerview-v7 (an Android build generates it from the library's R.txt; this build
// packs only the plug-in's own resources and makes no R class for the libraries): the RecyclerView styleable that a
// RecyclerView read from a layout asks for. Its two framework attributes work as in the library; the library's own
// attributes (layoutManager, spanCount, fastScroll..., declared by no resource of this build) hold id 0, so a layout
// can't set them and the view takes its defaults.
package android.support.v7.recyclerview;

public final class R {

    private R() {
    }

    public static final class styleable {

        private styleable() {
        }

        /** Sorted by attribute id, as obtainStyledAttributes needs. */
        public static int[] RecyclerView = {0, 0, 0, 0, 0, 0, 0, 0, 0,
                android.R.attr.orientation, android.R.attr.descendantFocusability};
        public static int RecyclerView_fastScrollEnabled = 0;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 1;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 2;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 3;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 4;
        public static int RecyclerView_layoutManager = 5;
        public static int RecyclerView_reverseLayout = 6;
        public static int RecyclerView_spanCount = 7;
        public static int RecyclerView_stackFromEnd = 8;
        public static int RecyclerView_android_orientation = 9;
        public static int RecyclerView_android_descendantFocusability = 10;
    }
}

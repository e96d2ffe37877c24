package cn.teldero.livesdk.studio.view;

import android.os.Handler;

/**
 * The studio page on screen, whose handler other parts post UI work to.
 */
public interface IStudioPage {
    Handler studioPageHandler();

    /** Told when the page goes back from the mini mode to full size. */
    interface IUiModeCallback {
        void onResumeToFullMode();
    }
}

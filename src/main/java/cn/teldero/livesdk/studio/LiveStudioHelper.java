/*
 * Static access to the room screen (LiveStudioView) of the studio on show. showStudioPanel builds the
 * screen over the host's content, wires its navigation bar and toolbar to the studio and shows it;
 * closeStudioPanel slides it away. The other methods act on the screen while it exists and do nothing
 * otherwise. The go* flags are set by the home page before a studio opens and read once by the studio
 * when it is prepared.
 */
package cn.teldero.livesdk.studio;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.studio.model.Danmaku;
import cn.teldero.livesdk.studio.model.GiftInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.view.IStudioPage;
import cn.teldero.livesdk.studio.view.LiveStudioView;

import java.util.Iterator;
import java.util.Map;

public class LiveStudioHelper {

    /** Open the next studio straight into the saved mini mode. */
    public static boolean goMini;
    /** Open the next studio as a small video window. */
    public static boolean goMiniWatch;
    /** Open the next studio as sound only. */
    public static boolean goMiniVideo;
    /** With goMiniVideo, point the user at the floating button. */
    public static boolean goMiniVideoNeedAlert;

    /** Message of the room screen's handler that pins (obj true) or unpins (false) its bars. */
    private static final int MSG_PIN_TOOLBAR = 750;

    private static LiveStudioView sStudioView;

    private LiveStudioHelper() {}

    /**
     * Builds the room screen over act's content, wires its bars to studio and shows it. A screen
     * left from an earlier studio is taken down first.
     */
    public static void showStudioPanel(Activity act, LiveStudio studio) {
        if (act == null || studio == null) {
            return;
        }
        if (sStudioView != null) {
            sStudioView.dismiss(true);
            sStudioView = null;
        }
        ViewGroup content = (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
        LiveStudioView view = new LiveStudioView(act);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (view.navigationPanel() != null) {
            view.navigationPanel().setNavigationListener(studio);
        }
        if (view.bottomToolsPanel() != null) {
            view.bottomToolsPanel().setToolbarListener(studio);
        }
        view.subscribeLiveStudio(studio);
        studio.presentHandler(view);
        studio.presentHandler(view.bottomToolsPanel());
        view.show();
        // Focus lets the screen receive the Back key; the screen can take it once the show
        // animation has made it visible.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        final LiveStudioView shown = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.requestFocus();
            }
        }, LiveStudioView.DURATION_TOOLBAR_TOGGLE);
        sStudioView = view;
    }

    /** Slides the room screen away; it removes itself when the slide ends. */
    public static void closeStudioPanel() {
        if (sStudioView != null) {
            sStudioView.dismiss(false);
            sStudioView = null;
        }
    }

    public static boolean hasExistStudioView() {
        return sStudioView != null;
    }

    /** The room screen on show, or null. */
    public static IStudioPage curStudioViewShown() {
        return sStudioView;
    }

    /**
     * Shows the anchor in the navigation bar and starts the room's video: the chosen stream when
     * one was picked, else the first the room lists.
     */
    public static void bindAnchorAndStudio(StudioDetails details) {
        if (sStudioView == null || details == null) {
            return;
        }
        if (sStudioView.navigationPanel() != null) {
            sStudioView.navigationPanel().bindStudioInfo(details);
        }
        String playback = null;
        Map<String, String> videos = details.getPlaybackVideos();
        Iterator<String> it = videos.values().iterator();
        while (playback == null && it.hasNext()) {
            playback = it.next();
        }
        sStudioView.preparePlayback(details.getStatus(), details.getThumbnail(), playback);
    }

    public static void addDanmaku(Danmaku danmaku) {
        if (sStudioView != null) {
            sStudioView.addDanmaku(danmaku);
        }
    }

    /** Another viewer's gift, in the five-slot column. */
    public static void alertGiftPresent(GiftInfo gift) {
        if (sStudioView != null) {
            sStudioView.addGiftPresent(gift);
        }
    }

    /** The user's own gift, in the one-slot column. */
    public static void alertGiftPresent(GiftInfo gift, int amount) {
        if (sStudioView != null) {
            sStudioView.addGiftPresent(gift, amount);
        }
    }

    /** Keeps the bars shown (true) or lets them hide again (false). */
    public static void requestStudioToolbarPinned(boolean pinned) {
        if (sStudioView != null) {
            Handler handler = sStudioView.studioPageHandler();
            handler.sendMessage(handler.obtainMessage(MSG_PIN_TOOLBAR, pinned));
        }
    }

    /**
     * Shrinks the video to the corner and hides the bars (mini true), or restores the full screen
     * and calls callback once.
     */
    public static void applyUiMode(final boolean mini, final IStudioPage.IUiModeCallback callback) {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.changeUiModeMini(mini, callback);
            }
        });
    }

    /** Stops the room's video and shows its play button. */
    public static void stopPlayback() {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.stop();
            }
        });
    }

    /** Restarts the room's video while the screen is shown. */
    public static void resumePlayback() {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.getVisibility() == View.VISIBLE) {
                    view.resume();
                }
            }
        });
    }
}

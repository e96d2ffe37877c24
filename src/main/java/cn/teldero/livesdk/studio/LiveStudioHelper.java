package cn.teldero.livesdk.studio;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.studio.LiveStudio;
import cn.teldero.livesdk.studio.model.Danmaku;
import cn.teldero.livesdk.studio.model.GiftInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.view.IStudioPage;
import cn.teldero.livesdk.studio.view.LiveStudioView;
import java.util.Iterator;
import java.util.Map;

public class LiveStudioHelper {
    public static boolean goMini;
    public static boolean goMiniWatch;
    public static boolean goMiniVideo;
    public static boolean goMiniVideoNeedAlert;
    private static final int MSG_PIN_TOOLBAR = 750;
    private static LiveStudioView sStudioView;

    private LiveStudioHelper() {
    }

    public static void showStudioPanel(Activity act, LiveStudio studio) {
        if (act == null || studio == null) {
            return;
        }
        if (sStudioView != null) {
            sStudioView.dismiss(true);
            sStudioView = null;
        }
        ViewGroup content = (ViewGroup)act.getWindow().getDecorView().findViewById(0x1020002);
        LiveStudioView view = new LiveStudioView(act);
        content.addView((View)view, new FrameLayout.LayoutParams(-1, -1));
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
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        final LiveStudioView shown = view;
        view.postDelayed(new Runnable(){

            @Override
            public void run() {
                shown.requestFocus();
            }
        }, 300L);
        sStudioView = view;
    }

    public static void closeStudioPanel() {
        if (sStudioView != null) {
            sStudioView.dismiss(false);
            sStudioView = null;
        }
    }

    public static boolean hasExistStudioView() {
        return sStudioView != null;
    }

    public static IStudioPage curStudioViewShown() {
        return sStudioView;
    }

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

    public static void alertGiftPresent(GiftInfo gift) {
        if (sStudioView != null) {
            sStudioView.addGiftPresent(gift);
        }
    }

    public static void alertGiftPresent(GiftInfo gift, int amount) {
        if (sStudioView != null) {
            sStudioView.addGiftPresent(gift, amount);
        }
    }

    public static void requestStudioToolbarPinned(boolean pinned) {
        if (sStudioView != null) {
            Handler handler = sStudioView.studioPageHandler();
            handler.sendMessage(handler.obtainMessage(750, pinned));
        }
    }

    public static void applyUiMode(final boolean mini, final IStudioPage.IUiModeCallback callback) {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                view.changeUiModeMini(mini, callback);
            }
        });
    }

    public static void stopPlayback() {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                view.stop();
            }
        });
    }

    public static void resumePlayback() {
        final LiveStudioView view = sStudioView;
        if (view == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (view.getVisibility() == 0) {
                    view.resume();
                }
            }
        });
    }
}

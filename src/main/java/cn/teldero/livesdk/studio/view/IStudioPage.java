package cn.teldero.livesdk.studio.view;

import android.os.Handler;

public interface IStudioPage {
    public Handler studioPageHandler();

    public static interface IUiModeCallback {
        public void onResumeToFullMode();
    }
}

package cn.teldero.livesdk.studio.view;

import android.os.Handler;

/**
 * A studio view part that sends its messages to the studio's handler.
 */
public interface IYZLiveStudioComponent {
    void bindStudioHandler(Handler handler);
}

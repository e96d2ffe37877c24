package cn.teldero.livesdk.studio.view;

import android.os.Handler;

public interface IYZLiveStudioComponent {
    public void bindStudioHandler(Handler var1);
}

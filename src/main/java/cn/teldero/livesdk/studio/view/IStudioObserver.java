package cn.teldero.livesdk.studio.view;

import cn.teldero.livesdk.studio.ILiveStudioLand;

public interface IStudioObserver {
    public void subscribeLiveStudio(ILiveStudioLand var1);
}

package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.studio.util.StudioObserver;

public interface ILiveStudioLand {
    public void subscribe(StudioObserver var1);

    public void closeBarrage();

    public void showBarrage();
}

package cn.teldero.livesdk.generic.view;

import cn.teldero.livesdk.ILiveModuleBridge;

public interface IYZLiveModule {
    public void injectModuleBridge(ILiveModuleBridge var1);

    public void resume();

    public void stop();

    public void close();

    public boolean isVisibleToUser();
}

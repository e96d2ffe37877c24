package cn.teldero.livesdk.generic.view;

import cn.teldero.livesdk.ILiveModuleBridge;

/**
 * A live UI module (home page, studio, entrance view) driven by the SDK through an ILiveModuleBridge.
 */
public interface IYZLiveModule {
    void injectModuleBridge(ILiveModuleBridge bridge);

    void resume();

    void stop();

    void close();

    boolean isVisibleToUser();
}

package cn.teldero.livesdk;

import cn.teldero.livesdk.IYZLiveEmbedded;
import cn.teldero.livesdk.YZLiveEmbeddedV1;
import cn.teldero.livesdk.YZLiveModuleBridge;
import cn.teldero.livesdk.home.ILiveHomeManager;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.studio.ILiveStudioManager;
import cn.teldero.livesdk.studio.LiveStudioManagerImpl;

public class WMLiveSdkFactory {
    private WMLiveSdkFactory() {
    }

    public static IYZLiveEmbedded getSdkInstance() {
        return YZLiveEmbeddedV1.getInstance();
    }

    static YZLiveModuleBridge getModuleBridge() {
        return YZLiveModuleBridge.getInstance();
    }

    public static ILiveHomeManager getLiveHomeManager() {
        return LiveHomeManagerImpl.instance();
    }

    public static ILiveStudioManager getLiveStudioManager() {
        return LiveStudioManagerImpl.instance();
    }
}

package cn.teldero.livesdk;

import cn.teldero.livesdk.home.ILiveHomeManager;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.studio.ILiveStudioManager;
import cn.teldero.livesdk.studio.LiveStudioManagerImpl;

/**
 * Hands out the singletons of the live SDK: the embedded SDK, the module bridge and the home and
 * studio managers.
 */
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

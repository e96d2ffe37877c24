package cn.teldero.livesdk.home;

import android.app.Activity;
import cn.teldero.livesdk.generic.view.IYZLiveModule;

/**
 * The live home page module: shown over an activity, and told when a recharge succeeded.
 */
public interface ILiveHome extends IYZLiveModule {
    void show(Activity activity);

    void chargeSuccess();
}

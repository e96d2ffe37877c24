package cn.teldero.livesdk.home;

import android.app.Activity;
import cn.teldero.livesdk.generic.view.IYZLiveModule;

public interface ILiveHome
extends IYZLiveModule {
    public void show(Activity var1);

    public void chargeSuccess();
}

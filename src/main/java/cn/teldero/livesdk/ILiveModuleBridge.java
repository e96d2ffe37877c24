package cn.teldero.livesdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import cn.teldero.livesdk.generic.view.IYZLiveModule;

public interface ILiveModuleBridge {
    public void attachLiveModule(IYZLiveModule var1);

    public void sendMessage(int var1, @Nullable Bundle var2);

    public void sendMessage(int var1, long var2, @Nullable Bundle var4);
}

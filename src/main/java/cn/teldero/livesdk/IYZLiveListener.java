package cn.teldero.livesdk;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface IYZLiveListener {
    public void onLiveStatChanged(int var1, @Nullable Bundle var2);

    public void onClickRechange();
}

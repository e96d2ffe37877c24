package cn.teldero.livesdk.common.util.http;

import android.view.View;
import cn.teldero.livesdk.common.model.BaseResp;

public interface YZLiveHttpCallback<T> {
    public View progressAttachTo();

    public BaseResp<T> parseData(String var1);

    public void onSucceed(T var1);

    public void onFailure(String var1, Exception var2);

    public void onFinished();
}

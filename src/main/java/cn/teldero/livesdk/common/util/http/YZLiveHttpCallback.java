package cn.teldero.livesdk.common.util.http;

import android.view.View;
import cn.teldero.livesdk.common.model.BaseResp;

/**
 * Callback of a live API request made through HttpHelper: it parses the response and receives
 * the result.
 */
public interface YZLiveHttpCallback<T> {
    /** The view to show a loading indicator on while the request runs, or null for none. */
    View progressAttachTo();

    BaseResp<T> parseData(String data);

    void onSucceed(T result);

    void onFailure(String msg, Exception ex);

    /** Called last, after onSucceed or onFailure. */
    void onFinished();
}

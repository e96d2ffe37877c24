package cn.teldero.livesdk.common.util.http;

import cn.teldero.livesdk.common.model.BaseResp;

/**
 * Turns a response body into a typed BaseResp.
 */
public interface YZLiveHttpParser<T> {
    BaseResp<T> parse(String responseText);
}

package cn.teldero.livesdk.common.util.http;

import cn.teldero.livesdk.common.model.BaseResp;

public interface YZLiveHttpParser<T> {
    public BaseResp<T> parse(String var1);
}

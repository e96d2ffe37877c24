package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.HistoryData;
import cn.teldero.livesdk.studio.model.FansRankings;
import cn.teldero.livesdk.studio.model.GiftPresent;
import cn.teldero.livesdk.studio.model.GiftShelves;
import cn.teldero.livesdk.studio.model.StudioPlaybacks;

public interface ILiveStudioRepo {
    public void postData(String var1, String var2, YZLiveHttpCallback<?> var3);

    public void giftAvailable(YZLiveHttpCallback<GiftShelves> var1);

    public void presentGiftDirectly(String var1, String var2, int var3, int var4, int var5, YZLiveHttpCallback<GiftPresent> var6);

    public void presentGift(String var1, String var2, int var3, int var4, YZLiveHttpCallback<GiftPresent> var5);

    public void leave(String var1, YZLiveHttpCallback<?> var2);

    public void history(String var1, String var2, YZLiveHttpCallback<HistoryData> var3);

    public void follow(String var1, String var2, boolean var3, YZLiveHttpCallback<?> var4);

    public void report(String var1, int var2, YZLiveHttpCallback<?> var3);

    public void rankings(String var1, int var2, int var3, YZLiveHttpCallback<FansRankings> var4);

    public void playlist(String var1, YZLiveHttpCallback<StudioPlaybacks> var2);
}

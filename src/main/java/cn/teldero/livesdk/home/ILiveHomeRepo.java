package cn.teldero.livesdk.home;

import cn.teldero.livesdk.common.model.PagingBundle;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.IconData;
import cn.teldero.livesdk.home.model.InitData;
import cn.teldero.livesdk.home.model.User;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;

public interface ILiveHomeRepo {
    public void initialize(String var1, String var2, String var3, String var4, YZLiveHttpCallback<InitData> var5);

    public void initializeIcon(YZLiveHttpCallback<IconData> var1);

    public void getLiveInfo(String var1, YZLiveHttpCallback<StudioDetails> var2);

    public void allLives(String var1, int var2, int var3, YZLiveHttpCallback<PagingBundle<StudioDetails>> var4);

    public void userInfo(YZLiveHttpCallback<User> var1);

    public void reportEvent(String var1, YZLiveHttpCallback<?> var2);

    public void anchorInfo(String var1, YZLiveHttpCallback<AnchorInfo> var2);

    public void changeNickname(String var1, YZLiveHttpCallback<?> var2);
}

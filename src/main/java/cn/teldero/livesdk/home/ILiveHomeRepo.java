/*
 * Declares the live home's server calls as methods that return nothing. Each one takes its
 * arguments plus a YZLiveHttpCallback typed to the payload it expects. LiveHomeRepoImpl implements
 * them, and ILiveHomeManager.homeRepo() hands that implementation out.
 */
package cn.teldero.livesdk.home;

import cn.teldero.livesdk.common.model.PagingBundle;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.IconData;
import cn.teldero.livesdk.home.model.InitData;
import cn.teldero.livesdk.home.model.User;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;

/**
 * Live home API calls; each result arrives through its YZLiveHttpCallback.
 */
public interface ILiveHomeRepo {
    void initialize(String token, String roleId, String roleName, String extendInfo, YZLiveHttpCallback<InitData> callback);

    void initializeIcon(YZLiveHttpCallback<IconData> callback);

    void getLiveInfo(String studioId, YZLiveHttpCallback<StudioDetails> callback);

    /**
     * page and perPage pick one slice of the list of lives for serverId.
     */
    void allLives(String serverId, int page, int perPage, YZLiveHttpCallback<PagingBundle<StudioDetails>> callback);

    void userInfo(YZLiveHttpCallback<User> callback);

    /**
     * The wildcard lets a callback of any payload type be passed, because the caller reads no
     * particular result type.
     */
    void reportEvent(String event, YZLiveHttpCallback<?> callback);

    void anchorInfo(String account, YZLiveHttpCallback<AnchorInfo> callback);

    void changeNickname(String nickname, YZLiveHttpCallback<?> callback);
}

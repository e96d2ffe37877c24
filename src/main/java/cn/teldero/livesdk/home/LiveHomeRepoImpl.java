/*
 * Builds one HttpHelper request per method. Each method picks the HTTP verb, resolves its endpoint
 * path to a full URL and attaches its arguments as named parameters. It then hands everything,
 * callback included, to HttpHelper.request. The class has no instance fields, only constants, so
 * the single shared instance held by ILiveHomeManager.IMPLSuper can serve every caller.
 */
package cn.teldero.livesdk.home;

import cn.teldero.livesdk.common.model.PagingBundle;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.IconData;
import cn.teldero.livesdk.home.model.InitData;
import cn.teldero.livesdk.home.model.User;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;

/**
 * ILiveHomeRepo over HttpHelper: each call sends one request to its API path, appended to the host
 * by HttpHelper.pieceUrl.
 */
class LiveHomeRepoImpl implements ILiveHomeRepo {
    /**
     * The paths have no leading slash because they are appended to HOST_MODE, which already ends
     * with one.
     */
    static final String PATH_INIT = "api/sdk/init";
    static final String PATH_ICON = "api/sdk/icon";
    static final String PATH_LIVE_INFO = "api/live/info";
    static final String PATH_LIVE_LIST = "api/game/livelist";
    static final String PATH_USER_INFO = "api/user/info";
    static final String PATH_EVENT = "api/sdk/event";
    static final String PATH_ANCHOR_INFO = "api/anchor/info";
    static final String PATH_NICKNAME = "api/user/nickname";

    /**
     * The constructor is package-private, so callers outside this package reach the instance
     * through ILiveHomeManager.homeRepo().
     */
    LiveHomeRepoImpl() {
    }

    @Override
    public void initialize(String token, String roleId, String roleName, String extendInfo, YZLiveHttpCallback<InitData> callback) {
        // params takes alternating name/value strings. Here the four login values go out as token,
        // role_id, role_name and extend_info on a POST.
        HttpHelper.request(HttpHelper.options("POST").url(HttpHelper.pieceUrl(PATH_INIT)).params("token", token,
                "role_id", roleId, "role_name", roleName, "extend_info", extendInfo), callback);
    }

    @Override
    public void initializeIcon(YZLiveHttpCallback<IconData> callback) {
        HttpHelper.request(HttpHelper.options("GET").url(HttpHelper.pieceUrl(PATH_ICON)), callback);
    }

    @Override
    public void getLiveInfo(String studioId, YZLiveHttpCallback<StudioDetails> callback) {
        HttpHelper.request(HttpHelper.options("GET").url(HttpHelper.pieceUrl(PATH_LIVE_INFO)).params("studio_id", studioId), callback);
    }

    @Override
    public void allLives(String serverId, int page, int perPage, YZLiveHttpCallback<PagingBundle<StudioDetails>> callback) {
        // page and perPage go through String.valueOf so every parameter value is a string. For
        // example, page 2 and perPage 20 are sent as "2" and "20".
        HttpHelper.request(HttpHelper.options("GET").url(HttpHelper.pieceUrl(PATH_LIVE_LIST)).params("server_id", serverId,
                "page", String.valueOf(page), "per_page", String.valueOf(perPage)), callback);
    }

    @Override
    public void userInfo(YZLiveHttpCallback<User> callback) {
        HttpHelper.request(HttpHelper.options("GET").url(HttpHelper.pieceUrl(PATH_USER_INFO)), callback);
    }

    @Override
    public void reportEvent(String event, YZLiveHttpCallback<?> callback) {
        // Calls that change server state (the event report and the nickname change) use POST.
        // Calls that only read data use GET.
        HttpHelper.request(HttpHelper.options("POST").url(HttpHelper.pieceUrl(PATH_EVENT)).params("event", event), callback);
    }

    @Override
    public void anchorInfo(String account, YZLiveHttpCallback<AnchorInfo> callback) {
        HttpHelper.request(HttpHelper.options("GET").url(HttpHelper.pieceUrl(PATH_ANCHOR_INFO)).params("account", account), callback);
    }

    @Override
    public void changeNickname(String nickname, YZLiveHttpCallback<?> callback) {
        HttpHelper.request(HttpHelper.options("POST").url(HttpHelper.pieceUrl(PATH_NICKNAME)).params("nickname", nickname), callback);
    }
}

/*
 * The studio repository on the live API: each call names its endpoint path under
 * Constant.HOST_MODE, adds its own fields to the global ones and goes out through HttpHelper.
 * Queries use GET, actions POST.
 */
package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.HistoryData;
import cn.teldero.livesdk.studio.model.FansRankings;
import cn.teldero.livesdk.studio.model.GiftPresent;
import cn.teldero.livesdk.studio.model.GiftShelves;
import cn.teldero.livesdk.studio.model.StudioPlaybacks;

class LiveStudioRepoImpl implements ILiveStudioRepo {

    /**
     * The paths are relative and have no leading slash; each call passes one to
     * HttpHelper.pieceUrl. They are package-private, so other classes in this package can read the
     * same constants.
     */
    static final String PATH_POST_DATA = "api/stat/upload";
    static final String PATH_GIFT_LIST = "api/goods/giftslist";
    static final String PATH_GIFT_PRESENT = "api/goods/present";
    static final String PATH_GIFT_PRESENT_DIRECT = "api/goods/presentdirect";
    static final String PATH_LEAVE = "api/live/leave";
    static final String PATH_HISTORY = "api/live/history";
    static final String PATH_FOLLOW = "api/anchor/follow";
    static final String PATH_REPORT = "api/anchor/report";
    static final String PATH_RANKINGS = "api/fire/rank";
    static final String PATH_PLAYLIST = "api/live/playurl";

    /**
     * The constructor is package-private, so only code in this package can create a repository.
     */
    LiveStudioRepoImpl() {}

    @Override
    public void postData(String data, String uuid, YZLiveHttpCallback<?> callback) {
        // The data and uuid strings are sent unchanged as the two request parameters.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_POST_DATA))
                .params("data", data,
                        "uuid", uuid), callback);
    }

    @Override
    public void giftAvailable(YZLiveHttpCallback<GiftShelves> callback) {
        // The request carries no parameters of its own, only the global ones.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_GET)
                .url(HttpHelper.pieceUrl(PATH_GIFT_LIST)), callback);
    }

    @Override
    public void presentGiftDirectly(String account, String goodsSn, int roomId, int amount, int paymentType,
                                    YZLiveHttpCallback<GiftPresent> callback) {
        // Each int is sent as a decimal string through String.valueOf, so roomId 1024 becomes
        // "1024". This differs from presentGift in its endpoint and in the extra payment_type
        // parameter.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_GIFT_PRESENT_DIRECT))
                .params("account", account,
                        "goods_sn", goodsSn,
                        "room_id", String.valueOf(roomId),
                        "amount", String.valueOf(amount),
                        "payment_type", String.valueOf(paymentType)), callback);
    }

    @Override
    public void presentGift(String account, String goodsSn, int amount, int roomId,
                            YZLiveHttpCallback<GiftPresent> callback) {
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_GIFT_PRESENT))
                .params("account", account,
                        "goods_sn", goodsSn,
                        "amount", String.valueOf(amount),
                        "room_id", String.valueOf(roomId)), callback);
    }

    @Override
    public void leave(String studioId, YZLiveHttpCallback<?> callback) {
        // The request sends studioId under the name studio_id, the same key that playlist and
        // follow use.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_LEAVE))
                .params("studio_id", studioId), callback);
    }

    @Override
    public void history(String roomId, String count, YZLiveHttpCallback<HistoryData> callback) {
        // roomId and count are already strings and are sent as given, with no number check.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_GET)
                .url(HttpHelper.pieceUrl(PATH_HISTORY))
                .params("room_id", roomId,
                        "count", count), callback);
    }

    @Override
    public void follow(String account, String studioId, boolean follow, YZLiveHttpCallback<?> callback) {
        // The boolean is sent as "1" for follow and "0" for unfollow.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_FOLLOW))
                .params("account", account,
                        "studio_id", studioId,
                        "follow", follow ? "1" : "0"), callback);
    }

    @Override
    public void report(String account, int reason, YZLiveHttpCallback<?> callback) {
        // The reason code is sent as a decimal string, so reason 3 becomes "3".
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_POST)
                .url(HttpHelper.pieceUrl(PATH_REPORT))
                .params("account", account,
                        "reason", String.valueOf(reason)), callback);
    }

    @Override
    public void rankings(String account, int offset, int size, YZLiveHttpCallback<FansRankings> callback) {
        // offset and size page through the ranking; offset 20 with size 10 sends "20" and "10" as
        // GET parameters.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_GET)
                .url(HttpHelper.pieceUrl(PATH_RANKINGS))
                .params("account", account,
                        "offset", String.valueOf(offset),
                        "size", String.valueOf(size)), callback);
    }

    @Override
    public void playlist(String studioId, YZLiveHttpCallback<StudioPlaybacks> callback) {
        // This is a GET request whose only parameter of its own is studio_id.
        HttpHelper.request(HttpHelper.options(HttpHelper.METHOD_GET)
                .url(HttpHelper.pieceUrl(PATH_PLAYLIST))
                .params("studio_id", studioId), callback);
    }
}

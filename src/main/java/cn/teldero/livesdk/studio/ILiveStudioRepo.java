/*
 * The live API calls of a studio. Each reply goes to its callback through HttpHelper.
 */
package cn.teldero.livesdk.studio;

import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.home.model.HistoryData;
import cn.teldero.livesdk.studio.model.FansRankings;
import cn.teldero.livesdk.studio.model.GiftPresent;
import cn.teldero.livesdk.studio.model.GiftShelves;
import cn.teldero.livesdk.studio.model.StudioPlaybacks;

public interface ILiveStudioRepo {

    /** Uploads a Base64 batch of viewing records. */
    void postData(String data, String uuid, YZLiveHttpCallback<?> callback);

    /** The gifts on offer and the user's balances. */
    void giftAvailable(YZLiveHttpCallback<GiftShelves> callback);

    /** Sends amount gifts to the anchor of account, paid with paymentType, without a balance check. */
    void presentGiftDirectly(String account, String goodsSn, int roomId, int amount, int paymentType,
                             YZLiveHttpCallback<GiftPresent> callback);

    /** Sends amount gifts to the anchor of account. */
    void presentGift(String account, String goodsSn, int amount, int roomId,
                     YZLiveHttpCallback<GiftPresent> callback);

    /** Tells the server the user left the room. */
    void leave(String studioId, YZLiveHttpCallback<?> callback);

    /** The last count chat messages of the room. */
    void history(String roomId, String count, YZLiveHttpCallback<HistoryData> callback);

    /** Follows (follow true) or unfollows the anchor of account. */
    void follow(String account, String studioId, boolean follow, YZLiveHttpCallback<?> callback);

    /** Reports the anchor of account for reason 1-4 (0 other). */
    void report(String account, int reason, YZLiveHttpCallback<?> callback);

    /** size fans of the anchor of account from offset, best first. */
    void rankings(String account, int offset, int size, YZLiveHttpCallback<FansRankings> callback);

    /** The room's video streams by definition. */
    void playlist(String studioId, YZLiveHttpCallback<StudioPlaybacks> callback);
}

package cn.teldero.livesdk.studio;

import android.app.Activity;
import cn.teldero.livesdk.generic.view.IYZLiveModule;
import cn.teldero.livesdk.studio.model.StudioDetails;

/**
 * A live studio (one anchor's room) as the SDK sees it: opened over an Activity, dismissed when done.
 */
public interface ILiveStudio extends IYZLiveModule {
    void open(Activity act);

    void dismiss();

    String studioRoom();

    StudioDetails studioDetails();

    /** Fills attrs[0] with the anchor's nickname and attrs[1] with the avatar, as far as attrs reaches. */
    void getAnchorAttrs(String[] attrs);

    /** Lifts the chat ban, or bans chat for duration seconds when enable is false. */
    void enableGossip(boolean enable, long duration);
}

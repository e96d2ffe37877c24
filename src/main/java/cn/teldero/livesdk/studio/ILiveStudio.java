package cn.teldero.livesdk.studio;

import android.app.Activity;
import cn.teldero.livesdk.generic.view.IYZLiveModule;
import cn.teldero.livesdk.studio.model.StudioDetails;

public interface ILiveStudio
extends IYZLiveModule {
    public void open(Activity var1);

    public void dismiss();

    public String studioRoom();

    public StudioDetails studioDetails();

    public void getAnchorAttrs(String[] var1);

    public void enableGossip(boolean var1, long var2);
}

/*
 * Params preset for web pages: it sets the URL, token, user id and name, device number and sid
 * (without gv), adds cr only when the role id is non-empty, then sets un again and adds mit from
 * the screen orientation.
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.game.GameInfo;

public class WebParams extends Params {

    public WebParams(String url) {
        super();
        this.setUrl(url);
        this.setTokenID();
        this.setDeviceNo();
        this.setSourceInfo(true, false);
        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if (null != gameInfo && !TextUtils.isEmpty(gameInfo.roleId)) {
            setKV("cr", gameInfo.roleId);
        }
        this.setKV("un", GameParams.getInstance().getUserName());
        this.setKV("mit", SdkParams.getInstance().getOrientation());
    }
}

/*
 * Checks the live home's settings popup. It covers the defaults shown, the toggles and
 * small-window type saved through CommonPrefsHelper, renaming through the server, clearing the
 * cache, and that choices saved before signing in are shown and used. popupView looks through
 * windows newest first, so each lookup finds the popup currently on top.
 */
package com.weldeno.moduel.live;

import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.internal.SdkLifeCycle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import standin.server.LiveEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiveSettingsTest extends LiveTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void theSettingsPopupChangesAndSavesTheChoicesRenamesAndClearsTheCache() {
        openHome();
        view(game, "wml_btn_set").performClick();
        // The nickname arrives asynchronously; 勇者 is the role name that enterGame passes.
        await("the nickname", () -> "勇者".equals(text(popupView("wml_tx_name1"))));
        // Fresh defaults: autoplay off, in-play on, and no small-window type chosen yet.
        assertFalse(popupView("wml_btn_autoplay").isSelected());
        assertTrue(popupView("wml_btn_inplay").isSelected());
        assertEquals("请选择", text(popupView("wml_txt_mine_type")));

        popupView("wml_btn_autoplay").performClick();
        assertTrue(popupView("wml_btn_autoplay").isSelected());
        // The autoplay toggle is stored as permission to play without Wi-Fi.
        assertTrue(CommonPrefsHelper.instance().couldPlayWithoutWlan(app));

        // turning in-play off asks first
        popupView("wml_btn_inplay").performClick();
        // Only confirming the prompt clears both the selection and the stored in-play flag.
        popupView("wml_btn_confirm").performClick();
        assertFalse(popupView("wml_btn_inplay").isSelected());
        assertFalse(CommonPrefsHelper.instance().couldPlayInAuto(app));

        popupView("wml_btn_mine").performClick();
        popupView("wml_txt_mine_type_video").performClick();
        assertEquals("小窗播放", text(popupView("wml_txt_mine_type")));
        // Picking the video type stores mini type 2 and shows its label.
        assertEquals(2, CommonPrefsHelper.instance().getMiniType(app));

        popupView("wml_btn_name_change").performClick();
        EditText name = popupView("wml_et_nickname");
        assertEquals("勇者", text(name));
        name.setText("看播的勇者");
        popupView("wml_btn_name_confirm").performClick();
        await("the new nickname", () -> "看播的勇者".equals(text(popupView("wml_tx_name1"))));
        // player[1] is the user id; the server's record must hold the new name.
        assertEquals("看播的勇者", LiveEndpoints.user(server, player[1]).nickname);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        popupView("wml_btn_clear_cache").performClick();
        await("the cache cleared", () -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theChoicesSavedOnTheDeviceOutliveTheSignInAndTheSmallWindowUsesThem() {
        // an earlier session saved: play on mobile data, in-play left on, small window as video
        CommonPrefsHelper.instance().enablePlayWithoutWlan(app, true);
        // Saved before openHome, so the choices are already in place when the SDK signs in.
        CommonPrefsHelper.instance().setMiniType(app, 2);
        openHome();

        view(game, "wml_btn_set").performClick();
        assertTrue(popupView("wml_btn_autoplay").isSelected());
        assertTrue(popupView("wml_btn_inplay").isSelected());
        assertEquals("小窗播放", text(popupView("wml_txt_mine_type")));
        popupView("wml_btn_back").performClick();

        // the saved type needs no asking: the small window enters the centred room at once
        view(game, "wml__home_small").performClick();
        // With type 2 saved, the small-window button asks at once for the centred room, card 0's
        // studio 1001.
        await("the centred room asked for", () -> LiveEndpoints.calls(server, "api/live/info").size() == 1);
        assertEquals("1001", LiveEndpoints.calls(server, "api/live/info").get(0).get("studio_id"));
    }
}

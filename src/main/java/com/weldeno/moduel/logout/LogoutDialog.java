/*
 * Shows an exit-confirmation dialog with four clickable views. Confirming exit sends a logout
 * request, closes the dialog and runs the caller's Runnable; the other button only closes it; the
 * ad image opens an ad through WebDialogMgr; five quick taps on the text show EggHelper's
 * diagnostic toast. initDialog binds the views, wires the clicks and decides whether the ad image
 * is visible.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.plugin.RR;
import com.weldeno.utils.PicUtil;

public class LogoutDialog extends BaseAlertDialog implements View.OnClickListener {

    /**
     * Runs only on the exit path, after the logout request is sent and the dialog dismissed; may
     * be null.
     */
    private Runnable listener;
    private Activity activity;

    public LogoutDialog(Activity activity, Runnable listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;

        setCancel(true);
        setOutsideCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_logout;
    }

    private Button exitGame;
    private Button downApp;
    private ImageView adImg;

    private TextView tvContent;

    @Override
    protected void initDialog() {
        exitGame = (Button) findViewById(RR.id.ch_dialog_logout_continue_exit);
        downApp = (Button) findViewById(RR.id.ch_dialog_logout_down_app);
        adImg = (ImageView) findViewById(RR.id.ch_dialog_logout_ad_img);
        tvContent = (TextView) findViewById(RR.id.ch_dialog_logout_tv);

        setOnClick();
        setAd();
    }

    private void setOnClick() {
        exitGame.setOnClickListener(this);
        downApp.setOnClickListener(this);
        adImg.setOnClickListener(this);
        tvContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == exitGame) {
            // logout
            LogoutRequestApi.logout();
            dismiss();
            if (listener != null) {
                listener.run();
            }
        } else if (v == downApp) {
            // 挽留
            dismiss();
        } else if (v == adImg) {
            WebDialogMgr.getInstance().showAd(activity);
        } else if (v == tvContent) {
            handleEgg();
        }
    }

    /**
     * Times of the last five taps on the text, oldest first; null until the first tap and again
     * after each trigger, so every trigger needs five fresh taps.
     */
    private long[] eggHits;

    private void handleEgg() {
        try {
            // 彩蛋
            if (eggHits == null) {
                eggHits = new long[5];
            }
            // Shifts every time one slot toward the front, dropping the oldest, so the newest tap
            // can go in the last slot.
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length - 1);
            eggHits[eggHits.length - 1] = SystemClock.uptimeMillis();
            // Slot 0 holds the tap four taps back, so this passes only when five taps fall within
            // 800 ms; for example taps at 1000, 1150, 1300, 1450 and 1600 give 1000 >= 1600 - 800.
            // Zeros left in a fresh array fail once uptime exceeds 800 ms.
            if (eggHits[0] >= (SystemClock.uptimeMillis() - 800)) {
                eggHits = null;
                EggHelper.showMsg(activity);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The image is shown only when a URL was stored earlier, such as by LogoutRequestApi.getAd;
     * otherwise it is GONE and takes no space.
     */
    private void setAd() {
        String url = DataStorage.getAdPicUrl(context);
        if (!TextUtils.isEmpty(url)) {
            adImg.setVisibility(View.VISIBLE);
            // The update icon is the fallback image passed to PicUtil.
            PicUtil.showPic(adImg, url, RR.drawable.ch_dialog_update_icon);
        } else {
            adImg.setVisibility(View.GONE);
        }
    }
}

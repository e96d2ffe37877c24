/*
 * A landscape skin picker shown as a small dialog at the bottom-left of the screen. The
 * constructor reads the saved skin index from the "skin" preference, and onCreate marks that
 * option as selected. Tapping one of the three fixed options swaps the caller's bgView to a
 * landscape drawable, saves the new index and dismisses the dialog. The fourth, custom option only
 * appears when WindowCtrl reports a custom skin. Choosing it runs the Runnable passed to
 * setAction, so setAction has to be called before the user can pick it.
 */
package com.weldeno.moduel.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

public class ChooseSkinLDialog extends Dialog {

    /**
     * This is the plugin's application context, not the Activity given to the constructor; it is
     * used for the preference reads and writes and for dp conversion.
     */
    Context context = PluginApplication.getContext();
    View skin1;
    View skin2;
    View skin3;
    View skin4;

    ImageView gameSkin;

    View bgView;
    WindowCtrl windowCtrl;
    /**
     * Indexes 0 to 2 are the fixed skins and 3 is the custom one. The value is read once at
     * construction and only drives the first highlight in onCreate.
     */
    int selectIndex;

    public ChooseSkinLDialog(@NonNull Activity activity, View bgView, WindowCtrl windowCtrl) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.bgView = bgView;
        this.windowCtrl = windowCtrl;
        // If no skin was ever saved, this falls back to 0, the first option.
        selectIndex = SpUtil.getInt(context, "skin", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = View.inflate(PluginApplication.getContext(), RR.layout.get("ch_dialog_window_skin_l"), null);

        skin1 = root.findViewById(RR.id.get("theme1"));
        skin2 = root.findViewById(RR.id.get("theme2"));
        skin3 = root.findViewById(RR.id.get("theme3"));
        skin4 = root.findViewById(RR.id.get("theme4"));

        gameSkin = (ImageView) root.findViewById(RR.id.get("game_skin"));

        // When the custom skin is gone, a stored index of 3 would point at a hidden option.
        // Resetting it to 0 and writing that back keeps the highlight and later click checks
        // consistent.
        if (!windowCtrl.hasCustomSkin()) {
            skin4.setVisibility(View.GONE);
            if (selectIndex == 3) {//之前还有自定义背景，现在删除了
                selectIndex = 0;
                SpUtil.putInt(context,"skin",0);
            }
        } else {
            skin4.setVisibility(View.VISIBLE);

            // The default drawable is handed to PicUtil together with the custom skin's icon URL
            // for the gameSkin image.
            int defPicId = RR.drawable.get("ch_tab_default_pic");
            PicUtil.showPic2(gameSkin, windowCtrl.skinIconUrl, defPicId);
        }

        skin1.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Each handler re-reads the stored index instead of using selectIndex. Tapping the
                // skin that is already active returns early and leaves the dialog open.
                int skin = SpUtil.getInt(context, "skin", 0);
                if (skin == 0) {
                    return;
                }

                changeSkinBg(true, 0);
                SpUtil.putInt(context, "skin", 0);
                dismiss();
            }
        });
        skin2.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                int skin = SpUtil.getInt(context, "skin", 0);
                if (skin == 1) {
                    return;
                }

                changeSkinBg(true, 1);
                SpUtil.putInt(context, "skin", 1);
                dismiss();
            }
        });
        skin3.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                int skin = SpUtil.getInt(context, "skin", 0);
                if (skin == 2) {
                    return;
                }

                changeSkinBg(true, 2);
                SpUtil.putInt(context, "skin", 2);
                dismiss();
            }
        });

        // Unlike the other three handlers, this one does not write index 3 to the "skin"
        // preference itself.
        skin4.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                int skin = SpUtil.getInt(context, "skin", 0);
                if (skin == 3) {
                    return;
                }

                changeSkinBg(true, 3);
                dismiss();
            }
        });

        // Passing false only marks the current option; bgView keeps whatever background it already
        // has.
        changeSkinBg(false, selectIndex);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // y is a raw pixel value, while x, width and height are converted from dp. With
        // BOTTOM|LEFT gravity, x and y are offsets from the left and bottom edges. On a notched
        // device at density 2, x = 120 px.
        lp.y = 36;
        if (SdkParams.getInstance().isHasNotch()) {
            lp.x = ViewUtil.dp2px(context, 60);
        } else {
            lp.x = ViewUtil.dp2px(context, 40);
        }
        lp.width = ViewUtil.dp2px(context, 150);
        lp.height = ViewUtil.dp2px(context, 40);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        setContentView(root);
        root.setAnimation(AnimationUtils.loadAnimation(context, RR.anim.ch_float_dialog_enter));
    }

    /**
     * Only the option that matches index gets the selected background, and the others are not
     * reset. An index outside 0 to 3 changes nothing. With needChangeBg set, indexes 0 to 2 also
     * set bgView's landscape background, and index 3 runs the custom-skin action if one is set.
     */
    private void changeSkinBg(boolean needChangeBg, int index) {
        int selectId = RR.drawable.get("ch_shape_skin_selected_bg");
        if (index == 0) {
            skin1.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_green_bg_l"));
        }
        if (index == 1) {
            skin2.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_black_bg_l"));
        }
        if (index == 2) {
            skin3.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_red_bg_l"));
        }
        if (index == 3) {
            skin4.setBackgroundResource(selectId);
            if (needChangeBg && setGameSkinAction != null) {
                setGameSkinAction.run();
            }
        }
    }

    /**
     * This stays null until setAction is called. In that case, picking the custom skin only
     * highlights the option and dismisses the dialog.
     */
    Runnable setGameSkinAction;

    public void setAction(Runnable action) {
        setGameSkinAction = action;
    }
}

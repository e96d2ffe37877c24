/*
 * A portrait version of the skin picker, anchored just below a parent view rather than to a screen
 * corner. The flow matches the landscape picker. The saved "skin" index is read at construction
 * and highlighted in onCreate. Taps on options 0 to 2 set a portrait drawable on bgView, save the
 * index and dismiss. Option 3 runs the action from setAction and is only visible when WindowCtrl
 * has a custom skin.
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
import android.widget.ImageView;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

public class ChooseSkinPDialog extends Dialog {

    Context context = PluginApplication.getContext();
    View parent;
    View skin1;
    View skin2;
    View skin3;
    View skin4;

    ImageView gameSkin;
    View bgView;
    WindowCtrl windowCtrl;
    /**
     * The index saved under "skin" (0 to 2 fixed, 3 custom), read once and used only for the
     * initial highlight.
     */
    int selectIndex;

    public ChooseSkinPDialog(@NonNull Activity activity, View parent, View bgView, WindowCtrl windowCtrl) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.parent = parent;
        this.bgView = bgView;
        this.windowCtrl = windowCtrl;
        selectIndex = SpUtil.getInt(context, "skin", 0);
    }

    /**
     * Null until setAction is called. Choosing the custom option then only highlights it and
     * dismisses the dialog.
     */
    Runnable setGameSkinAction;

    public void setAction(Runnable action) {
        setGameSkinAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = View.inflate(PluginApplication.getContext(), RR.layout.get("ch_dialog_window_skin_p"), null);

        skin1 = root.findViewById(RR.id.get("theme1"));
        skin2 = root.findViewById(RR.id.get("theme2"));
        skin3 = root.findViewById(RR.id.get("theme3"));
        skin4 = root.findViewById(RR.id.get("theme4"));

        gameSkin = (ImageView) root.findViewById(RR.id.get("game_skin"));

        if (!windowCtrl.hasCustomSkin()) {
            // INVISIBLE instead of GONE keeps the custom slot's space in the portrait layout. A
            // stale index of 3 is reset to 0 and saved so later click checks compare against a
            // visible option.
            skin4.setVisibility(View.INVISIBLE);
            if (selectIndex == 3) {//之前还有自定义背景，现在删除了
                selectIndex = 0;
                SpUtil.putInt(context,"skin",0);
            }
        } else {
            skin4.setVisibility(View.VISIBLE);

            int defPicId = RR.drawable.get("ch_tab_default_pic");
            PicUtil.showPic2(gameSkin, windowCtrl.skinIconUrl, defPicId);
        }

        skin1.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The stored value is re-read here, so tapping the skin that is already active
                // does nothing and the dialog stays open.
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

        // This handler does not save index 3 to the "skin" preference.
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

        // Marks the starting option without changing bgView.
        changeSkinBg(false, selectIndex);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        int[] location = new int[2];
        // Screen coordinates are used because TOP|LEFT gravity makes lp.x and lp.y offsets from
        // the screen's top-left corner.
        parent.getLocationOnScreen(location);

        // The dialog sits 30 dp left of the parent's left edge and 15 dp below its top. For a
        // parent at (500, 200) on a density-2 screen, that gives x = 440 and y = 230.
        lp.x = location[0] - ViewUtil.dp2px(context, 30);
        lp.y = location[1] + ViewUtil.dp2px(context, 15);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = ViewUtil.dp2px(context, 80);
        lp.height = ViewUtil.dp2px(context, 100);

        setContentView(root);
    }

    /**
     * Only the option matching index gets the selected background, and an index outside 0 to 3
     * does nothing. With needChangeBg set, indexes 0 to 2 apply the portrait (_p) backgrounds to
     * bgView, and index 3 runs the custom-skin action if one is set.
     */
    private void changeSkinBg(boolean needChangeBg, int index) {
        int selectId = RR.drawable.get("ch_shape_skin_selected_bg");
        if (index == 0) {
            skin1.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_green_bg_p"));
        }
        if (index == 1) {
            skin2.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_black_bg_p"));
        }
        if (index == 2) {
            skin3.setBackgroundResource(selectId);
            if (needChangeBg) bgView.setBackgroundResource(RR.drawable.get("ch_skin_red_bg_p"));
        }
        if (index == 3) {
            skin4.setBackgroundResource(selectId);
            if (needChangeBg && setGameSkinAction != null) {
                setGameSkinAction.run();
            }
        }
    }
}

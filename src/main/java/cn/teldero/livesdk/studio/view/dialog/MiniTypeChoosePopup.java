/*
 * Shows a small popup with a watch button, a video button and a checkbox-like toggle whose state
 * is reported along with the choice. show opens the popup and stores the listener, and init wires
 * the clicks. Each choice button passes isSelect to the listener and closes the popup, while the
 * box or its layout only flips the toggle and its image.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.home.view.popup.BasePopup;

public class MiniTypeChoosePopup extends BasePopup implements View.OnClickListener {

    private MiniTypeChooseListener listener;
    /**
     * The toggle starts false for each new popup instance.
     */
    private boolean isSelect = false;
    private Button btnWatch;
    private Button btnVideo;
    private ImageView mSelectImg;
    private RelativeLayout mLayout;
    private ImageView mCloseIv;
    Context mContext;
    public MiniTypeChoosePopup(Handler handler) {
        super(handler);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void release() {

    }

    @Override
    public int setContentLayout(Context context) {
        // Keeps the context and resolves the layout by name.
        mContext = context;
        return ResUtil.getLayoutId(context, "wml_small_choose_alert_dialog");
    }

    @Override
    public Point setContentSize() {
        // Fixed width and height of 216 by 164 for BasePopup.
        return new Point(216, 164);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        btnWatch = (Button) ViewUtils.findViewById(mContentView, "wml_gift_alert_watch_btn");
        btnVideo = (Button) ViewUtils.findViewById(mContentView, "wml_gift_alert_video_btn");
        mCloseIv = (ImageView) ViewUtils.findViewById(mContentView, "wml_btn_back");
        mSelectImg = (ImageView) ViewUtils.findViewById(mContentView, "wml_box");
        mLayout = (RelativeLayout) ViewUtils.findViewById(mContentView, "layout");
        btnWatch.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mSelectImg.setOnClickListener(this);
        mLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the box image and its surrounding layout flip the toggle and swap between the two
        // confirm drawables.
        if(v == mSelectImg || v == mLayout){
            if(isSelect) {
                isSelect = false;
                ViewUtils.setImageDrawable(mSelectImg, "wml_pop1_tip_confirm_1");
            }else{
                isSelect = true;
                ViewUtils.setImageDrawable(mSelectImg,"wml_pop1_tip_confirm_2");
            }

        }

        // Both choice buttons call the listener given to show, so the popup must be opened through
        // show(Activity, MiniTypeChooseListener).
        if(v == btnWatch){
            listener.watch(isSelect);
            close();
        }
        if(v == btnVideo){
            listener.video(isSelect);
            close();
        }
        // Closing through the back icon reports nothing to the listener.
        if(v == mCloseIv){
            close();
        }
    }

    public void show(Activity activity, MiniTypeChooseListener listener) {
        super.show(activity);
        this.listener = listener;
    }

    public interface MiniTypeChooseListener{
        public void watch(boolean selected);
        public void video(boolean selected);
    }
}

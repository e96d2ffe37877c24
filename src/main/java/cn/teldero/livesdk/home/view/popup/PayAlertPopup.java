/*
 * Shows a full-screen confirmation dialog asking whether to spend mCount coins, with the count
 * drawn in an accent colour. A tick box flips between two drawables when the user taps it or its
 * surrounding layout. Confirm sends message 901 to the confirm handler and closes the dialog. If
 * the box is ticked at that moment, it first writes "select"="yes" to the "pay_alert" preferences.
 * Cancel only closes. init must run before any click, because it opens the preferences and wires
 * the listeners.
 */
package cn.teldero.livesdk.home.view.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ViewUtils;

public class PayAlertPopup extends BasePopup implements View.OnClickListener {
    private TextView mText;
    private ImageView mSelectImg;
    private Button mCancle, mConfirm;
    private RelativeLayout mLayout;
    /**
     * Handler that receives the confirm message. It is separate from the handler passed to super.
     */
    private Handler mHandler;
    private int mCount;
    /**
     * Tracks which tick drawable is showing, and starts unticked for every new popup.
     */
    private boolean isSelect = false;
    private SharedPreferences preferences;

    public PayAlertPopup(Handler handler, int count, Handler confirmHandler) {
        super(handler);
        mCount = count;
        mHandler = confirmHandler;

    }

    @Override
    public int setContentLayout(final Context context) {

        return ResUtil.getLayoutId(mActivity, "wml_gift_alert_dialog");
    }

    @Override
    public Point setContentSize() {
        return new Point(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void init(final Context context) {
        initView();
    }

    private void initView() {
        // Opened here rather than in the constructor, so the confirm branch of onClick depends on
        // init having run first.
        preferences = mActivity.getSharedPreferences("pay_alert", Context.MODE_PRIVATE);
        mSelectImg = (ImageView) ViewUtils.findViewById(mContentView, "wml_box");
        mCancle = (Button) ViewUtils.findViewById(mContentView, "wml_gift_alert_no_btn");
        mConfirm = (Button) ViewUtils.findViewById(mContentView, "wml_gift_alert_yes_btn");
        mText = (TextView) ViewUtils.findViewById(mContentView, "content");
        mLayout = (RelativeLayout) ViewUtils.findViewById(mContentView, "layout");
        String alertInfoString = String.format("是否消耗%s草花币？", mCount + "");
        SpannableString alertInfo = new SpannableString(alertInfoString);
        // The span runs from index 4 to the start of the currency word, so it colours exactly the
        // formatted count. With count 50, the text holds the count at indices 4–5 and the currency
        // word starts at 6, so span [4,6) colours "50".
        alertInfo.setSpan(new ForegroundColorSpan(0xFFFF9B65), 4, alertInfoString.indexOf("草花币"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mText.setText(alertInfo);
        mSelectImg.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mLayout.setOnClickListener(this);
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        // The box and its whole layout share one toggle, which makes the tap target larger than
        // the image.
        if (v == mSelectImg || v == mLayout) {
            if (isSelect) {
                isSelect = false;
                ViewUtils.setImageDrawable(mSelectImg, "wml_pop1_tip_confirm_1");
            } else {
                isSelect = true;
                ViewUtils.setImageDrawable(mSelectImg, "wml_pop1_tip_confirm_2");
            }
        }
        if (v == mCancle) {
            close();
        }
        if (v == mConfirm) {
            // A value is written only when the box is ticked. Confirming unticked leaves any
            // earlier stored value untouched.
            if (isSelect) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("select", "yes");
                editor.commit();
            }
            // The message goes out before close(), so the receiver is told even though the popup
            // is being dismissed.
            mHandler.sendEmptyMessage(901);
            close();
        }

    }
}

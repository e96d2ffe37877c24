/*
 * Runs a gift panel inside a popup. The constructor reverses the goods list and loads it into a
 * two-column grid, and show() slides the content in, wires the adapter and registers a receiver
 * for present results. Picking a gift opens a quick-pick amount strip and shows the cost. The
 * present button checks the network, the amount and a stored pay confirmation before sending. In
 * fast mode each press is checked against locally held balances and reported through
 * onPresentBatter, and the presses are summed per position until three seconds pass without
 * another, when the total goes out through onGiftPresent.
 */
package cn.teldero.livesdk.home.view.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.callback.PopDismissSysUiCallback;
import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.widget.YZLiveRichTextView;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.home.view.NetWork.NetworkUtil;
import cn.teldero.livesdk.studio.model.GiftGoodsWrapper;
import cn.teldero.livesdk.studio.model.Goods;
import cn.teldero.livesdk.studio.view.adapter.GiftsPresentAdapter;
import cn.teldero.livesdk.studio.view.dialog.GiftAmountPickerDialog;
import cn.teldero.livesdk.studio.view.dialog.RechangeDialog;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorCallback;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftPopup extends BasePopup implements View.OnClickListener,
        GiftsPresentAdapter.OnGiftPresentSelectListener, EditorCallback {

    /**
     * Length of the combo window in milliseconds. Each press restarts a timer of this length, and
     * its finish sends the summed amount, so presses at 0 s and 2 s produce one send at about 5 s.
     */
    private static final int PRESENT_BATTER_INTERVAL = 3000;
    /**
     * Static, so all GiftPopup instances share it. It is claimed with compareAndSet before a
     * dialog opens or the popup closes, and cleared when that finishes, so a second tap while a
     * picker is open does nothing.
     */
    public static AtomicBoolean exits = new AtomicBoolean(false);
    private RecyclerView mGiftsRecyclerList;

    private YZLiveRichTextView mGiftSpendText;
    private TextView mGiftAmountText;
    private ImageView mPresentButton;
    private LinearLayout mGiftBatterBox;
    private GridLayoutManager layoutManager;
    /** 最近连击中的礼物 */
    private Goods[] aGiftSelected;
    /** 礼物连击次数 */
    private int[] aBatterGrandTotal;
    /** 等待连击完成的礼物 */
    private CountDownTimer[] aGiftPostTimer;
    /** 默认选中第一个礼物 */
    private int giftSelectPosition = 0;

    private GiftsPresentAdapter giftsAdapter;
    private CountDownTimer giftPostTimer;
    private CountDownTimer giftPostTimer2;
    private Goods giftSelected;
    private Goods giftSelected2;
    private GiftPresentPopupListener giftPresentPopupListener;
    /** 连击计数器 */
    private int batterGrandTotal;
    private int batterGrandTotal2;
    /**
     * Local copies of the user's balances, filled from the logged-in profile and from broadcasts.
     * hasEnoughPointsForPresent subtracts accepted costs from coinsAvailable and uCoinAvailable,
     * so later presses in a combo are checked against the reduced figures.
     */
    private int pointsAvailable;
    private int uCoinAvailable;
    private int coinsAvailable;
    private boolean specialGiftSticky;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mRelativeLayout1;
    private int width;
    Context mContext;
    private SharedPreferences preferences;
    private int gameIcon = 0;
    /**
     * Set true in the constructor. When true, sends go through the combo path in
     * pileUpGiftPresent; otherwise they go straight to onGiftPresent.
     */
    private boolean fastPresent;
    private BroadcastReceiver giftBroadcastReceiver;

    public GiftPopup(Handler homeHandler,List<Goods> goods,int gameIcon){
        super(homeHandler);
        // All three per-position arrays are sized by goods.size(), so every goods.getPosition()
        // used as an index later must fall in 0..size-1.
        aBatterGrandTotal = new int[goods.size()];
        aGiftPostTimer = new CountDownTimer[goods.size()];
        aGiftSelected = new  Goods[goods.size()];
        giftsAdapter = new GiftsPresentAdapter();
        // Swaps item i with item size-1-i for the first half, reversing the caller's list in
        // place. With 5 items it swaps 0↔4 and 1↔3 and leaves 2 where it is.
        for(int i = 0; i< goods.size()/2; i++) {
            Goods obj = goods.get(i);
            goods.set(i, goods.get(goods.size()-1-i));
            goods.set(goods.size()-1-i, obj);
        }
        giftsAdapter.addAll(goods);
        fastPresent = true;
        // Balances are read only for a logged-in user and otherwise stay 0. Game coins are clamped
        // at 0 here, while setUserAttrs instead ignores negative values.
        if (Config.get().isLogged()) {
            UserInfo userAttrs = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
            pointsAvailable = (int) userAttrs.getPoint();
            uCoinAvailable = userAttrs.getCoin();
            coinsAvailable = Math.max(0, userAttrs.getGameCoinIngot());
        }
        this.gameIcon = gameIcon;
    }


    @Override
    public void onGiftPresentSelected(Goods goods, View v) {
        // Compares against the gift already stored for the current position. Re-tapping the same
        // gift returns early and keeps the chosen amount. Any other gift becomes current, opens
        // the strip and resets the amount and cost to 1 unit.
        Goods prev = aGiftSelected[giftSelectPosition];
        boolean selected = null != prev && prev.equals(goods);
        if (selected) {
            return;
        }
        this.giftSelectPosition = goods.getPosition();
        aGiftSelected[giftSelectPosition] = goods;
        showAmountSelectPanel(v);
        mGiftAmountText.setText(String.valueOf(1));
        confirmGiftAmount(1);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit(String content) {

    }

    @Override
    public void onAttached(ViewGroup contentView) {}

    public GiftPopup setGiftPresentPopupListener(GiftPresentPopupListener giftPresentPopupListener) {
        this.giftPresentPopupListener = giftPresentPopupListener;
        return this;
    }

    public GiftPopup setUserAttrs(UserInfo userAttrs) {
        // A null profile changes nothing. The game coin balance is overwritten only when the new
        // value is above -1, so a negative value keeps the previous figure. The broadcast receiver
        // also calls this.
        if (null != userAttrs) {
            this.pointsAvailable = (int) userAttrs.getPoint();
            this.uCoinAvailable = userAttrs.getCoin();
            int coinGame = userAttrs.getGameCoinIngot();
            if (coinGame > -1) {
                this.coinsAvailable = coinGame;
            }
        }
        return this;
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        this.mPopupView.setBackgroundColor(Color.TRANSPARENT);
        // Runs after super.show because it animates and fills mContentView.
        preparePopupContent(mContentView);
    }

    @Override
    public void release() {
        // Frees the studio-wide popup guard taken when the gift popup was requested, and stops the
        // balance updates that show registered.
        LiveHomePage.exits.set(false);
        InnerBroadcastManager.unregisterReceiver(mActivity, giftBroadcastReceiver);
    }

    @Override
    public int setContentLayout(Context context) {
        return ResUtil.getLayoutId(mActivity, "wml_studio_gifts_popup");
    }

    @Override
    public Point setContentSize() {
        return new Point(-1,-1);
    }

    @Override
    public void init(Context contentView) {
        // Keeps the context for the network checks, toasts and dialogs in onClick, then binds the
        // views.
        mContext = contentView;
        findView(contentView);

    }

    @Override
    public void onClick(View v) {
        // A tap on the outer content area closes the popup, but only if no dialog holds the shared
        // flag. The flag is released right after closing.
        if(v == mRelativeLayout){
            if (exits.compareAndSet(false, true)) {
                dismiss();
                exits.set(false);
            }
            return ;
        }
        if (v == mPresentButton) {
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                ToastUtil.show(mContext, "暂无网络");
                return;
            }
            String amtString = mGiftAmountText.getText().toString().trim();
            // Empty text counts as 0. Since selecting a gift always sets the amount to at least 1,
            // zero means nothing has been chosen yet.
            int amount = TextUtils.isEmpty(amtString) ? 0 : Integer.parseInt(amtString);
            if (amount == 0) {
                ToastUtil.show(mContext, "请先选定礼物");
                return ;
            }
            // Unless the pay_alert "select" preference is exactly "yes", a PayAlertPopup is shown
            // with the total price (unit price × amount) and payAlertHandler, and nothing is sent
            // here. A 901 message on that handler later resumes the send through sendGiftContinue.
            preferences = mActivity.getSharedPreferences("pay_alert", Context.MODE_PRIVATE);
            if (!preferences.getString("select", "").equals("yes")) {
                PayAlertPopup payAlertPopup = new PayAlertPopup(homeHandler,aGiftSelected[giftSelectPosition].getPriceShopping() * amount,payAlertHandler);
                payAlertPopup.show(mActivity);
            } else {
                if (null != aGiftSelected[giftSelectPosition] && amount > 0) {
                    if (fastPresent) {
                        pileUpGiftPresent(aGiftSelected[giftSelectPosition], amount);
                    } else {
                        if (null != giftPresentPopupListener) {
                            giftPresentPopupListener.onGiftPresent(aGiftSelected[giftSelectPosition],amount, true);
                        }
                    }
                }
            }
        }else if (v == mGiftAmountText) {
            // Tapping the amount opens the picker only when a gift is selected. The chosen amount
            // replaces the text and refreshes the cost line.
            if (null == aGiftSelected[giftSelectPosition])
                return ;
            if (exits.compareAndSet(false, true)) {
                GiftAmountPickerDialog pickerDialog = new GiftAmountPickerDialog.Builder(v.getContext())
                        .setOnGiftAmountPickListener(new GiftAmountPickerDialog.OnGiftAmountPickListener() {
                            @Override
                            public void onRedeemGift(int amount) {
                                mGiftAmountText.setText(String.valueOf(amount));
                                confirmGiftAmount(amount);
                            }
                        }).build();
                // Dismissing the picker releases the shared flag through mountView, so later
                // dialogs and closes work again.
                pickerDialog.setOnDismissListener(new PopDismissSysUiCallback() {
                    @Override
                    protected View mountView() {
                        exits.set(false);
                        return null;
                    }
                });
                pickerDialog.show();
            }
        }
        // Quick-pick strip items carry Integer tags set in showAmountSelectPanel. Tag 1 marks the
        // custom entry, which opens the picker. Other tags become the amount directly: tapping the
        // 66 item sets the amount to 66, and the cost line shows price×66.
        Object tag = v.getTag();
        if (null != tag && tag instanceof Integer) {
            int amountSelect = (Integer) tag;
            if (amountSelect > 0) {
                // lastItem tracks the highlighted strip item, so the previous one gets its normal
                // background back before the new one is highlighted.
                if (null != lastItem) {
                    ViewUtils.setBackground(lastItem, "wml_gift_item_bg");
                }
                lastItem = v;
                if (amountSelect == 1) {
                    if (null == aGiftSelected[giftSelectPosition])
                        return ;
                    if (exits.compareAndSet(false, true)) {
                        GiftAmountPickerDialog pickerDialog = new GiftAmountPickerDialog.Builder(v.getContext())
                                .setOnGiftAmountPickListener(new GiftAmountPickerDialog.OnGiftAmountPickListener() {
                                    @Override
                                    public void onRedeemGift(int amount) {
                                        mGiftAmountText.setText(String.valueOf(amount));
                                        confirmGiftAmount(amount);
                                    }
                                }).build();
                        pickerDialog.setOnDismissListener(new PopDismissSysUiCallback() {
                            @Override
                            protected View mountView() {
                                exits.set(false);
                                return null;
                            }
                        });
                        pickerDialog.show();
                    }
                    return ;
                } else {
                    ViewUtils.setBackground(lastItem, "wml_win_doublehit_selection");
                }
                mGiftAmountText.setText(String.valueOf(amountSelect));
                confirmGiftAmount(amountSelect);
            }
        }
    }

    /**
     * Repeats the present button's send step without the network check or the pay prompt. It is
     * reached only through message 901 on payAlertHandler.
     */
    private void sendGiftContinue() {
        int amount = 0;
        String amtString = mGiftAmountText.getText().toString().trim();
        if (!TextUtils.isEmpty(amtString)) {
            amount = Integer.parseInt(amtString);
        }

        if (null != aGiftSelected[giftSelectPosition] && amount > 0) {
            if (fastPresent) {
                pileUpGiftPresent(aGiftSelected[giftSelectPosition], amount);
            } else {
                if (null != giftPresentPopupListener) {
                    giftPresentPopupListener.onGiftPresent(aGiftSelected[giftSelectPosition], amount, true);
                }
            }
        }
    }

    private View lastItem;

    @UiThread
    private void confirmGiftAmount(int amount ) {
        if (null != aGiftSelected[giftSelectPosition]) {
            mGiftSpendText.setVisibility(View.VISIBLE);
            int coin = aGiftSelected[giftSelectPosition].getPriceShopping();
            Context context = mGiftSpendText.getContext();
            mGiftSpendText.setText("需要消耗");
            mGiftSpendText.insertDrawable(ResUtil.getDrawableId(context, "wml_win_yuanbao"));
            mGiftSpendText.append(coin * amount + "");
        } else {
            ViewUtils.visible(mGiftSpendText, false);
        }
    }

    /**
     * 检查是否有足够的钱赠送
     * 如果检查通过，此方法会更新身上的钱
     */
    private boolean hasEnoughPointsForPresent(Goods goods, int amount) {
        // Type 1 checks game coins and opens a recharge dialog when they fall short. For example,
        // 500 coins against 10×66=660 fails. Type 3 checks uCoinAvailable and closes the popup
        // when short. Type 4 compares free plus owned units with the amount and deducts nothing
        // here. Any other type always passes.
        switch (goods.getType()) {
            case 1: {
                int coin = goods.getPriceShopping();
                int coinCost = coin * amount;
                if (coinCost > coinsAvailable) {
                    RechangeDialog rechargeDialog = new RechangeDialog.Builder(mContext)
                            .setOnRechangeListener(new RechangeDialog.OnRechangeListener() {
                                @Override
                                public void onClickRechange() {
                                    giftPresentPopupListener.onClickRechange();
                                }
                            }).build();
                    // The recharge dialog's dismissal also releases the shared flag.
                    rechargeDialog.setOnDismissListener(new PopDismissSysUiCallback() {
                        @Override
                        protected View mountView() {
                            exits.set(false);
                            return null;
                        }
                    });
                    rechargeDialog.show();
                    return false;
                }
                coinsAvailable -= coinCost;
                break;
            }
            case 3: {
                int uCoin = goods.getPriceShopping();
                int uCoinCost = uCoin * amount;
                if (uCoinCost > uCoinAvailable) {
                    dismiss();
                    return false;
                }
                uCoinAvailable -= uCoinCost;
                break;
            }
            case 4: {
                int amountGiftCost = amount;
                int amountGiftAvailable = goods.getAmountFree() + goods.getAmount();
                return (amountGiftAvailable >= amountGiftCost);
            }
        }
        return true;
    }

    @UiThread
    private void pileUpGiftPresent(Goods goods, int amount) {
        if (null == goods || amount < 1) {
            return;
        }

        if (!hasEnoughPointsForPresent(goods, amount)) {
            return;
        }

        // The listener hears each press individually, while the summed amount goes out later
        // through postGiftSent.
        if (null != giftPresentPopupListener) {
            giftPresentPopupListener.onPresentBatter(goods, amount);
            updateGoodsInfoAfterSent(goods, amount);
        }

        aBatterGrandTotal[giftSelectPosition] += amount;

        // Cancelling the previous timer for this position means only the timer from the latest
        // press finishes, which extends the combo window.
        if (null != aGiftPostTimer[giftSelectPosition]) {
            aGiftPostTimer[giftSelectPosition].cancel();
        }

        // Ticks every 30 ms. The field i fixes the position when the timer is created, so
        // switching to another gift before it finishes still sends this gift's total. Each
        // position has its own timer, so combos on different gifts run independently.
        aGiftPostTimer[giftSelectPosition] = new CountDownTimer(PRESENT_BATTER_INTERVAL, 30) {
            final int i = giftSelectPosition;
            @Override
            public void onTick(long millisUntilFinished) {
                float factor = millisUntilFinished * 1f / PRESENT_BATTER_INTERVAL;
            }

            @Override
            public void onFinish() {
                postGiftSent(aGiftSelected[i], i);
            }
        };
        aGiftPostTimer[giftSelectPosition].start();
    }

    private void postGiftSent(Goods goods, int i) {
        // Sends only when a gift and a positive total exist and a listener is set. The total is
        // zeroed before the callback, so a later press starts a new combo.
        if (null != goods && aBatterGrandTotal[i] > 0 && null != giftPresentPopupListener) {
            if (null != aGiftPostTimer[i]) {
                aGiftPostTimer[i].cancel();
            }
            int amount = aBatterGrandTotal[i];
            aBatterGrandTotal[i] = 0;
            giftPresentPopupListener.onGiftPresent(goods, amount, true);
        }
    }

    private void updateGoodsInfoAfterSent(Goods goods, int amount) {
        // Finds the adapter's own copy of the gift and ignores gifts not in the list. Free units
        // are spent first and the shortfall comes from owned units.
        int idx = giftsAdapter.indexOf(goods);
        if (-1 == idx) {
            return;
        }
        GiftGoodsWrapper wrapper = giftsAdapter.getItem(idx);
        Goods fromList = wrapper.gift();
        int remainFree = fromList.getAmountFree();
        // Example: 3 free and 5 owned, send 4. remainFree becomes -1 and free is set to 0, then
        // owned becomes 5-1=4. With 5 free and a send of 2, free becomes 3 and owned is untouched.
        if (remainFree > 0) {
            remainFree -= amount;
            fromList.setAmountFree(Math.max(0, remainFree));
        } else {
            remainFree = -amount;
        }
        if (remainFree <= 0) {
            int remain = fromList.getAmount() + remainFree;
            fromList.setAmount(Math.max(0, remain));
            remainFree = remain;
        }
        if (remainFree < 0) {
            amount = -remainFree;
        }
    }

    private void showAmountSelectPanel(View v) {
        // Does nothing unless the popup is showing. The tag values go in order to the TextView
        // children, with 1 as the custom entry, so the strip must hold no more than seven
        // TextViews.
        if (isShowing() && null != mGiftBatterBox) {
            int[] batA = {10, 66, 99, 520, 666, 1314,1};
            int j = 0;
            for (int i = 0; i < mGiftBatterBox.getChildCount(); i++) {
                View child = mGiftBatterBox.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    int comboCount = batA[j++];
                    tv.setTag(comboCount);
                    if (comboCount == 1) {
                        tv.setText(String.format("%s","自定义"));
                    }else {
                        tv.setText(String.format("%s 连击",comboCount));
                    }
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    tv.setOnClickListener(this);
                }
            }
            // The strip's top margin follows the tapped cell's window y and is pulled up so the
            // strip fits on screen. For example, screen height 1920, y 1800 and width 300 give a
            // margin of 1620.
            Point real = ScreenUtil.getScreenSize(mContext);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int margin = Math.max(0, location[1]);
            int quickPickWidth = Math.max(mGiftBatterBox.getHeight(), ContextUtils.getDimens(v.getContext(),
                    "wml_studio_gift_present_quick_pick_width"));
            if (margin + quickPickWidth > real.y) {
                margin = real.y - quickPickWidth;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGiftBatterBox.getLayoutParams();
            lp.topMargin = margin;
            // Fades in from 0.6 alpha and slides up from a third of its height over 200 ms. The
            // strip is made visible and enabled when the animation starts.
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.6f, 1f);
            PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("translationY", mGiftBatterBox.getHeight() / 3, 0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mGiftBatterBox, alpha, ty);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (null != mGiftBatterBox) {
                                mGiftBatterBox.requestLayout();
                                mGiftBatterBox.setEnabled(true);
                                mGiftBatterBox.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            animator.start();
        }
    }

    private void findView(Context context){
        mGiftsRecyclerList = (RecyclerView) mContentView.findViewById(ResUtil.getViewId(context, "wml_recycler_list"));
        mGiftSpendText = (YZLiveRichTextView) mContentView.findViewById(ResUtil.getViewId(context, "wml_tv_spend"));
        mGiftAmountText = (TextView) mContentView.findViewById(ResUtil.getViewId(context, "wml_tv_amount"));
        mPresentButton = (ImageView) mContentView.findViewById(ResUtil.getViewId(context, "wml_btn_present"));
        mGiftBatterBox = (LinearLayout) mContentView.findViewById(ResUtil.getViewId(context, "wml_ll_gift_batters"));
        mRelativeLayout = (RelativeLayout) mContentView.findViewById(ResUtil.getViewId(context,"wml_content"));
        mRelativeLayout1 =  (RelativeLayout) mContentView.findViewById(ResUtil.getViewId(context,"wml_relative"));

        // Gifts are laid out in two columns. The amount starts at "0", so pressing present before
        // choosing a gift shows the select-first toast.
        layoutManager = new GridLayoutManager(context, 2);
        mGiftsRecyclerList.setLayoutManager(layoutManager);
        mGiftAmountText.setGravity(Gravity.CENTER);
        mGiftAmountText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mGiftAmountText.setText("0");
        mRelativeLayout.setOnClickListener(this);
        mGiftSpendText.setOnClickListener(this);
        mGiftAmountText.setOnClickListener(this);
        mPresentButton.setOnClickListener(this);
        // The strip stays hidden and disabled until a gift is selected.
        mGiftBatterBox.setVisibility(View.INVISIBLE);
        mGiftSpendText.setVisibility(View.VISIBLE);
        mGiftBatterBox.setEnabled(false);
        mGiftBatterBox.setOnClickListener(this);
        mRelativeLayout1.setOnClickListener(this);
    }

    /**
     * Handed to PayAlertPopup. A message whose what is 901 continues the pending send through
     * sendGiftContinue.
     */
    Handler payAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 901:
                    sendGiftContinue();
                    break;
            }
        }
    };

    protected void preparePopupContent(View v) {
        // Slides the content in from the right by its own width, or by the width field when the
        // view has not been measured yet, over 300 ms.
        int width = v.getWidth();
        PropertyValuesHolder ofTranslateX = PropertyValuesHolder.ofFloat("translationX",
                width > 0 ? width : this.width, 0);
        ObjectAnimator display = ObjectAnimator.ofPropertyValuesHolder(v, ofTranslateX);
        display.setInterpolator(new AccelerateDecelerateInterpolator());
        display.setDuration(300).start();
        {
            // specialGiftSticky is true when the first item after reversal is type 4.
            if (giftsAdapter.getItemCount() > 0) {
            GiftGoodsWrapper firstItem = giftsAdapter.getItem(0);
            this.specialGiftSticky = firstItem.gift().getType() == 4;
            }
        }
        mGiftsRecyclerList.setAdapter(giftsAdapter);
        giftsAdapter.setOnGiftPresentSelectListener(this);
        if (null != mGiftBatterBox) {
            mGiftBatterBox.setEnabled(false);
            mGiftBatterBox.setVisibility(View.INVISIBLE);
        }

        // Each broadcast refreshes the balances from the attached profile. For a type-4 gift it
        // also lowers the free and owned counts by the sent count, which defaults to 1 when the
        // extra is missing.
        giftBroadcastReceiver = new InnerBroadcastManager.InnerBroadcastReceiver() {
            @Override
            protected void onReceiveBroadcast(Context context, @NonNull Intent intent) {
                UserInfo attrs = intent.getParcelableExtra("_extra_user_profile");
                setUserAttrs(attrs);
                Goods giftSent = intent.getParcelableExtra("_gift_present_goods");
                if (null != giftSent && giftSent.getType() == 4) {
                    int amtSent = intent.getIntExtra("_gift_present_count", 1);
                    updateGoodsInfoAfterSent(giftSent, amtSent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.teldero.sdk.live.action.GIFT_PRESENT");
        InnerBroadcastManager.registerReceiver(v.getContext(), giftBroadcastReceiver, intentFilter);
    }

    public void dismiss() {
        // Closing goes through BasePopup.close.
        close();
    }

    /**
     * For fast presents, onPresentBatter fires on each accepted press. onGiftPresent then fires
     * once with the summed amount after the combo window ends.
     */
    public interface GiftPresentPopupListener {
        /**
         * 请求点击 瞬间 赠送礼物
         * @param goods 礼物实体
         * @param amount 赠送数量
         * @param fastPresent true 立即赠送 false 非立即赠送 默认true
         */
        void onGiftPresent(Goods goods, int amount, boolean fastPresent);

        /**
         * 请求点击 起步 赠送礼物
         */
        void onPresentBatter(Goods goods, int amount);

        /** 进入充值页面 */
        void onClickRechange();
    }
}

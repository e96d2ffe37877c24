/*
 * Runs a fixed-size settings popup for nickname, autoplay on mobile data, in-play, the mini type
 * and cache clearing. init looks up every view, shows the current cache size and asks the home
 * repo for user info. It then reads the shared Settings object to set the switch states and mini
 * type label. Each toggle in onClick updates three things together: the in-memory Settings (when
 * present), the switch or label, and the CommonPrefsHelper preference. Turning in-play off first
 * asks for confirmation through CloseAutoAlertPopup. Cache clearing runs on the IO task scheduler
 * and posts the new size back to the UI thread.
 */
package cn.teldero.livesdk.home.view.popup;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.DataClearManager;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.TaskScheduler;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.view.widget.YZLiveLoadingProgress;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.ILiveHomeRepo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.model.User;

public class SettingPopup extends BasePopup implements View.OnClickListener {

    private TextView mAutoPlayTx, mNickName,mCacheSizeTx,mMiniTypeTx,mMiniTypeWatch,mMiniTypeVideo;
    private ImageButton mChangeName, mAutoPlaySwitch, mInPlaySwitch, mClearCacheBtn;
    private ImageView mBackBtn;
    private ILiveHomeRepo homeRepo;
    private UserInfo userInfo;
    private RelativeLayout mMiniTypeChoose;
    private LinearLayout mMiniTypeChooseLayout;
    /**
     * Saved in init, and used later by changeMiniTypeTxt to resolve string resources.
     */
    private Context mContext;

    public SettingPopup(Handler handler) {
        super(handler);
    }

    @Override
    public void release() {

    }

    @Override
    public int setContentLayout(Context context) {

        return ResUtil.getLayoutId(mActivity, "wml_home_dialog_setting");
    }

    @Override
    public Point setContentSize() {
        // A fixed content size, unlike PayAlertPopup, which fills its parent.
        return new Point(246, 217);
    }

    @Override
    public void init(final Context context) {
        mContext = context;
        String text = "3G/4G自动播放";
        homeRepo = LiveHomeManagerImpl.instance().homeRepo();
        mAutoPlayTx = (TextView) mContentView.findViewById(getViewId("wml_tx_autoPlay"));
        mAutoPlayTx.setText(text);

        mNickName = (TextView) mContentView.findViewById(getViewId("wml_tx_name1"));
        mChangeName = (ImageButton) mContentView.findViewById(getViewId("wml_btn_name_change"));
        mAutoPlaySwitch = (ImageButton) mContentView.findViewById(getViewId("wml_btn_autoplay"));
        mInPlaySwitch = (ImageButton) mContentView.findViewById(getViewId("wml_btn_inplay"));

        mMiniTypeChoose = (RelativeLayout) mContentView.findViewById(getViewId("wml_btn_mine"));
        mMiniTypeTx = (TextView) mContentView.findViewById(getViewId("wml_txt_mine_type"));
        mMiniTypeChooseLayout= (LinearLayout) mContentView.findViewById(getViewId("wml_layout_mine_choose"));
        mMiniTypeWatch = (TextView) mContentView.findViewById(getViewId("wml_txt_mine_type_watch"));
        mMiniTypeVideo = (TextView) mContentView.findViewById(getViewId("wml_txt_mine_type_video"));

        mClearCacheBtn = (ImageButton) mContentView.findViewById(getViewId("wml_btn_clear_cache"));
        mBackBtn = (ImageView) mContentView.findViewById(getViewId("wml_btn_back"));
        mCacheSizeTx = (TextView) mContentView.findViewById(getViewId("wml_tx_cachesize"));
        // Needs mCacheSizeTx to be looked up already, so it must stay after the findViewById
        // calls.
        updateCacheSize();

        mChangeName.setOnClickListener(this);
        mAutoPlaySwitch.setOnClickListener(this);
        mInPlaySwitch.setOnClickListener(this);
        mClearCacheBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mMiniTypeChoose.setOnClickListener(this);
        mMiniTypeWatch.setOnClickListener(this);
        mMiniTypeVideo.setOnClickListener(this);
        // Asynchronous. The nickname field stays empty until onSucceed fills it.
        fetchUserInfo();

        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        // With no Settings in Config, both switches and the mini type fall back to off / 0.
        boolean enableAutoPlay = settings != null ? settings.isAutoPlayNoWlan() : false;
        mAutoPlaySwitch.setSelected(enableAutoPlay);
        boolean enableInplay = settings != null ? settings.isInPlay() : false;
        mInPlaySwitch.setSelected(enableInplay);

        int miniType= settings != null ? settings.getMiniType() : 0;
        changeMiniTypeTxt(miniType);

    }

    /**
     * Maps 0 to the "please choose" prompt, 1 to watch and 2 to video. Any other value leaves the
     * current text unchanged.
     */
    private void changeMiniTypeTxt(int miniType){
        switch (miniType){
            case 0:
                mMiniTypeTx.setText(ContextUtils.getString(mContext,"wml_live_please_choose_your_like"));
                break;
            case 1:
                mMiniTypeTx.setText(ContextUtils.getString(mContext,"wml_live_mine_type_watch"));
                break;
            case 2:
                mMiniTypeTx.setText(ContextUtils.getString(mContext,"wml_live_mine_type_video"));
                break;
        }

    }

    private void fetchUserInfo() {
        homeRepo.userInfo(new HttpHelper.HttpCallbackAdapter<User>() {
            @Override
            protected YZLiveHttpParser<User> provideContentParser() {

                return new YZLiveHttpParser<User>() {
                    @Override
                    public BaseResp<User> parse(String response) {

                        // The anonymous TypeReference subclass keeps the generic type
                        // BaseResp<User>, so JsonUtils can build the nested User instead of a raw
                        // map.
                        return JsonUtils.parseObject(response, new TypeReference<BaseResp<User>>() {
                        }.getType());
                    }
                };
            }

            @Override
            public void onSucceed(User data) {

                // Responses without user info are ignored, so the cached profile and nickname stay
                // as they were.
                if (data != null && data.getUserInfo() != null) {
                    userInfo = data.getUserInfo();
                    UserInfo cacheUserInfo = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
                    // appId and userId are copied from the cached profile onto the fresh server
                    // object before it replaces that profile, so those two fields survive the
                    // overwrite.
                    userInfo.setAppId(cacheUserInfo.getAppId());
                    userInfo.setUserId(cacheUserInfo.getUserId());
                    Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE", userInfo);
                    mNickName.setText(data.getUserInfo().getNickname());
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Back and clear-cache return early. The remaining checks are independent ifs, and at most
        // one matches because v is a single view.
        if (v == mBackBtn) {
            close();
            return;
        }
        if (v == mClearCacheBtn) {
            YZLiveLoadingProgress.show(mContentView);
            // The cache delete runs off the UI thread on the IO scheduler. The spinner is shown
            // before it starts and dismissed when the work ends.
            TaskScheduler.instance().execute(new Runnable() {
                @Override
                public void run() {

                    DataClearManager.cleanAppCacheData(mActivity);
                    YZLiveLoadingProgress.dismiss();
                    ToastUtil.show(mActivity, "清理成功");
                    // The TextView must be updated on the UI thread, so the new size text is
                    // posted there rather than set from the worker.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCacheSizeTx.setText(DataClearManager.getCacheDirSizeStr(mActivity));
                        }
                    });
                }
            }, "cn.teldero.sdk.live.TASK_SCHEDULER_IO");
            return;
        }
        if (v == mAutoPlaySwitch) {
            boolean curAutoPlay = mAutoPlaySwitch.isSelected();
            // The new state is the inverse of the switch's current selected state. The view's
            // selection is therefore the single source for the toggle.
            boolean enableAutoPlay = !curAutoPlay;

            Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
            if (settings != null) {
                // When Settings is null, only the switch and the stored preference change. Either
                // way, the preference write keeps the choice for later reads.
                settings.enableAutoplayNoWlan(enableAutoPlay);
            }
            mAutoPlaySwitch.setSelected(enableAutoPlay);
            CommonPrefsHelper.instance().enablePlayWithoutWlan(v.getContext(), enableAutoPlay);
        }

        if (v == mInPlaySwitch) {
            final boolean curAutoPlay = mInPlaySwitch.isSelected();

            // Turning in-play off (currently selected) goes through a confirmation popup, and
            // changeInPlay runs only if the user confirms. Turning it on applies immediately.
            if(curAutoPlay){
                new CloseAutoAlertPopup(homeHandler).show(mActivity, new CloseAutoAlertPopup.CloseConfirmListener() {
                    @Override
                    public void confirm() {
                        // curAutoPlay is captured as final when the click happens, so the
                        // confirmation applies the inverse of the state as it was then.
                        changeInPlay(curAutoPlay,v.getContext());
                    }
                });
            }else{
                changeInPlay(curAutoPlay, v.getContext());
            }

        }
        // Tapping the mini type row toggles the visibility of the watch/video chooser.
        if (v == mMiniTypeChoose){
            if(mMiniTypeChooseLayout.getVisibility() == View.VISIBLE){
                mMiniTypeChooseLayout.setVisibility(View.GONE);
            }else{
                mMiniTypeChooseLayout.setVisibility(View.VISIBLE);
            }
        }
        if (v == mMiniTypeWatch){
            Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
            if (settings != null) {
                settings.setMiniType(1);
            }
            // Picking watch stores 1 in both Settings and prefs, hides the chooser and refreshes
            // the label through changeMiniTypeTxt.
            CommonPrefsHelper.instance().setMiniType(v.getContext(), 1);
            mMiniTypeChooseLayout.setVisibility(View.GONE);
            changeMiniTypeTxt(1);
        }
        if (v == mMiniTypeVideo){
            Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
            if (settings != null) {
                settings.setMiniType(2);
            }
            // Same flow as the watch branch, with value 2.
            CommonPrefsHelper.instance().setMiniType(v.getContext(), 2);
            mMiniTypeChooseLayout.setVisibility(View.GONE);
            changeMiniTypeTxt(2);
        }
        if (v == mChangeName) {

            // The last name-modification time from the cached profile is passed to
            // ChangeNamePopup. The listener updates the nickname label only after a change is
            // reported.
            new ChangeNamePopup(homeHandler).show(mActivity, ((UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE")).getModifyNameTime(), new ChangeNamePopup.ChangeNameListener() {
                @Override
                public void onChanged(String newName) {
                    mNickName.setText(newName);
                }
            });
        }

    }

    private void changeInPlay(boolean curAutoPlay,Context context){
        // Receives the pre-toggle state and inverts it, mirroring the autoplay branch: true turns
        // in-play off and false turns it on.
        boolean enableAutoPlay = !curAutoPlay;

        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        if (settings != null) {
            settings.enableInplay(enableAutoPlay);
        }
        mInPlaySwitch.setSelected(enableAutoPlay);
        CommonPrefsHelper.instance().enableInPlay(context, enableAutoPlay);
    }

    private void updateCacheSize() {
        try {
            // Any failure while measuring the cache directory is logged, and the label falls back
            // to "0MB" instead of aborting init.
            mCacheSizeTx.setText(DataClearManager.getCacheDirSizeStr(mContentView.getContext()));
        } catch (Exception e) {
            Logger.e(e);
            mCacheSizeTx.setText("0MB");
        }
    }
}

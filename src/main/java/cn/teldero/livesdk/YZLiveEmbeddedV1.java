/*
 * Acts as the single bridge between a host app and the live modules. initialize signs in through
 * the home repository, saves the returned configuration and token, and connects the IM service; it
 * then either reports a state code or builds the floating entrance view through launch. Host calls
 * that open the home page or a studio create modules through the home and studio managers and bind
 * each one back to this object through the module bridge. IM messages are routed to
 * handleIMSystemMsg, and module visibility events are folded into a bit set that a main-looper
 * Handler debounces into one state code for the listener.
 */
package cn.teldero.livesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.JSONObject;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.imsdk.imsdk.IMService;
import cn.teldero.imsdk.imsdk.IMServiceObserver;
import cn.teldero.imsdk.imsdk.NotificationMessageObserver;
import cn.teldero.imsdk.imsdk.SystemMessageObserver;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.GuidUtils;
import cn.teldero.livesdk.common.util.HostViewHelper;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.PicassoUtils;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.cache.Cache;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.view.YZInnerEntranceViewV1;
import cn.teldero.livesdk.config.Caches;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.config.SdkState;
import cn.teldero.livesdk.home.ILiveHomeManager;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.home.model.IconData;
import cn.teldero.livesdk.home.model.InitData;
import cn.teldero.livesdk.studio.ILiveStudio;
import cn.teldero.livesdk.studio.ILiveStudioManager;
import cn.teldero.livesdk.studio.model.StudioDetails;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YZLiveEmbeddedV1 extends SdkEmbeddedProxy
		implements IMServiceObserver, SystemMessageObserver, NotificationMessageObserver {
	/**
	 * Used as the tag in Logger error calls when an IM message's "text" object cannot be read.
	 */
	private static final String TAG = "YZLiveEmbeddedV1";

	/**
	 * The four low bits each record one module's visibility or playback. STAT_MASK_SERVICE_PLAYING
	 * (0x80) is derived from them in handleStateChanged, so calcServiceStatAndNotify only needs to
	 * read that one bit.
	 */
	private static final int STAT_MASK_LAUNCHER_PLAYING = 0x0001;
	private static final int STAT_MASK_HOME_VISIBLE = 0x0002;
	private static final int STAT_MASK_STUDIO_VISIBLE = 0x0004;
	private static final int STAT_MASK_STUDIO_PLAYING = 0x0008;
	private static final int STAT_MASK_SERVICE_PLAYING = 0x0080;

	/**
	 * Created lazily on the UI thread in launch's success callback. clearUserSession and close
	 * destroy it and set it to null, while removeLive only closes it and keeps the reference.
	 */
	private YZInnerEntranceViewV1 entranceViewV1;

	/**
	 * Both managers are filled lazily by getHomeManager and getStudioManager and stay null until
	 * the first call, so code should go through those getters.
	 */
	private ILiveHomeManager homeManager;
	private ILiveStudioManager studioManager;

	/**
	 * The aggregate bit set is written only by handleStateChanged and read by
	 * calcServiceStatAndNotify. Zero means nothing is visible or playing.
	 */
	private int liveModuleVisibleFlags = 0;

	/**
	 * Created with the instance, so it is bound to the main looper before any state change can be
	 * posted.
	 */
	private Handler liveHandler = new SDKHandler(this);

	/**
	 * Private so that getInstance is the only way to get the object.
	 */
	private YZLiveEmbeddedV1() {
	}

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
	 * initialisation makes that thread safe.
	 */
	private static class SingletonHolder {
		static final YZLiveEmbeddedV1 INSTANCE = new YZLiveEmbeddedV1();
	}

	public static IYZLiveEmbedded getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void initialize(@NonNull Activity activity, String token, String openId,
						   @NonNull Map<String, String> params, @Nullable IYZLiveListener listener) {
		super.initialize(activity, token, openId, params, listener);
		final Application context = activity.getApplication();
		final CommonPrefsHelper prefsHelper = CommonPrefsHelper.instance();

		// Role id, role name and extra game data are read from Config keys that must already be
		// deployed. The callback receives InitData unwrapped from a BaseResp envelope.
		getHomeManager().homeRepo().initialize(token, Config.get().value("cn.teldero.sdk.live.CONF_ROLE_ID"),
				Config.get().value("cn.teldero.sdk.live.CONF_ROLE_NAME"),
				Config.get().value("cn.teldero.sdk.live.CONF_GAME_ADDITIONAL"),
				new HttpHelper.HttpCallbackAdapter<InitData>() {
					@Override
					protected YZLiveHttpParser<InitData> provideContentParser() {
						// The anonymous TypeReference subclass keeps the full generic type
						// BaseResp<InitData>, so JsonUtils can build the nested content object.
						return new YZLiveHttpParser<InitData>() {
							@Override
							public BaseResp<InitData> parse(String responseText) {
								return JsonUtils.parseObject(responseText,
										new TypeReference<BaseResp<InitData>>() {
										}.getType());
							}
						};
					}

					@Override
					public void onSucceed(InitData content) {
						Logger.d("Sign-in to live succeed.");
						//保存混播标记
						SdkState.instance().runIntermodal = content.isIntermodal();
						// The guid is applied as a global HTTP parameter before any later request
						// made by launch.
						applyGuid(context);

						// Any exception thrown while scheduling the IM connection is swallowed, so
						// saving the configuration and token below still happens.
						try {
							connectIM(context, content);
						} catch (Exception e) {
						}
						// save online configurations
						final Config configs = Config.get();

						configs.configuration("cn.teldero.sdk.live.CONF_USER_PROFILE", content.getUserInfo());
						configs.configuration("cn.teldero.sdk.live.CONF_USER_IM_ATTRS", content.getImUserInfo());
						configs.configuration("cn.teldero.sdk.live.CONF_WEB_LINKS", content.getLinkConf());
						// Local player preferences (autoplay without WLAN, in-play and mini window
						// type) override the online settings before they are saved.
						final cn.teldero.livesdk.generic.model.Settings settings = content.getSettings();
						if (settings != null) {
							settings.enableAutoplayNoWlan(prefsHelper.couldPlayWithoutWlan(context));
							settings.enableInplay(prefsHelper.couldPlayInAuto(context));
							if (prefsHelper.getMiniType(context) != 0) {
								settings.setMiniType(prefsHelper.getMiniType(context));
							}
						}
						configs.configuration("cn.teldero.sdk.live.CONF_SETTING", settings);

						// The token is refreshed only when the server returns a non-empty value
						// that differs from the cached one. For example, cached "a" and new "b"
						// update Config, the global HTTP parameter and the prefs; an empty new
						// token leaves all three unchanged.
						final String newToken = StringUtils.value(content.getToken());
						final String localToken = prefsHelper.loadUserTokenCached(context);

						if (! TextUtils.isEmpty(newToken) && ! TextUtils.equals(newToken, localToken)) {
							configs.deploy("cn.teldero.sdk.live.CONF_TOKEN", newToken);
							HttpHelper.putGlobalParameter("token", content.getToken());
							prefsHelper.saveUserTokenCached(context, newToken);
						}

						// If the launcher flag is anything other than 1, the listener gets 101 at
						// once. If it is 1, launch reports 101 or 102 itself because showMsg is
						// true. When no activity is attached, nothing is reported.
						if (configs.valueInt("cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE") != 1) {
							if ( sdkListener != null ) {
								sdkListener.onLiveStatChanged(101, null);
							}
						} else if ( activityAttached != null ) {
							launch(activityAttached, true);
						}
					}

					@Override
					public void onFailure(String errmsg, Exception e) {
						// A failed sign-in reports state 102 with the server message under
						// "error". The toast appears only in debug mode.
						super.onFailure(errmsg, e);
						Logger.d("Sign-in to live failed.");
						if ( Config.get().isInDebugMode() ) {
							ToastUtil.show(context.getApplicationContext(), StringUtils.value(errmsg, "登录失败!"));
						}
						if ( sdkListener != null ) {
							Bundle extra = new Bundle();
							extra.putString("error", errmsg);
							sdkListener.onLiveStatChanged(102, extra);
						}
					}
				});
		// These run right after the sign-in request is issued; they do not wait for its result.
		PicassoUtils.init(context);
		Cache.init(context);
	}

	@Override
	public void clearUserSession() {
		// Tears down in a fixed order: studio playback, then the home page, then the entrance
		// view. The IM service is stopped on the UI thread only when logged in, and the superclass
		// runs last.
		final ILiveStudioManager manager = getStudioManager();
		if ( manager.hasStudioPlayback() ) {
			manager.getCurrPlayback().close();
		}
		if ( homePage != null ) {
			homePage.close();
			homePage = null;
		}
		if ( entranceViewV1 != null ) {
			entranceViewV1.destroy();
			entranceViewV1 = null;
		}
		if ( Config.get().isLogged() ) {
			ViewUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IMService.getInstance().removeObserver(YZLiveEmbeddedV1.this);
					IMService.getInstance().removeNotificationObserver(YZLiveEmbeddedV1.this);
					IMService.getInstance().removeSystemObserver(YZLiveEmbeddedV1.this);
					IMService.getInstance().stop();
				}
			});
		}
		super.clearUserSession();
	}

	@Override
	public void toggleLauncherMode(final int mode, final Point location) {
		// The display mode is saved even when not logged in. The entrance is only moved when
		// logged in and already built; location must be non-null in that case because its x and y
		// are read on the UI thread.
		Config.get().deploy("cn.teldero.sdk.live.LAUNCHER_DISPLAY_MODE", String.valueOf(mode));

		if ( ! Config.get().isLogged() ) {
			if ( Config.get().isInDebugMode() ) {
				ToastUtil.show(activityAttached, "请先登录直播");
			}
		} else if ( entranceViewV1 != null ) {
			ViewUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					entranceViewV1.update(location.x, location.y);
				}
			});
		}
	}

	@Override
	public void openHome(Activity activity, String audio, String avatar) {
		// Requires a login and a non-null activity. The first activity passed becomes the attached
		// one, and its hashCode is what the lifecycle callbacks match against.
		if ( checkEnable("openLives") && activity != null ) {

			if ( activityAttached == null ) {
				activityAttached = activity;
				attachedActivityHash = activity.hashCode();
			}
			if (entranceViewV1 != null){

				// Clears the announcement on the entrance view before the home page is shown.
				entranceViewV1.setAnnouncement("");
			}
			// The home page is created and bound once, then reused on later calls until close or
			// clearUserSession sets it to null.
			if ( homePage == null ) {
				homePage = getHomeManager().create(activity);
				WMLiveSdkFactory.getModuleBridge().bindSdkInterface(this).attachLiveModule(homePage);
			}
			if ( homePage != null ) {
				homePage.show(activity);
				this.launcherAvatar = avatar;

				Bundle extra = new Bundle();
				// Feeds HOME_VISIBLE into the bit set directly, and then closes any studio that is
				// playing so that only one module is in front.
				extra.putInt("cn.teldero.sdk.live.STATE_LIVE_HOME_VISIBLE", 1);
				handleStateChanged("cn.teldero.sdk.live.NOTIFICATION_LIVE_HOME_VISIBILITY", extra);

				ILiveStudioManager studioManager = getStudioManager();
				if ( studioManager.hasStudioPlayback() ) {
					ILiveStudio playbackForeground = studioManager.getCurrPlayback();
					if (playbackForeground != null) playbackForeground.close();
				}
			}
		}
		// Runs on every call, including when the login check fails.
		LiveHomePage.exits.set(false);
	}

	@Override
	public void resumeEntrance(String audio, String anchor) {

		if ( !Config.get().isLogged() ) {
			if (Config.get().isInDebugMode()) {
				ToastUtil.show(activityAttached, "请先登录直播");
			}
		} else if (entranceViewV1 != null){

			// The explicit arguments are combined with the audio URL and avatar saved by launch
			// and openHome, which serve as fallbacks.
			final String audioUrl = StringUtils.value(audio, entranceAudio);
			final String anchorAvatar = StringUtils.value(anchor, launcherAvatar);
			ViewUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because close can null the view between posting this runnable
					// and running it.
					if (entranceViewV1 != null){
						entranceViewV1.recordStudioRoom(studioRoom);
						entranceViewV1.showLive(audioUrl, anchorAvatar);
						if ( sdkListener != null ) {
							sdkListener.onLiveStatChanged(901, null);
						}
					}
				}
			});
		}
	}

	@Override
	public void openStudio(final Activity activity, final String studioRoom) {
		if (TextUtils.equals("landscape", "landscape")){

			if ( checkEnable("showLiveStudio") && activity != null ) {

				// An empty room id is ignored. The home page is closed but not set to null, so
				// openHome can show it again later.
				if ( TextUtils.isEmpty(studioRoom) ) {
					return;
				}

				if ( homePage != null ) {
					homePage.close();
				}
				if ( activityAttached == null ) {
					activityAttached = activity;
					attachedActivityHash = activity.hashCode();
				}
				launchLiveStudio(activity, studioRoom,null);
			}
		} else {
			if ( activityAttached == null ) {
				activityAttached = activity;
				attachedActivityHash = activity.hashCode();
			}
			launchLiveStudio(activity, studioRoom,null);
		}
	}

	@Override
	public void openStudio(Activity activity, StudioDetails studioDetails) {
		// This overload passes an empty room, so launchLiveStudio builds the studio from
		// studioDetails instead.
		if ( !Config.get().isLogged() ) {
			return;
		}
		if ( activity == null ) {
			return;
		}
		if ( activityAttached == null ) {
			activityAttached = activity;
			attachedActivityHash = activity.hashCode();
		}
		launchLiveStudio(activity,"",studioDetails);
	}

	@Override
	public void closeStudio(Activity activity, String studioRoom) {
		// Nothing is closed here. The listener gets state 109, with the anchor nickname (index 0
		// of the anchor attributes) and the given room when a playback exists, or a null extra
		// otherwise.
		int state = 109;
		Bundle extra = null;
		ILiveStudioManager manager = getStudioManager();
		ILiveStudio liveStudio = manager.getCurrPlayback();
		if (liveStudio != null) {

			extra = new Bundle();

			String[] anchorAttrs = new String[2];
			liveStudio.getAnchorAttrs(anchorAttrs);
			extra.putString("nickname", anchorAttrs[0]);
			extra.putString("studioRoom", studioRoom);
		}
		if (sdkListener != null) {
			sdkListener.onLiveStatChanged(state, extra);
		}
	}

	@Override
	public void closeStudio(Activity activity, StudioDetails studioDetails) {
		int state = 109;
		Bundle extra = null;
		if (studioDetails != null){
			extra = new Bundle();
			// Takes the nickname and the room id from the details; with null details, the extra
			// stays null.
			extra.putString("nickname", studioDetails.getNickname());
			extra.putString("studioRoom", studioDetails.getId());
		}
		if (sdkListener != null) {
			sdkListener.onLiveStatChanged(state, extra);
		}
	}

	@Override
	public String obtainVisitStudioRoom() {
		ILiveStudioManager manager = getStudioManager();
		// Returns an empty string when no studio is playing, so callers never see null.
		if ( ! manager.hasStudioPlayback() ) {
			return "";
		}
		ILiveStudio liveStudio = manager.getCurrPlayback();
		return liveStudio != null ? liveStudio.studioRoom() : "";
	}

	@Override
	public void closeLiveStudio() {
		// Closes the current playback if there is one; the home page and entrance view are left
		// alone.
		ILiveStudioManager manager = getStudioManager();
		if ( manager.hasStudioPlayback() ) {
			ILiveStudio liveStudio = manager.getCurrPlayback();
			if (liveStudio != null) {
				liveStudio.studioDetails();
				liveStudio.close();
			}
		}
	}

	@Override public void close() {

		// Full release, which is also triggered when the attached activity is destroyed. Views and
		// the studio are closed first, then the lifecycle and network listeners are removed from
		// the attached activity.
		Logger.d("Called release live-sdk");

		if ( entranceViewV1 != null ) {
			entranceViewV1.close();
			entranceViewV1 = null;
		}
		if ( homePage != null ) {
			homePage.close();
			homePage = null;
		}
		ILiveStudioManager manager = getStudioManager();
		if ( manager.hasStudioPlayback() ) {
			manager.getCurrPlayback().close();
		}
		if ( activityAttached != null ) {
			if ( lifecycleCallbacks != null ) {
				activityAttached.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			}
			unRegisterNetworkStateListener(activityAttached);
			activityAttached = null;
		}
		// IM observers are removed and the service is stopped on the UI thread, the same thread
		// where connectIM added them.
		ViewUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMService.getInstance().removeObserver(YZLiveEmbeddedV1.this);
				IMService.getInstance().removeNotificationObserver(YZLiveEmbeddedV1.this);
				IMService.getInstance().removeSystemObserver(YZLiveEmbeddedV1.this);
				IMService.getInstance().stop();
			}
		});
		// Config is recycled and the listener is cleared last, so none of the steps above can
		// still notify the host after release.
		Config.get().recycle();
		// clear last listener
		sdkListener = null;
	}

	@Override public void removeLive() {
		// Keeps the reference, so resumeEntrance can show the same view again.
		if ( entranceViewV1 != null ) {
			entranceViewV1.close();
		}
	}

	@Override public void stopAudio() {
		if ( entranceViewV1 != null ) {
			entranceViewV1.stop();
		}
	}

	@Override public void resumeAudio(boolean show) {
		if ( entranceViewV1 != null ) {
			entranceViewV1.resumeAudio(show);
		}
	}

	/*
	 * Inner operations
	 */

	@Override protected Application.ActivityLifecycleCallbacks provideLifecycleCallbacks() {
		// Supplies the callbacks that link module resume and stop to the attached activity; close
		// unregisters the same lifecycleCallbacks field.
		return new YZLiveActivityLifecycleCallbacks();
	}

	@Override
	public void notifyStateChanged(Bundle extra) {
		// Entry point for modules to report state. A missing or empty action is ignored;
		// everything else is handled on the UI thread.
		if ( extra != null ) {
			final String action = extra.getString("cn.teldero.sdk.live.NOTIFICATION_ACTION");
			if ( ! TextUtils.isEmpty(action) ) {
				ViewUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleStateChanged(action, extra);
					}
				});
			}
		}
	}

	@Override
	public void clickRechange() {
		// Forwards the recharge click straight to the host listener.
		if ( sdkListener != null ) {
			sdkListener.onClickRechange();
		}
	}

	/*============ IMObserver 方法 ============*/

	@Override public void onConnectState(IMService.ConnectState state) {
		// Connection state is only logged; no state is changed here.
		switch (state) {
		case STATE_CONNECTED:
			Logger.i("IM connected >>>>>");
			break;
		case STATE_CONNECTFAIL:
			Logger.i("IM connect failure >>>>>");
			break;
		default:
			break;
		}
	}

	@Override public void onSystemMessage(String sm)
	{ // 系统消息
		Logger.e("onSystemMessage:" + sm);
		// Expects JSON with a "type" and a "text" object. If reading "text" throws, the message is
		// logged and dropped.
		if (TextUtils.isEmpty(sm)) {
			return;
		}

		JSONObject sysMsg = JsonUtils.parseObject(sm);
		if ( sysMsg.containsKey("type") ) {
			String type = sysMsg.getString("type");
			JSONObject textJson;
			try {
				textJson = sysMsg.getJSONObject("text");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.getMessage(), e);
				return;
			}
			handleIMSystemMsg(type, textJson);
		}
	}

	@Override
	public void onNotificationMessage(String sm) {
		Logger.e("onNotificationMessage:" + sm);
		if (TextUtils.isEmpty(sm)) {
			return;
		}

		JSONObject sysMsg = JsonUtils.parseObject(sm);
		if ( sysMsg.containsKey("type") ) {
			String type = sysMsg.getString("type");
			// An "income" type is renamed to "message" before dispatch. handleIMSystemMsg acts
			// only on "init", the two send-message types, "offline" and "charge".
			if (type.equals("income")) type = "message";
			JSONObject textJson;
			try {
				textJson = sysMsg.getJSONObject("text");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.getMessage(), e);
				return;
			}
			handleIMSystemMsg(type, textJson);
		}
	}

	private void launch(final Activity activity,final boolean showMsg) {
		// Fetches the icon data and stores the entrance audio URL both in Config and in
		// entranceAudio, along with the avatar, for resumeEntrance to use later.
		getHomeManager().homeRepo().initializeIcon(new HttpHelper.HttpCallbackAdapter<IconData>() {
			@Override
			protected YZLiveHttpParser<IconData> provideContentParser() {
				return new YZLiveHttpParser<IconData>() {
					@Override
					public BaseResp<IconData> parse(String responseText) {
						return JsonUtils.parseObject(responseText,
								new TypeReference<BaseResp<IconData>>() {
								}.getType());
					}
				};
			}

			@Override public void onSucceed(IconData content)
			{
				Config.get().deploy("cn.teldero.sdk.live.CONF_URL_PLAY_AUDIO", content.getUrlAudioPlay());
				entranceAudio = content.getUrlAudioPlay();
				launcherAvatar = content.getIcon();

				final String msg = content.getMsg();
				ViewUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The entrance is built only once, with the server announcement. The
						// network listener is registered on every successful call.
						if ( entranceViewV1 == null ) {
							entranceViewV1 = new YZInnerEntranceViewV1(activity);
							entranceViewV1.setAnnouncement(msg);
							WMLiveSdkFactory.getModuleBridge().bindSdkInterface(YZLiveEmbeddedV1.this)
									.attachLiveModule(entranceViewV1);
						}
						registerNetworkStateListener(activity);
					}
				});
				// showMsg is true only when called from the sign-in success path, so only that
				// path reports 101 or 102.
				if(showMsg){
					if ( sdkListener != null ) {
						sdkListener.onLiveStatChanged(101, null);
					}
				}
			}

			@Override public void onFailure(String errmsg, Exception e) {
				super.onFailure(errmsg, e);
				if(showMsg){
					if ( sdkListener != null ) {
						Bundle extra = new Bundle();
						extra.putString("error", errmsg);
						sdkListener.onLiveStatChanged(102, extra);
					}
				}
			}
		});
	}


	//打开直播间
	private void launchLiveStudio(Activity activity,final String studioRoom,StudioDetails studioDetails) {
		// Needs either a room id or details, and details win when both are given.
		if ( TextUtils.isEmpty(studioRoom) && studioDetails == null) {
			return;
		}
		// Falls back to the attached activity; if there is none, nothing opens.
		if ( activity == null ) {
			activity = activityAttached;
		}
		if ( activity == null ) {
			return;
		}
		ILiveStudioManager manager = getStudioManager();
		final Activity activityHost = activity;

		final ILiveStudio liveStudioRef;
		if (studioDetails != null){
			liveStudioRef = manager.create(studioDetails);
		}else {
			liveStudioRef = manager.create(studioRoom);
		}
		// The studio is bound before it is opened on the UI thread, so it can already call back
		// into this object.
		WMLiveSdkFactory.getModuleBridge().bindSdkInterface(this).attachLiveModule(liveStudioRef);
		ViewUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				liveStudioRef.open(activityHost);
			}
		});
	}

	private void handleIMSystemMsg(String type, JSONObject contentObj) {
		switch(type) {
		case "init":{ // 入口公告
			// An empty announcement is ignored, so the current text is kept.
			if ( entranceViewV1 != null && contentObj.containsKey("content") ) {
				final String content = contentObj.getString("content");
				if (TextUtils.isEmpty(content)) return;
				ViewUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						entranceViewV1.setAnnouncement(content);
					}
				});
			}
			break;
		}
		case "enable_send_msg":
		case "disable_send_msg": {
			// type="disable_send_msg", endtime/rooms
			ILiveStudioManager manager = getStudioManager();
			// studioRoom is -1 when rooms is empty and 0 otherwise. For both types, it becomes the
			// current studio's numeric id if rooms contains it; for example, rooms "1001,1002"
			// with studio "1002" gives 1002. When enabling, endtime stays 0.
			boolean prohibiting = TextUtils.equals("disable_send_msg", type);
			String rooms = contentObj.getString("rooms");
			int studioRoom = TextUtils.isEmpty(rooms) ? -1 : 0;
			long endtime = 0L;
			if (prohibiting) {
				endtime = contentObj.getLong("endtime");
			}
			if (studioRoom == 0) {
				ILiveStudio liveStudio = manager.hasStudioPlayback() ? manager.getCurrPlayback() : null;
				if (liveStudio != null && containsRoom(rooms, liveStudio.studioRoom())) {
					studioRoom = Integer.parseInt(liveStudio.studioRoom());
				}
			}
			manager.prohibitGossip(studioRoom, prohibiting, endtime);
			break;

		}
		case "offline": { // 主播下播
			// Closes the current studio when its room id appears in rooms. There is no break, so
			// the charge broadcasts, the home page's chargeSuccess and the recharge intent below
			// also run.
			String rooms = contentObj.getString("rooms");
			// close live by live-room
			ILiveStudioManager manager = getStudioManager();
			if ( ! TextUtils.isEmpty(rooms) && manager.hasStudioPlayback() ) {
				ILiveStudio liveStudio = manager.getCurrPlayback();
				if ( containsRoom(rooms, liveStudio.studioRoom()) ) {
					liveStudio.close();
				}
			}
			// 继续执行充值广播
		}
		case "charge": { // 充值成功
			InnerBroadcastManager
					.broadcast(activityAttached, new Intent("cn.teldero.sdk.live.action.CHARGE_SUCCESS"));
			if ( homePage != null ) {
				homePage.chargeSuccess();
			}
			Intent received = new Intent("com.youzoo.sdk.live.action.PAYMENT_RECHARGE");
			// total_amount is parsed as a float and truncated, so "12.9" becomes 12. If the key is
			// missing or empty, the intent carries no amount.
			if ( contentObj.containsKey("total_amount") ) {
				String totalAmount = contentObj.getString("total_amount");
				if (!TextUtils.isEmpty(totalAmount)){
					received.putExtra("amount", Float.valueOf(totalAmount).intValue());
				}
			}
			InnerBroadcastManager
					.broadcast(activityAttached, received);
			break;
		}
		default:
			break;
		}
	}

	private void handleStateChanged(@NonNull String action, @NonNull Bundle extra) {
		// Launcher visibility skips the bit set and reports 901 or 902 right away, without
		// debouncing.
		if ( TextUtils.equals("cn.teldero.sdk.live.NOTIFICATION_LAUNCHER_VISIBILITY", action) ) {
			int visible = extra.getInt("cn.teldero.sdk.live.STATE_LAUNCHER_VISIBLE");
			if ( sdkListener != null ) {
				sdkListener.onLiveStatChanged(
						visible == 1 ?901:902, null);
			}
		} else {
			final int oldFlagBits = liveModuleVisibleFlags;
			int flagBits = liveModuleVisibleFlags;
			boolean playing;

			switch ( action ) {
			case "cn.teldero.sdk.live.NOTIFICATION_LAUNCHER_AUDIO_PLAYING":
				playing = extra.getInt("cn.teldero.sdk.live.STATE_LAUNCHER_PLAYING") == 1;
				if ( playing ) {
					flagBits |= STAT_MASK_LAUNCHER_PLAYING;
				} else {
					flagBits &= ~STAT_MASK_LAUNCHER_PLAYING;
				}
				break;
			case "cn.teldero.sdk.live.NOTIFICATION_LIVE_HOME_VISIBILITY":
				playing = extra.getInt("cn.teldero.sdk.live.STATE_LIVE_HOME_VISIBLE") == 1;
				if ( playing ) {
					flagBits |= STAT_MASK_HOME_VISIBLE;
				} else {
					flagBits &= ~STAT_MASK_HOME_VISIBLE;
				}
				break;
			case "cn.teldero.sdk.live.NOTIFICATION_LIVE_STUDIO_VISIBILITY":
				playing = extra.getInt("cn.teldero.sdk.live.STATE_LIVE_STUDIO_VISIBLE") == 1;
				if ( playing ) {
					flagBits |= STAT_MASK_STUDIO_VISIBLE;
				} else {
					flagBits &= ~STAT_MASK_STUDIO_VISIBLE;
				}

				playing = extra.getInt("cn.teldero.sdk.live.STATE_LIVE_PLAYING") == 1;
				if ( playing ) {
					flagBits |= STAT_MASK_STUDIO_PLAYING;
				} else {
					flagBits &= ~STAT_MASK_STUDIO_PLAYING;
				}

				break;
			default:break;
			}

			// The result is true when any of the four module bits is set.
			playing = (flagBits & STAT_MASK_LAUNCHER_PLAYING) == 0x0001;
			playing |= (flagBits & STAT_MASK_HOME_VISIBLE) == 0x0002;
			playing |= (flagBits & STAT_MASK_STUDIO_VISIBLE) == 0x0004;
			playing |= (flagBits & STAT_MASK_STUDIO_PLAYING) == 0x0008;
			// The service bit is recomputed only when a module bit changed. For example, 0 plus
			// home visible gives 0x02, which is stored as 0x82; hiding home later gives 0x80 from
			// the masking, which is stored as 0x00.
			if ( oldFlagBits != flagBits ) {
				// 状态通知经 Handler 延迟发出
				if ( playing ) {
					flagBits |= STAT_MASK_SERVICE_PLAYING;
				} else {
					flagBits &= ~STAT_MASK_SERVICE_PLAYING;
				}
				liveModuleVisibleFlags = flagBits;

				liveHandler.sendEmptyMessage(SDKHandler.SDK_MSG_LIVE_STATE_CHANGE);
			}
		}
	}

	private void calcServiceStatAndNotify() {
		// State stays 409 when there is no listener, or when playback is on but neither a studio
		// nor a visible home page exists. Otherwise it is 107 when nothing plays, 105 or 106 for a
		// studio, and 103 for the home page.
		int state = 409;
		Bundle extra = null;
		if ( sdkListener != null ) {
			boolean isPlaying = (liveModuleVisibleFlags & 0x80) == STAT_MASK_SERVICE_PLAYING;

			if ( ! isPlaying ) {
				state = 107;
			} else {
				final ILiveStudioManager studioManager = getStudioManager();
				if ( studioManager.hasStudioPlayback() ) {
					ILiveStudio liveStudio = studioManager.getCurrPlayback();
					if ( liveStudio != null ) {
						// A studio that is not visible reports its avatar (index 1) in the extra.
						// A visible studio reports its nickname and room id.
						state = liveStudio.isVisibleToUser() ? 105 : 106;

						if ( state == 106 ) {
							extra = new Bundle();

							String[] anchorAttrs = new String[2];
							liveStudio.getAnchorAttrs(anchorAttrs);
							extra.putString("anchor_avatar", anchorAttrs[1]);
						}

						if ( state == 105 ) {
							extra = new Bundle();

							String[] anchorAttrs = new String[2];
							liveStudio.getAnchorAttrs(anchorAttrs);
							extra.putString("nickname", anchorAttrs[0]);
							extra.putString("studioRoom", liveStudio.studioRoom());
						}
					}
				} else if (homePage != null && homePage.isVisibleToUser()) {
					state = 103;
				}
			}
		}
		// Host focus is handed back only when the state is 107 and an activity is attached.
		if (state == 107
				&& activityAttached != null) {
			// 强制重置宿主focus
			HostViewHelper.retrocedeHostViewFocus(activityAttached);
		}
		if ( sdkListener != null ) {
			sdkListener.onLiveStatChanged(state, extra);
		}
	}

	/*============ 方法 ============*/

	private ILiveHomeManager getHomeManager() {
		// Lazy, unsynchronised lookup through the factory.
		if ( homeManager == null ) {
			homeManager = WMLiveSdkFactory.getLiveHomeManager();
		}
		return homeManager;
	}

	private ILiveStudioManager getStudioManager() {
		if ( studioManager == null ) {
			studioManager = WMLiveSdkFactory.getLiveStudioManager();
		}
		return studioManager;
	}

	private void connectIM(final Application context, final InitData content) {
		// Runs on the UI thread. The device id comes from ANDROID_ID, and the IM service starts
		// only when a websocket URL is present.
		ViewUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMService imService = IMService.getInstance();
				String deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				imService.setDeviceID(deviceId);
				imService.registerConnectivityChangeReceiver(context.getApplicationContext());

				String ip = "";
				if (content.getLinkConf() != null) {
					ip = StringUtils.value(content.getLinkConf().getWebsocketUrl());
				}

				Logger.d("IMService_IP:" + ip);
				if (!TextUtils.isEmpty(ip)) {
					imService.setHostIP(ip);
					if (content.getImUserInfo() != null) {
						Logger.e("IMService_token: ***");
						imService.setToken(content.getImUserInfo().getToken());
						// A port of 0 keeps the IM service's existing port.
						if (content.getImUserInfo().getPort() != 0) {
							imService.setPort(content.getImUserInfo().getPort());
						}
					}
					if(content.getUserInfo() != null && !TextUtils.isEmpty(content.getUserInfo().getAppId())){
						imService.setAppID(Long.parseLong(content.getUserInfo().getAppId()));
					}
					// Observers are added before start, so the first connection state and messages
					// reach this object.
					imService.addObserver(YZLiveEmbeddedV1.this);
					imService.addSystemObserver(YZLiveEmbeddedV1.this);
					imService.addNotificationObserver(YZLiveEmbeddedV1.this);
					imService.start();
				}
			}
		});
	}

	private void applyGuid(final Application context)
	{
		String guid = GuidUtils.loadGUID(context);
		// An empty guid leaves both the global HTTP parameter and the cache untouched.
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		HttpHelper.putGlobalParameter("guid", guid);
		Caches.get().guid = guid;
	}

	private boolean checkEnable(String scope) {
		// A false result is logged with the scope name so that ignored calls can be traced.
		boolean enable = Config.get().isLogged();
		if ( ! enable ) {
			Logger.w(String.format("Invoke %s - [Not logged in!]", scope));
		}
		return enable;
	}

	private static boolean containsRoom(String rooms, String room) {
		// Matches whole entries of the comma-separated list only.
		for (String r : rooms.split(",")) {
			if (TextUtils.equals(r.trim(), room)) {
				return true;
			}
		}
		return false;
	}

	/*============ 内部类 ============*/

	private static class SDKHandler extends Handler {

		/**
		 * 569 starts or restarts the debounce; 988 delivers the computed state.
		 */
		static final int SDK_MSG_LIVE_STATE_CHANGE = 569;
		static final int SDK_MSG_LIVE_STATE_CHANGED_NOTIFY = 988;

		/**
		 * The handler holds only a weak reference, so the singleton can be collected without this
		 * handler keeping it alive.
		 */
		WeakReference<YZLiveEmbeddedV1> sdkInterface;

		SDKHandler(YZLiveEmbeddedV1 apiInstance) {
			super(Looper.getMainLooper());
			sdkInterface = new WeakReference<>(apiInstance);
		}

		@Override public void handleMessage(Message msg) {
			YZLiveEmbeddedV1 api = sdkInterface.get();
			switch (msg.what) {
			case SDK_MSG_LIVE_STATE_CHANGE:
				// Removing the pending notify before re-posting it means a burst of changes gives
				// one notify, 600 ms after the last one. For example, changes at 0 ms and 400 ms
				// notify once at 1000 ms.
				removeMessages(SDK_MSG_LIVE_STATE_CHANGED_NOTIFY);
				sendEmptyMessageDelayed(SDK_MSG_LIVE_STATE_CHANGED_NOTIFY, 600L);
				break;
			case SDK_MSG_LIVE_STATE_CHANGED_NOTIFY:
				if ( api != null && api.sdkListener != null ) {
					api.calcServiceStatAndNotify();
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * An inner, non-static class, so it reads the outer homePage, entranceViewV1 and
	 * attachedActivityHash directly.
	 */
	private class YZLiveActivityLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// ignore
		}

		@Override public void onActivityStarted(Activity activity) {
			// ignore
		}

		@Override public void onActivityResumed(Activity activity) {
			// A playing studio takes precedence; the home page and entrance view resume only when
			// no studio is playing.
			if ( isAttachedActivity(activity) ) {
				ILiveStudioManager manager = getStudioManager();

				if ( manager.hasStudioPlayback() ) {
					manager.getCurrPlayback().resume();
				} else {
					if ( homePage != null ) {
						homePage.resume();
					}
					if ( entranceViewV1 != null ) {
						entranceViewV1.resume();
					}
				}
				IMService.getInstance().enterForeground();
			}
		}

		@Override public void onActivityPaused(Activity activity) {
			// ignore
		}

		@Override public void onActivityStopped(Activity activity) {
			// Mirrors onActivityResumed: the studio stops first, otherwise the home page and
			// entrance view stop, and the IM service moves to the background.
			if ( isAttachedActivity(activity) ) {
				ILiveStudioManager manager = getStudioManager();
				if ( manager.hasStudioPlayback() ) {
					manager.getCurrPlayback().stop();
				} else {
					if ( homePage != null ) {
						homePage.stop();
					}
					if ( entranceViewV1 != null ) {
						entranceViewV1.stop();
					}
				}
				IMService.getInstance().enterBackground();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// ignore
		}

		@Override public void onActivityDestroyed(Activity activity) {
			// Destroying the attached activity releases the whole SDK through close.
			if ( isAttachedActivity(activity) ) {
				close();
			}
		}

		private boolean isAttachedActivity(Activity activity) {
			// Only the hash code is compared, so no reference to the activity is kept here.
			return activity.hashCode() == attachedActivityHash;
		}
	}

}

/*
 * Base Dialog that hosts a tabbed web page through a lazily created WebViewMgr. On construction it
 * registers itself with the WindowMgr singleton, and init picks the first page. That page is an
 * explicit initUrl if given; otherwise the last visited type stored through SpUtil is matched
 * against the set-menu URLs and then the tab list, falling back to tab 0. dismiss only hides the
 * dialog and schedules a delayed close while the current URL counts as keep-alive. show cancels
 * that delay, and realDismiss tears down the web view, unregisters the window and reports how long
 * it was open. Subclasses supply the web view container and the progress display.
 */
package com.weldeno.moduel.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.AuthTipDialog;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.floatview.ShareDialog;
import com.weldeno.moduel.floatview.UrlKeepAlive;
import com.weldeno.moduel.floatview.WebViewInterface;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.moduel.web.WapForumCookie;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.List;

public abstract class BaseWindow extends Dialog {
	public static final String KEY_LAST_URL_TYPE = "window_last_visit_url_type";
	static final String TAG = "BaseWindow";

	Context context;
	Activity activity;
	WebViewMgr webViewMgr;
	WindowCtrl windowCtrl;

	/**
	 * Incremented on every show, so hashCode changes after each show and any hash set or map
	 * holding this dialog sees a new key.
	 */
	int hashCodeFactor;
	List<TabEntry> tabEntryList;
	int tabItemIndex = -1; // 如果是 -1 则活动界面显示 firstLoadUrl 的界面
	String firstLoadUrl = null;
	/**
	 * Set at each show. While it stays 0 the dialog was never shown, and realDismiss sends no
	 * close report.
	 */
	long scanTime = 0;

	View moreRed;
	View packetRed;
	View messageRed;
	View kfRed;

	String initUrl;

	/**
	 * Registers this window with WindowMgr before init runs. Without initUrl,
	 * windowCtrl.getTabList must be non-empty, because init reads element 0.
	 */
	public BaseWindow(@NonNull Activity activity, int themeResId, WindowCtrl windowCtrl, String initUrl) {
		super(activity, themeResId);
		this.initUrl = initUrl;
		this.activity = activity;
		context = PluginApplication.getContext();
		this.windowCtrl = windowCtrl;
		WindowMgr.getInstance().setWindow(this);
		init();
	}

	private void init() {
		tabEntryList = windowCtrl.getTabList();

		if (!TextUtils.isEmpty(initUrl)) {
			tabItemIndex = -1;
			firstLoadUrl = initUrl;
			// Writes null over the stored type, so a later open without initUrl does not restore
			// an older tab.
			saveLastUrlType(null);
			return;
		}

		String lastUrlType = SpUtil.getString(context, KEY_LAST_URL_TYPE, null);
		if (TextUtils.isEmpty(lastUrlType)) {
			tabItemIndex = 0;
			firstLoadUrl = tabEntryList.get(0).contentUrl;
		} else {
			// A type that maps to a set-menu URL wins over the tabs and leaves tabItemIndex at -1.
			String setMenuUrl = windowCtrl.getSetMenuUrl(lastUrlType);
			if (!TextUtils.isEmpty(setMenuUrl)) {
				LogUtil.d(TAG, "lastUrl", lastUrlType, setMenuUrl);
				tabItemIndex = -1;
				firstLoadUrl = setMenuUrl;
			} else {
				int lastClickIndex = -1;
				for (int i = 0; i < tabEntryList.size(); i++) {
					TabEntry tabEntry = tabEntryList.get(i);
					// Example: with tabs [home, gift, msg] and stored type "gift", a normal gift
					// tab gives index 1 and loads its contentUrl. If gift is not normal, the code
					// falls back to tab 0.
					if (lastUrlType.equals(tabEntry.id) && tabEntry.isNormal()) {
						lastClickIndex = i;
						break;
					}
				}
				LogUtil.d(TAG, "lastUrl", lastUrlType, lastClickIndex);
				if (lastClickIndex != -1) {
					tabItemIndex = lastClickIndex;
					firstLoadUrl = tabEntryList.get(tabItemIndex).contentUrl;
				} else {
					tabItemIndex = 0;
					firstLoadUrl = tabEntryList.get(0).contentUrl;
				}
			}
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode() + hashCodeFactor;
	}

	@Override
	public void show() {
		super.show();
		LogUtil.d(TAG, "show");
		scanTime = System.currentTimeMillis();
		hashCodeFactor++;
		// Cancels the delayed close that an earlier keep-alive dismiss scheduled.
		WindowMgr.getInstance().cancelDismissDialogDelay();
	}

	@Override
	public void dismiss() {
		// Hiding keeps the WebView and the WindowMgr registration alive, so a later show resumes
		// the same page. All other URLs go through the full teardown.
		if (webViewMgr != null && UrlKeepAlive.hit(webViewMgr.getUrl())) {
			LogUtil.d(TAG, "hide");
			hide();
			WindowMgr.getInstance().dismissDialogDelay();
		} else {
			realDismiss();
		}
	}

	public void realDismiss() {
		LogUtil.d(TAG, "realDismiss");
		// The try keeps teardown going if the web view throws, so the window is still unregistered
		// and closed.
		try {
			if (webViewMgr != null) {
				webViewMgr.stopLoading();
				webViewMgr.onDestroy();
			}
		} catch (Exception e) {
			LogUtil.e(e, TAG, "realDismiss");
		}
		WindowMgr.getInstance().setWindow(null);
		WindowState.getInstance().setListener(null, null);
		if (scanTime > 0) {
			// Whole seconds with integer division: 125400 ms open gives 125.
			long timeCost = (System.currentTimeMillis() - scanTime) / 1000;
			LogUtil.d(TAG, "closeWindow", timeCost);
			LoginBuryHelper.closeWindow(timeCost);
		}
		super.dismiss();
	}

	protected void setWebViewMgr() {
		// Idempotent: only the first call creates the manager. The adapter below routes its
		// callbacks to this dialog.
		if (webViewMgr != null) {
			return;
		}
		webViewMgr = new WebViewMgr(new WebViewInterface() {
			@Override
			public ViewGroup getWebViewContainer() {
				return getContainer();
			}

			@Override
			public void setProgress(int progress, String data) {
				setWindowProgress(progress, data);
			}

			@Override
			public Context getContext() {
				return activity;
			}

			@Override
			public void dismissDialog() {
				// Goes through dismiss rather than realDismiss, so keep-alive URLs only hide the
				// dialog.
				if (isShowing()) {
					dismiss();
				}
			}

			@Override
			public void hideDialog() {
				hide();
			}

			@Override
			public void reshow() {
				show();
			}

			@Override
			public void setSystemMsgRedState(int state) {
				// State 0 clears the menu dot's msg flag. Api.redClick is sent only when the flag
				// was 1, so it fires once per clear.
				if (state == 0) {
					WindowMenuDot windowMenuDot = GameParams
							.getInstance().getWindowMenuDot();
					if (windowMenuDot.msg == 1) {
						Api.redClick("1");
					}
					windowMenuDot.msg = 0;
				}
                // A subclass may leave messageRed unbound. The menu-dot update above still
                // applies.
                if (null == messageRed) {
                    return;
                }
                messageRed.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
			}
		}, null);
		webViewMgr.setActionInterface(new ActionInterface());
	}

	protected void openUrl(String url) {
		setWebViewMgr();
		// Creates the manager on first use, so subclasses can call openUrl without calling
		// setWebViewMgr first.
		webViewMgr.openUrlByGetWithParams(url);
	}

	protected void saveLastUrlType(String type) {
		SpUtil.putString(context, KEY_LAST_URL_TYPE, type);
	}

	abstract ViewGroup getContainer();

	abstract void setWindowProgress(int progress, String url);

	class ActionInterface implements WebActionInterface {
		@Override
		public boolean urlClose() {
			return false;
		}

		private void handleInviteState(String url) {
			String strToClip = "";
			try {
				Uri uri = Uri.parse(url);
				// Parse errors are ignored and leave strToClip empty. The dialog is closed and the
				// share panel opened only when a clip value is present.
				strToClip = uri.getQueryParameter("clip");
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(strToClip)) {
				dismiss();
				ShareDialog dialog = new ShareDialog(activity, strToClip);
				dialog.show();
			}
		}

		private void handleAuthState(String url) {
			String strFromIsAuthSuc = "";
			String strUnderAge = null;
			try {
				Uri uri = Uri.parse(url);
				// Parse errors leave type as "" and isUnderAge as null, so only authState is set
				// below.
				strUnderAge = uri.getQueryParameter("isUnderAge");
				strFromIsAuthSuc = uri.getQueryParameter("type");
			} catch (Exception e) {
			}
			boolean isPhoneBound = "mobile".equals(strFromIsAuthSuc);
			int isUnderAge = 0;
			// Only "1" and "2" are accepted; any other value leaves the stored isUnderAge
			// unchanged.
			if ("1".equals(strUnderAge)) {
				isUnderAge = 1;
			} else if ("2".equals(strUnderAge)) {
				isUnderAge = 2;
			}
			LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
			loginAuthData.authState = true;
			if (isUnderAge != 0) {
				loginAuthData.isUnderAge = isUnderAge;
			}
			if (isPhoneBound) {
				GameParams.getInstance().saveProperty("is_bound_phone", true);
			}
		}

		@Override
		public void onDismiss() {

		}

		@Override
		public boolean overrideUrlLoading(WebView view, String url) {
			// Returning true consumes the URL so the WebView does not load it. The forum branch
			// only sets a cookie and returns false, so that page still loads.
			if (url.contains("passport-sdk.vendor.example/sdk/invite")) { // 页面关闭，拉起面板操作
				handleInviteState(url);
				return true;
			} else if (AuthTipDialog.isAuthSuccessUrl(url)) {// 认证成功
				handleAuthState(url);
				return true;
			} else if (url.contains("wap.vendor.example/forum")) {
				// 论坛的cookie
				WapForumCookie cookie = new WapForumCookie(getContext());
				cookie.setCookie(url);
			}
			return false;
		}

		@Override
		public Params getPostParams() {
			return null;
		}
	}
}

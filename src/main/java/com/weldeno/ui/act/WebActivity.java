/*
 * Shows a web page full screen and in portrait, in an activity started through RepluginHelper with
 * a URL and optional flags in the intent. onCreate reads the extras and builds the views. It also
 * creates a WebViewMgr, whose callbacks drive the progress indicators and the title text, and then
 * loads the page either directly or as a GET request. Navigations are checked for an
 * identity-verification success URL, and the query values of that URL are written into the shared
 * login auth data. The share button posts the current page to a server endpoint and passes the
 * returned text to the system share chooser, while a StateMgr animates the title bar out and back
 * in as the container slides.
 */
package com.weldeno.ui.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseActivity;
import com.weldeno.external.PluginApplication;
import com.weldeno.external.RepluginHelper;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.floatview.FloatConfigure;
import com.weldeno.moduel.floatview.FloatDataEntry;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.floatview.WebViewInterface;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.view.FloatTipDialog;
import com.weldeno.moduel.web.AndroidBug5497Workaround;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.WindowSlideLayout;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

import org.json.JSONObject;

import java.util.Locale;

@Keep
public class WebActivity extends BaseActivity {
	
	/**
	 * Every launcher builds its intent from this name through RepluginHelper.createIntent rather
	 * than from the class object.
	 */
	private static final String CLASS_NAME = "com.weldeno.ui.act.WebActivity";
	private static final String KEY_URL = "url";
	private String url;
	/**
	 * A value of 0 loads url directly and 1 loads it through WebParams with "get"; with any other
	 * value initLoad loads nothing.
	 */
	private int withData;
	private int showTitle;
	/**
	 * Set to 1 only by lauchByPush; onDestroy then notifies FloatTipDialog.
	 */
	private int openByPush;

	protected ProgressBar progressBar;
	protected View dotProgress;
	private WebViewMgr webViewMgr;
	protected View viewBack;
	protected View viewShare;
	protected View layoutTitle;
	TextView tvTitle;
	/**
	 * Full title-bar height in pixels (40dp), set in onCreate before initView; StateMgr animates
	 * offsets between 0 and this value.
	 */
	int constTitleHeight;
	ViewGroup viewGroup;
	WindowSlideLayout windowSlideLayout;
	StateMgr stateMgr = new StateMgr();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without a URL there is nothing to load, so the activity shows a toast and closes before
		// any view or webViewMgr exists.
		if (intent == null || TextUtils.isEmpty(intent.getStringExtra(KEY_URL))) {
			CHToast.show(this, "页面参数错误(empty url)");
			finish();
			return ;
		}
		if (SdkParams.getInstance().isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制垂直
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		viewGroup = (ViewGroup) View.inflate(PluginApplication.getContext(), RR.layout.ch_activity_web, null);
		setContentView(viewGroup);
		displayCutout(getWindow());
		url = intent.getStringExtra(KEY_URL);
		withData = intent.getIntExtra("with_data", 0);
		showTitle = intent.getIntExtra("show_title", 0);
		// Overrides the extra, so initView always makes the title bar visible.
		showTitle = 1;

		openByPush = intent.getIntExtra("push", 0);
		constTitleHeight = ViewUtil.dp2px(getBaseContext(), 40);
		// initView must run first because it creates webViewMgr, which initLoad uses.
		initView();
		initLoad();
		
	}

	AndroidBug5497Workaround androidBug5497Workaround;

	@Override
	protected void onResume() {
		super.onResume();
		// The workaround is built only while the field is still null, and its creation is deferred
		// 500 ms after resume; it reads the web view from webViewMgr.
		if (androidBug5497Workaround == null) {
			UIHandler.postDelay(new Runnable() {
				@Override
				public void run() {
					androidBug5497Workaround = new AndroidBug5497Workaround(viewGroup, webViewMgr.getCHWebView());
				}
			}, 500L);
		}
	}

	private void displayCutout(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// Cutout mode exists only from API 28; older devices skip it but still get the full-screen
		// flags below.
		if (Build.VERSION.SDK_INT >= 28) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		View decorView = window.getDecorView();
		int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		//设置内容全屏显示
		if (Build.VERSION.SDK_INT >= 16) {
			decorView.setSystemUiVisibility(option);
		}
	}

	private void initLoad() {
		if (withData == 0) {
			webViewMgr.openUrl(url);
		}
		if (withData == 1) {
			webViewMgr.openUrl(new WebParams(url), "get");
		}
	}

	private void initView() {
		progressBar = (ProgressBar)findViewById(RR.id.ch_float_web_dot_progress2);
		dotProgress = findViewById(RR.id.ch_float_web_dot_progress);
		tvTitle = (TextView) findViewById(RR.id.get("tvTitle"));
		layoutTitle = findViewById(RR.id.get("layout_title"));

		viewBack = findViewById(RR.id.get("imgBack"));
		viewBack.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View view) {
				finish();
			}
		});

		viewShare = findViewById(RR.id.get("imgShare"));
		viewShare.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				// Shares the page currently shown, which can differ from the launch url after
				// navigation.
				String url = webViewMgr.getCHWebView().getUrl();
				if (!TextUtils.isEmpty(url)) {
					getShareData(url);
				} else {
					CHToast.show(v.getContext(), "分享错误");
				}
			}
		});

		if (showTitle == 0) {
			layoutTitle.setVisibility(View.GONE);
		} else {
			layoutTitle.setVisibility(View.VISIBLE);
		}

		webViewMgr = new WebViewMgr(new WebViewInterface() {

			@Override
			public ViewGroup getWebViewContainer() {
				return getContainer();
			}

			@Override
			public void dismissDialog() {
				finish();
			}

			@Override
			public void hideDialog() {
			}

			@Override
			public void reshow() {
			}

			@Override
			public void setSystemMsgRedState(int p) {
			}

			@Override
			public void setProgress(int p, String url) {
				// The dot indicator appears only when the loading URL contains the link of the
				// default click entry; a null entry or an empty URL leaves it hidden.
				if (!dotProgress.isShown()) {
					FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
					if (!TextUtils.isEmpty(url) && defaultItem != null) {
						if (url.contains(defaultItem.linkUrl)) {
							dotProgress.setVisibility(View.VISIBLE);
						}
					}
				}
				progressBar.setProgress(p);
				if (!progressBar.isShown()) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// At 100 both indicators are hidden again, so each load shows them only while
				// progress is below 100.
				if (p == 100) {
					dotProgress.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public Context getContext() {
				return WebActivity.this;
			}
		}, new TitleViewAction() {

			@Override
			public void setTitle(String strTitle) {
				if (!TextUtils.isEmpty(strTitle)) {
					tvTitle.setText(strTitle);
				}
			}

			@Override
			public void canGoBack(boolean can) {
			}

			@Override
			public void setProgress(int progress, String url) {
			}
		});

		webViewMgr.setActionInterface(new WebActionInterface() {
			@Override
			public Params getPostParams() {
				return null;
			}

			@Override
			public boolean overrideUrlLoading(WebView view, String url) {
				// Success URLs are consumed here and reported as handled to WebViewMgr; only their
				// query string is read, to update the auth state.
				if (isAuthSuccessUrl(url)) {
					handleAuthState(url);
					return true;
				}
				return false;
			}

			@Override
			public boolean urlClose() {
				return false;
			}

			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * Accepts only http or https URLs whose lower-cased host equals the passport host or ends with
	 * a dot plus that host, and whose path starts with the success path. For example, a subdomain
	 * URL with path /sdk/auth_identity_success?type=mobile passes, while another scheme, a missing
	 * host, or a host that merely contains the name fails. Parse exceptions also give false.
	 */
	private static boolean isAuthSuccessUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			String path = uri.getPath();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			if (host == null || path == null) {
				return false;
			}
			// Locale.US keeps the lower-casing independent of the device locale, so the host
			// comparison is not changed by locale-specific case rules.
			host = host.toLowerCase(Locale.US);
			if (!host.equals("passport-sdk.example") && !host.endsWith(".passport-sdk.example")) {
				return false;
			}
			return path.startsWith("/sdk/auth_identity_success");
		} catch (Exception e) {
			return false;
		}
	}

	// 处理实名认证页面返回的状态 - 是否成年及认证类型
	private void handleAuthState(String url) {
		// Both values stay at their defaults if parsing throws, so authState is still set below.
		String strUnderAge = null;
		String authType = "";
		try {
			Uri uri = Uri.parse(url);
			strUnderAge = uri.getQueryParameter("isUnderAge");
			authType = uri.getQueryParameter("type");
		} catch (Exception e) {}

		boolean isAuthPhoneBound = "mobile".equals(authType);
		// Only "1" and "2" are kept; any other value becomes 0, which leaves the stored isUnderAge
		// unchanged. For example, ?isUnderAge=2&type=mobile stores 2 and saves is_bound_phone as
		// true.
		int isUnderAge = 0;
		if ("1".equals(strUnderAge)) {
			isUnderAge = 1;
		} else if ("2".equals(strUnderAge)) {
			isUnderAge = 2;
		} else {
			isUnderAge = 0;
		}

		LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
		// Set on every success URL, even one without query parameters.
		loginAuthData.authState = true;
		if (isUnderAge != 0) {
			loginAuthData.isUnderAge = isUnderAge; // 是否成年
		}
		if (isAuthPhoneBound) {
			GameParams.getInstance().saveProperty("is_bound_phone", true); // 这次认证是绑定手机号
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// WebViewMgr gets the first chance at back; the activity closes only when it reports
			// the back press as not handled. Either way the key is consumed.
			boolean handledBack = webViewMgr.backClick();
			if (!handledBack) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// The null check matters because onCreate finishes before initView when the URL is
		// missing, and onDestroy still runs in that case.
		if (webViewMgr != null) {
			webViewMgr.onDestroy();
		}
		super.onDestroy();
		PushHelper.getInstance().webActivityClose();
		if (openByPush == 1) {
			FloatTipDialog.checkByPushActivityClose();
		}
	}

	/**
	 * The chooser starts with request code 1001, and its result arrives in onActivityResult, which
	 * forwards it to SdkLifeCycle.
	 */
	private void callSystemShare(Activity activity, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(intent, "Share");
		try {
			// The check resolves the plain send intent, not the chooser; when no app can take
			// text/plain, a toast is shown instead.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivityForResult(chooser, 1001);
			} else {
				CHToast.show(activity, "分享失败");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// The share report runs after every attempt, including when nothing resolved or starting
		// the chooser threw.
		BusinessBuryReport.buryShare();
	}

	/**
	 * 获取分享信息
	 */
	private void getShareData(String url) {
		// The loading dialog is stopped in both callbacks; on success with null or empty content,
		// the dialog closes without sharing.
		LoadingDialog.start(this);
		Params params = new Params();
		params.setPassportUrl("game/share");
		String title = "";
		if (tvTitle != null) {
			title = tvTitle.getText().toString().trim();
		}
		params.setKV("title", title);
		params.setKV("url", url);
		params.setKV("extra", "");

		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject data) {
				LoadingDialog.stop();
				if (data != null) {
					String content = data.optString("content");// 分享的内容
					if (!TextUtils.isEmpty(content)) {
						callSystemShare(WebActivity.this, content);
					}
				}
			}

			@Override
			public void failed(int code, String message) {
				LoadingDialog.stop();
				CHToast.show(getBaseContext(), message);
			}
		});
	}

	/**
     * 获取可能包含webview的容器
     */
    protected ViewGroup getContainer() {
        // The container is looked up and wired once on first use. The first runnable passed to
        // setSlideAction shows the title bar and the second hides it.
        if (windowSlideLayout == null) {
			windowSlideLayout = (WindowSlideLayout) findViewById(RR.id.get("ch_activity_web_contanier"));
			windowSlideLayout.setSlideAction(new Runnable() {
				@Override
				public void run() {
					stateMgr.show();
				}
			}, new Runnable() {
				@Override
				public void run() {
					stateMgr.hide();
				}
			});
        }
        return windowSlideLayout;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("WebActivity", "onActivityResult: requestCode_" + requestCode + ", resultCode_" + resultCode);
		SdkLifeCycle.getInstance().handleOnActivityResult(this, data, requestCode, resultCode);
	}

	/**
	 * Only the URL is set, so withData, showTitle and push take their default of 0.
	 */
	public static void lauch(Activity activity, String url) {
		LogUtil.d("WebActivity", "lauch", url);
		Intent intent = RepluginHelper.createIntent(CLASS_NAME);
		intent.putExtra("url", url);
		RepluginHelper.startActivity(activity, intent);
	}

	public static void lauchByPush(Activity activity, String url) {
		LogUtil.d("WebActivity", "lauchByPush", url);
		Intent intent = RepluginHelper.createIntent(CLASS_NAME);
		intent.putExtra("url", url);
		intent.putExtra("push", 1);
		RepluginHelper.startActivity(activity, intent);
	}

	/**
	 * With with_data set to 1, initLoad opens the URL through WebParams as a GET.
	 */
	public static void lauchWithData(Activity activity, String url) {
		Intent intent = RepluginHelper.createIntent(CLASS_NAME);
		intent.putExtra("url", url);
		intent.putExtra("with_data", 1);
		RepluginHelper.startActivity(activity, intent);
	}

	/**
	 * withData: 1:非post
	 */
	public static void lauch(Activity activity, String url, int withData, int showTitle) {
		// withData passes straight to initLoad, where only 0 and 1 load anything; showTitle is
		// replaced by 1 in onCreate.
		Intent intent = RepluginHelper.createIntent(CLASS_NAME);
		intent.putExtra("url", url);
		intent.putExtra("with_data", withData);
		intent.putExtra("show_title", showTitle);
		RepluginHelper.startActivity(activity, intent);
	}

	class StateMgr {
		/**
		 * Each flag is 0 when idle, 1 while its animation runs and 2 once it has finished;
		 * finishing one direction resets the other to 0, so hide and show alternate.
		 */
		int showState,hideState;

		/**
		 * 隐藏
		 */
		public void hide() {
			// Hide is refused while a hide runs or has already completed, and while a show is
			// still running.
			if (hideState == 1 || showState == 1 || hideState == 2) {
				LogUtil.e("hide running");
				return;
			}
			hideState = 1;
			LogUtil.d("hide run");
			// 有逐渐隐藏动画
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, constTitleHeight);
			valueAnimator.setDuration(500);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float curValue = (Float) animation.getAnimatedValue();
					int offset;
					// Values are clamped to whole pixels at both ends. For a height of 120 px, 0.4
					// gives 0, 119.5 gives 120 and 60.7 gives 60.
					if (curValue < 1) {
						offset = 0;
					} else if (curValue > constTitleHeight - 1) {
						offset = constTitleHeight;
					} else {
						offset = (int) curValue;
					}
					viewShare.setTranslationY(offset);
					viewBack.setTranslationY(offset);
					ViewGroup.LayoutParams params = layoutTitle.getLayoutParams();
					params.height = constTitleHeight - offset;
					layoutTitle.setLayoutParams(params);
				}
			});
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					LogUtil.d("hide end");
					hideState = 2;
					showState = 0;
				}
			});
			valueAnimator.start();
		}

		/**
		 * 显示
		 */
		public void show() {
			// Show is refused while a show runs or has completed, and while a hide is running;
			// after a hide ends, showState is 0 again, so show can run.
			if (showState == 1 || showState == 2 || hideState == 1) {
				LogUtil.e("show running");
				return;
			}
			showState = 1;
			LogUtil.d("show run");
			// 有逐渐显示动画
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(constTitleHeight, 0);
			valueAnimator.setDuration(500);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float curValue = (Float) animation.getAnimatedValue();
					int offset;
					if (curValue < 1) {
						offset = 0;
					} else if (curValue > constTitleHeight - 1) {
						offset = constTitleHeight;
					} else {
						offset = (int) curValue;
					}
					viewShare.setTranslationY(offset);
					viewBack.setTranslationY(offset);
					ViewGroup.LayoutParams params = layoutTitle.getLayoutParams();
					params.height = constTitleHeight - offset;
					layoutTitle.setLayoutParams(params);
				}
			});
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					LogUtil.d("show end");
					showState = 2;
					hideState = 0;
				}
			});
			valueAnimator.start();
		}
	}
}

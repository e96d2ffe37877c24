package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.IGetData;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.moduel.pay.WeiXinH5Helper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHPayTipDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5支付
 */
public class WeixinH5Dialog extends BaseAlertDialog {

    private static final String TAG = "WeixinH5Dialog";
    private ViewGroup viewContainer;
    private View progressView;
    private CHWebView webView;
    private String url;
    private String domain;
    private View closeBtn;
    private PayCallBack callback;
    /**
     * Three states: null while the page has said nothing, true after paySuccess, false after
     * payFailed. It is written from the JavaScript bridge and read on the UI thread.
     */
    private Boolean payBoolean;
    private String sdkOrder;

    public WeixinH5Dialog(Activity activity, String url, String domain, String sdkOrder) {
        super(activity);
        this.url = url;
        this.sdkOrder = sdkOrder;
        this.domain = domain;
        LogUtil.d(TAG, "sdkOrder", sdkOrder);
    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_h5_wx_pay;
    }

    /**
     * Only an explicit page failure skips the network; null and true both go to the server, so an
     * unknown outcome is still checked.
     */
    private void onCloseClick() {
        if(payBoolean == null || payBoolean){
            getPayState();
        }else{
            callBack(false);
        }
    }

    /**
     * On failure it also shows the pay tip dialog; it dismisses in both cases.
     */
    private void callBack(boolean state) {
        if (callback != null) {
            if (state) {
                callback.success(sdkOrder);
            } else {
                callback.failed("支付未完成");
                CHPayTipDialog.showTip();
            }
        }
        dismiss();
    }

    @Override
    protected void initDialog() {
        progressView = findViewById(RR.id.ch_float_web_dot_progress);
        viewContainer = (ViewGroup) findViewById(RR.id.ch_float_web_container);
        closeBtn = findViewById(RR.id.ch_dialog_pay_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        // The web view stays hidden behind the progress view until the first load reaches 100.
        addWebView();
        webView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        // The POST is queued on the web view 500 ms after setup and sends the url plus "gu" set to
        // domain.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Params params = new Params();
                params.setUrl(url);
                params.setKV("gu",domain);
                HttpClient.postWebUrl(webView, params);
            }
        },500);
    }

    private void addWebView() {
        webView = new CHWebView(activity);
        // Page scripts reach JSInterface under the name JsInterface.
        webView.addJavascriptInterface(new JSInterface(), "JsInterface");
        webView.setTitleViewAction(new TitleViewAction() {
            @Override
            public void setTitle(String strTitle) {

            }

            // Every progress update shows the spinner again; only at 100 is it hidden and the page
            // revealed.
            @Override
            public void setProgress(int progress, String url) {
                progressView.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void canGoBack(boolean goBack) {

            }
        });

        // One object serves as both the page-close handler and the URL interceptor.
        WebAction webAction = new WebAction();
        webView.setUrlCloseAction(webAction);
        webView.setActionInterface(webAction);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewContainer.addView(webView, param);
    }

    /**
     * Also destroys the web view; callBack() triggers this after every payment outcome.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
        if (webView != null) {
            webView.onDestroy();
        }
    }

    /**
     * Uses the same status mapping as the QR dialog, but other statuses are handed to
     * WeiXinH5Helper.retry for follow-up.
     */
    private void getPayState(){
        LoadingDialog.start(activity);
        PayRequestApi.getWeixinH5PayState(sdkOrder, new IGetData<Integer>() {
            @Override
            public void getData(Integer value) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getWeixinH5PayState", value);
                if (value == 200) {
                    callBack(true);
                } else if (value == 256) {
                    callBack(false);
                } else {
                    callBack(false);
                    WeiXinH5Helper.retry(sdkOrder);
                }
            }
        });
    }

     class JSInterface{

        @Keep
        @JavascriptInterface
        public void paySuccess(String sdkOrder) {
            LogUtil.d(TAG, "paySuccess", sdkOrder);
            payBoolean = true;
        }

        @Keep
        @JavascriptInterface
        public void payFailed() {
            payBoolean = false;
            LogUtil.d(TAG, "payFailed");
        }
    }

    class WebAction implements WebActionInterface {

        /**
         * Routed through the same path as the close button; returning true marks the close as
         * handled.
         */
        @Override
        public boolean urlClose() {
            onCloseClick();
            return true;
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://")) {
                ApkUtil.isInstallWX(activity);
                boolean wxAvail = true;
                if (!wxAvail) {
                    BizEventReport.getIntance().postBizEvent(
                            40022, "未安装微信", "PAY_TYPE_WECHAT_H5");

                    CHToast.show(activity, "未安装微信");
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e(e, TAG);
                    BizEventReport.getIntance().postBizEvent(
                            40023, "打开微信异常", "PAY_TYPE_WECHAT_H5");
                    CHToast.show(activity, "打开微信异常");
                }

                return true;
            } else if (url.equals(domain)) {
                // On these two release strings a small script page performs the redirect; on all
                // others, loadUrl sends the Referer header.
                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                    webView.loadDataWithBaseURL("https://pay-sdk.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                } else {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "https://pay-sdk.example");
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }
            // false lets the web view load any other URL normally.
            return false;
        }

        @Override
        public Params getPostParams() {
            return null;
        }

        @Override
        public void onDismiss() {

        }
    }

}

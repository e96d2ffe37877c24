/*
 * Host side that WebViewMgr talks to: it supplies the context and the container and handles show,
 * hide, dismiss, progress and the message badge.
 */
package com.weldeno.moduel.floatview;

import android.content.Context;
import android.view.ViewGroup;

public interface WebViewInterface {
    
    Context getContext();
    ViewGroup getWebViewContainer();
    
    void reshow();
    void dismissDialog();
    void hideDialog();
    void setProgress(int percent, String url);

    void setSystemMsgRedState(int state);
}

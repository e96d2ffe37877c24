package com.weldeno.moduel.web;

import android.webkit.WebView;

import com.weldeno.http.Params;

public interface WebActionInterface extends UrlCloseAction {
    void onDismiss();

    /**
     * @param url   url for override
     * @return  return whether has override the url loading.
     * */
    boolean overrideUrlLoading(WebView view, String url);

    /**
     *
     * @return the params map what post.
     * */
    Params getPostParams();
}

/*
 * Web dialog for auxiliary pages, built from either a configured link entry or a bare URL wrapped
 * in a new entry. It shows its title bar on start. On the initial load it asks the optional action
 * interface for post parameters, then opens the entry through the inherited web view manager.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.http.Params;
import com.weldeno.moduel.web.WebActionInterface;

public class UtilWebDialog extends BaseWebDialog {
    private FloatConfigure.TypeLinkEntry linkEntry;
    private WebActionInterface actionInterface;

    public UtilWebDialog(Activity activity, FloatConfigure.TypeLinkEntry entry) {
        super(activity);
        linkEntry = entry;
    }

    public UtilWebDialog(Activity activity, String url) {
        super(activity);
        linkEntry = new FloatConfigure.TypeLinkEntry();
        linkEntry.linkUrl = url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        showTitleView(true);
    }

    @Override
    protected void initLoadUrl() {
        Params params = null;
        if (actionInterface != null) {
            params = actionInterface.getPostParams();
        }
        // When parameters exist and no method is set, post is filled in, so WebViewMgr sends them
        // by POST. Otherwise the existing method is kept.
        if (params != null && TextUtils.isEmpty(linkEntry.method)) {
            linkEntry.method = "post";
        }
        webViewMgr.openUrl(linkEntry, params);
        webViewMgr.setActionInterface(actionInterface);
    }

    /**
     * The parameters are picked up only if this is set before initLoadUrl runs.
     */
    public void setActionInterface(WebActionInterface actionInterface) {
        this.actionInterface = actionInterface;
    }
}

/*
 * Shows an image push as a dialog over an activity once its picture has loaded. show() first
 * dismisses any earlier dialog and keeps a weak reference to the activity. It then preloads
 * iconUrl through Glide with memory and disk caching off. The listener opens a PicPushDialog sized
 * to the image's own width and height. The weak reference also acts as a token: a load whose
 * reference is no longer the current one is dropped, so only the latest show() can open a dialog.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.view.PicPushDialog;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;

public class PicPushUI implements IPushUI {

    private static final String TAG = "PicPushUI";

    private WeakReference<Activity> weakReference;

    private PushData pushData;

    private PicPushDialog picDialog;

    @Override
    public void setData(PushData pushData) {
        this.pushData = pushData;
    }

    @Override
    public void show(final Activity ctx) {

        // Clears any earlier dialog and reference, so an older pending load fails the identity
        // check in onResourceReady.
        dismiss();

        // Held weakly, so the pending load does not keep the activity reachable.
        final WeakReference<Activity> ref = new WeakReference<>(ctx);
        weakReference = ref;

        // Glide is bound to the application context, so the load follows the app's lifecycle
        // rather than the activity's.
        Context context = PluginApplication.getContext();
        String url = pushData.iconUrl;
        RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.e(e, TAG, "onException", model);
                // Returning false in both callbacks leaves Glide's default handling in place; the
                // only display is the dialog opened here.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (glideDrawable == null) {
                    LogUtil.d(TAG, "onResourceReady glideDrawable = null");
                    return false;
                }
                int width = glideDrawable.getIntrinsicWidth();
                int height = glideDrawable.getIntrinsicHeight();

                LogUtil.d(TAG, "onResourceReady width", width, "height", height);
                // Identity of the reference is tested, not of the activity, so a second show() on
                // the same activity still makes this load stale.
                if (ref != weakReference) {
                    LogUtil.d(TAG, "onResourceReady load no longer current");
                    return false;
                }
                showDialog(glideDrawable, width, height);
                return false;
            }
        };

        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).listener(listener).preload();
    }

    private void showDialog(Drawable drawable, int width, int height) {
        // Stops if the activity has been collected or dismiss() has cleared the reference.
        if (!(weakReference != null && weakReference.get() != null)) {
            LogUtil.e(TAG, "showDialog activity error");
            return;
        }
        Activity ctx = weakReference.get();
        if (ctx.isFinishing()) {
            LogUtil.e(TAG, "showDialog activity error");
            return;
        }

        // A failure while building or showing the dialog is logged rather than thrown, and the
        // show event is recorded only after show() returns.
        try {
            picDialog = new PicPushDialog(ctx);
            picDialog.setDrawable(drawable, width, height);
            picDialog.setLinkUlr(pushData);
            picDialog.show();
            Stat.pushShowEvent(pushData.logId);
        } catch(Exception exp) {
            LogUtil.e(exp, TAG, "showPicDialog");
        }
    }

    @Override
    public void dismiss() {
        LogUtil.d(TAG, "dismiss", picDialog);

        if (picDialog != null && picDialog.isShowing()) {
            picDialog.dismiss();
        }

        picDialog = null;
        // Clearing the reference also makes a still-pending load skip its dialog in
        // onResourceReady.
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
    }

    @Override
    public boolean isShown() {
        if (picDialog != null && picDialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        //ignore
    }

    @Override
    public int getType() {
        // Type code 1 marks picture pushes.
        return 1;
    }
}

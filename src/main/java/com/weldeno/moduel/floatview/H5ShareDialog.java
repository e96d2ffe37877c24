/*
 * Shows a share dialog with an optional title and description, and puts the share text on the
 * system clipboard as soon as the dialog is constructed. Two buttons pass that same text to WeChat
 * or QQ. Each one tries a targeted ACTION_SEND intent first, then a plain app launch, and shows a
 * toast if both fail. The text is stored once in clip and read by both click handlers.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

/**
 * 提现分享弹框
 */
@SuppressWarnings("ALL")
public class H5ShareDialog extends BaseAlertDialog {

    View close, wx, qq;
    TextView tvTitle, tvDes;

    String title, des;
    String clip;

    public H5ShareDialog(Activity activity, String title, String des, String clip) {
        super(activity);
        this.title = title;
        this.des = des;
        this.clip = clip;
        // The clipboard is written in the constructor, before show. The fallback launches below
        // carry no text, so in that case the message is only available from this clip.
        copy(clip);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_h5_share");
    }

    @Override
    protected void initDialog() {
        tvTitle = findViewById(RR.id.get("ch_dialog_h5_share_title"));
        tvDes = findViewById(RR.id.get("ch_dialog_h5_share_des"));

        // A null or empty title or des leaves whatever text the layout already holds, so callers
        // may pass null for either one.
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        if (!TextUtils.isEmpty(des))
            tvDes.setText(des);

        close = findViewById(RR.id.get("viewBack"));
        close.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });

        wx = findViewById(RR.id.get("layout_wx"));
        wx.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                shareTextToWechatFriend(activity, clip);
            }
        });

        qq = findViewById(RR.id.get("layout_qq"));
        qq.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                shareTextToQQFriend(activity, clip);
            }
        });
    }

    /**
     * Replaces the primary clip with one plain-text item, then reads it back only to log each
     * non-empty text item. The read-back changes nothing and returns early if the clip is null or
     * has no items.
     */
    private void copy(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", text));

        ClipData cd = clipboardManager.getPrimaryClip();
        if (cd == null || cd.getItemCount() == 0) {
            return;
        }
        for (int i = 0; i < cd.getItemCount(); i++) {
            ClipData.Item item = cd.getItemAt(i);
            CharSequence chars = item.getText();
            if (chars == null) {
                continue;
            }
            String content = chars.toString();
            if (!TextUtils.isEmpty(content)) {
                LogUtil.e("复制成功");
            }
        }
    }

    /**
     * 分享到微信好友.
     */
    public void shareTextToWechatFriend(Context context, String msg) {
        // If ApkUtil.isInstallWX reports false, no intent is tried and only the install-prompt
        // toast appears.
        if (ApkUtil.isInstallWX(context)) {
            boolean lauch = false;
            try {
                Intent intent = new Intent();
                // The explicit component sends straight to the share screen instead of a chooser.
                // Any exception, including a missing component, is logged and leaves lauch false.
                ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(cop);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.putExtra("Kdescription", "shareTextToWechatFriend");
                // NEW_TASK is needed because context may be a non-Activity Context, and starting
                // an activity from one of those without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                lauch = true;
            } catch (Exception e) {
                LogUtil.e(e);
            }

            // Runs only if the targeted send threw. It opens the app's launcher screen with no
            // text attached, and any exception here is logged too.
            if (!lauch) {
                try {
                    Intent it = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    context.startActivity(it);
                    lauch = true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }

            if (!lauch) {
                CHToast.show(context, "启动微信失败");
            }
        } else {
            CHToast.show(context, "请先安装微信客户端");
        }
    }

    /**
     * Same two-stage flow as the WeChat method, but the targeted intent also sets the text/plain
     * type and a subject extra.
     */
    public void shareTextToQQFriend(Context context, String msg) {
        if (ApkUtil.isInstallQQ(context)) {
            boolean lauch = false;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                ComponentName cop = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(cop);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                lauch = true;
            } catch (Exception e) {
                LogUtil.e(e);
            }

            if (!lauch) {
                try {
                    Intent it = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                    context.startActivity(it);
                    lauch = true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            if (!lauch) {
                CHToast.show(context, "启动qq失败");
            }
        } else {
            CHToast.show(context, "请先安装QQ客户端");
        }
    }

}

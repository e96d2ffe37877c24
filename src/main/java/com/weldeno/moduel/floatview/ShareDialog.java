/*
 * Shows an invite share dialog that copies the given text to the clipboard on construction and
 * offers WeChat, QQ and invite-record buttons. The share buttons pass the stored clip text to the
 * two-stage launch methods: a targeted ACTION_SEND first, then a plain app launch. The invite
 * button posts an inviteList request. On a non-empty reply, each row is parsed into an InviteBean,
 * this dialog closes and InviteDialog opens with the counts and list. A loading dialog is started
 * before the request and stopped in both success and failed.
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

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.moduel.login.InviteBean;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请分享弹框
 */
@SuppressWarnings("ALL")
public class ShareDialog extends BaseAlertDialog {

    View close, wx, qq, invite;

    String clip;

    public ShareDialog(Activity activity, String clip) {
        super(activity);
        this.clip = clip;
        // The clip is set here, before show, so the text is on the clipboard even if no share
        // button is tapped.
        copy(clip);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_invite_share");
    }

    @Override
    protected void initDialog() {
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

        invite = findViewById(RR.id.get("invite"));
        invite.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                getData();
            }
        });
    }

    /**
     * Starts the loading dialog, then posts the request after setTokenID. Control continues
     * asynchronously in success or failed.
     */
    private void getData() {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sdk/inviteList");
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // Loading is stopped before any parsing, so every branch below ends with it
                // stopped.
                LoadingDialog.stop();
                if (data != null) {
                    // optInt gives 0 for a missing key, so absent counts arrive as zero instead of
                    // throwing.
                    int total = data.optInt("invite_num");
                    int totalCount = data.optInt("twice_invite_num");
                    JSONArray rows = data.optJSONArray("list");

                    // A missing or empty list is handled as an error: failed shows the no-data
                    // toast, and this dialog stays open.
                    if (rows == null || rows.length() <= 0) {
                        failed(0, "暂无数据");
                        return;
                    }

                    List<InviteBean> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        InviteBean bean = null;
                        try {
                            // getJSONObject throws if row i is not an object, which leaves bean
                            // null so the row is skipped. For example, rows [{..}, 3, {..}] yields
                            // two beans. Missing string keys become empty strings through
                            // optString.
                            JSONObject o = rows.getJSONObject(i);
                            bean = new InviteBean();
                            bean.nickName = o.optString("nickname");
                            bean.count = o.optInt("twice_invite");
                            bean.iconUrl = o.optString("face");
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }

                        if (bean != null) {
                            list.add(bean);
                        }
                    }

                    // This dialog is dismissed before the record dialog is shown, so only one of
                    // them is on screen.
                    dismiss();
                    InviteDialog inviteDialog =
                            new InviteDialog(activity, totalCount, total, list);
                    inviteDialog.show();
                } else {
                    failed(0, "暂无数据");
                }
            }

            @Override
            public void failed(int errorCode, String des) {
                LoadingDialog.stop();
                CHToast.show(activity, des);
            }
        });
    }


    /**
     * Writes a single plain-text clip, then reads it back only to log non-empty items, returning
     * early on a null or empty clip.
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
        // When WeChat is not reported installed, only the install toast is shown.
        if (ApkUtil.isInstallWX(context)) {
            boolean lauch = false;
            try {
                Intent intent = new Intent();
                ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(cop);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.putExtra("Kdescription", "shareTextToWechatFriend");
                // NEW_TASK lets the send start from a Context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                lauch = true;
            } catch (Exception e) {
                LogUtil.e(e);
            }

            // Reached only if the targeted send threw. It launches the app without the text, and
            // its exceptions are logged.
            if (!lauch) {
                try {
                    Intent it = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    context.startActivity(it);
                    lauch = true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }

            // lauch is still false only when both attempts failed.
            if (!lauch) {
                CHToast.show(context, "启动微信失败");
            }
        } else {
            CHToast.show(context, "请先安装微信客户端");
        }
    }

    public void shareTextToQQFriend(Context context, String msg) {
        // Same order as the WeChat method: explicit JumpActivity send with type text/plain and a
        // subject, then a plain launch, then a failure toast.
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

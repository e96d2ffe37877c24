/*
 * Shows a share-to-earn dialog whose description states the required invite count. It copies the
 * share content to the clipboard on construction and offers WeChat, QQ and invite-record buttons.
 * The share buttons send the stored content through the two-stage launch flow: a targeted
 * ACTION_SEND, then a plain app launch. The invite button posts a request for the current user's
 * invites, which replies with a bare JSON array. Each object becomes a WZInviteBean, and a
 * non-empty result replaces this dialog with WZInviteDialog, which also receives onlineTime.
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
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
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
 * 分享赚钱弹框
 */
@SuppressWarnings("ALL")
public class ShareMakeMoneyDialog extends BaseAlertDialog {

    View close, wx, qq, invite;
    TextView tvTitle, tvDes;

    /**
     * Three roles: inviteCount is only concatenated into the description, onlineTime is only
     * forwarded to the record dialog, and content is both copied and shared.
     */
    String inviteCount, onlineTime, content;

    public ShareMakeMoneyDialog(Activity activity, String inviteCount, String onlineTime, String content) {
        super(activity);
        this.inviteCount = inviteCount;
        this.onlineTime = onlineTime;
        this.content = content;
        // The clipboard is set at construction, so the content is available to paste even when a
        // share falls back to a plain app launch.
        copy(content);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_h5_share_make_money");
    }

    @Override
    protected void initDialog() {
        tvTitle = findViewById(RR.id.get("ch_dialog_h5_share_title"));
        tvDes = findViewById(RR.id.get("ch_dialog_h5_share_des"));
        // The description is always replaced here, built around inviteCount. A null inviteCount
        // would be concatenated as the text null.
        tvDes.setText("成功邀请" + inviteCount + "名有效注册新用户,"
                + "并满足在线时长要求,即可领取红包奖励");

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
                shareTextToWechatFriend(activity, content);
            }
        });

        qq = findViewById(RR.id.get("layout_qq"));
        qq.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                shareTextToQQFriend(activity, content);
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
     * Sends the stored user name from GameParams under key un, then calls setTokenID and
     * setPlatformId. It uses postGetJsonArray, so success receives the array itself instead of a
     * wrapping object.
     */
    private void getData() {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setUrl("https://wap.gamesite.example/wz/inviteList");
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setTokenID();
        params.setPlatformId();
        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray rows) {
                // Loading stops before any checks, so each path out of success leaves no spinner
                // running.
                LoadingDialog.stop();
                // A null or empty array goes through failed, showing the no-data toast and keeping
                // this dialog open.
                if (rows == null || rows.length() <= 0) {
                    failed(0, "暂无数据");
                    return;
                }

                List<WZInviteBean> list = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    WZInviteBean bean = null;
                    try {
                        // A row that is not an object throws here and leaves bean null, so it is
                        // dropped. For example, [{..}, "x"] yields one bean. Missing keys become
                        // empty strings.
                        JSONObject o = rows.getJSONObject(i);
                        bean = new WZInviteBean();
                        bean.username = o.optString("username");
                        bean.status = o.optString("status");
                        bean.face = o.optString("face");
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }

                    if (bean != null) {
                        list.add(bean);
                    }
                }

                // This dialog closes first, then the record dialog opens on the same activity with
                // the parsed list and onlineTime.
                dismiss();
                WZInviteDialog dialog = new WZInviteDialog(activity, list, onlineTime);
                dialog.show();
            }

            @Override
            public void failed(int errorCode, String desc) {
                // Also called from success with code 0 and the no-data text. Server failures show
                // their own desc.
                LoadingDialog.stop();
                CHToast.show(activity, desc);
            }
        });
    }


    /**
     * Writes one plain-text clip and reads it back only to log non-empty items. A null or empty
     * clip returns early.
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
        // If WeChat is not reported installed, no launch is tried and only the install toast
        // appears.
        if (ApkUtil.isInstallWX(context)) {
            boolean lauch = false;
            try {
                Intent intent = new Intent();
                // The explicit share component avoids a chooser. If it is missing, startActivity
                // throws into the catch below and lauch stays false.
                ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(cop);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.putExtra("Kdescription", "shareTextToWechatFriend");
                // NEW_TASK is needed because context is typed as a plain Context, which may not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                lauch = true;
            } catch (Exception e) {
                LogUtil.e(e);
            }

            // The fallback opens the app's launcher screen without the message text, and any
            // exception is logged.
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

    public void shareTextToQQFriend(Context context, String msg) {
        // Same two-stage flow as the WeChat method, using JumpActivity with type text/plain and a
        // subject extra, followed by a plain launch.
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
            // Only reached with lauch false when both the targeted send and the plain launch
            // threw.
            if (!lauch) {
                CHToast.show(context, "启动qq失败");
            }
        } else {
            CHToast.show(context, "请先安装QQ客户端");
        }
    }

}

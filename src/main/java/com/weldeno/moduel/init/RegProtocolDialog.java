/*
 * Shows a consent dialog for the user agreement and privacy policy, using a portrait or landscape
 * layout chosen from SdkParams. initDialog binds the views, wires the two buttons and fills the
 * body with plain text mixed with tappable agreement titles. Each title opens an agreement page
 * through WebDialogMgr. Accepting writes a protocol version to preferences under
 * reg_protocol_version and then runs the caller's action. Declining shuts the SDK lifecycle down
 * instead.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

public class RegProtocolDialog extends BaseAlertDialog {

    // 3 shows the update notice, any other value the full agreement text
    int type;
    /**
     * Saved on accept only for types 1 and 3; type 2 saves 1000 instead.
     */
    int newVersion;
    /**
     * May be null, and it runs only after an accept.
     */
    Runnable action;
    View btnCancel, btnOk;
    TextView tvTitle, tvContent;

    public RegProtocolDialog(Activity activity, Runnable action, int type, int newVersion) {
        super(activity);
        this.action = action;
        this.type = type;
        this.newVersion = newVersion;
    }

    @Override
    public int getLayoutId() {
        // Both layout variants must contain the four ids looked up in initDialog.
        return RR.layout.get(SdkParams.getInstance().isLandscape() ? "ch_dialog_reg_protocol_land" : "ch_dialog_reg_protocol");
    }

    @Override
    public void initDialog() {
        tvTitle = findViewById(RR.id.get("tv_title"));
        tvContent = findViewById(RR.id.get("tv_content"));
        // Without a link movement method, the clickable spans in the body would not react to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        btnCancel = findViewById(RR.id.get("ch_dialog_btn_exit"));
        btnCancel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Declining writes no preference and never runs action; the dialog is dismissed
                // before the SDK is torn down and its progress stopped.
                dismiss();
                SdkLifeCycle.getInstance().onDestroy();
                SdkLifeCycle.stopProgress();
            }
        });

        btnOk = findViewById(RR.id.get("ch_dialog_btn_ok"));
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The order is dismiss, then save, then run action, so action already sees the new
                // version. For example, type 1 with newVersion 5 saves 5, type 2 saves 1000
                // whatever newVersion is, and a type outside 1 to 3 saves nothing but still runs
                // action.
                dismiss();
                if (type == 1)
                    SpUtil.putInt(context, "reg_protocol_version", newVersion);
                if (type == 2)
                    SpUtil.putInt(context, "reg_protocol_version", 1000);
                if (type == 3) {
                    SpUtil.putInt(context, "reg_protocol_version", newVersion);
                }
                if (action != null)
                    action.run();
            }
        });

        // Short update notice with black links; the else branch covers every other type with the
        // full terms and brand-colored links.
        if (type == 3) {
            tvTitle.setText("用户协议与隐私政策更新");

            String content = "      保护用户个人信息是示例互动的一项基本原则。\n\n" +
                    "      我们依据最新的法律法规、监管政策要求，更新了《隐私政策》及《游戏许可及服务协议》，特向您推送本提示。请您仔细阅读并充分理解相关条款。\n\n" +
                    "      您点击“同意”，即表示您已阅读并同意上述条款，示例互动将尽全力保障您的合法权益并继续为您提供优质的产品和服务。如果您点击“不同意”，将可能导致您无法使用我们的产品和服务\n\n" +
                    "      您可通过";

            // setText replaces all text, so it has to come before the appends and link calls that
            // follow, or it would wipe them.
            tvContent.setText(content);

            ViewUtil.setClickableTextView(tvContent,
                    "《隐私协议》",
                    activity.getResources().getColor(android.R.color.black)
                    , new Runnable() {
                        @Override
                        public void run() {
                            // Each privacy title opens the same privacy page, and each service
                            // title the same service page, in both branches.
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/ys");
                        }
                    }
                    , true);

            tvContent.append("和");

            ViewUtil.setClickableTextView(tvContent,
                    "《游戏许可及服务协议》",
                    activity.getResources().getColor(android.R.color.black)
                    , new Runnable() {
                        @Override
                        public void run() {
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/xy");
                        }
                    }
                    , true);

            tvContent.append("查阅完整的协议内容。");
        } else {
            tvTitle.setText("用户协议与隐私政策");

            String content = "欢迎体验示例游戏！\n" +
                    "      保护用户个人信息是示例互动的一项基本原则。为了更好地保障您的个人权益，请您务必审慎阅读、充分理解";

            // Same reset rule as in the update branch: the text is set here first and the rest is
            // appended after it.
            tvContent.setText(content);


            ViewUtil.setClickableTextView(tvContent,
                    "《隐私协议》",
                    Color.parseColor("#1EBABD")
                    , new Runnable() {
                        @Override
                        public void run() {
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/ys");
                        }
                    }
                    , true);

            tvContent.append("及");

            ViewUtil.setClickableTextView(tvContent,
                    "《服务协议》",
                    Color.parseColor("#1EBABD")
                    , new Runnable() {
                        @Override
                        public void run() {
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/xy");
                        }
                    }
                    , true);

            // The plain appends between link calls carry the terms, including the storage and
            // device-information permission notice.
            tvContent.append("的全部内容，同意并接受全部条款后方可开始注册示例账号及使用示例服务。请您特别关注以下条款：\n");
            tvContent.append("1. 我们对您的个人信息的收集、保存、使用、对外提供及保护等规则条款，以及您的用户权利等条款；\n");
            tvContent.append("2. 免除或者限制示例责任的条款、对用户权利进行限制的条款、约定争议解决方式和司法管辖的条款以及开通或使用某项服务的单独协议；\n");
            tvContent.append("      在您体验示例游戏时，我们需获取您设备的储存权限，实现游戏资源及相关文件的缓存与取用。需获取您的设备信息（通话状态、移动网络信息），用于优化应用程序网络链路，保障账号使用安全。用户若不同意可能导致游戏无法正常运行及联网。\n");
            tvContent.append("      您点击同意、接受或下一步，或您注册、使用示例游戏服务均视为您已阅读并同意签署");

            // The two links repeat here with the same targets, closing the consent sentence.
            ViewUtil.setClickableTextView(tvContent,
                    "《隐私协议》",
                    Color.parseColor("#1EBABD")
                    , new Runnable() {
                        @Override
                        public void run() {
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/ys");
                        }
                    }
                    , true);

            tvContent.append("及");

            ViewUtil.setClickableTextView(tvContent,
                    "《服务协议》",
                    Color.parseColor("#1EBABD")
                    , new Runnable() {
                        @Override
                        public void run() {
                            WebDialogMgr.getInstance().showAgreement(activity, "https://www.gamesite.example/user/xy");
                        }
                    }
                    , true);
            tvContent.append("的全部内容，知晓并同意我们获取上述及政策内提及的设备权限，示例互动将尽全力保障您的合法权益并继续为您提供优质的产品和服务。如您点击“不同意”，则无法使用示例产品及服务。");
        }
    }
}

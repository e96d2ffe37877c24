/*
 * Builds the Shanyan SDK authorization page configuration in two variants: a 310 by 280 dialog
 * from getDialogUiConfig and a 440 by 220 landscape dialog from getLandscapeUiConfig. Each variant
 * inflates a custom view whose other-login buttons call into ShanYanHelper, loads drawables
 * through RR, and passes them with fixed sizes, offsets and colours to ShanYanUIConfig.Builder.
 * Only the dialog variant adds a loading view, reports button clicks through LoginBuryHelper and
 * takes the default privacy checkbox state from SdkParams. Every call builds new views and a new
 * config; nothing is cached.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ConfigUtils {


    public static ShanYanUIConfig getDialogUiConfig(Context context) {

        SdkParams.getInstance().getAppId();
        // This protocol page is the target of the single privacy link set through setAppPrivacyOne
        // below.
        String url = "https://passport-sdk.vendor.example/wap/protocol";


        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so it needs explicit fill-parent layout params; it starts
        // GONE and is handed to setLoadingView.
        RelativeLayout loadingView = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_progress, null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingLayoutParams);
        loadingView.setVisibility(View.GONE);

        // Holds the two alternative-login buttons; it is added to the auth page through
        // addCustomView.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_login, null);
        //其他方式登录
        relativeLayout.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBuryHelper.newLoginPost(4000, 4004);
                ShanYanHelper.otherLogin();
            }
        });
        //其他方式登录
        relativeLayout.findViewById(RR.id.get("ch_layout_img_login")).setOnClickListener(new View.OnClickListener() {
            // This second button reports 4000/4003 and calls otherLogin2, a separate entry from
            // the button above.
            @Override
            public void onClick(View v) {
                LoginBuryHelper.newLoginPost(4000, 4003);
                ShanYanHelper.otherLogin2();
            }
        });


        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 240dp top margin puts the custom view below every built-in element: the login button
        // spans 140 to 182dp and the privacy text starts at 195dp, all inside the 280dp dialog
        // height.
        layoutParamsOther.setMargins(0, ViewUtil.dp2px(context, 240), 0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(layoutParamsOther);


        Drawable authNavHidden = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);
        context.getResources().getDrawable(RR.drawable.ch_dialog_push_close);
        Drawable logoImgPath = context.getResources().getDrawable(RR.drawable.get("ch_logo_center"));
        Drawable logBtnImgPath = context.getResources().getDrawable(RR.drawable.ch_sel_btn_new_login);
        Drawable uncheckedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_n);
        Drawable checkedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_p);


        // Vertical layout from the top of the dialog: logo at 15dp and 48dp tall, number at 74dp,
        // slogan at 104dp, 42dp-high button at 140dp, privacy text at 195dp, then the custom view
        // at 240dp. The privacy checkbox starts ticked unless SdkParams reports
        // isPrivacyUnChecked, so a true flag leaves the user to tick it before one-tap login. The
        // loading view and custom view are attached last, after all sizes are set.
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                //弹窗模式及弹窗尺寸
                .setDialogTheme(true, 310, 280, 0, 0, false)
                //授权页背景不使用图片，使用带圆角的色块
                .setAuthBGImgPath(authNavHidden)
                //弹窗外背景透明度
                .setDialogDimAmount(0.6f)
                //隐藏闪验slogan
                .setShanYanSloganHidden(true)
                //状态栏隐藏
                .setStatusBarHidden(true)
                //虚拟按键透明
                .setVirtualKeyTransparent(true)
                //设置授权页导航栏是否隐藏。
                .setAuthNavHidden(true)

                //LOGO图标 赋予drawable对象
                .setLogoImgPath(logoImgPath)
                //LOGO宽度 （单位dp）
                .setLogoWidth(115)
                //LOGO高度 （单位dp）
                .setLogoHeight(48)
                // logo 相对于标题Y偏移量
                .setLogoOffsetY(15)
                //设置是否隐藏logo。 true：隐藏 false：显示
                .setLogoHidden(false)

                //号码颜色
                .setNumberColor(0xff000000)
                //号码相对于标题偏移量
                .setNumFieldOffsetY(74)
                //号码大小
                .setNumberSize(20)

                //登录按钮文言
                .setLogBtnText("一键登录")
                //登录按钮文本颜色 十六进制
                .setLogBtnTextColor(0xffffffff)
                //登录按钮的图片地址
                .setLogBtnImgPath(logBtnImgPath)
                //登录按钮获取 手机号按钮相对于标题偏移量
                .setLogBtnOffsetY(140)
                //登录按钮文本大小
                .setLogBtnTextSize(22)
                //登录按钮宽度
                .setLogBtnWidth(230)
                //登录按钮高度
                .setLogBtnHeight(42)

                //app协议名称和URL
                .setPrivacyText("登录即同意", "和", "用户协议与隐私政策", "", "")
                .setAppPrivacyOne("用户协议与隐私政策", url)
                //协议文本颜色 协议一的文本颜色   协议二的文本颜色
                .setAppPrivacyColor(0xff999999, 0xff02b3ab)
                //协议相对于标题偏移量
                .setPrivacyOffsetY(195)
                // 协议文字是否靠左对齐，默认居中对齐，true表示靠左对齐，false表示居中对齐
                .setPrivacyOffsetGravityLeft(true)

                //隐私条款未选中时的CheckBox
                .setUncheckedImgPath(uncheckedImgPath)
                //隐私条款选中时的CheckBox
                .setCheckedImgPath(checkedImgPath)
                // 隐私条款icon距离上下左右的大小，参数依次为上下左右，单位dp
                .setCheckBoxMargin(0, 0, 10, 0)
                //按配置决定是否默认勾选隐私协议
                .setPrivacyState(!SdkParams.getInstance().isPrivacyUnChecked())


                //slogan文本颜色
                .setSloganTextColor(0xff999999)
                //slogan相对于标题偏移量
                .setSloganOffsetY(104)
                //slogan字体大小
                .setSloganTextSize(12)

                //加载中视图
                .setLoadingView(loadingView)
                //添加其他登录方式的自定义视图
                .addCustomView(relativeLayout, true, false, null)
                .build();

        // Callers receive a fresh config tied to this context's views, so it should be applied for
        // the page it was built for rather than reused elsewhere.
        return uiConfig;
    }


    /**
     * Landscape variant: it has one alternative-login button with no click reporting, no loading
     * view, and a custom view pinned to the bottom of the page instead of placed with a top
     * margin.
     */
    public static ShanYanUIConfig getLandscapeUiConfig(Context context) {

        SdkParams.getInstance().getAppId();
        String url = "https://passport-sdk.vendor.example/wap/protocol";


        LayoutInflater inflater = LayoutInflater.from(context);
        // The _l layout holds only the img_other button that is wired here.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_login_l, null);
        //其他方式登录
        relativeLayout.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.otherLogin();
            }
        });


        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Bottom alignment replaces the portrait 240dp margin, since the 220dp-high dialog leaves
        // no room for it.
        layoutParamsOther.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.setLayoutParams(layoutParamsOther);


        Drawable authNavHidden = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);
        context.getResources().getDrawable(RR.drawable.ch_dialog_push_close);
        Drawable logoImgPath = context.getResources().getDrawable(RR.drawable.get("ch_logo_center"));
        Drawable logBtnImgPath = context.getResources().getDrawable(RR.drawable.ch_sel_btn_new_login);
        Drawable uncheckedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_n);
        Drawable checkedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_p);


        // In the 440 by 220 dialog, logo and number both sit 15dp from the left edge. The logo is
        // at 15dp and 36dp tall, the 120dp-wide number field at 80dp, the 45dp button from 73 to
        // 118dp, and the privacy text at 132dp. The privacy text ends with its own consent clause,
        // and the slogan is hidden, so its colour, offset and size have no visible effect.
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                //弹窗模式及弹窗尺寸
                .setDialogTheme(true, 440, 220, 0, 0, false)
                //授权页背景不使用图片，使用带圆角的色块
                .setAuthBGImgPath(authNavHidden)
                //弹窗外背景透明度
                .setDialogDimAmount(0.6f)
                .setAuthNavHidden(true)

                //LOGO图标 赋予drawable对象
                .setLogoImgPath(logoImgPath)
                //LOGO宽度 （单位dp）
                .setLogoWidth(108)
                //LOGO高度 （单位dp）
                .setLogoHeight(36)
                // logo 相对于标题Y偏移量
                .setLogoOffsetY(15)
                .setLogoOffsetX(15)
                //设置是否隐藏logo。 true：隐藏 false：显示
                .setLogoHidden(false)

                //号码颜色
                .setNumberColor(0xff000000)
                //号码相对于标题偏移量
                .setNumFieldOffsetY(80)
                //号码大小
                .setNumberSize(18)

                .setNumFieldWidth(120)
                .setNumFieldOffsetX(15)

                .setLogBtnText("本机号码登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnImgPath)
                //登录按钮获取 手机号按钮相对于标题偏移量
                .setLogBtnOffsetY(73)
                //登录按钮文本大小
                .setLogBtnTextSize(15)
                .setLogBtnWidth(150)
                //登录按钮高度
                .setLogBtnHeight(45)

                //app协议名称和URL
                .setPrivacyText("同意", "和", "用户协议与隐私政策", "", "并授权示例sdk获取本机号码")
                .setAppPrivacyOne("用户协议与隐私政策", url)
                //协议文本颜色 协议一的文本颜色   协议二的文本颜色
                .setAppPrivacyColor(0xff999999, 0xff02b3ab)
                //协议相对于标题偏移量
                .setPrivacyOffsetY(132)


                //隐私条款未选中时的CheckBox
                .setUncheckedImgPath(uncheckedImgPath)
                //隐私条款选中时的CheckBox
                .setCheckedImgPath(checkedImgPath)
                .setPrivacySmhHidden(true)

                //slogan文本颜色
                .setSloganTextColor(0xff999999)
                //slogan相对于标题偏移量
                .setSloganOffsetY(40)
                //slogan字体大小
                .setSloganTextSize(9)
                .setSloganHidden(true)

                .setShanYanSloganHidden(true)
                .addCustomView(relativeLayout, true, false, null)
                .build();

        return uiConfig;
    }

}

/*
 * Resolves the plugin's resource ids by category and name. Each nested holder class (layout, id,
 * drawable, color, style, anim) has public static fields, and each field is filled by a lookup
 * when that holder is first initialized. raw has no fields and only does lookups on demand. Every
 * lookup goes through the top-level get, which takes the context from PluginApplication. get tries
 * ViewUtil.getFieldValue first and switches to ViewUtil.getIdentifier once a -1 comes back. The
 * static clasNotFound flag is the only state get changes, so the first failed field lookup sets
 * the path for all later lookups while RR stays loaded.
 */
package com.weldeno.plugin;

import android.content.Context;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 获取插件资源
 */
public class RR {
    /**
     * Private constructor: RR has only static members, so it is never instantiated.
     */
    private RR() {
    }

    /**
     * Returns the id for name within the category item, such as "layout" or "id". The field lookup
     * counts only -1 as failure. The result of the identifier lookup is returned unchecked.
     * Example: with clasNotFound false, a call for ("id", "ch_toast_tv") whose field lookup gives
     * -1 sets the flag and answers from getIdentifier. After that, every call in any category
     * skips getFieldValue.
     */
    public static int get(String item, String name) {
        // The context is fetched anew on each call and never cached. Fields resolved while a
        // holder initializes therefore use whatever context exists when that holder is first
        // touched.
        Context mContext = PluginApplication.getContext();
        // Once any earlier field lookup has failed, go straight to the identifier lookup for this
        // category and name.
        if (clasNotFound) {
            return ViewUtil.getIdentifier(mContext, item, name);
        }
        int id = ViewUtil.getFieldValue(mContext, item, name);
        // Only -1 counts as failure; any other value, including 0, is returned as the id as it
        // stands.
        if (id == -1) {
            // The shared flag is set before falling back, so later calls skip the field lookup.
            // Nothing in this class ever sets it back to false.
            clasNotFound = true;
            id = ViewUtil.getIdentifier(mContext, item, name);
        }
        return id;
    }

    /**
     * Shared by all holders and by direct RR.get callers. It stays false until getFieldValue first
     * returns -1. Java initializes RR before the first call to RR.get runs, so the flag exists
     * with its value by then.
     */
    static boolean clasNotFound = false;

    //记录初始化完全资源花费的时间
    public static void init() {
        // Forces eager resolution. Reading one field from each of the six populated holders
        // triggers that holder's static initialization, which runs get for every field it
        // declares. The fields are not final constants, so each read is a real static-field access
        // that initializes its class. A holder initialized before this call is not run again, so a
        // second call to init measures almost nothing.
        long startL = System.currentTimeMillis();
        //layout模块
        int ch_activity_web = RR.layout.ch_activity_web;
        //id模块
        int ch_dialog_auto_img = RR.id.ch_dialog_auto_img;
        //drawable模块
        int ch_dialog_coupon_select = RR.drawable.ch_dialog_coupon_select;
        //anim
        int ch_float_dialog_enter = RR.anim.ch_float_dialog_enter;
        //color
        int ch_white = RR.color.ch_white;
        //style
        int ch_anim_toast = RR.style.ch_anim_toast;
        // Wall-clock milliseconds spent on the holders initialized by this call. For example, a
        // start of 1000 and an end of 1042 gives 42. raw adds nothing because it declares no
        // fields.
        long duration = System.currentTimeMillis() - startL;
        // The six sampled ids are passed together with the duration, so the reads are used values
        // and not just timing steps. Whether and how the message is emitted depends on LogUtil.
        LogUtil.d(RR.class.getSimpleName(), "time", duration, ch_activity_web, ch_dialog_auto_img,ch_dialog_coupon_select, ch_float_dialog_enter, ch_white, ch_anim_toast);
    }

    /**
     * 获取布局资源
     */
    public static class layout {
        /**
         * Private constructor: the holder is used only through its static fields and get.
         */
        private layout() {
        }

        /**
         * The field initializers run once, in textual order, when layout is first initialized. If
         * a lookup here returns -1 through getFieldValue, RR.clasNotFound flips partway through,
         * and every later field in any holder then uses the identifier lookup. The fields are
         * public and not final, so other code can also overwrite them.
         */
        public static int ch_layout_shanyan_progress = get("ch_layout_shanyan_progress");
        public static int ch_layout_shanyan_login = get("ch_layout_shanyan_login");
        public static int ch_layout_shanyan_login_l = get("ch_layout_shanyan_login_l");
        public static int ch_layout_shanyan_bound = get("ch_layout_shanyan_bound");
        public static int ch_layout_fb_envelope = get("ch_layout_fb_envelope");
        public static int ch_layout_fb_nor = get("ch_layout_fb_nor");
        public static int ch_dialog_pic_push = get("ch_dialog_pic_push");
        public static int ch_layout_msg_push = get("ch_layout_msg_push");
        public static int ch_activity_web = get("ch_activity_web");
        public static int ch_dialog_alert_dialog = get("ch_dialog_alert_dialog");
        public static int ch_dialog_auth_tip = get("ch_dialog_auth_tip");
        public static int ch_dialog_auto_login = get("ch_dialog_auto_login");
        public static int ch_dialog_download = get("ch_dialog_download");
        public static int ch_dialog_float = get("ch_dialog_float");
        public static int ch_dialog_h5_wx_pay = get("ch_dialog_h5_wx_pay");
        public static int ch_dialog_h5_alipay_pay = get("ch_dialog_h5_alipay_pay");
        public static int ch_dialog_loading = get("ch_dialog_loading");
        public static int ch_dialog_login = get("ch_dialog_login");
        public static int ch_dialog_login_pop_item = get("ch_dialog_login_pop_item");
        public static int ch_dialog_login_pop_item_land = get("ch_dialog_login_pop_item_land");
        public static int ch_dialog_login_pop_list = get("ch_dialog_login_pop_list");
        public static int ch_dialog_logout = get("ch_dialog_logout");
        public static int ch_dialog_pay = get("ch_dialog_pay");
        public static int ch_dialog_pay_security_set = get("ch_dialog_pay_security_set");
        public static int ch_dialog_phone_bound = get("ch_dialog_phone_bound");
        public static int ch_dialog_save_pwd = get("ch_dialog_save_pwd");
        public static int ch_dialog_sms_login = get("ch_dialog_sms_login");
        public static int ch_dialog_update = get("ch_dialog_update");
        public static int ch_layout_dot_progress = get("ch_layout_dot_progress");
        public static int ch_layout_float_title = get("ch_layout_float_title");
        public static int ch_layout_new_pay_coupon = get("ch_layout_new_pay_coupon");
        public static int ch_layout_new_pay_coupon_item = get("ch_layout_new_pay_coupon_item");
        public static int ch_layout_new_pay_coupon_item2 = get("ch_layout_new_pay_coupon_item2");
        public static int ch_layout_new_pay_coupon_page = get("ch_layout_new_pay_coupon_page");
        public static int ch_layout_new_pay_info = get("ch_layout_new_pay_info");
        public static int ch_layout_new_pay_select_type = get("ch_layout_new_pay_select_type");
        public static int ch_layout_new_pay_select_type_item = get("ch_layout_new_pay_select_type_item");
        public static int ch_layout_register_alert = get("ch_layout_register_alert");
        public static int ch_plugin_activity_splash = get("ch_plugin_activity_splash");
        public static int ch_toast = get("ch_toast");

        /**
         * Fixes the category to "layout". The RR. qualifier is required: inside this class the
         * simple name get finds only this one-argument method, so an unqualified two-argument call
         * would not compile. The same holds for every holder's get below.
         */
        public static int get(String name) {
            return RR.get("layout", name);
        }
    }

    /**
     * 获取ID资源
     */
    public static class id {
        /**
         * Private constructor, as in layout.
         */
        private id() {
        }

        /**
         * Resolved like the layout fields but in the "id" category. Each name is passed unchanged,
         * so it must match the resource name exactly.
         */
        public static int ch_dialog_auto_img = get("ch_dialog_auto_img");
        public static int ch_dialog_download_des = get("ch_dialog_download_des");
        public static int ch_dialog_pay_title = get("ch_dialog_pay_title");
        public static int ch_icon_pay_type = get("ch_icon_pay_type");
        public static int ch_dialog_phone_bound_jump = get("ch_dialog_phone_bound_jump");
        public static int ch_dialog_login_other_des = get("ch_dialog_login_other_des");
        public static int ch_dialog_auth_title = get("ch_dialog_auth_title");
        public static int ch_dialog_auth_title2 = get("ch_dialog_auth_title2");
        public static int ch_dialog_auth_detail = get("ch_dialog_auth_detail");
        public static int ch_dialog_auth_anchor = get("ch_dialog_auth_anchor");
        public static int ch_layout_img_other = get("ch_layout_img_other");
        public static int ch_layout_fb_envelope_bg = get("ch_layout_fb_envelope_bg");
        public static int ch_layout_fb_envelope_front = get("ch_layout_fb_envelope_front");
        public static int ch_layout_fb_envelope_icon = get("ch_layout_fb_envelope_icon");
        public static int ch_layout_fb_envelope_new = get("ch_layout_fb_envelope_new");
        public static int ch_layout_fb_envelope_layout = get("ch_layout_fb_envelope_layout");
        public static int ch_dialog_pic_push_img = get("ch_dialog_pic_push_img");
        public static int ch_dialog_pic_push_close = get("ch_dialog_pic_push_close");
        public static int ch_layout_msg_push_img_icon = get("ch_layout_msg_push_img_icon");
        public static int ch_layout_msg_push_tv_content = get("ch_layout_msg_push_tv_content");
        public static int ch_activity_web_contanier = get("ch_activity_web_contanier");
        public static int ch_dailog_pay_sumbit = get("ch_dailog_pay_sumbit");
        public static int ch_dialog_alert_cancel = get("ch_dialog_alert_cancel");
        public static int ch_dialog_alert_content = get("ch_dialog_alert_content");
        public static int ch_dialog_alert_ok = get("ch_dialog_alert_ok");
        public static int ch_dialog_auth_cancel = get("ch_dialog_auth_cancel");
        public static int ch_dialog_auth_content = get("ch_dialog_auth_content");
        public static int ch_dialog_auth_ok = get("ch_dialog_auth_ok");
        public static int ch_dialog_btn_layout = get("ch_dialog_btn_layout");
        public static int ch_dialog_change_user = get("ch_dialog_change_user");
        public static int ch_dialog_coupon_list_item_cbox = get("ch_dialog_coupon_list_item_cbox");
        public static int ch_dialog_coupon_list_item_reason = get("ch_dialog_coupon_list_item_reason");
        public static int ch_dialog_coupon_list_item_amt = get("ch_dialog_coupon_list_item_amt");
        public static int ch_dialog_coupon_list_item_amtDes = get("ch_dialog_coupon_list_item_amtDes");
        public static int ch_dialog_coupon_list_item_condition = get("ch_dialog_coupon_list_item_condition");
        public static int ch_dialog_coupon_list_item_name = get("ch_dialog_coupon_list_item_name");
        public static int ch_dialog_coupon_list_item_des = get("ch_dialog_coupon_list_item_des");
        public static int ch_dialog_coupon_list_item_time = get("ch_dialog_coupon_list_item_time");
        public static int ch_dialog_download_close = get("ch_dialog_download_close");
        public static int ch_dialog_download_msg = get("ch_dialog_download_msg");
        public static int ch_dialog_download_sb_process = get("ch_dialog_download_sb_process");
        public static int ch_dialog_download_try = get("ch_dialog_download_try");
        public static int ch_dialog_download_tv_process = get("ch_dialog_download_tv_process");
        public static int ch_dialog_login_agreement = get("ch_dialog_login_agreement");
        public static int ch_dialog_login_anchor = get("ch_dialog_login_anchor");
        public static int ch_dialog_login_back = get("ch_dialog_login_back");
        public static int ch_dialog_login_btn_send = get("ch_dialog_login_btn_send");
        public static int ch_dialog_login_cbx = get("ch_dialog_login_cbx");
        public static int ch_dialog_login_cbx_des = get("ch_dialog_login_cbx_des");
        public static int ch_dialog_login_cbx_item = get("ch_dialog_login_cbx_item");
        public static int ch_dialog_login_custom = get("ch_dialog_login_custom");
        public static int ch_dialog_login_del = get("ch_dialog_login_del");
        public static int ch_dialog_login_edit_pwd = get("ch_dialog_login_edit_pwd");
        public static int ch_dialog_login_edit_user = get("ch_dialog_login_edit_user");
        public static int ch_dialog_login_entergame = get("ch_dialog_login_entergame");
        public static int ch_dialog_login_forget = get("ch_dialog_login_forget");
        public static int ch_dialog_login_fun_des = get("ch_dialog_login_fun_des");
        public static int ch_dialog_login_land_parent = get("ch_dialog_login_land_parent");
        public static int ch_dialog_login_layout_msg = get("ch_dialog_login_layout_msg");
        public static int ch_dialog_login_operate = get("ch_dialog_login_operate");
        public static int ch_dialog_login_other = get("ch_dialog_login_other");
        public static int ch_dialog_login_tv_account = get("ch_dialog_login_tv_account");
        public static int ch_dialog_login_tv_pwd = get("ch_dialog_login_tv_pwd");
        public static int ch_dialog_logout_ad_img = get("ch_dialog_logout_ad_img");
        public static int ch_dialog_logout_continue_exit = get("ch_dialog_logout_continue_exit");
        public static int ch_dialog_logout_down_app = get("ch_dialog_logout_down_app");
        public static int ch_dialog_logout_tv = get("ch_dialog_logout_tv");
        public static int ch_dialog_pay_back = get("ch_dialog_pay_back");
        public static int ch_dialog_pay_close = get("ch_dialog_pay_close");
        public static int ch_dialog_pay_coupon_layout = get("ch_dialog_pay_coupon_layout");
        public static int ch_dialog_pay_coupon_value = get("ch_dialog_pay_coupon_value");
        public static int ch_dialog_pay_game_money = get("ch_dialog_pay_game_money");
        public static int ch_dialog_pay_money = get("ch_dialog_pay_money");
        public static int ch_dialog_pay_parent_pager = get("ch_dialog_pay_parent_pager");
        public static int ch_dialog_pay_quest = get("ch_dialog_pay_quest");
        public static int ch_dialog_pay_select_type_des = get("ch_dialog_pay_select_type_des");
        public static int ch_dialog_pay_select_type_img = get("ch_dialog_pay_select_type_img");
        public static int ch_dialog_pay_select_type_name = get("ch_dialog_pay_select_type_name");
        public static int ch_dialog_pay_selected_layout = get("ch_dialog_pay_selected_layout");
        public static int ch_dialog_pay_selected_type = get("ch_dialog_pay_selected_type");
        public static int ch_dialog_phone_number = get("ch_dialog_phone_number");
        public static int ch_dialog_save_edit_account = get("ch_dialog_save_edit_account");
        public static int ch_dialog_save_edit_pwd = get("ch_dialog_save_edit_pwd");
        public static int ch_dialog_save_pwd_tv_msg = get("ch_dialog_save_pwd_tv_msg");
        public static int ch_dialog_sendmsg = get("ch_dialog_sendmsg");
        public static int ch_dialog_phone_des = get("ch_dialog_phone_des");
        public static int ch_dialog_update_btn = get("ch_dialog_update_btn");
        public static int ch_dialog_update_cancel = get("ch_dialog_update_cancel");
        public static int ch_dialog_update_content = get("ch_dialog_update_content");
        public static int ch_dialog_username = get("ch_dialog_username");
        public static int ch_dialog_verification_code = get("ch_dialog_verification_code");
        public static int ch_dialoog_pay_security_set_close = get("ch_dialoog_pay_security_set_close");
        public static int ch_dialoog_pay_security_set_num_del = get("ch_dialoog_pay_security_set_num_del");
        public static int ch_dialoog_pay_security_set_retry = get("ch_dialoog_pay_security_set_retry");
        public static int ch_dialoog_pay_security_set_title = get("ch_dialoog_pay_security_set_title");
        public static int ch_float_menu_title = get("ch_float_menu_title");
        public static int ch_float_title_back = get("ch_float_title_back");
        public static int ch_float_title_tv = get("ch_float_title_tv");
        public static int ch_float_web_container = get("ch_float_web_container");
        public static int ch_float_web_dot_progress = get("ch_float_web_dot_progress");
        public static int ch_float_web_dot_progress2 = get("ch_float_web_dot_progress2");
        public static int ch_img_dotI = get("ch_img_dotI");
        public static int ch_img_dotII = get("ch_img_dotII");
        public static int ch_img_dotIII = get("ch_img_dotIII");
        public static int ch_layout_coupon_pager = get("ch_layout_coupon_pager");
        public static int ch_layout_coupon_tv_available = get("ch_layout_coupon_tv_available");
        public static int ch_layout_coupon_tv_unavailable = get("ch_layout_coupon_tv_unavailable");
        public static int ch_layout_new_pay_select_type_list = get("ch_layout_new_pay_select_type_list");
        public static int ch_layout_pay_coupon_item_empty = get("ch_layout_pay_coupon_item_empty");
        public static int ch_layout_pay_coupon_item_list = get("ch_layout_pay_coupon_item_list");
        public static int ch_list_delete = get("ch_list_delete");
        public static int ch_list_dot = get("ch_list_dot");
        public static int ch_list_username = get("ch_list_username");
        public static int ch_other_login = get("ch_other_login");
        public static int ch_pop_list = get("ch_pop_list");
        public static int ch_register_alert_edit1 = get("ch_register_alert_edit1");
        public static int ch_register_alert_edit2 = get("ch_register_alert_edit2");
        public static int ch_sms_login_btn = get("ch_sms_login_btn");
        public static int ch_toast_tv = get("ch_toast_tv");
        public static int ch_user_protocol = get("ch_user_protocol");
        public static int ch_user_protocol_btn = get("ch_user_protocol_btn");
        public static int ch_layout_fb_nor_bg = get("ch_layout_fb_nor_bg");
        public static int ch_layout_fb_nor_front = get("ch_layout_fb_nor_front");
        public static int ch_dialog_loading_img = get("ch_dialog_loading_img");

        /**
         * Fixes the category to "id". It can also be called at runtime for names that have no
         * field here.
         */
        public static int get(String name) {
            return RR.get("id", name);
        }
    }

    /**
     * Holds no cached fields, so initializing this class resolves nothing, and init does not touch
     * it. Every raw id comes from a runtime call.
     */
    public static class raw {
        private raw() {
        }

        /**
         * Each call does a fresh lookup through RR.get in the "raw" category, following the same
         * flag-driven path as any other call.
         */
        public static int get(String name) {
            return RR.get("raw", name);
        }
    }
    /**
     * 获取drawable资源
     */
    public static class drawable {
        /**
         * Private constructor, as in the other holders.
         */
        private drawable() {
        }

        /**
         * Resolved in the "drawable" category when drawable is first initialized. Reading
         * ch_dialog_coupon_select in init is one way this holder gets initialized.
         */
        public static int ch_fb_gift_nor = get("ch_fb_gift_nor");
        public static int ch_fb_gift_sel = get("ch_fb_gift_sel");
        public static int ch_fb_act_nor = get("ch_fb_act_nor");
        public static int ch_fb_act_sel = get("ch_fb_act_sel");
        public static int ch_fb_award_nor = get("ch_fb_award_nor");
        public static int ch_fb_award_sel = get("ch_fb_award_sel");
        public static int ch_fb_envelope_bg_nor = get("ch_fb_envelope_bg_nor");
        public static int ch_fb_envelope_bg_sel = get("ch_fb_envelope_bg_sel");
        public static int ch_fb_envelope_front_nor = get("ch_fb_envelope_front_nor");
        public static int ch_fb_envelope_front_sel = get("ch_fb_envelope_front_sel");
        public static int ch_fb_new_nor = get("ch_fb_new_nor");
        public static int ch_fb_new_sel = get("ch_fb_new_sel");
        public static int ch_icon_alipay = get("ch_icon_alipay");
        public static int ch_icon_coin = get("ch_icon_coin");
        public static int ch_icon_wechat = get("ch_icon_wechat");
        public static int ch_icon_silver = get("ch_icon_silver");
        public static int ch_icon_union = get("ch_icon_union");
        public static int ch_shape_new_dialog_bg = get("ch_shape_new_dialog_bg");
        public static int ch_dialog_push_close = get("ch_dialog_push_close");
        public static int ch_check_n = get("ch_check_n");
        public static int ch_check_p = get("ch_check_p");
        public static int ch_dialog_coupon_select = get("ch_dialog_coupon_select");
        public static int ch_dialog_coupon_unselect = get("ch_dialog_coupon_unselect");
        public static int ch_dialog_pull_up = get("ch_dialog_pull_up");
        public static int ch_dialog_register_pull_down_logo = get("ch_dialog_register_pull_down_logo");
        public static int ch_dialog_update_icon = get("ch_dialog_update_icon");
        public static int ch_new_close = get("ch_new_close");
        public static int ch_icon_random = get("ch_icon_random");
        public static int ch_sel_btn_new_login = get("ch_sel_btn_new_login");
        public static int ch_shape_pay_security_black_dot = get("ch_shape_pay_security_black_dot");
        public static int ch_fb_main_bg_nor = get("ch_fb_main_bg_nor");
        public static int ch_fb_main_bg_sel = get("ch_fb_main_bg_sel");
        public static int ch_fb_main_nor = get("ch_fb_main_nor");
        public static int ch_fb_main_sel = get("ch_fb_main_sel");

        /**
         * Fixes the category to "drawable"; names without a field can be resolved through this at
         * runtime.
         */
        public static int get(String name) {
            return RR.get("drawable", name);
        }
    }


    /**
     * 获取color颜色
     */
    public static class color {
        /**
         * Private constructor, as in the other holders.
         */
        private color() {
        }

        /**
         * These four are looked up in the "color" category, so the values are resource ids, not
         * color values; reading ch_white in init initializes this holder.
         */
        public static int ch_new_dialog_hint_color = get("ch_new_dialog_hint_color");
        public static int ch_dialog_text_normal = get("ch_dialog_text_normal");
        public static int ch_login_new_blue_font = get("ch_login_new_blue_font");
        public static int ch_white = get("ch_white");

        /**
         * Fixes the category to "color".
         */
        public static int get(String name) {
            return RR.get("color", name);
        }
    }

    /**
     * Holder for "style" ids; it follows the same pattern as the holders above.
     */
    public static class style {
        private style() {
        }

        /**
         * Both fields are resolved when style is first initialized, which init triggers by reading
         * ch_anim_toast.
         */
        public static int ch_no_bg_style = get("ch_no_bg_style");
        public static int ch_anim_toast = get("ch_anim_toast");

        /**
         * Fixes the category to "style".
         */
        public static int get(String name) {
            return RR.get("style", name);
        }
    }

    /**
     * 获取anim资源
     */
    public static class anim {
        /**
         * Private constructor, as in the other holders.
         */
        private anim() {
        }

        /**
         * Resolved in the "anim" category; reading ch_float_dialog_enter in init triggers this,
         * which also resolves ch_float_dialog_exit.
         */
        public static int ch_float_dialog_enter = get("ch_float_dialog_enter");
        public static int ch_float_dialog_exit = get("ch_float_dialog_exit");

        /**
         * Fixes the category to "anim".
         */
        public static int get(String name) {
            return RR.get("anim", name);
        }
    }
}

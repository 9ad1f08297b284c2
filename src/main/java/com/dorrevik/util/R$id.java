/*
 * Resource ids for the SDK's views, found by name when the class is first loaded rather than fixed
 * at compile time. Java initializes every static field in declaration order on first access, so
 * touching any one field, such as dcn_mc_close in MainLayout, runs all these lookups at once. The
 * fields are not final, so they are not compile-time constants and cannot be used as switch case
 * labels. Some names also appear in R$layout or R$string, e.g. dcn_mc_bind_mobile; the type
 * argument differs, so each class holds its own value.
 */
package com.dorrevik.util;

/**
 * Ids are looked up by name when this class first loads, so R.init must run before.
 */
public final class R$id {
    /**
     * dcn_update_message is not read by any code in this document.
     */
    public static int dcn_update_message = R.resources.getIdentifier("dcn_update_message", R.idType, R.packageName);
    /**
     * Login form views: username and password inputs, error text and button, for the dcn_login
     * layout.
     */
    public static int dcn_login_username = R.resources.getIdentifier("dcn_login_username", R.idType, R.packageName);
    public static int dcn_login_password = R.resources.getIdentifier("dcn_login_password", R.idType, R.packageName);
    public static int dcn_login_error = R.resources.getIdentifier("dcn_login_error", R.idType, R.packageName);
    public static int dcn_login_button = R.resources.getIdentifier("dcn_login_button", R.idType, R.packageName);
    /**
     * Member-center ids read by MainLayout.getContentView: close button, three tabs, unread badge,
     * and the account page with its avatar, user fields, bind and switch-account buttons.
     */
    public static int dcn_mc_close = R.resources.getIdentifier("dcn_mc_close", R.idType, R.packageName);
    public static int dcn_mc_tab_account = R.resources.getIdentifier("dcn_mc_tab_account", R.idType, R.packageName);
    public static int dcn_mc_tab_forum = R.resources.getIdentifier("dcn_mc_tab_forum", R.idType, R.packageName);
    public static int dcn_mc_tab_message = R.resources.getIdentifier("dcn_mc_tab_message", R.idType, R.packageName);
    public static int dcn_mc_msg_num = R.resources.getIdentifier("dcn_mc_msg_num", R.idType, R.packageName);
    public static int dcn_mc_account_page = R.resources.getIdentifier("dcn_mc_account_page", R.idType, R.packageName);
    public static int dcn_mc_avatar = R.resources.getIdentifier("dcn_mc_avatar", R.idType, R.packageName);
    public static int dcn_mc_username = R.resources.getIdentifier("dcn_mc_username", R.idType, R.packageName);
    public static int dcn_mc_nickname = R.resources.getIdentifier("dcn_mc_nickname", R.idType, R.packageName);
    public static int dcn_mc_level = R.resources.getIdentifier("dcn_mc_level", R.idType, R.packageName);
    public static int dcn_mc_mobile = R.resources.getIdentifier("dcn_mc_mobile", R.idType, R.packageName);
    public static int dcn_mc_bind_mobile = R.resources.getIdentifier("dcn_mc_bind_mobile", R.idType, R.packageName);
    public static int dcn_mc_switch_account = R.resources.getIdentifier("dcn_mc_switch_account", R.idType, R.packageName);
    /**
     * The forum page must be a WebView, since MainLayout casts it; the message page holds the list
     * and the all/unread/read/read-all filter buttons.
     */
    public static int dcn_mc_forum_page = R.resources.getIdentifier("dcn_mc_forum_page", R.idType, R.packageName);
    public static int dcn_mc_message_page = R.resources.getIdentifier("dcn_mc_message_page", R.idType, R.packageName);
    public static int dcn_mc_msg_all = R.resources.getIdentifier("dcn_mc_msg_all", R.idType, R.packageName);
    public static int dcn_mc_msg_unread = R.resources.getIdentifier("dcn_mc_msg_unread", R.idType, R.packageName);
    public static int dcn_mc_msg_read = R.resources.getIdentifier("dcn_mc_msg_read", R.idType, R.packageName);
    public static int dcn_mc_msg_read_all = R.resources.getIdentifier("dcn_mc_msg_read_all", R.idType, R.packageName);
    public static int dcn_mc_msg_list = R.resources.getIdentifier("dcn_mc_msg_list", R.idType, R.packageName);
    /**
     * Children of one message row, found by MessageItemView inside the dcn_mc_message_item layout.
     */
    public static int dcn_mc_item_icon = R.resources.getIdentifier("dcn_mc_item_icon", R.idType, R.packageName);
    public static int dcn_mc_item_title = R.resources.getIdentifier("dcn_mc_item_title", R.idType, R.packageName);
    public static int dcn_mc_item_content = R.resources.getIdentifier("dcn_mc_item_content", R.idType, R.packageName);
    public static int dcn_mc_item_time = R.resources.getIdentifier("dcn_mc_item_time", R.idType, R.packageName);
    /**
     * Views of the bind-mobile dialog: title, current-number line, input, error and the two
     * buttons; UpdateMobileDialog reuses the title and current-number views.
     */
    public static int dcn_mc_bind_title = R.resources.getIdentifier("dcn_mc_bind_title", R.idType, R.packageName);
    public static int dcn_mc_bind_current = R.resources.getIdentifier("dcn_mc_bind_current", R.idType, R.packageName);
    public static int dcn_mc_bind_input = R.resources.getIdentifier("dcn_mc_bind_input", R.idType, R.packageName);
    public static int dcn_mc_bind_error = R.resources.getIdentifier("dcn_mc_bind_error", R.idType, R.packageName);
    public static int dcn_mc_bind_ok = R.resources.getIdentifier("dcn_mc_bind_ok", R.idType, R.packageName);
    public static int dcn_mc_bind_cancel = R.resources.getIdentifier("dcn_mc_bind_cancel", R.idType, R.packageName);
    /**
     * Payment screen views read by PaymentLayout: product, amount and order texts, plus the pay
     * and account buttons.
     */
    public static int dcn_pay_product = R.resources.getIdentifier("dcn_pay_product", R.idType, R.packageName);
    public static int dcn_pay_amount = R.resources.getIdentifier("dcn_pay_amount", R.idType, R.packageName);
    public static int dcn_pay_order = R.resources.getIdentifier("dcn_pay_order", R.idType, R.packageName);
    public static int dcn_pay_button = R.resources.getIdentifier("dcn_pay_button", R.idType, R.packageName);
    public static int dcn_pay_account_button = R.resources.getIdentifier("dcn_pay_account_button", R.idType, R.packageName);
    /**
     * Recharge screen views read by RechargeLayout: amount input, error text, button.
     */
    public static int dcn_pay_recharge_amount = R.resources.getIdentifier("dcn_pay_recharge_amount", R.idType, R.packageName);
    public static int dcn_pay_recharge_error = R.resources.getIdentifier("dcn_pay_recharge_error", R.idType, R.packageName);
    public static int dcn_pay_recharge_button = R.resources.getIdentifier("dcn_pay_recharge_button", R.idType, R.packageName);
    /**
     * Account screen shown over payment: content, order, and user fields.
     */
    public static int dcn_pay_account_content = R.resources.getIdentifier("dcn_pay_account_content", R.idType, R.packageName);
    public static int dcn_pay_account_order = R.resources.getIdentifier("dcn_pay_account_order", R.idType, R.packageName);
    public static int dcn_pay_username = R.resources.getIdentifier("dcn_pay_username", R.idType, R.packageName);
    public static int dcn_pay_nickname = R.resources.getIdentifier("dcn_pay_nickname", R.idType, R.packageName);
    public static int dcn_pay_level = R.resources.getIdentifier("dcn_pay_level", R.idType, R.packageName);
    public static int dcn_pay_mobile = R.resources.getIdentifier("dcn_pay_mobile", R.idType, R.packageName);
    /**
     * Items of the floating menu.
     */
    public static int dcn_float_menu_member = R.resources.getIdentifier("dcn_float_menu_member", R.idType, R.packageName);
    public static int dcn_float_menu_account = R.resources.getIdentifier("dcn_float_menu_account", R.idType, R.packageName);
    public static int dcn_float_menu_forum = R.resources.getIdentifier("dcn_float_menu_forum", R.idType, R.packageName);
    public static int dcn_float_menu_message = R.resources.getIdentifier("dcn_float_menu_message", R.idType, R.packageName);
    /**
     * PopupDialog's title, content and close views.
     */
    public static int dcn_popup_title = R.resources.getIdentifier("dcn_popup_title", R.idType, R.packageName);
    public static int dcn_popup_content = R.resources.getIdentifier("dcn_popup_content", R.idType, R.packageName);
    public static int dcn_popup_close = R.resources.getIdentifier("dcn_popup_close", R.idType, R.packageName);
}

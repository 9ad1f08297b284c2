/*
 * String resource ids, found by name the first time this class is loaded. Several are format
 * strings filled through getString(id, arg). The argument count and type in the string must match
 * the call, e.g. dcn_pay_amount gets a float amount and dcn_mc_level gets info.level.
 */
package com.dorrevik.util;

/**
 * Ids are looked up by name when this class first loads, so R.init must run before.
 */
public final class R$string {
    public static int dcn_max_msg_num = R.resources.getIdentifier("dcn_max_msg_num", R.stringType, R.packageName);
    /**
     * Each of these four wraps one user field in MainLayout.showUserInfo; dcn_mc_mobile gets
     * either the number or the dcn_mc_no_mobile text.
     */
    public static int dcn_mc_username = R.resources.getIdentifier("dcn_mc_username", R.stringType, R.packageName);
    public static int dcn_mc_nickname = R.resources.getIdentifier("dcn_mc_nickname", R.stringType, R.packageName);
    public static int dcn_mc_level = R.resources.getIdentifier("dcn_mc_level", R.stringType, R.packageName);
    public static int dcn_mc_mobile = R.resources.getIdentifier("dcn_mc_mobile", R.stringType, R.packageName);
    public static int dcn_mc_no_mobile = R.resources.getIdentifier("dcn_mc_no_mobile", R.stringType, R.packageName);
    /**
     * Labels for the bind-or-change button, picked by isBindMobile; dcn_mc_update_mobile is also
     * the UpdateMobileDialog title.
     */
    public static int dcn_mc_bind_mobile = R.resources.getIdentifier("dcn_mc_bind_mobile", R.stringType, R.packageName);
    public static int dcn_mc_update_mobile = R.resources.getIdentifier("dcn_mc_update_mobile", R.stringType, R.packageName);
    public static int dcn_mc_loading = R.resources.getIdentifier("dcn_mc_loading", R.stringType, R.packageName);
    public static int dcn_mc_network_error = R.resources.getIdentifier("dcn_mc_network_error", R.stringType, R.packageName);
    public static int dcn_mc_mobile_empty = R.resources.getIdentifier("dcn_mc_mobile_empty", R.stringType, R.packageName);
    /**
     * Takes the bound number as its one format argument.
     */
    public static int dcn_mc_current_mobile = R.resources.getIdentifier("dcn_mc_current_mobile", R.stringType, R.packageName);
    /**
     * Each takes one argument in PaymentLayout: product name, float amount, and order number.
     */
    public static int dcn_pay_product = R.resources.getIdentifier("dcn_pay_product", R.stringType, R.packageName);
    public static int dcn_pay_amount = R.resources.getIdentifier("dcn_pay_amount", R.stringType, R.packageName);
    public static int dcn_pay_order = R.resources.getIdentifier("dcn_pay_order", R.stringType, R.packageName);
    /**
     * Shown by RechargeLayout when the parsed amount is not above 0.
     */
    public static int dcn_pay_amount_error = R.resources.getIdentifier("dcn_pay_amount_error", R.stringType, R.packageName);
    public static int dcn_pay_username = R.resources.getIdentifier("dcn_pay_username", R.stringType, R.packageName);
    public static int dcn_pay_nickname = R.resources.getIdentifier("dcn_pay_nickname", R.stringType, R.packageName);
    public static int dcn_pay_level = R.resources.getIdentifier("dcn_pay_level", R.stringType, R.packageName);
    public static int dcn_pay_mobile = R.resources.getIdentifier("dcn_pay_mobile", R.stringType, R.packageName);
    public static int dcn_pay_no_mobile = R.resources.getIdentifier("dcn_pay_no_mobile", R.stringType, R.packageName);
    public static int dcn_floating_word = R.resources.getIdentifier("dcn_floating_word", R.stringType, R.packageName);
    /**
     * Shown by PopupDialog when there is no message to display.
     */
    public static int dcn_popup_no_message = R.resources.getIdentifier("dcn_popup_no_message", R.stringType, R.packageName);
}

/*
 * Layout resource ids, found by name the first time this class is loaded, all in one pass in
 * declaration order. Each pairs with the R$id views inside it, e.g. dcn_member_center holds the
 * dcn_mc_* tabs and pages.
 */
package com.dorrevik.util;

/**
 * Ids are looked up by name when this class first loads, so R.init must run before.
 */
public final class R$layout {
    public static int dcn_login = R.resources.getIdentifier("dcn_login", R.layoutType, R.packageName);
    /**
     * Inflated by MainLayout.getContentView with no parent.
     */
    public static int dcn_member_center = R.resources.getIdentifier("dcn_member_center", R.layoutType, R.packageName);
    /**
     * One message row, inflated by each new MessageItemView.
     */
    public static int dcn_mc_message_item = R.resources.getIdentifier("dcn_mc_message_item", R.layoutType, R.packageName);
    public static int dcn_mc_bind_mobile = R.resources.getIdentifier("dcn_mc_bind_mobile", R.layoutType, R.packageName);
    /**
     * dcn_payment and dcn_recharge are inflated by PaymentLayout and RechargeLayout.
     */
    public static int dcn_payment = R.resources.getIdentifier("dcn_payment", R.layoutType, R.packageName);
    public static int dcn_recharge = R.resources.getIdentifier("dcn_recharge", R.layoutType, R.packageName);
    public static int dcn_account = R.resources.getIdentifier("dcn_account", R.layoutType, R.packageName);
    public static int dcn_floating_menu = R.resources.getIdentifier("dcn_floating_menu", R.layoutType, R.packageName);
    /**
     * Body of PopupDialog.
     */
    public static int dcn_popup = R.resources.getIdentifier("dcn_popup", R.layoutType, R.packageName);
}

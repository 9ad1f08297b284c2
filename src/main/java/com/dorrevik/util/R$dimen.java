/*
 * Looks up seven dimension resource ids by name through R.resources, using R.dimenType, once when
 * this class is first initialized; R.init must run before any field here is read.
 */
package com.dorrevik.util;

public final class R$dimen {
    /**
     * Holds only the resource id, not a size. The dimension itself still has to be fetched from
     * Resources with this id, and 0 means no such name was found.
     */
    public static int dcn_badge_number_text_size = R.resources.getIdentifier("dcn_badge_number_text_size", R.dimenType, R.packageName);
    public static int dcn_edit_text_size = R.resources.getIdentifier("dcn_edit_text_size", R.dimenType, R.packageName);
    public static int dcn_float_menu_margin_bottom = R.resources.getIdentifier("dcn_float_menu_margin_bottom", R.dimenType, R.packageName);
    public static int dcn_float_menu_margin_top = R.resources.getIdentifier("dcn_float_menu_margin_top", R.dimenType, R.packageName);
    public static int dcn_login_content = R.resources.getIdentifier("dcn_login_content", R.dimenType, R.packageName);
    public static int dcn_login_padding_left_right = R.resources.getIdentifier("dcn_login_padding_left_right", R.dimenType, R.packageName);
    public static int dcn_title_height = R.resources.getIdentifier("dcn_title_height", R.dimenType, R.packageName);

}

/*
 * Maps each color resource name to the id that the running package gives it, looking every name up
 * through R.resources with type R.colorType and package R.packageName. All lookups run once, in
 * the order written, when the JVM first initializes this class, so R.init must have run before any
 * field here is touched. After that the ids are read as plain static ints wherever a color id is
 * needed.
 */
package com.dorrevik.util;

/**
 * Every field is a non-final static, so none is a compile-time constant: they cannot serve as
 * switch case labels. Each keeps whatever was resolved at class initialization, even if R.init is
 * later called again with another context. If R.resources is still null when the class loads, the
 * first lookup throws a NullPointerException wrapped in an ExceptionInInitializerError. Every
 * later use of the class then fails with NoClassDefFoundError.
 */
public final class R$color {
	  /**
	   * getIdentifier returns 0 when the package has no color by this name, so a missing resource
	   * leaves 0 here rather than failing at load time. The problem only surfaces where the id is
	   * later used to fetch a color.
	   */
	  public static int dcn_black = R.resources.getIdentifier("dcn_black", R.colorType, R.packageName);
	    public static int dcn_charge_info_text = R.resources.getIdentifier("dcn_charge_info_text", R.colorType, R.packageName);
	    public static int dcn_charge_line = R.resources.getIdentifier("dcn_charge_line", R.colorType, R.packageName);
	    public static int dcn_color_login_box_gb = R.resources.getIdentifier("dcn_color_login_box_gb", R.colorType, R.packageName);
	    public static int dcn_color_read_all_msg_disable = R.resources.getIdentifier("dcn_color_read_all_msg_disable", R.colorType, R.packageName);
	    public static int dcn_color_read_all_msg_enable = R.resources.getIdentifier("dcn_color_read_all_msg_enable", R.colorType, R.packageName);
	    public static int dcn_error_msg_color = R.resources.getIdentifier("dcn_error_msg_color", R.colorType, R.packageName);
	    public static int dcn_grey = R.resources.getIdentifier("dcn_grey", R.colorType, R.packageName);
	    public static int dcn_help_chapter_first_level_title = R.resources.getIdentifier("dcn_help_chapter_first_level_title", R.colorType, R.packageName);
	    public static int dcn_help_chapter_second_level_title = R.resources.getIdentifier("dcn_help_chapter_second_level_title", R.colorType, R.packageName);
	    /**
	     * The string literal is matched exactly against the resource name, so this spelling must
	     * stay the same as in the resource file. Changing the literal alone, without the resource,
	     * yields 0.
	     */
	    public static int dcn_henp_chapter_sencond_level_content = R.resources.getIdentifier("dcn_henp_chapter_sencond_level_content", R.colorType, R.packageName);
	    /**
	     * Like the line above, the name passed to getIdentifier and the one declared in the
	     * resources have to agree letter for letter.
	     */
	    public static int dcn_henp_chapter_sencond_level_title = R.resources.getIdentifier("dcn_henp_chapter_sencond_level_title", R.colorType, R.packageName);
	    public static int dcn_hint = R.resources.getIdentifier("dcn_hint", R.colorType, R.packageName);
	    public static int dcn_info_bg = R.resources.getIdentifier("dcn_info_bg", R.colorType, R.packageName);
	    public static int dcn_info_button = R.resources.getIdentifier("dcn_info_button", R.colorType, R.packageName);
	    public static int dcn_info_hint_text = R.resources.getIdentifier("dcn_info_hint_text", R.colorType, R.packageName);
	    public static int dcn_info_line = R.resources.getIdentifier("dcn_info_line", R.colorType, R.packageName);
	    public static int dcn_info_text = R.resources.getIdentifier("dcn_info_text", R.colorType, R.packageName);
	    public static int dcn_info_title_text = R.resources.getIdentifier("dcn_info_title_text", R.colorType, R.packageName);
	    public static int dcn_info_title_text_choosed = R.resources.getIdentifier("dcn_info_title_text_choosed", R.colorType, R.packageName);
	    public static int dcn_light_black = R.resources.getIdentifier("dcn_light_black", R.colorType, R.packageName);
	    public static int dcn_login_back_btn_pressed = R.resources.getIdentifier("dcn_login_back_btn_pressed", R.colorType, R.packageName);
	    public static int dcn_login_edit_hint = R.resources.getIdentifier("dcn_login_edit_hint", R.colorType, R.packageName);
	    public static int dcn_login_line = R.resources.getIdentifier("dcn_login_line", R.colorType, R.packageName);
	    public static int dcn_message_content_unread = R.resources.getIdentifier("dcn_message_content_unread", R.colorType, R.packageName);
	    public static int dcn_message_title_unread = R.resources.getIdentifier("dcn_message_title_unread", R.colorType, R.packageName);
	    public static int dcn_recharge_help_color = R.resources.getIdentifier("dcn_recharge_help_color", R.colorType, R.packageName);
	    public static int dcn_recharge_help_item_pressed = R.resources.getIdentifier("dcn_recharge_help_item_pressed", R.colorType, R.packageName);
        /**
         * The field name and the looked-up string are written twice on each line; keeping them
         * identical is what lets callers find the id under the resource's own name.
         */
        public static int dcn_recommend_item_bg = R.resources.getIdentifier("dcn_recommend_item_bg", R.colorType, R.packageName);
	    public static int dcn_retrieve_font_blue = R.resources.getIdentifier("dcn_retrieve_font_blue", R.colorType, R.packageName);
	    public static int dcn_retrieve_font_grey = R.resources.getIdentifier("dcn_retrieve_font_grey", R.colorType, R.packageName);
	    public static int dcn_select_account_blue = R.resources.getIdentifier("dcn_select_account_blue", R.colorType, R.packageName);
	    public static int dcn_select_account_red = R.resources.getIdentifier("dcn_select_account_red", R.colorType, R.packageName);
	    public static int dcn_text_status = R.resources.getIdentifier("dcn_text_status", R.colorType, R.packageName);
	    public static int dcn_title_button_choosed = R.resources.getIdentifier("dcn_title_button_choosed", R.colorType, R.packageName);
	    public static int dcn_title_button_tag = R.resources.getIdentifier("dcn_title_button_tag", R.colorType, R.packageName);
	    public static int dcn_title_button_unchoosed = R.resources.getIdentifier("dcn_title_button_unchoosed", R.colorType, R.packageName);
	    public static int dcn_transparent = R.resources.getIdentifier("dcn_transparent", R.colorType, R.packageName);
	    public static int dcn_ucenter_bg = R.resources.getIdentifier("dcn_ucenter_bg", R.colorType, R.packageName);
	    public static int dcn_ucenter_btn_text = R.resources.getIdentifier("dcn_ucenter_btn_text", R.colorType, R.packageName);
	    public static int dcn_ucenter_info_text = R.resources.getIdentifier("dcn_ucenter_info_text", R.colorType, R.packageName);
	    public static int dcn_ucenter_msg_read = R.resources.getIdentifier("dcn_ucenter_msg_read", R.colorType, R.packageName);
	    public static int dcn_ucenter_msg_unread = R.resources.getIdentifier("dcn_ucenter_msg_unread", R.colorType, R.packageName);
	    public static int dcn_ucenter_navi_text_color_normal = R.resources.getIdentifier("dcn_ucenter_navi_text_color_normal", R.colorType, R.packageName);
	    public static int dcn_ucenter_navi_text_color_pressed = R.resources.getIdentifier("dcn_ucenter_navi_text_color_pressed", R.colorType, R.packageName);
	    /**
	     * This name is looked up with the same color type as the others, so it resolves only if a
	     * resource of type color carries exactly this name.
	     */
	    public static int dcn_ucenter_navi_text_selector = R.resources.getIdentifier("dcn_ucenter_navi_text_selector", R.colorType, R.packageName);
	    public static int dcn_ucenter_title_bg = R.resources.getIdentifier("dcn_ucenter_title_bg", R.colorType, R.packageName);
	    /**
	     * The value is an id, not an ARGB color. Callers still have to pass it to Resources to get
	     * the actual color, and an id of 0 from a failed lookup cannot be resolved there.
	     */
	    public static int dcn_white = R.resources.getIdentifier("dcn_white", R.colorType, R.packageName);
}

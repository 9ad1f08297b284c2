/*
 * Style ids looked up by name once, when the class first loads; the fields are static but not
 * final.
 */
package com.dorrevik.util;

public final class R$style {
    public static int dcn_dialog_login = R.resources.getIdentifier("dcn_dialog_login", R.styleType, R.packageName);
    public static int dcn_full_screen_dialog = R.resources.getIdentifier("dcn_full_screen_dialog", R.styleType, R.packageName);
    public static int dcn_dialog_floating = R.resources.getIdentifier("dcn_dialog_floating", R.styleType, R.packageName);
}

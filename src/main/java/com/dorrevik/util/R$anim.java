/*
 * Looks up four animation resource ids by name through R.resources when this class is first
 * initialized, so R.init must already have run; a missing animation leaves 0.
 */
package com.dorrevik.util;

public final class R$anim {
	  /**
     * 从左边切换
     */
    public static int dcn_from_left = R.resources.getIdentifier("dcn_from_left", R.animType, R.packageName);
    /**
     * 从右边切换
     */
    public static int dcn_from_right = R.resources.getIdentifier("dcn_from_right", R.animType, R.packageName);
    /**
     * 到左边切换
     */
    public static int dcn_to_left = R.resources.getIdentifier("dcn_to_left", R.animType, R.packageName);
    /**
     * 到右边切换
     */
    public static int dcn_to_right = R.resources.getIdentifier("dcn_to_right", R.animType, R.packageName);
}

/*
 * Drawable id looked up by name once, when the class loads.
 */
package com.dorrevik.util;

public final class R$drawable {
    public static int dcn_floating_button = R.resources.getIdentifier("dcn_floating_button", R.drawableType, R.packageName);
}

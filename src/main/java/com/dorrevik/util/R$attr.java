/*
 * Resolves the attr resource id named orientation at class initialization.
 */
package com.dorrevik.util;

public final class R$attr {
	 public static int orientation = R.resources.getIdentifier("orientation", R.attrType, R.packageName);
}

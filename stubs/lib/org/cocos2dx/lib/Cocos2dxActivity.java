package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: only what Pet uses (the package name and
 * the screen size the game reads). The engine itself is not here.
 */
public class Cocos2dxActivity extends Activity {
	public static int screenWidth;
	public static int screenHeight;
	private static String packageName;

	/** The engine finds its assets by the package name. */
	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}

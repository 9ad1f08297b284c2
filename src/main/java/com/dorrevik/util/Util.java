/*
 * Static helpers for the SDK. They cover the logged-in user, saved as JSON under one key, and
 * typed settings, all in the one private preference file. They also cover network state, dp-to-px
 * conversion, toasts and alerts, and avatar loading. Every preference helper goes through prefs,
 * so all keys share that file. The user helpers depend on each other: cleanUserTO removes the key,
 * and afterwards getUserTO returns an empty UserInfo with id 0, for which isLogined gives false.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevik.android.base.image.ImageContainer;
import com.dorrevik.android.base.image.ImageOptions;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.to.UserInfo;

/**
 * SDK的常用工具：保存的用户和偏好设置、网络状态、dp换算、提示框、头像图片。
 */
public final class Util {
	/**
	 * Key names used with this file must be distinct across callers, e.g. KEY_USER and the
	 * switch-account flag saved by MainLayout.
	 */
	private static final String PREFS_NAME = "dorrevik_sdk";
	private static final String KEY_USER = "key_sp_user_info";
	/**
	 * Built once per process on first use and sized by the density of the first context passed in.
	 */
	private static Bitmap defaultIcon;

	/** 提前打开偏好文件（系统在后台线程读入），后面的读取不必等待 */
	public static void init(Context context) {
		prefs(context);
	}

	/** manifest中meta-data DORREVIK_CHANNEL的值 */
	public static String getPackageChannel(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns a missing key into the text "null"; a numeric meta-data value
			// such as 1001 is returned as "1001".
			return String.valueOf(meta.get("DORREVIK_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	/** 当前登录的用户；没有用户时id为0，不返回null */
	public static UserInfo getUserTO(Context context) {
		String saved = prefs(context).getString(KEY_USER, null);
		if (saved == null) {
			return new UserInfo();
		}
		try {
			// The saved JSON is parsed back and cast to UserInfo; any parse failure becomes an
			// IllegalStateException.
			return (UserInfo) NetworkRequest.parse(saved);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 保存整个用户（全部公有字段） */
	public static void saveUserTO(Context context, UserInfo user) {
		try {
			// Stored as the JSON text from NetworkRequest.toJson; commit writes synchronously
			// before returning.
			prefs(context).edit().putString(KEY_USER, NetworkRequest.toJson(user).toString()).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void cleanUserTO(Context context) {
		prefs(context).edit().remove(KEY_USER).commit();
	}

	public static boolean isLogined(Context context) {
		// Only an id above 0 counts as logged in, so the empty UserInfo from getUserTO counts as
		// logged out.
		return getUserTO(context).id > 0;
	}

	/**
	 * The type of defValue picks the overload; reading a key stored with another type throws
	 * ClassCastException from SharedPreferences.
	 */
	public static int getFromSharedPreferences(String key, Context context, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static String getFromSharedPreferences(String key, Context context, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getFromSharedPreferences(String key, Context context, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void sharedPreferencesSave(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void sharedPreferencesSave(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void sharedPreferencesSave(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean hasConnectedNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/** dp换算成px */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 48 dp at density 1.5 gives 72.5, cast to 72; 11
		// dp gives 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void alert(Activity activity, String text) {
		// A null listener means the button only closes the alert.
		new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("确定", null).show();
	}

	/** 默认头像：一个纯色方块 */
	public static Bitmap getUserDefaultIcon(Context context) {
		if (defaultIcon == null) {
			// A 48 dp square, e.g. 96 px at density 2.
			int size = dip2px(context, 48);
			defaultIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			defaultIcon.eraseColor(0xff9db4cc);
		}
		return defaultIcon;
	}

	/** 先显示默认图（或缓存中的图），网络图片到达后再换上 */
	public static void loadBitmap(Context context, final ImageView imageView, String url,
			Bitmap defaultBitmap) {
		ImageContainer container = DorrevikData.getInstance(context).getImageLoader().display(
				url, defaultBitmap, new ImageOptions(context, new ImageOptions.Listener() {
					@Override
					public void onResponse(ImageContainer response) {
						// A failed load leaves a null bitmap, so the image already shown is kept.
						if (response.bitmap != null) {
							imageView.setImageBitmap(response.bitmap);
						}
					}
				}));
		// Shows whatever the container holds now; the listener above replaces it when the download
		// completes.
		imageView.setImageBitmap(container.bitmap);
	}

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

/*
 * Singleton that a host app builds once with merchant, app, channel and secret values, then uses
 * for guest login, user info, logout, the login, member-center and payment screens, and a floating
 * overlay button. Network calls go through NetworkRequest with a DataCallback, and results reach
 * the caller's CallbackListener, with user data in Bundles whose keys start with DJ_PREFIX_STR.
 * Each screen opens by storing the listener in the static SdkActivity.callbackListener, starting
 * SdkActivity with a mode extra, and hiding the overlay. The overlay's position is saved to shared
 * preferences when it is hidden and read back when it is shown. The host must call getInstance
 * with arguments before the no-argument form, and must call resume and pause from its activity
 * lifecycle.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrevik.net.DorrevikData;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.ui.login.LoginLayout;
import com.dorrevik.util.DeviceIdUtil;
import com.dorrevik.util.R;
import com.dorrevik.util.R$style;
import com.dorrevik.util.ServiceUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.menu.FloatingMenuDialog;
import com.dorrevik.widget.dialog.LoadingDialog;
import com.dorrevik.widget.dialog.WelcomeToastView;
import com.dorrevik.widget.floating.FloatingView;
import com.dorrevik.widget.floating.MyApplication;

/**
 * The constructor is private, so getInstance(Context, ...) is the only way to create the single
 * instance held in mInstance.
 */
public class Dorrevik {
	public static final String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";
	/** 回调Bundle中键的前缀 */
	public static final String DJ_PREFIX_STR = "dj_";

	private static final String DJ_SDK_VERSION = "V3.0";

	/**
	 * Values accepted by setInitLocation. showFloatingButton maps each one to a start position
	 * only when no position is saved, and any other value falls back to the right-bottom
	 * placement.
	 */
	public static final int LOCATION_CENTER_HORIZONTAL_BOTTOM = 7;
	public static final int LOCATION_CENTER_HORIZONTAL_TOP = 6;
	public static final int LOCATION_LEFT_BOTTOM = 2;
	public static final int LOCATION_LEFT_CENTER_VERTICAL = 1;
	public static final int LOCATION_LEFT_TOP = 0;
	public static final int LOCATION_RIGHT_BOTTOM = 5;
	public static final int LOCATION_RIGHT_CENTER_VERTICAL = 4;
	public static final int LOCATION_RIGHT_TOP = 3;

	public static boolean isPaused = false;

	public static final String VERSION_NAME = "3.0";
	/**
	 * Static so that getDorrevikData works without the instance. It stays null until the first
	 * getInstance(Context, ...) call.
	 */
	static Context mContext;

	// 记录界面关闭时 浮动按钮的位置
	private static final String KEY_FLOATING_BUTTON_X = "key_floating_button_x";

	/**
	 * The position keys are written by hideFloatingButton and read by the constructor and
	 * showFloatingButton. A stored -1 means no saved value.
	 */
	private static final String KEY_FLOATING_BUTTON_Y = "key_floating_button_y";
	/**
	 * Written by destroy and compared on the next construction to decide whether the saved
	 * position must be rescaled.
	 */
	private static final String KEY_FLOATING_ORIENTATION = "key_floating_orientation";
	private static Dorrevik mInstance;

	/**
	 * Lets pause and resume each call unregister or register only once in a row.
	 */
	private static boolean isRegisterFV = false;
	// 浮动图标初始位置，默认右下角
	private int mInitLocation = LOCATION_RIGHT_BOTTOM;
	private LoadingDialog mProgress;
	/**
	 * Adds and removes the overlay view and supplies the display size used for placement.
	 */
	private WindowManager wm = null;
	/**
	 * hideFloatingButton saves this object's x and y as the persisted button position.
	 */
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Created lazily by the first showFloatingButton and reused afterwards.
	 */
	private FloatingView myFV = null;

	/**
	 * Keeps the overlay from being added twice, or removed when it is not attached.
	 */
	private boolean isShowingFloatingButton = false;
	private boolean showDorrevikIcon = true;

	/** 用户ID */
	private String mUserId = "null";

	/** 应用ID */
	private String mAppId = "null";

	/** 商户ID */
	private String mMerchantId = "null";

	/** 渠道ID */
	private String mChannelId = "null";
	/** android手机识别码 */
	private String mDeviceId = "null";

	/** 当前时间的毫秒数 */
	private String mTime = "null";

	/**
	 * Set by a successful guest login. While it is non-empty, member-center and payment requests
	 * go to the guest set-account screen, and resume and onActivityFinished show the overlay even
	 * without a stored login.
	 */
	String mGuestMermberId = null;
	String mGuestUserName = null;

	/**
	 * Guards against a second guest login while one is in flight. Both callbacks reset it.
	 */
	boolean isGuestLoginning = false;

	private FloatingMenuDialog mMenuDialog;
	private int mMsgNum;

	/** 切换账号之后是否重启当前界面 */
	private boolean isRestartOnSwitchAccount = true;
	UserDatabaseUtil mDatabaseUtil;
	/**
	 * The last activity passed to resume. showFloatingMenu needs it as the dialog owner.
	 */
	private Activity activity;
	/**
	 * @param applicationContext
	 * @param merchantId
	 * @param appId
	 * @param channelId
	 * @param secrect
	 */
	private Dorrevik(final Context applicationContext, String merchantId,
			String appId, String channelId, String secrect) {
		Util.init(applicationContext);
		this.mMerchantId = merchantId;
		this.mAppId = appId;
		// The channel id comes from the package channel, not from the channelId argument. The
		// argument is still passed to UrlBuilder.init below.
		this.mChannelId = Util.getPackageChannel(applicationContext);
		mDeviceId = DeviceIdUtil.getDeviceId(applicationContext);

		// mContext must be set before DorrevikData.getInstance(mContext) and the other uses below.
		mContext = applicationContext;
		UrlBuilder.init(applicationContext, merchantId, appId, channelId,
				secrect);

		DorrevikData.getInstance(mContext);

		// Sends a request to the user URL built from the stored token. It has no callback, so its
		// result is not handled here.
		NetworkRequest networkRequest = new NetworkRequest(
				UrlBuilder.getUserUrl(Util.getUserTO(applicationContext).token), null);
		networkRequest.execute();
		
		wm = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mDatabaseUtil = UserDatabaseUtil.getInstance(mContext);

		// 初始化悬浮图标位置
		wmParams = MyApplication.getLayoutParams();

		// Restores the last saved overlay position. If either coordinate is missing (-1), the
		// button starts at the display's full width and height, which is the bottom-right corner.
		int x = Util.getFromSharedPreferences(KEY_FLOATING_BUTTON_X, mContext,
				-1);
		int y = Util.getFromSharedPreferences(KEY_FLOATING_BUTTON_Y, mContext,
				-1);

		if (x != -1 && y != -1) {
			wmParams.x = x;
			wmParams.y = y;
		} else {
			wmParams.x = wm.getDefaultDisplay().getWidth();
			wmParams.y = wm.getDefaultDisplay().getHeight();
		}

		// A saved value of 0 means either nothing was saved or the orientation was undefined, and
		// no rescaling happens.
		int orientation = Util.getFromSharedPreferences(
				KEY_FLOATING_ORIENTATION, mContext, 0);
		// 自动适配屏幕方向改变：按屏幕宽高比例换算保存的坐标
		if (0 != orientation && orientation != getScreenOrientation()) {
			// Scales the saved coordinates by the screen's aspect ratio using integer math,
			// multiplying before dividing. For example, x=600 and y=1200 on a 1920x1080 screen
			// become x = 600*1920/1080 = 1066 and y = 1200*1080/1920 = 675.
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int screenHeight = wm.getDefaultDisplay().getHeight();

			int newX = wmParams.x * screenWidth / screenHeight;
			int newY = wmParams.y * screenHeight / screenWidth;
			wmParams.x = newX;
			wmParams.y = newY;
		}
	}

	/**回母港版本号
	 * @return 
	 */
	public static String getDjSdkVersion(){
		// Returns the constant, or "" if the constant were empty.
		if(!TextUtils.isEmpty(DJ_SDK_VERSION)){
			return DJ_SDK_VERSION;
		}else{
			return "";
		}
	}

	/**
	 * 获取DorrevikData实例
	 * 
	 * @return
	 */
	public static DorrevikData getDorrevikData() {
		// Returns null until the first getInstance(Context, ...) call has set mContext.
		if (mContext != null) {
			return DorrevikData.getInstance(mContext);
		} else {
			return null;
		}
	}

	/**
	 * 获取回母港实例
	 * 
	 * @return
	 */
	public static Dorrevik getInstance() {
		// Returns null until the argument-taking getInstance has run.
		return mInstance;
	}

	/**
	 * 获取回母港实例(单例)
	 * 
	 * @param context
	 * @param merchantId
	 *            商户id
	 * @param appId
	 *            应用id
	 * @param channelId
	 *            渠道id
	 * @param secrect
	 *            密钥
	 * @return
	 */
	public static Dorrevik getInstance(Context context, String merchantId,
			String appId, String channelId, String secrect) {
		// R.init runs on every call. Once the instance exists, the other arguments are ignored.
		R.init(context);
		if (mInstance == null) {
			mInstance = new Dorrevik(context, merchantId, appId, channelId,
					secrect);
		}
		return mInstance;
	}

	private int getScreenOrientation() {
		// Any orientation other than landscape or portrait becomes ORIENTATION_UNDEFINED (0),
		// which the constructor treats as "nothing saved".
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT
						: Configuration.ORIENTATION_UNDEFINED;

	}

	/**
	 * 游客登录
	 * 
	 * @param context
	 * @param callbackListener
	 *            用于传递用户成功登录成后的数据
	 */
	private void guestLogin(final Context context,
			final CallbackListener callbackListener) {
		// With no network, the listener gets onError, no request is sent, and isGuestLoginning is
		// left unchanged.
		if (!Util.hasConnectedNetwork(context)) {

			if (callbackListener != null) {
				callbackListener.onError(new Error("网络不可用"));
			}

			return;
		}
		// A call made while a guest login is in flight returns silently, without notifying its
		// listener.
		if (isGuestLoginning) {
			return;
		}

		isGuestLoginning = true;
		Uri uri = UrlBuilder.getGuestUrl();
		DataCallback<ResTO> callback = new DataCallback<ResTO>() {

			@Override
			public void onFailure(Throwable cause) {
				dissmissProgress();
				if (callbackListener != null) {
					String msg = cause != null ? cause.getMessage() : "";
					callbackListener.onError(new Error(msg));
				}

				// Cleared so that a later guest login is not blocked by this failed one.
				isGuestLoginning = false;
			}

			@Override
			public void onSuccess(ResTO result) {
				dissmissProgress();
				// A reply counts as a server error when it carries a message or a positive code.
				// Only code 0 with a null message is a success.
				if (result.message != null || result.code > 0) {
					if (callbackListener != null) {
						callbackListener.onGuestLoginError(new DorrevikError(
								result.code, result.message));
					}
				} else {
					if (callbackListener != null) {
						// 游客登录成功，通过Bundle传递数据
						Bundle bundle = new Bundle();
						// The success path expects the reply to be a UserInfo.
						UserInfo to = (UserInfo) result;
						bundle.putString(DJ_PREFIX_STR + "mid", to.id + "");
						bundle.putString(DJ_PREFIX_STR + "username", to.username);

						// Stored so that later member-center and payment calls redirect this guest
						// to the set-account screen.
						mGuestMermberId = to.id + "";
						mGuestUserName = to.username;
						// 在令牌有效期内再次以游客身份登陆应该用更新登陆次数（loginCount+1）逻辑而非添加逻辑
						String loginCountGuest = mDatabaseUtil.getLoginCount(to.id
								+ "");

						// A missing local count is normalized to "-1", so the first-login branch
						// below runs and Integer.valueOf always gets a number.
						if (TextUtils.isEmpty(loginCountGuest)) {
							loginCountGuest = "-1";
						}
						// On a first login, the user is saved only if not already stored.
						// Otherwise the stored count is incremented and saved: a stored "2" is
						// saved as "3".
						if (loginCountGuest.equals("-1")) {
							if (to != null && !mDatabaseUtil.contains(to)) {
								mDatabaseUtil.save(to);
							}
						} else {
							to.loginCount = (Integer.valueOf(loginCountGuest) + 1)
									+ "";
							mDatabaseUtil.save(to);
						}

						// Compares the count read before the increment. A stored "3" is saved as
						// "4", but this login still calls onGuestLoginSuccess. The next login
						// reads "4" and opens the set-account screen instead.
						if (Integer.valueOf(loginCountGuest) >= 4) {
							openGuestSetAccountAndPassowordDialog(mContext,
									callbackListener, true, to.id + "",
									to.username);
						} else {
							callbackListener.onGuestLoginSuccess(bundle);
						}

						// Runs after either branch: it shows the overlay, then a welcome toast
						// placed 24dp below the top edge.
						showFloatingButton();
						Toast tt = new Toast(mContext);
						WelcomeToastView wtv = new WelcomeToastView(mContext,
								to.username + "，欢迎回来。");
						int headHeight = Util.dip2px(mContext, 24);
						tt.setView(wtv);
						tt.setDuration(Toast.LENGTH_LONG);
						tt.setGravity(Gravity.CENTER_VERTICAL | Gravity.TOP, 0,
								headHeight);
						tt.show();
					}
				}

				// Also reached for server-error replies, so any handled reply re-enables guest
				// login.
				isGuestLoginning = false;
			}
		};
		// guest login
		NetworkRequest networkRequest = new NetworkRequest(uri, callback);
		networkRequest.execute();
	}

	/**
	 * 游客注册
	 * 
	 * @param context
	 * @param callbackListener
	 * @param isGuest
	 * @param mid
	 * @param guestUserName
	 */
	final void openGuestSetAccountAndPassowordDialog(final Context context,
			final CallbackListener callbackListener, boolean isGuest,
			String mid, String guestUserName) {
		// SdkActivity reads its listener from this static field, so it is set before the activity
		// starts.
		SdkActivity.callbackListener = callbackListener;
		// The mode extra selects the guest set-account screen. The guest id and username let that
		// screen act on the current guest.
		Intent it = new Intent();

		it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_GUEST_SET_ACCOUNT);
		it.putExtra(SdkActivity.GUEST_LOGINED_EXTRA, true);
		it.putExtra(SdkActivity.GUEST_MID_EXTRA, mid);
		it.putExtra(SdkActivity.GUEST_USERNAME_EXTRA, guestUserName);
		it.setClass(context, SdkActivity.class);
		context.startActivity(it);
		// The overlay stays hidden while the SDK screen is open. onActivityFinished shows it
		// again.
		hideFloatingButton();
	}

	private void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = new LoadingDialog(mContext);
		}

		mProgress.setMessage(msg);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	/**
	 * 清空游客mid
	 */
	public void clearGuestMemberId() {
		mGuestMermberId = null;
	}

	/**
	 * 应用销毁调用
	 */
	public void destroy() {
		// Clears the stored user and saves the current orientation first, so the next construction
		// can rescale the position. It then stops polling, releases the data singletons and the
		// static listener, and finally hides the overlay, which also saves its position.
		Util.cleanUserTO(mContext);
		Util.sharedPreferencesSave(KEY_FLOATING_ORIENTATION,
				getScreenOrientation(), mContext);
		ServiceUtil.stopService(mContext, PollingService.class,
				PollingService.pollingAction);
		DorrevikData.release();
		UserDatabaseUtil.release();
		SdkActivity.callbackListener = null;
		hideFloatingButton();
	}

	/**
	 * Does nothing when no dialog was ever created or none is showing.
	 */
	public void dissmissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}

	}

	/**
	 * 日志统计字段分析
	 * 
	 * @return
	 */
	public String getAnaltics() {

		// The user id is read from preferences, where logout writes the string "null". The result
		// has the form "|user|app|merchant|channel|device|millis", for example
		// "|null|a1|m1|c1|d1|123".
		mUserId = Util
				.getFromSharedPreferences(
						"key_sp_current_user_id",
						mContext, "null");
		mTime = System.currentTimeMillis() + "";
		StringBuilder builder = new StringBuilder("");
		builder.append("|").append(mUserId).append("|").append(mAppId)
				.append("|").append(mMerchantId).append("|").append(mChannelId)
				.append("|").append(mDeviceId).append("|").append(mTime);
		return builder.toString();
	}

	public String getGuestMemberId() {
		return mGuestMermberId;
	}

	/**
	 * 根据用户标识来获取用户信息
	 * 
	 * @param context
	 * @param callbackListener
	 *            用于传递用户成功登录成后的数据
	 */
	public void getInfo(Context context, final CallbackListener callbackListener) {

		if (!Util.hasConnectedNetwork(context)) {

			if (callbackListener != null) {
				callbackListener.onError(new Error("网络不可用"));
			}

			return;
		}

		UserInfo to = Util.getUserTO(context);
		// A stored id of 0 or less means no logged-in user. The listener gets onInfoError with
		// code 220, and no request is sent.
		if (to.id <= 0) {
			if (callbackListener != null) {
				DorrevikError dorrevikError = new DorrevikError(220, "token为空");
				callbackListener.onInfoError(dorrevikError);
			}

			return;
		}

		Uri uri = UrlBuilder.getUserInfoUrl(to.id, to.token);

		DataCallback<ResTO> callback = new DataCallback<ResTO>() {

			@Override
			public void onFailure(Throwable cause) {
				// Transport failures go to onError. Replies that report an error go to onInfoError
				// instead.
				if (callbackListener != null) {
					String msg = cause != null ? cause.getMessage() : "";
					callbackListener.onError(new Error(msg));
				}
			}

			@Override
			public void onSuccess(ResTO result) {
				if (result.message != null || result.code > 0) {
					if (callbackListener != null) {
						callbackListener.onInfoError(new DorrevikError(
								result.code, result.message));
					}
				} else {

					if (callbackListener != null) {
						Bundle bundle = new Bundle();
						// Numeric fields are turned into strings by appending "", so every dj_ key
						// in the Bundle holds a String.
						UserInfo to = (UserInfo) result;
						bundle.putString(DJ_PREFIX_STR + "mid", to.id + "");
						bundle.putString(DJ_PREFIX_STR + "username", to.username);
						bundle.putString(DJ_PREFIX_STR + "nickname", to.nickName);
						bundle.putString(DJ_PREFIX_STR + "gender", to.gender);
						bundle.putString(DJ_PREFIX_STR + "level", to.level + "");
						bundle.putString(DJ_PREFIX_STR + "avatarUrl",
								to.avatarUrl);
						bundle.putString(DJ_PREFIX_STR + "createdDate",
								to.createdDate + "");

						callbackListener.onInfoSuccess(bundle);
					}
				}
			}
		};
		// user info
		NetworkRequest networkRequest = new NetworkRequest(uri, callback);
		networkRequest.execute();

	}

	/**
	 * 获取消息数目
	 * 
	 * @return 消息数目
	 */
	public int getNewMsgNum() {
		return mMsgNum;
	}

	/** 隐藏悬浮窗 */
	public void hideFloatingButton() {
		// Returning early means the position is written only when the overlay was actually
		// showing.
		if (!isShowingFloatingButton) {
			return;
		}

		Util.sharedPreferencesSave(KEY_FLOATING_BUTTON_X, wmParams.x, mContext);
		Util.sharedPreferencesSave(KEY_FLOATING_BUTTON_Y, wmParams.y, mContext);

		if (isShowingFloatingButton && myFV != null) {
			// A failed removeView is printed, and the flag is still cleared, so the next show
			// re-adds the view.
			try {
				wm.removeView(myFV);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		isShowingFloatingButton = false;
	}

	/**
	 * 隐藏popup
	 */
	public void hideFloatingMenu() {
		if (mMenuDialog != null && mMenuDialog.isShowing()) {
			mMenuDialog.dismiss();
		}
	}

	/**
	 * 初始化本地未读消息数
	 * 
	 * @param mMsgNum
	 */
	public void initLocalUnReadMsgNum(int mMsgNum) {
		// Sets the count without refreshing the view or writing it to the database, unlike
		// setNewMsgNum.
		this.mMsgNum = mMsgNum;
	}

	/**
	 * 是否显示popup
	 * 
	 * @return
	 */
	public boolean isFloatMenuShowing() {
		return mMenuDialog != null && mMenuDialog.isShowing();
	}

	/**
	 * 悬浮标示是否显示
	 * 
	 * @return
	 */
	public boolean isShowingFloatingButton() {
		return isShowingFloatingButton;
	}

	/**
	 * 登出
	 * 
	 * @param context
	 * @param callbackListener
	 */
	public void logout(final Context context,
			final CallbackListener callbackListener) {

		if (!Util.hasConnectedNetwork(context)) {

			if (callbackListener != null) {
				callbackListener.onError(new Error("网络不可用"));
			}

			return;
		}

		UserInfo to = Util.getUserTO(context);
		// With no stored user id, the listener gets onLogoutError with code 220, and no request is
		// sent.
		if (to.id <= 0) {
			if (callbackListener != null) {
				DorrevikError dorrevikError = new DorrevikError(220, "token为空");
				callbackListener.onLogoutError(dorrevikError);
			}

			return;
		}

		Uri uri = UrlBuilder.getLogoutUrl(to.id, to.token);
		DataCallback<ResTO> callback = new DataCallback<ResTO>() {

			@Override
			public void onFailure(Throwable cause) {
				if (callbackListener != null) {
					String msg = cause != null ? cause.getMessage() : "";
					callbackListener.onError(new Error(msg));
				}
			}

			@Override
			public void onSuccess(ResTO result) {
				if (result.message != null || result.code > 0) {
					if (callbackListener != null) {
						callbackListener.onLogoutError(new DorrevikError(
								result.code, result.message));
					}
				} else {
					// The listener is notified before local cleanup. The stored user is then
					// cleared, the overlay hidden, polling stopped, and the current user id reset
					// to "null" for getAnaltics.
					if (callbackListener != null) {
						callbackListener.onLogoutSuccess();
					}
					Util.cleanUserTO(context);
					hideFloatingButton();
					ServiceUtil.stopService(context, PollingService.class,
							PollingService.pollingAction);
					Util.sharedPreferencesSave(
							"key_sp_current_user_id",
							"null", context);

				}
			}
		};
		// logout
		NetworkRequest networkRequest = new NetworkRequest(uri, callback);
		networkRequest.execute();
	}

	/**
	 * 用户登录
	 * 
	 * @param context
	 * @param callbackListener
	 *            用于传递用户成功登录成后的数据
	 */
	public void openLoginDialog(final Context context,
			final CallbackListener callbackListener) {

		// Does nothing while a login screen is already open.
		if (LoginLayout.isLoginShowing) {
			return;
		}
		// The listener must be in the static field before the activity starts, because SdkActivity
		// reads it from there.
		SdkActivity.callbackListener = callbackListener;
		Intent it = new Intent();
		it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_LOGIN);
		it.setClass(context, SdkActivity.class);
		context.startActivity(it);
		hideFloatingButton();
		return;
	}

	/**
	 * 用户中心
	 * 
	 * @param context
	 * @param callbackListener
	 *            登录成功后的通知
	 */

	public void openMemberCenterDialog(final Context context,
			final CallbackListener callbackListener) {
		// Passes the value last set by setRestartOnSwitchAccount.
		openMemberCenterDialog(context, callbackListener, isRestartOnSwitchAccount);

	}

	public void openMemberCenterDialog(final Context context,
			final CallbackListener callbackListener, boolean isRestartOnSwitchAccount) {
		// Overrides SdkActivity.callbackEnabled for this opening only. The stored field is not
		// changed.
		SdkActivity.callbackEnabled = isRestartOnSwitchAccount;
		// A guest whose id is still set goes to the set-account screen with an empty listener, so
		// the caller's listener is not used.
		if (!TextUtils.isEmpty(mGuestMermberId)) {
			openGuestSetAccountAndPassowordDialog(context,
					new CallbackListener() {
					}, true, mGuestMermberId, mGuestUserName);
			return;
		}

		// A caller that is not logged in gets a toast, and its listener is not called.
		if (!Util.isLogined(context)) {

			Util.showToast(context, "您还没有登录...");

			return;
		}

		UserInfo userTO = Util.getUserTO(mContext);

		// Full accounts and guest accounts both open the member-center mode with the same extras.
		if (userTO.isFullAccount) { // 正式用户
			SdkActivity.callbackListener = callbackListener;
			Intent it = new Intent();
			it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_MEMBER_CENTER);
			it.setClass(context, SdkActivity.class);
			context.startActivity(it);
			hideFloatingButton();

		} else { // 游客用户
			SdkActivity.callbackListener = callbackListener;
			Intent it = new Intent();
			it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_MEMBER_CENTER);
			it.setClass(context, SdkActivity.class);
			context.startActivity(it);
			hideFloatingButton();
		}

	}

	/**
	 * SDK支付中心
	 * 
	 * @param context
	 * @param money
	 * @param productName
	 * @param exdata
	 * @param callbackListener
	 * @return 订单号
	 */
	public String openPaymentDialog(Context context, float money,
			String productName, String exdata, CallbackListener callbackListener) {
		// Stays null on every early exit (no network, guest redirect, not logged in), so only a
		// returned order number means the payment screen was opened.
		String orderNo = null;
		if (!Util.hasConnectedNetwork(context)) {

			if (callbackListener != null) {
				callbackListener.onError(new Error("网络不可用"));
			}

			return orderNo;
		}
		if (!TextUtils.isEmpty(mGuestMermberId)) {
			openGuestSetAccountAndPassowordDialog(context,
					new CallbackListener() {
					}, true, mGuestMermberId, mGuestUserName);
			return orderNo;
		}

		if (!Util.isLogined(context)) {

			Util.showToast(context, "您还没有登录...");

			return orderNo;
		}

		UserInfo userTO = Util.getUserTO(context);

		if (userTO.isFullAccount) {
			// The order number is built from the user id before the screen starts. It is sent to
			// SdkActivity and also returned, so the caller can match the payment result.
			orderNo = UrlBuilder.getOrderNo(userTO.id);

			SdkActivity.callbackListener = callbackListener;
			Intent it = new Intent();
			it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_PAYMENT);
			it.putExtra(SdkActivity.MONEY_EXTRA, money);
			it.putExtra(SdkActivity.PRODUCT_NAME_EXTRA, productName);
			it.putExtra(SdkActivity.EXT_INFO_EXTRA, exdata);
			it.putExtra(SdkActivity.ORDER_NO_EXTRA, orderNo);
			it.setClass(context, SdkActivity.class);
			context.startActivity(it);
			hideFloatingButton();
		} else { // 游客用户
			orderNo = UrlBuilder.getOrderNo(userTO.id);

			SdkActivity.callbackListener = callbackListener;
			Intent it = new Intent();
			it.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_PAYMENT);
			it.putExtra(SdkActivity.MONEY_EXTRA, money);
			it.putExtra(SdkActivity.PRODUCT_NAME_EXTRA, productName);
			it.putExtra(SdkActivity.EXT_INFO_EXTRA, exdata);
			it.putExtra(SdkActivity.ORDER_NO_EXTRA, orderNo);
			it.setClass(context, SdkActivity.class);
			context.startActivity(it);
			hideFloatingButton();

		}
		
		return orderNo;
	}

	/** 在activity的OnPause调用 */
	public void pause() {
		// Unregisters the view, then hides the overlay, which saves its current position.
		if (myFV != null && isRegisterFV) {
			myFV.unregister();
			isRegisterFV = false;
		}
		hideFloatingButton();

	}

	/** SDK界面关闭时对话框仍在显示：登录用户重新显示悬浮图标 */
	public void onActivityFinished() {
		// Uses the same rule as resume: shows the overlay for a stored login or an active guest,
		// when the icon is enabled.
		if (showDorrevikIcon
				&& (Util.isLogined(mContext) || !TextUtils.isEmpty(mGuestMermberId))) {
			showFloatingButton();
		}
	}

	/** 在activity的OnResume调用 */
	public void resume(Activity activity) {
		// myFV exists only after showFloatingButton has run once, so the view is registered on a
		// later resume.
		this.activity = activity;
		if (myFV != null && !isRegisterFV) {
			myFV.register();
			isRegisterFV = true;
		}

		if (showDorrevikIcon) {
			if (Util.isLogined(mContext)
					|| !TextUtils.isEmpty(mGuestMermberId)) {
				showFloatingButton();
			}
		}

	}

	/**
	 * 设置回母港初始图标位置
	 * 
	 * @param mInitLocation
	 */
	public void setInitLocation(int mInitLocation) {
		// Takes effect only while no position is saved in preferences.
		this.mInitLocation = mInitLocation;

	}

	/**
	 * 设置未读消息数目
	 * 
	 * @param mMsgNum
	 */
	public void setNewMsgNum(int mMsgNum) {
		// Zero only resets the count. A non-zero count refreshes the view when it is showing. For
		// example, 3 updates the badge and stores 3. The count is persisted in every case.
		if (mMsgNum == 0) {
			this.mMsgNum = 0;
		} else {
			this.mMsgNum = mMsgNum;
			if (myFV != null && isShowingFloatingButton) {
				myFV.updateMsgNum();
			}
		}

		UserDatabaseUtil.getInstance(mContext).setMsgNum(this.mMsgNum);
	}

	/** 切换账号之后是否重启当前界面 */
	public void setRestartOnSwitchAccount(boolean isRestartOnSwitchAccount) {
		// Updates both the static flag SdkActivity reads and the field used by the one-argument
		// openMemberCenterDialog.
		SdkActivity.callbackEnabled = isRestartOnSwitchAccount;
		this.isRestartOnSwitchAccount = isRestartOnSwitchAccount;
	}

	/**
	 * 是否在登录成后显示悬浮图标
	 * 
	 * @param showDorrevikIcon
	 */
	public void showDorrevikIconAfterLogined(boolean showDorrevikIcon) {
		this.showDorrevikIcon = showDorrevikIcon;
	}

	/** 显示悬浮窗 */
	public void showFloatingButton() {

		// Skips the work when the icon is disabled or already showing, which keeps addView from
		// being called twice.
		if (!showDorrevikIcon || isShowingFloatingButton) {
			return;
		}

		try {
			// Blocks the calling thread for 500 ms before adding the view.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (myFV == null) {
			myFV = new FloatingView(mContext, this);
		}

		// The flags keep the overlay from taking focus and let touches outside it reach windows
		// behind. TOP|LEFT gravity makes x and y offsets from the top-left corner.
		WindowManager.LayoutParams params = MyApplication.getLayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		// The button is a 40dp square, converted to pixels.
		int floatWidth = Util.dip2px(mContext, 40);
		int floatHeight = Util.dip2px(mContext, 40);

		// 设置悬浮窗口长宽数据
		params.width = floatWidth;
		params.height = floatHeight;
		params.format = PixelFormat.RGBA_8888;

		// When both coordinates are saved, the switch is skipped and params keep their current x
		// and y.
		int x = Util.getFromSharedPreferences(KEY_FLOATING_BUTTON_X, mContext,
				-1);
		int y = Util.getFromSharedPreferences(KEY_FLOATING_BUTTON_Y, mContext,
				-1);

		if (x == -1 || y == -1) {

			// Centered placements subtract the button size before halving. For example, a
			// 1920px-tall display with a 120px button gives y = (1920-120)/2 = 900.
			switch (mInitLocation) {
			case LOCATION_LEFT_TOP:
				params.x = 0;
				params.y = 0;
				break;
			case LOCATION_LEFT_CENTER_VERTICAL:
				params.x = 0;
				params.y = (wm.getDefaultDisplay().getHeight() - floatWidth) / 2;
				break;
			case LOCATION_LEFT_BOTTOM:
				params.x = 0;
				params.y = wm.getDefaultDisplay().getHeight();
				break;
			case LOCATION_RIGHT_TOP:
				params.x = wm.getDefaultDisplay().getWidth();
				params.y = 0;
				break;
			case LOCATION_RIGHT_CENTER_VERTICAL:
				params.x = wm.getDefaultDisplay().getWidth();
				params.y = (wm.getDefaultDisplay().getHeight() - floatWidth) / 2;
				break;
			case LOCATION_RIGHT_BOTTOM:
				params.x = wm.getDefaultDisplay().getWidth();
				params.y = wm.getDefaultDisplay().getHeight();
				break;
			case LOCATION_CENTER_HORIZONTAL_TOP:
				params.x = (wm.getDefaultDisplay().getWidth() - floatWidth) / 2;
				params.y = 0;
				break;
			case LOCATION_CENTER_HORIZONTAL_BOTTOM:
				params.x = (wm.getDefaultDisplay().getWidth() - floatWidth) / 2;
				params.y = wm.getDefaultDisplay().getHeight();
				break;
			default:
				params.x = wm.getDefaultDisplay().getWidth();
				params.y = wm.getDefaultDisplay().getHeight();
				break;
			}
		}

		// 显示myFloatView图像
		wm.addView(myFV, params);

		wm.updateViewLayout(myFV, params);

		// Set only after addView returns, so an exception from addView leaves the flag false.
		isShowingFloatingButton = true;

	}

	/**
	 * 显示回母港菜单
	 */
	public void showFloatingMenu() {

		// Only one menu is shown at a time.
		if (mMenuDialog != null && mMenuDialog.isShowing()) {
			return;
		}
		// Needs the activity recorded by resume, and returns without it.
		if (activity == null) {
			return;
		}

		mMenuDialog = new FloatingMenuDialog(activity, R$style.dcn_dialog_floating);

		// init runs before show, so the menu is set up when it appears.
		mMenuDialog.init();
		mMenuDialog.setCanceledOnTouchOutside(true);
		mMenuDialog.show();

	}

}

/*
 * Builds the login form and, on a button click, validates input, checks connectivity, shows a
 * loading dialog and sends a NetworkRequest. The callback turns the answer into either a form
 * error plus onLoginError, or a UserInfo handled by onLogined, which stores the user, starts
 * polling, notifies the game, shows a welcome toast and dismisses the host dialog. Network
 * failures go to onError. The static isLoginShowing flag is set in the constructor and cleared
 * only by release.
 */
package com.dorrevik.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.ServiceUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.BaseDialog;
import com.dorrevik.widget.dialog.LoadingDialog;
import com.dorrevik.widget.dialog.WelcomeToastView;

/**
 * 登录界面：账号、密码、错误提示和登录按钮。登录成功后保存用户、开始轮询消息、通知游戏并关闭对话框。
 */
public class LoginLayout {
	/** 登录界面存在时为true，release()后为false */
	public static boolean isLoginShowing = false;
	/** 最后在本机登录的账号名 */
	private static final String KEY_LAST_USERNAME = "key_sp_last_username";

	private final Activity activity;
	private final BaseDialog dialog;
	private final CallbackListener callbackListener;
	private final View contentView;
	private final EditText usernameView;
	private final EditText passwordView;
	private final TextView errorView;
	private LoadingDialog loadingDialog;
	private NetworkRequest loginRequest;

	public LoginLayout(Activity activity, BaseDialog dialog, CallbackListener callbackListener) {
		this.activity = activity;
		this.dialog = dialog;
		this.callbackListener = callbackListener;
		isLoginShowing = true;
		contentView = LayoutInflater.from(activity).inflate(R$layout.dcn_login, null);
		usernameView = (EditText) contentView.findViewById(R$id.dcn_login_username);
		passwordView = (EditText) contentView.findViewById(R$id.dcn_login_password);
		errorView = (TextView) contentView.findViewById(R$id.dcn_login_error);
		contentView.findViewById(R$id.dcn_login_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(usernameView.getText().toString(), passwordView.getText().toString());
			}
		});
	}

	public View getContentView() {
		return contentView;
	}

	/** 填入最后在本机登录的账号 */
	public void showLoginForm() {
		// The field is empty on first use, since the default passed is "".
		usernameView.setText(Util.getFromSharedPreferences(KEY_LAST_USERNAME, activity, ""));
	}

	/** 取消进行中的登录 */
	public void cancelTasks() {
		if (loginRequest != null) {
			// A cancelled AsyncTask skips onPostExecute, so the callback, and with it onLogined,
			// no longer runs.
			loginRequest.cancel(true);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void release() {
		isLoginShowing = false;
	}

	private void login(String username, String password) {
		// Empty checks come first so no request or dialog starts for an incomplete form.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			errorView.setText("请输入账号和密码");
			return;
		}
		if (!Util.hasConnectedNetwork(activity)) {
			onNetworkError("网络不可用");
			return;
		}
		errorView.setText("");
		// One loading dialog is kept and reused across attempts.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setMessage("正在登录...");
		loadingDialog.show();
		DataCallback<ResTO> callback = new DataCallback<ResTO>() {

			@Override
			public void onFailure(Throwable cause) {
				loadingDialog.dismiss();
				onNetworkError(cause != null ? cause.getMessage() : "");
			}

			@Override
			public void onSuccess(ResTO result) {
				loadingDialog.dismiss();
				// Either a message or a positive code counts as failure; success is cast to
				// UserInfo, which parse yields when the body has an id key.
				if (result.message != null || result.code > 0) {
					errorView.setText(result.message);
					if (callbackListener != null) {
						callbackListener.onLoginError(new DorrevikError(result.code, result.message));
					}
				} else {
					onLogined((UserInfo) result);
				}
			}
		};
		loginRequest = new NetworkRequest(UrlBuilder.getLoginUrl(username, password), callback);
		loginRequest.execute();
	}

	private void onNetworkError(String msg) {
		errorView.setText(msg);
		if (callbackListener != null) {
			// The game gets a java.lang.Error with only the text, unlike onLoginError's
			// DorrevikError, which also carries the code.
			callbackListener.onError(new Error(msg));
		}
	}

	private void onLogined(UserInfo user) {
		Util.saveUserTO(activity, user);
		// If the server left loginCount null, the database adds one to the stored count, so stored
		// "3" becomes "4".
		UserDatabaseUtil.getInstance(activity).save(user);
		Util.sharedPreferencesSave("key_sp_current_user_id", user.id + "", activity);
		Util.sharedPreferencesSave(KEY_LAST_USERNAME, user.username, activity);
		// Storage runs before this, so UserDatabaseUtil's message queries, which read the current
		// user through Util.getUserTO, already match this account.
		ServiceUtil.startService(activity, 60, PollingService.class, PollingService.pollingAction);
		if (callbackListener != null) {
			Bundle bundle = new Bundle();
			// Keys carry Dorrevik.DJ_PREFIX_STR, so the game reads prefix+"mid", prefix+"username"
			// and prefix+"nickname"; mid is the user id as text.
			bundle.putString(Dorrevik.DJ_PREFIX_STR + "mid", user.id + "");
			bundle.putString(Dorrevik.DJ_PREFIX_STR + "username", user.username);
			bundle.putString(Dorrevik.DJ_PREFIX_STR + "nickname", user.nickName);
			callbackListener.onLoginSuccess(bundle);
		}
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setView(new WelcomeToastView(activity.getApplicationContext(), user.username + "，欢迎回来。"));
		toast.setDuration(Toast.LENGTH_LONG);
		// Top of the screen, pushed down by 24 dp converted to pixels for the device.
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.TOP, 0, Util.dip2px(activity, 24));
		toast.show();
		// 主对话框关闭后SdkActivity结束，游戏回到前台
		dialog.dismiss();
	}
}

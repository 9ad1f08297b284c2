/*
 * Shows the user's fields in an inflated layout and, when opened from payment, the order number
 * and product too. The static current points at the newest instance, so onPaySuccess can refetch
 * user info after a payment and redraw it if that dialog still shows. getContentView must run
 * before showUser or onConfigurationChanged, as both use the view it inflates.
 */
package com.dorrevik.ui.usercenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.R$string;
import com.dorrevik.widget.dialog.BaseDialog;

/**
 * 账户界面：用户名、昵称、等级、手机；从支付界面打开时还显示该订单和商品
 */
public class AccountLayout {
	/** 最近打开的账户界面，支付成功时若仍在显示则重新加载用户 */
	private static AccountLayout current;

	private Activity activity;
	private BaseDialog dialog;
	private UserInfo user;
	private PaymentLayout fromPayment;
	private String orderNo;
	private String productName;
	private View view;

	public AccountLayout(Activity activity, BaseDialog dialog, CallbackListener callbackListener,
			UserInfo user, PaymentLayout fromPayment, String orderNo, String productName) {
		this.activity = activity;
		this.dialog = dialog;
		this.user = user;
		this.fromPayment = fromPayment;
		this.orderNo = orderNo;
		this.productName = productName;
		// Each new instance replaces the previous one here, even while the older dialog is still
		// shown.
		current = this;
	}

	public View getContentView() {
		// A new view is inflated on every call, and showUser later writes only into the latest
		// one.
		view = LayoutInflater.from(activity).inflate(R$layout.dcn_account, null);
		if (fromPayment != null) {
			view.findViewById(R$id.dcn_pay_account_order).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R$id.dcn_pay_order)).setText(activity.getString(R$string.dcn_pay_order, orderNo));
			((TextView) view.findViewById(R$id.dcn_pay_product)).setText(activity.getString(R$string.dcn_pay_product, productName));
		}
		showUser();
		// Lays the content out for the orientation in effect now, not only after a change.
		onConfigurationChanged(activity.getResources().getConfiguration());
		return view;
	}

	private void showUser() {
		((TextView) view.findViewById(R$id.dcn_pay_username)).setText(activity.getString(R$string.dcn_pay_username, user.username));
		((TextView) view.findViewById(R$id.dcn_pay_nickname)).setText(activity.getString(R$string.dcn_pay_nickname, user.nickName));
		((TextView) view.findViewById(R$id.dcn_pay_level)).setText(activity.getString(R$string.dcn_pay_level, user.level));
		// An empty or null mobile shows the dcn_pay_no_mobile text instead.
		String mobile = TextUtils.isEmpty(user.mobile) ? activity.getString(R$string.dcn_pay_no_mobile) : user.mobile;
		((TextView) view.findViewById(R$id.dcn_pay_mobile)).setText(activity.getString(R$string.dcn_pay_mobile, mobile));
	}

	/**
	 * 从支付界面打开时只关闭自己，回到支付界面
	 * 
	 * @return 是否已处理返回键
	 */
	public boolean onBackPressed() {
		if (fromPayment != null) {
			dialog.dismiss();
			return true;
		}
		// false leaves the back key to the caller.
		return false;
	}

	/** 横屏时账户和订单并排，竖屏时上下排列 */
	public void onConfigurationChanged(Configuration newConfig) {
		((LinearLayout) view.findViewById(R$id.dcn_pay_account_content)).setOrientation(
				newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	/** 支付成功：正在显示的账户界面重新加载用户 */
	public static void onPaySuccess() {
		if (current == null || !current.dialog.isShowing()) {
			return;
		}
		final AccountLayout layout = current;
		new NetworkRequest(UrlBuilder.getUserInfoUrl(layout.user.id, layout.user.token), new DataCallback<ResTO>() {
			@Override
			public void onSuccess(ResTO result) {
				// Same success rule as the login callback: no message and a code that is not
				// positive.
				if (result.message == null && result.code <= 0) {
					UserInfo loaded = (UserInfo) result;
					// The stored token is copied onto the new user, so the next onPaySuccess
					// builds its URL with the same token even if this response lacks one.
					loaded.token = layout.user.token;
					layout.user = loaded;
					layout.showUser();
				}
			}

			// Failures are ignored; the previous values stay on screen.
			@Override
			public void onFailure(Throwable cause) {
			}
		}).execute();
	}
}

/*
 * Shows one order's product, amount and order number, and starts PayActivity for it through
 * startActivityForResult. The three static paying fields hold the single order in progress:
 * startPlugin sets them and onPaySuccess reports success to that listener, dismisses that dialog
 * and clears them. A second startPlugin call before success replaces the first order.
 * RechargeLayout starts payments through the same static startPlugin. The account button opens an
 * AccountLayout in a CancelableDialog above this view.
 */
package com.dorrevik.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.R$string;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.BackHandler;
import com.dorrevik.widget.dialog.BaseDialog;
import com.dorrevik.widget.dialog.CancelableDialog;

import org.payplugin.PayActivity;

/**
 * 支付界面：显示商品、金额和订单号，启动支付插件为该订单付款
 */
public class PaymentLayout {
	/**
	 * Passed to startActivityForResult so the payment result can be told apart from other results
	 * in onActivityResult.
	 */
	private static final int PAY_REQUEST_CODE = 1001;

	/** 正在付款的订单：启动支付插件的界面设置，支付成功时通知并关闭 */
	static CallbackListener payingListener;
	/**
	 * Set together with payingListener and payingDialog in startPlugin and cleared together in
	 * onPaySuccess; a null value means no order is registered.
	 */
	static String payingOrderNo;
	static BaseDialog payingDialog;

	private Activity activity;
	private BaseDialog dialog;
	private CallbackListener callbackListener;
	/**
	 * Passed on as a float extra, so PayActivity must read "amount" as a float.
	 */
	private float amount;
	private String productName;
	private String orderNo;
	private CancelableDialog cancelableDialog;
	private AccountLayout accountLayout;

	public PaymentLayout(Activity activity, BaseDialog dialog, CallbackListener callbackListener,
			float amount, String productName, String extInfo, String orderNo) {
		this.activity = activity;
		this.dialog = dialog;
		this.callbackListener = callbackListener;
		this.amount = amount;
		this.productName = productName;
		this.orderNo = orderNo;
	}

	public View getContentView() {
		View view = LayoutInflater.from(activity).inflate(R$layout.dcn_payment, null);
		((TextView) view.findViewById(R$id.dcn_pay_product)).setText(activity.getString(R$string.dcn_pay_product, productName));
		((TextView) view.findViewById(R$id.dcn_pay_amount)).setText(activity.getString(R$string.dcn_pay_amount, amount));
		((TextView) view.findViewById(R$id.dcn_pay_order)).setText(activity.getString(R$string.dcn_pay_order, orderNo));
		view.findViewById(R$id.dcn_pay_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
		view.findViewById(R$id.dcn_pay_account_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccount();
			}
		});
		return view;
	}

	/** 启动支付插件为本订单付款 */
	public void start() {
		// Launches with this layout's own order, amount and host dialog.
		startPlugin(activity, dialog, callbackListener, orderNo, amount, productName);
	}

	/**
	 * 登记正在付款的订单，并启动支付插件；结果回到activity的onActivityResult
	 */
	static void startPlugin(Activity activity, BaseDialog dialog, CallbackListener listener,
			String orderNo, float amount, String productName) {
		// The order is registered before launching, so onPaySuccess can find it once the result
		// comes back.
		payingListener = listener;
		payingOrderNo = orderNo;
		payingDialog = dialog;
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("amount", amount);
		intent.putExtra("product_name", productName);
		// The result returns to the activity given here, under request code 1001.
		activity.startActivityForResult(intent, PAY_REQUEST_CODE);
	}

	/** 在支付界面之上打开账户（返回键只关闭它） */
	private void showAccount() {
		// A new dialog and AccountLayout are made on each click; the getters return the latest
		// pair, or null before the first click.
		cancelableDialog = new CancelableDialog(activity);
		accountLayout = new AccountLayout(activity, cancelableDialog, callbackListener,
				Util.getUserTO(activity), this, orderNo, productName);
		cancelableDialog.setContentView(accountLayout.getContentView());
		cancelableDialog.show();
		// Set after show; every back press in this dialog is passed to accountLayout, and its
		// return value is handed back.
		cancelableDialog.setBackHandler(new BackHandler() {
			@Override
			public boolean onBackPressed() {
				return accountLayout.onBackPressed();
			}
		});
	}

	public CancelableDialog getCancelableDialog() {
		return cancelableDialog;
	}

	public AccountLayout getAccountLayout() {
		return accountLayout;
	}

	/**
	 * 支付成功：通知正在付款的订单，并关闭它的界面
	 */
	public static void onPaySuccess() {
		// With no registered order this does nothing, so a repeated call after the fields are
		// cleared returns here.
		if (payingOrderNo == null) {
			return;
		}
		if (payingListener != null) {
			// A null listener is allowed; the dialog is still dismissed.
			payingListener.onPaymentSuccess(payingOrderNo);
		}
		payingDialog.dismiss();
		// Clears all three fields so the next success call returns at the first check.
		payingListener = null;
		payingOrderNo = null;
		payingDialog = null;
	}
}

/*
 * Takes an amount typed by the user, checks it and, if it is positive, makes a new order number
 * from the user id and starts the payment activity through PaymentLayout.startPlugin. That call
 * also registers the order, so onPaySuccess dismisses this layout's dialog.
 */
package com.dorrevik.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.R$string;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.BaseDialog;

/**
 * 充值界面：输入金额，为新订单启动支付插件
 */
public class RechargeLayout {
	private Activity activity;
	private BaseDialog dialog;
	private CallbackListener callbackListener;
	private String productName;
	private EditText amountView;
	private TextView errorView;

	public RechargeLayout(Activity activity, BaseDialog dialog, CallbackListener callbackListener, Bundle extras) {
		this.activity = activity;
		this.dialog = dialog;
		this.callbackListener = callbackListener;
		// extras must be non-null; a missing product-name entry gives null.
		this.productName = extras.getString(SdkActivity.PRODUCT_NAME_EXTRA);
	}

	public View getContentView() {
		View view = LayoutInflater.from(activity).inflate(R$layout.dcn_recharge, null);
		amountView = (EditText) view.findViewById(R$id.dcn_pay_recharge_amount);
		errorView = (TextView) view.findViewById(R$id.dcn_pay_recharge_error);
		view.findViewById(R$id.dcn_pay_recharge_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge();
			}
		});
		return view;
	}

	/** 金额为空或不大于0：提示错误；否则为新订单启动支付插件 */
	private void recharge() {
		// Stays 0 if parsing fails, so every bad input falls through to the same error.
		float amount = 0;
		try {
			// Float.parseFloat trims whitespace, so " 12.5 " gives 12.5; "-3" parses to -3 and is
			// then rejected below.
			amount = Float.parseFloat(amountView.getText().toString());
		} catch (NumberFormatException e) {
			// 空的或"."之类：按0处理
		}
		if (amount <= 0) {
			errorView.setText(R$string.dcn_pay_amount_error);
			errorView.setVisibility(View.VISIBLE);
			return;
		}
		// Hides any error left from an earlier attempt.
		errorView.setVisibility(View.GONE);
		// Each valid press makes a fresh order number from the saved user's id.
		String orderNo = UrlBuilder.getOrderNo(Util.getUserTO(activity).id);
		PaymentLayout.startPlugin(activity, dialog, callbackListener, orderNo, amount, productName);
	}
}

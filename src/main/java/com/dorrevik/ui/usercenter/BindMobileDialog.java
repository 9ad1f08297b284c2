/*
 * A dialog with a mobile field: OK trims the input, rejects empty text, then sends the bind
 * request with the user's id and token. On success it posts message 100001 carrying the result to
 * the given handler and closes. A server error shows in place and the dialog stays open for
 * another try; a network failure shows a fixed text and tells the game through onError.
 */
package com.dorrevik.ui.usercenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
 * 绑定手机对话框：输入手机号提交到服务器，成功后把返回的用户信息（消息100001）交给会员中心并关闭
 */
public class BindMobileDialog extends BaseDialog {
	final CallbackListener callbackListener;
	final UserInfo user;
	final Handler handler;
	final TextView titleView;
	final TextView currentView;
	final EditText mobileView;
	final TextView errorView;

	/**
	 * @param mustBind 为true时必须绑定，不能返回取消
	 */
	public BindMobileDialog(Context context, int theme, CallbackListener callbackListener,
			UserInfo user, Handler handler, boolean mustBind) {
		super(context, theme);
		this.callbackListener = callbackListener;
		this.user = user;
		this.handler = handler;
		View view = LayoutInflater.from(context).inflate(R$layout.dcn_mc_bind_mobile, null);
		setContentView(view);
		// mustBind only turns off cancelling by back key or outside touch; the cancel button below
		// still calls dismiss().
		setCancelable(!mustBind);
		titleView = (TextView) view.findViewById(R$id.dcn_mc_bind_title);
		currentView = (TextView) view.findViewById(R$id.dcn_mc_bind_current);
		mobileView = (EditText) view.findViewById(R$id.dcn_mc_bind_input);
		errorView = (TextView) view.findViewById(R$id.dcn_mc_bind_error);
		view.findViewById(R$id.dcn_mc_bind_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		view.findViewById(R$id.dcn_mc_bind_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 空号码提示错误；否则提交到服务器 */
	private void bind() {
		// Trimming makes an all-space entry count as empty.
		String mobile = mobileView.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			errorView.setText(R$string.dcn_mc_mobile_empty);
			return;
		}
		errorView.setText("");
		new NetworkRequest(UrlBuilder.getBindMobileUrl(user.id, user.token, mobile),
				new DataCallback<ResTO>() {
					@Override
					public void onSuccess(ResTO to) {
						if (to.message == null && to.code <= 0) {
							// obj is the parsed answer, a UserInfo when the body had an id key,
							// else a plain ResTO.
							handler.sendMessage(handler.obtainMessage(100001, to));
							dismiss();
						} else {
							// The message may be null when only a positive code came, which leaves
							// the field empty.
							errorView.setText(to.message);
						}
					}

					@Override
					public void onFailure(Throwable cause) {
						errorView.setText(R$string.dcn_mc_network_error);
						if (callbackListener != null) {
							// A null cause sends an empty text.
							callbackListener.onError(new Error(cause != null ? cause.getMessage() : ""));
						}
					}
				}).execute();
	}
}

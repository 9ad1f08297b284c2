/*
 * Every callback here is an empty method, so a game subclass overrides only the results it wants
 * and the others are ignored. Errors arrive as a DorrevikError with code and message, except
 * onError, which gets a java.lang.Error holding only text.
 */
package com.dorrevik;

import android.os.Bundle;

/**
 * The game's listener for the SDK's results; it overrides the methods it needs.
 */
public class CallbackListener {
	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DorrevikError error) {
	}

	public void onGuestLoginSuccess(Bundle bundle) {
	}

	public void onGuestLoginError(DorrevikError error) {
	}

	public void onInfoSuccess(Bundle bundle) {
	}

	public void onInfoError(DorrevikError error) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DorrevikError error) {
	}

	public void onMemberCenterBack() {
	}

	public void onMemberCenterError(DorrevikError error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DorrevikError error, String orderNo) {
	}

	public void onCancel() {
	}

	public void onError(Error error) {
	}
}

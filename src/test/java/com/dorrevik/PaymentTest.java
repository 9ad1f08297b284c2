/*
 * Tests the payment, recharge and account dialogs that SdkActivity shows for a logged-in user.
 * open asks the SDK for a payment, keeps the order number it returns and builds SdkActivity from
 * the intent the game activity started for result; nextPay then waits for SdkActivity to start
 * PayActivity for result, and runPlugin runs that activity and hands its result back. The listener
 * keeps the last order number or error message in reported, so null means nothing was reported
 * yet.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.ui.usercenter.PaymentLayout;
import com.dorrevik.util.R$id;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.payplugin.PayActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Payment, recharge and account screens, with the stub server and the plug-in stand-in.
 */
public class PaymentTest extends SdkTestSupport {
	private Activity game;
	private SdkActivity sdk;
	private String reported;
	private final CallbackListener listener = new CallbackListener() {
		@Override
		public void onPaymentSuccess(String orderNo) {
			reported = orderNo;
		}

		@Override
		public void onError(Error e) {
			reported = e.getMessage();
		}
	};

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		initSdk(game);
	}

	@After
	public void tearDown() {
		// Static state outlives a test, so the paying order and PayActivity's paid flag are
		// cleared after each one.
		ReflectionHelpers.setStaticField(PaymentLayout.class, "payingOrderNo", null);
		PayActivity.setPaid(false);
	}

	@Test
	public void paymentReportsOnlyWhenPaid() throws Exception {
		login(server.addAccount("payer", "pw", "Payer"));
		String orderNo = open(6);
		Dialog screen = ShadowDialog.getLatestDialog();
		// The amount 6 is shown with two decimals, as "6.00元".
		assertEquals("商品：钻石60个 金额：6.00元 订单号：" + orderNo, text(screen, R$id.dcn_pay_product)
				+ " " + text(screen, R$id.dcn_pay_amount) + " " + text(screen, R$id.dcn_pay_order));
		Intent pay = nextPay();
		runPlugin(pay);
		// An unpaid result reports nothing, and the pay button still works for a second try.
		assertNull(reported);
		PayActivity.setPaid(true);
		screen.findViewById(R$id.dcn_pay_button).performClick();
		runPlugin(nextPay());
		assertEquals(orderNo, reported);
		// A paid result reports the order number and finishes SdkActivity.
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void refusedWithoutUserOrNetwork() {
		assertNull(Dorrevik.getInstance().openPaymentDialog(game, 6, "p", "x", listener));
		assertEquals("您还没有登录...", ShadowToast.getTextOfLatestToast());
		offline();
		// With neither a user nor a network, the network failure is what reaches onError.
		assertNull(Dorrevik.getInstance().openPaymentDialog(game, 6, "p", "x", listener));
		assertEquals("网络不可用", reported);
	}

	/** Also the result rule: only "success", in any case, acts. */
	@Test
	public void rechargeNeedsPositiveAmount() throws Exception {
		login(server.addAccount("payer", "pw", "Payer"));
		open(0);
		Dialog screen = ShadowDialog.getLatestDialog();
		for (String amount : new String[] { "", "0", "12.5" }) {
			// Checked before each click: "" and "0" start no payment, so only "12.5" does, as
			// nextPay confirms after the loop.
			assertNull(shadowOf(sdk).peekNextStartedActivityForResult());
			((TextView) screen.findViewById(R$id.dcn_pay_recharge_amount)).setText(amount);
			screen.findViewById(R$id.dcn_pay_recharge_button).performClick();
		}
		assertEquals("请输入大于0的金额", text(screen, R$id.dcn_pay_recharge_error));
		Intent pay = nextPay();
		String orderNo = pay.getStringExtra("order_no");
		// The recharge amount goes to PayActivity as a float extra, next to the order number.
		assertEquals(12.5f, pay.getFloatExtra("amount", 0), 0);
		for (String result : new String[] { "fail", "cancel", "SucCess" }) {
			assertNull(reported);
			shadowOf(sdk).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		}
		assertEquals(orderNo, reported);
	}

	@Test
	public void accountBackClosesOnlyIt() throws Exception {
		login(server.addAccount("payer", "pw", "Payer"));
		sdk = Robolectric.buildActivity(SdkActivity.class, new Intent(game, SdkActivity.class)
				.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_ACCOUNT)).setup().get();
		Dialog account = ShadowDialog.getLatestDialog();
		assertEquals("用户名：payer", text(account, R$id.dcn_pay_username));
		// Opened straight in account mode, the account dialog is the whole screen, so back
		// finishes SdkActivity.
		account.onBackPressed();
		assertTrue(sdk.isFinishing());

		String orderNo = open(6);
		Dialog screen = ShadowDialog.getLatestDialog();
		screen.findViewById(R$id.dcn_pay_account_button).performClick();
		account = ShadowDialog.getLatestDialog();
		assertEquals("订单号：" + orderNo, text(account, R$id.dcn_pay_order));
		Configuration land = new Configuration();
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Turning to landscape lays the account content out side by side.
		sdk.onConfigurationChanged(land);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) account.findViewById(R$id.dcn_pay_account_content)).getOrientation());
		account.onBackPressed();
		// Opened over the payment screen, back closes only the account dialog.
		assertTrue(screen.isShowing());
	}

	private String open(float money) {
		String orderNo = Dorrevik.getInstance().openPaymentDialog(game, money, "钻石60个", "501-abc", listener);
		// Built from the intent the game started for result, as the system would start it.
		sdk = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		return orderNo;
	}

	private Intent nextPay() throws Exception {
		// The start can follow other work on the main looper, so it is awaited by idling rather
		// than read at once.
		waitFor(() -> shadowOf(sdk).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	private void runPlugin(Intent pay) {
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay).create().get();
		// PayActivity's result code and data go to SdkActivity's onActivityResult for the same
		// request intent.
		shadowOf(sdk).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}
}

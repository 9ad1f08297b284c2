package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.to.UserInfo;
import com.dorrevik.ui.usercenter.PaymentLayout;
import com.dorrevik.util.R$id;
import com.dorrevik.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.payplugin.PayActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Payment, recharge and account screens, with the stub server and the plug-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private SdkServer server;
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
	public void setUp() throws Exception {
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Dorrevik.getInstance(game, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		setStatic(Dorrevik.class, "mInstance", null);
		setStatic(PaymentLayout.class, "payingOrderNo", null);
		PayActivity.setPaid(false);
		DorrevikData.release();
		UserDatabaseUtil.release();
	}

	@Test
	public void paymentReportsOnlyWhenPaid() throws Exception {
		login();
		String orderNo = open(6);
		Dialog screen = ShadowDialog.getLatestDialog();
		assertEquals("商品：钻石60个 金额：6.00元 订单号：" + orderNo, text(screen, R$id.dcn_pay_product)
				+ " " + text(screen, R$id.dcn_pay_amount) + " " + text(screen, R$id.dcn_pay_order));
		Intent pay = nextPay();
		runPlugin(pay);
		assertNull(reported);
		PayActivity.setPaid(true);
		screen.findViewById(R$id.dcn_pay_button).performClick();
		runPlugin(nextPay());
		assertEquals(orderNo, reported);
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void refusedWithoutUserOrNetwork() {
		assertNull(Dorrevik.getInstance().openPaymentDialog(game, 6, "p", "x", listener));
		assertEquals("您还没有登录...", ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(Dorrevik.getInstance().openPaymentDialog(game, 6, "p", "x", listener));
		assertEquals("网络不可用", reported);
	}

	/** Also the result rule: only "success", in any case, acts. */
	@Test
	public void rechargeNeedsPositiveAmount() throws Exception {
		login();
		open(0);
		Dialog screen = ShadowDialog.getLatestDialog();
		for (String amount : new String[] { "", "0", "12.5" }) {
			assertNull(shadowOf(sdk).peekNextStartedActivityForResult());
			((TextView) screen.findViewById(R$id.dcn_pay_recharge_amount)).setText(amount);
			screen.findViewById(R$id.dcn_pay_recharge_button).performClick();
		}
		assertEquals("请输入大于0的金额", text(screen, R$id.dcn_pay_recharge_error));
		Intent pay = nextPay();
		String orderNo = pay.getStringExtra("order_no");
		assertEquals(12.5f, pay.getFloatExtra("amount", 0), 0);
		for (String result : new String[] { "fail", "cancel", "SucCess" }) {
			assertNull(reported);
			shadowOf(sdk).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		}
		assertEquals(orderNo, reported);
	}

	@Test
	public void accountBackClosesOnlyIt() throws Exception {
		login();
		sdk = Robolectric.buildActivity(SdkActivity.class, new Intent(game, SdkActivity.class)
				.putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_ACCOUNT)).setup().get();
		Dialog account = ShadowDialog.getLatestDialog();
		assertEquals("用户名：payer", text(account, R$id.dcn_pay_username));
		account.onBackPressed();
		assertTrue(sdk.isFinishing());

		String orderNo = open(6);
		Dialog screen = ShadowDialog.getLatestDialog();
		screen.findViewById(R$id.dcn_pay_account_button).performClick();
		account = ShadowDialog.getLatestDialog();
		assertEquals("订单号：" + orderNo, text(account, R$id.dcn_pay_order));
		Configuration land = new Configuration();
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		sdk.onConfigurationChanged(land);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) account.findViewById(R$id.dcn_pay_account_content)).getOrientation());
		account.onBackPressed();
		assertTrue(screen.isShowing());
	}

	private String open(float money) {
		String orderNo = Dorrevik.getInstance().openPaymentDialog(game, money, "钻石60个", "501-abc", listener);
		sdk = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		return orderNo;
	}

	private Intent nextPay() throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(sdk).peekNextStartedActivityForResult() == null; i++) {
			idle();
		}
		Intent pay = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	private void runPlugin(Intent pay) {
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay).create().get();
		shadowOf(sdk).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	/** A server account saved as the logged-in user. */
	private void login() {
		UserInfo user = new UserInfo();
		user.id = server.addAccount("payer", "pw", "Payer").id;
		user.username = "payer";
		Util.saveUserTO(game, user);
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}

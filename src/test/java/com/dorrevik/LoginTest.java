package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.ui.login.LoginLayout;
import com.dorrevik.util.R$id;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.WelcomeToastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen as the game opens it, against the stub SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private SdkServer server;
	private Activity game;
	private Dialog loginDialog;
	private Bundle account;
	private DorrevikError error;
	private final List<String> events = new ArrayList<String>();
	private final CallbackListener listener = new CallbackListener() {
		@Override
		public void onLoginSuccess(Bundle bundle) {
			account = bundle;
			events.add("success");
		}

		@Override
		public void onLoginError(DorrevikError e) {
			error = e;
			events.add("error");
		}

		@Override
		public void onError(Error e) {
			events.add(e.getMessage());
		}

		@Override
		public void onCancel() {
			events.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		resetSdk();
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
		server.addAccount("alice", "secret", "Alice");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Dorrevik.getInstance(game, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		resetSdk();
	}

	@Test
	public void loginSavesUserStartsPollingAndEndsScreen() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "secret");
		assertEquals("success", waitForEvent());
		assertEquals("alice", account.getString("dj_username"));
		assertEquals("Alice", account.getString("dj_nickname"));
		assertEquals(Util.getUserTO(game).id + "", account.getString("dj_mid"));
		assertTrue(Util.isLogined(game));
		assertEquals("1", UserDatabaseUtil.getInstance(game).getLoginCount(account.getString("dj_mid")));
		assertNotNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertTrue(ShadowToast.getLatestToast().getView() instanceof WelcomeToastView);
		assertTrue(sdk.get().isFinishing());
	}

	@Test
	public void emptyFieldWrongPasswordAndOffline() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(loginDialog, ShadowDialog.getLatestDialog()); // no loading dialog: nothing sent
		assertFalse(errorLine().isEmpty());
		submit("alice", "wrong");
		assertEquals("error", waitForEvent());
		assertEquals(error.getMErrorMessage(), errorLine());
		assertFalse(sdk.get().isFinishing()); // the loading dialog closes alone
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit("alice", "secret");
		assertEquals("网络不可用", events.get(1));
	}

	@Test
	public void backCancelsAndOnlyOneLoginScreenOpens() {
		ActivityController<SdkActivity> sdk = openLogin();
		Dorrevik.getInstance().openLoginDialog(game, listener);
		assertNull(shadowOf(game).getNextStartedActivity());
		loginDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loginDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", events.toString());
		assertTrue(sdk.get().isFinishing());
		sdk.destroy();
		Dorrevik.getInstance().openLoginDialog(game, listener);
		assertNotNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void formFillsLastAccountUnlessRestartedToSwitch() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "secret");
		waitForEvent();
		sdk.destroy();
		sdk = openLogin();
		assertEquals("alice", username());
		sdk.destroy();
		Util.sharedPreferencesSave("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true, game);
		openLogin();
		assertEquals("", username());
		assertFalse(Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", game, true));
	}

	private ActivityController<SdkActivity> openLogin() {
		Dorrevik.getInstance().openLoginDialog(game, listener);
		ActivityController<SdkActivity> sdk = Robolectric.buildActivity(SdkActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		loginDialog = ShadowDialog.getLatestDialog();
		return sdk;
	}

	private void submit(String username, String password) {
		((TextView) loginDialog.findViewById(R$id.dcn_login_username)).setText(username);
		((TextView) loginDialog.findViewById(R$id.dcn_login_password)).setText(password);
		loginDialog.findViewById(R$id.dcn_login_button).performClick();
	}

	private String username() {
		return ((TextView) loginDialog.findViewById(R$id.dcn_login_username)).getText().toString();
	}

	private String errorLine() {
		return ((TextView) loginDialog.findViewById(R$id.dcn_login_error)).getText().toString();
	}

	/** Idles the main looper until the listener hears something. */
	private String waitForEvent() throws InterruptedException {
		for (int i = 0; i < 400 && events.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return events.get(0);
	}

	/** Clears the SDK's static state, which outlives each Robolectric test. */
	private static void resetSdk() throws Exception {
		java.lang.reflect.Field instance = Dorrevik.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field receiver = SdkActivity.class.getDeclaredField("receiverRegistered");
		receiver.setAccessible(true);
		receiver.set(null, false);
		SdkActivity.callbackListener = null;
		LoginLayout.isLoginShowing = false;
		DorrevikData.release();
		UserDatabaseUtil.release();
	}
}

/*
 * Tests the login screen that the game opens through Dorrevik. openLogin asks for the screen,
 * builds SdkActivity from the started intent and keeps the dialog it shows; submit fills in the
 * form and taps the button. The callbacks add to events: success keeps the bundle and error keeps
 * the DorrevikError. The tests cover a good login, an empty field, a wrong password, going
 * offline, cancelling with back, opening only one screen, and refilling the last username.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.util.R$id;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.WelcomeToastView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen as the game opens it, against the stub SDK server.
 */
public class LoginTest extends SdkTestSupport {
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
	public void setUp() {
		server.addAccount("alice", "secret", "Alice");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK is started with the game activity as its context.
		initSdk(game);
	}

	@Test
	public void loginSavesUserStartsPollingAndEndsScreen() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "secret");
		assertEquals("success", next(events));
		assertEquals("alice", account.getString("dj_username"));
		assertEquals("Alice", account.getString("dj_nickname"));
		// dj_mid holds the saved user's id as a string.
		assertEquals(Util.getUserTO(game).id + "", account.getString("dj_mid"));
		assertTrue(Util.isLogined(game));
		// The first login gives a count of 1, returned as a string.
		assertEquals("1", UserDatabaseUtil.getInstance(game).getLoginCount(account.getString("dj_mid")));
		// Polling is scheduled after login.
		assertNotNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertTrue(ShadowToast.getLatestToast().getView() instanceof WelcomeToastView);
		assertTrue(sdk.get().isFinishing());
	}

	@Test
	public void emptyFieldWrongPasswordAndOffline() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "");
		idle();
		assertSame(loginDialog, ShadowDialog.getLatestDialog()); // no loading dialog: nothing sent
		// An empty password shows an error on the form and makes no callback.
		assertFalse(text(loginDialog, R$id.dcn_login_error).isEmpty());
		submit("alice", "wrong");
		assertEquals("error", next(events));
		assertEquals(error.getMErrorMessage(), text(loginDialog, R$id.dcn_login_error));
		assertFalse(sdk.get().isFinishing()); // the loading dialog closes alone
		offline();
		submit("alice", "secret");
		// Offline, the result arrives through onError as the network message.
		assertEquals("网络不可用", next(events));
	}

	@Test
	public void backCancelsAndOnlyOneLoginScreenOpens() {
		ActivityController<SdkActivity> sdk = openLogin();
		// A second request while the screen is open starts no new activity.
		Dorrevik.getInstance().openLoginDialog(game, listener);
		assertNull(shadowOf(game).getNextStartedActivity());
		// Back is sent as a down and up pair, because the dialog acts when the key is released.
		loginDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loginDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Back cancelled exactly once and finished the host activity.
		assertEquals("[cancel]", events.toString());
		assertTrue(sdk.get().isFinishing());
		sdk.destroy();
		// After destroy, a new request starts SdkActivity again.
		Dorrevik.getInstance().openLoginDialog(game, listener);
		assertNotNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void formFillsLastAccountUnlessRestartedToSwitch() throws Exception {
		ActivityController<SdkActivity> sdk = openLogin();
		submit("alice", "secret");
		// Takes the success event off the list.
		next(events);
		sdk.destroy();
		sdk = openLogin();
		assertEquals("alice", text(loginDialog, R$id.dcn_login_username));
		sdk.destroy();
		// The switch-account flag leaves the form empty, and it is set back to false once read.
		Util.sharedPreferencesSave("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true, game);
		openLogin();
		assertEquals("", text(loginDialog, R$id.dcn_login_username));
		assertFalse(Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", game, true));
	}

	private ActivityController<SdkActivity> openLogin() {
		Dorrevik.getInstance().openLoginDialog(game, listener);
		ActivityController<SdkActivity> sdk = Robolectric.buildActivity(SdkActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		// The latest dialog is the login dialog that setup showed.
		loginDialog = ShadowDialog.getLatestDialog();
		return sdk;
	}

	private void submit(String username, String password) {
		((TextView) loginDialog.findViewById(R$id.dcn_login_username)).setText(username);
		((TextView) loginDialog.findViewById(R$id.dcn_login_password)).setText(password);
		loginDialog.findViewById(R$id.dcn_login_button).performClick();
	}
}

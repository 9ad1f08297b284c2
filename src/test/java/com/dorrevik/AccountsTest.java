/*
 * Tests Dorrevik's account calls against a stub SDK server: the start-up token report and floating
 * button placement, getInfo success and errors, logout, and the analytics line. One shared
 * CallbackListener records each callback's result in events, and the tests read those results back
 * with next.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.dorrevik.host.SdkServer;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.ServiceUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.floating.MyApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up report, user info, logout and analytics through Dorrevik against the stub SDK server.
 */
public class AccountsTest extends SdkTestSupport {
	private final List<Object> events = new ArrayList<Object>();
	private final CallbackListener listener = new CallbackListener() {
		@Override
		public void onInfoSuccess(Bundle bundle) {
			events.add(bundle);
		}

		@Override
		public void onInfoError(DorrevikError e) {
			// An error is recorded as "code message", for example "220 token为空".
			events.add(e.getMErrorCode() + " " + e.getMErrorMessage());
		}

		@Override
		public void onLogoutSuccess() {
			events.add("logout");
		}

		@Override
		public void onError(Error e) {
			events.add(e.getMessage());
		}
	};

	@Test
	public void startUpReportsTokenAndPlacesFloatingButton() throws Exception {
		UserInfo saved = new UserInfo();
		saved.id = 7;
		saved.token = "tok-7";
		Util.saveUserTO(ctx, saved);
		// Repeated initSdk calls return the same instance.
		assertSame(initSdk(ctx), initSdk(ctx));
		// The saved token was sent to the server at start-up.
		assertEquals("tok-7", next(server.startupTokens));
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth(), h = display.getHeight();
		WindowManager.LayoutParams p = MyApplication.getLayoutParams();
		// With no saved place, the button starts at the display's width and height, in the
		// bottom-right corner.
		assertEquals(w + "," + h, p.x + "," + p.y);

		// After a fresh init, a saved place replaces the default; p is the same shared object, so
		// it shows the new values.
		Util.sharedPreferencesSave("key_floating_button_x", 100, ctx);
		Util.sharedPreferencesSave("key_floating_button_y", 200, ctx);
		resetSdk();
		initSdk(ctx);
		assertEquals("100,200", p.x + "," + p.y);

		Util.sharedPreferencesSave("key_floating_orientation", Configuration.ORIENTATION_LANDSCAPE, ctx);
		resetSdk();
		initSdk(ctx); // Robolectric runs in portrait: the saved place is rescaled
		// The place was saved in landscape and is restored in portrait, so x scales by w/h and y
		// by h/w. If w were 320 and h 480, this gives 100*320/480 = 66 and 200*480/320 = 300.
		assertEquals(100 * w / h + "," + 200 * h / w, p.x + "," + p.y);
	}

	@Test
	public void getInfoGivesTheServersUser() throws Exception {
		SdkServer.Account a = server.addAccount("bob", "pw", "Bob");
		a.gender = "女";
		a.level = 3;
		initSdk(ctx);
		login(a);
		Dorrevik.getInstance().getInfo(ctx, listener);
		Bundle b = (Bundle) next(events);
		// Every field arrives as a string under a dj_ key, the level included.
		assertEquals(a.id + " bob Bob 女 3 " + a.avatarUrl + " " + a.createdDate,
				b.getString("dj_mid") + " " + b.getString("dj_username") + " " + b.getString("dj_nickname") + " "
						+ b.getString("dj_gender") + " " + b.getString("dj_level") + " "
						+ b.getString("dj_avatarUrl") + " " + b.getString("dj_createdDate"));
	}

	@Test
	public void getInfoErrors() throws Exception {
		Dorrevik dorrevik = initSdk(ctx);
		// With no saved user token, the error code is 220.
		dorrevik.getInfo(ctx, listener);
		assertEquals("220 token为空", next(events));
		UserInfo stale = new UserInfo();
		stale.id = server.addAccount("eve", "pw", "Eve").id;
		stale.token = "unknown";
		Util.saveUserTO(ctx, stale);
		// A token the server does not know gives 101.
		dorrevik.getInfo(ctx, listener);
		assertEquals("101 token无效", next(events));
		offline();
		// Offline, the failure arrives through onError as the network message, not through
		// onInfoError.
		dorrevik.getInfo(ctx, listener);
		assertEquals("网络不可用", next(events));
	}

	@Test
	public void logoutClearsUserAndStopsPolling() throws Exception {
		SdkServer.Account a = server.addAccount("bob", "pw", "Bob");
		Dorrevik dorrevik = initSdk(ctx);
		login(a);
		Util.sharedPreferencesSave("key_sp_current_user_id", a.id + "", ctx);
		ServiceUtil.startService(ctx, 60, PollingService.class, PollingService.pollingAction);
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Polling is scheduled before logout, so the null check afterwards shows that logout
		// cancelled it.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		dorrevik.logout(ctx, listener);
		assertEquals("logout", next(events));
		// The token is cleared on the server side too.
		assertNull(a.token);
		assertFalse(Util.isLogined(ctx));
		// The current user id is stored as the text "null"; it is not removed.
		assertEquals("null", Util.getFromSharedPreferences("key_sp_current_user_id", ctx, ""));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void analyticsLine() throws Exception {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
		Dorrevik dorrevik = initSdk(ctx);
		Util.sharedPreferencesSave("key_sp_current_user_id", "10001", ctx);
		long before = System.currentTimeMillis();
		String line = dorrevik.getAnaltics();
		// The line ends with a millisecond timestamp after the last bar, and everything before it
		// is fixed.
		int cut = line.lastIndexOf('|') + 1;
		assertEquals("|10001|YOUR_APP_ID|YOUR_MERCHANT_ID|1001|dev-42|", line.substring(0, cut));
		long millis = Long.parseLong(line.substring(cut));
		// The timestamp is taken during the call, so it falls between before and now.
		assertTrue(millis >= before && millis <= System.currentTimeMillis());
	}
}

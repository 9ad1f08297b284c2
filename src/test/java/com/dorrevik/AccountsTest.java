package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.ServiceUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.floating.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up report, user info, logout and analytics through Dorrevik against the stub SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final List<Object> events = new ArrayList<Object>();
	private final CallbackListener listener = new CallbackListener() {
		@Override
		public void onInfoSuccess(Bundle bundle) {
			events.add(bundle);
		}

		@Override
		public void onInfoError(DorrevikError e) {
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
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		resetSdk();
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		resetSdk();
	}

	@Test
	public void startUpReportsTokenAndPlacesFloatingButton() throws Exception {
		UserInfo saved = new UserInfo();
		saved.id = 7;
		saved.token = "tok-7";
		Util.saveUserTO(ctx, saved);
		Dorrevik dorrevik = init();
		assertSame(dorrevik, init());
		assertEquals("tok-7", next(server.startupTokens));
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth(), h = display.getHeight();
		WindowManager.LayoutParams p = MyApplication.getLayoutParams();
		assertEquals(w + "," + h, p.x + "," + p.y);

		Util.sharedPreferencesSave("key_floating_button_x", 100, ctx);
		Util.sharedPreferencesSave("key_floating_button_y", 200, ctx);
		resetSdk();
		init();
		assertEquals("100,200", p.x + "," + p.y);

		Util.sharedPreferencesSave("key_floating_orientation", Configuration.ORIENTATION_LANDSCAPE, ctx);
		resetSdk();
		init(); // Robolectric runs in portrait: the saved place is rescaled
		assertEquals(100 * w / h + "," + 200 * h / w, p.x + "," + p.y);
	}

	@Test
	public void getInfoGivesTheServersUser() throws Exception {
		SdkServer.Account a = server.addAccount("bob", "pw", "Bob");
		a.gender = "女";
		a.level = 3;
		init().getInfo(ctx, login(a));
		Bundle b = (Bundle) next(events);
		assertEquals(a.id + "", b.getString("dj_mid"));
		assertEquals("bob", b.getString("dj_username"));
		assertEquals("Bob", b.getString("dj_nickname"));
		assertEquals("女", b.getString("dj_gender"));
		assertEquals("3", b.getString("dj_level"));
		assertEquals(a.avatarUrl, b.getString("dj_avatarUrl"));
		assertEquals(a.createdDate + "", b.getString("dj_createdDate"));
	}

	@Test
	public void getInfoErrors() throws Exception {
		Dorrevik dorrevik = init();
		dorrevik.getInfo(ctx, listener);
		assertEquals("220 token为空", next(events));
		UserInfo stale = new UserInfo();
		stale.id = server.addAccount("eve", "pw", "Eve").id;
		stale.token = "unknown";
		Util.saveUserTO(ctx, stale);
		dorrevik.getInfo(ctx, listener);
		assertEquals("101 token无效", next(events));
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dorrevik.getInfo(ctx, listener);
		assertEquals("网络不可用", next(events));
	}

	@Test
	public void logoutClearsUserAndStopsPolling() throws Exception {
		SdkServer.Account a = server.addAccount("bob", "pw", "Bob");
		Dorrevik dorrevik = init();
		login(a);
		Util.sharedPreferencesSave("key_sp_current_user_id", a.id + "", ctx);
		ServiceUtil.startService(ctx, 60, PollingService.class, PollingService.pollingAction);
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		dorrevik.logout(ctx, listener);
		assertEquals("logout", next(events));
		assertNull(a.token);
		assertFalse(Util.isLogined(ctx));
		assertEquals("null", Util.getFromSharedPreferences("key_sp_current_user_id", ctx, ""));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void analyticsLine() throws Exception {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
		Dorrevik dorrevik = init();
		Util.sharedPreferencesSave("key_sp_current_user_id", "10001", ctx);
		long before = System.currentTimeMillis();
		String line = dorrevik.getAnaltics();
		int cut = line.lastIndexOf('|') + 1;
		assertEquals("|10001|YOUR_APP_ID|YOUR_MERCHANT_ID|1001|dev-42|", line.substring(0, cut));
		long millis = Long.parseLong(line.substring(cut));
		assertTrue(millis >= before && millis <= System.currentTimeMillis());
	}

	private Dorrevik init() {
		return Dorrevik.getInstance(ctx, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");
	}

	/** Logs in through the real login URL and saves the user as the login screen does. */
	private CallbackListener login(SdkServer.Account a) throws Exception {
		new NetworkRequest(UrlBuilder.getLoginUrl(a.username, a.password), new DataCallback<UserInfo>() {
			@Override
			public void onSuccess(UserInfo user) {
				Util.saveUserTO(ctx, user);
				events.add("login");
			}

			@Override
			public void onFailure(Throwable cause) {
				events.add(cause);
			}
		}).execute();
		assertEquals("login", next(events));
		return listener;
	}

	/** Idles the main looper until the list gets an entry (results come from a worker thread). */
	private static Object next(List<?> list) throws InterruptedException {
		for (int i = 0; i < 400 && list.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.remove(0);
	}

	/** Clears the SDK's static state, which outlives each Robolectric test. */
	private static void resetSdk() throws Exception {
		Field instance = Dorrevik.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		DorrevikData.release();
		UserDatabaseUtil.release();
	}
}

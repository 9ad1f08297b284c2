package com.dorrevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.to.UserInfo;
import com.dorrevik.ui.login.LoginLayout;
import com.dorrevik.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the SDK's tests share: a fresh stub server for each test, the SDK's static state cleared
 * around it (it outlives a Robolectric test), and waiting for results that reach the main looper
 * from worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
	protected final Application ctx = RuntimeEnvironment.getApplication();
	protected SdkServer server;

	@Before
	public void startServer() throws Exception {
		resetSdk();
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		resetSdk();
	}

	/** Clears the SDK's static state. */
	public static void resetSdk() {
		ReflectionHelpers.setStaticField(Dorrevik.class, "mInstance", null);
		ReflectionHelpers.setStaticField(Dorrevik.class, "isRegisterFV", false);
		ReflectionHelpers.setStaticField(SdkActivity.class, "receiverRegistered", false);
		SdkActivity.callbackListener = null;
		SdkActivity.callbackEnabled = true;
		LoginLayout.isLoginShowing = false;
		DorrevikData.release();
		UserDatabaseUtil.release();
	}

	/** The SDK as the game starts it. */
	protected static Dorrevik initSdk(Context context) {
		return Dorrevik.getInstance(context, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");
	}

	/** Logs in through the server's login URL and saves the user as the login screen does. */
	protected UserInfo login(SdkServer.Account account) throws Exception {
		final UserInfo[] user = new UserInfo[1];
		new NetworkRequest(UrlBuilder.getLoginUrl(account.username, account.password),
				new DataCallback<UserInfo>() {
					@Override
					public void onSuccess(UserInfo result) {
						Util.saveUserTO(ctx, result);
						user[0] = result;
					}

					@Override
					public void onFailure(Throwable cause) {
					}
				}).execute();
		waitFor(() -> user[0] != null);
		return user[0];
	}

	protected void offline() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits until the list has an entry and takes the first. */
	protected static <T> T next(final List<T> list) throws Exception {
		waitFor(() -> !list.isEmpty());
		return list.remove(0);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}

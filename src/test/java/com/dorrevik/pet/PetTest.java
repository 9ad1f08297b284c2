/*
 * Launches the Pet activity under Robolectric and checks its start-up screens, its lifecycle
 * effects on the SDK, the static helpers the game engine calls and how the back key is forwarded.
 * Pet keeps its state in static fields, so the tests set them through reflection and put them back
 * afterwards, along with the recorded analytics events and the update listener.
 */
package com.dorrevik.pet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dorrevik.Dorrevik;
import com.dorrevik.SdkTestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.host.SdkServer;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** Pet launched under Robolectric: start-up, its SDK calls and its stand-in calls. */
public class PetTest extends SdkTestSupport {
	private ActivityController<Pet> controller;
	private Pet pet;

	private static void set(String name, Object value) {
		ReflectionHelpers.setStaticField(Pet.class, name, value);
	}

	static void config(String value) {
		// Gives all five config keys the same value, so one call switches every flag; null clears
		// them.
		for (String key : new String[] {"isShield", "isCheck", "particle_snow", "fileVersion", "debugFileVersion"}) {
			MobclickAgent.setConfigParams(key, value);
		}
	}

	@Before
	public void launch() {
		set("isInitEnd", 0);
		controller = Robolectric.buildActivity(Pet.class).setup();
		pet = controller.get();
	}

	@After
	public void reset() {
		set("isInitEnd", 1);
		set("mUserId", "");
		UmengUpdateAgent.setUpdateListener(null);
		MobclickAgent.reported.clear();
		config(null);
	}

	@Test
	public void startUp() throws Exception {
		ProgressBar bar = pet.findViewById(R.id.progressbar);
		assertEquals(View.VISIBLE, pet.findViewById(R.id.splash).getVisibility());
		// Start-up must have reported to the server and moved the progress bar before the loading
		// layout is checked.
		waitFor(() -> !server.startupTokens.isEmpty() && bar.getProgress() > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, pet.findViewById(R.id.loadinglayout).getVisibility());
		assertNotNull(Dorrevik.getInstance());
		Pet.setSplashGone();
		// After setSplashGone and two seconds of looper time both the splash and the loading
		// layout are gone.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, pet.findViewById(R.id.splash).getVisibility());
		assertEquals(View.GONE, pet.findViewById(R.id.loadinglayout).getVisibility());
	}

	@Test
	public void lifecycle() {
		UserInfo user = new UserInfo();
		user.id = 7;
		Util.saveUserTO(pet, user);
		// With a saved user, resuming shows the floating button and pausing hides it; destroying
		// the activity logs the user out.
		controller.pause().resume();
		assertTrue(Dorrevik.getInstance().isShowingFloatingButton());
		controller.pause();
		assertFalse(Dorrevik.getInstance().isShowingFloatingButton());
		controller.stop().destroy();
		assertFalse(Util.isLogined(pet));
	}

	@Test
	public void umengStandIns() {
		Pet.goUpdate();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		Pet.onEvent("a");
		Pet.onEvent("a", "x");
		Pet.onEvent("b", "x");
		Pet.onEvent("b");
		Pet.InitLostBegin();
		Pet.InitLostEnd();
		// Only the first call for each event id appears: bare "a", then "b" with its value as
		// "b:x".
		assertEquals(Arrays.asList("a", "b:x", "InitLost begin", "InitLost end"), MobclickAgent.reported);
		config("True");
		// The flags compare exactly, so "True" reads false and only "true" reads true.
		assertFalse(Pet.isShield() || Pet.isCheck() || Pet.isShowSnowParticle());
		config("true");
		assertTrue(Pet.isShield() && Pet.isCheck() && Pet.isShowSnowParticle());
		MobclickAgent.setConfigParams("fileVersion", "12");
		assertEquals(12, Pet.getFileVersion());
		try {
			// debugFileVersion still holds "true" from above, which cannot parse as a number.
			Pet.getDebugFileVersion();
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void deviceValues() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) pet.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("imei1");
		assertEquals("imei1", Pet.getIMEI());
		// With no device id the MAC address is used; with neither, the fixed text, until an
		// android_id is set, which is then returned.
		phone.setDeviceId(null);
		ShadowWifiInfo wifi = shadowOf(((WifiManager) pet.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo());
		wifi.setMacAddress("0a:0b");
		assertEquals("0a:0b", Pet.getIMEI());
		wifi.setMacAddress(null);
		assertEquals("Android UNKonw IMEI", Pet.getIMEI());
		Settings.System.putString(pet.getContentResolver(), "android_id", "aid");
		assertEquals("aid", Pet.getIMEI());
		ShadowBuild.setModel("M1");
		ShadowBuild.setVersionRelease("15");
		// Model and release are joined with a comma.
		assertEquals("M1,15", Pet.getLocalInfo());
		assertEquals(35, Pet.getSDKlv());
		assertEquals("Pet", Pet.appName());
		assertEquals("1.0", Pet.appVersion());
	}

	@Test
	public void backKey() {
		final List<Integer> keys = new ArrayList<Integer>();
		set("mGLView", new Cocos2dxGLSurfaceView(pet) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// add returns true, so this recording GL view reports the key as handled.
				return keys.add(keyCode);
			}
		});
		// The back key goes to the GL view and its result is returned.
		assertTrue(pet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), keys);
	}

	/** The uid is cleared; a user logged in to the SDK is logged out before the login screen opens again. */
	@Test
	public void changeUid() throws Exception {
		set("mUserId", "5017");
		Pet.onChangeUid();
		// No user is logged in to the SDK, so the login screen opens at once.
		assertFalse(Pet.isLogined());
		opensLogin();
		SdkServer.Account a = server.addAccount("bob", "pw", "Bob");
		login(a);
		set("mUserId", "501" + a.id);
		Pet.onChangeUid();
		assertFalse(Pet.isLogined());
		// Login does not open until the logout reply arrives; by then the server has dropped the
		// token and the SDK shows its logout alert.
		assertNull(shadowOf(pet).peekNextStartedActivity());
		waitFor(() -> shadowOf(pet).peekNextStartedActivity() != null);
		assertNull(a.token);
		assertFalse(Util.isLogined(pet));
		assertEquals("logout ok", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		opensLogin();
	}

	private void opensLogin() {
		assertEquals(SdkActivity.class.getName(), shadowOf(pet).getNextStartedActivity().getComponent().getClassName());
	}
}

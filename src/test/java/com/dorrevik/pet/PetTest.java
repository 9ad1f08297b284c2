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
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.host.SdkServer;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** Pet launched under Robolectric: start-up, its SDK calls and its stand-in calls. */
@RunWith(RobolectricTestRunner.class)
public class PetTest {
	private SdkServer server;
	private ActivityController<Pet> controller;
	private Pet pet;

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void config(String value) {
		for (String key : new String[] {"isShield", "isCheck", "particle_snow", "fileVersion", "debugFileVersion"}) {
			MobclickAgent.setConfigParams(key, value);
		}
	}

	@Before
	public void launch() throws Exception {
		set(Dorrevik.class, "mInstance", null);
		set(Pet.class, "isInitEnd", 0);
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
		controller = Robolectric.buildActivity(Pet.class).setup();
		pet = controller.get();
	}

	@After
	public void reset() throws Exception {
		server.stop();
		set(Pet.class, "isInitEnd", 1);
		set(Pet.class, "mUserId", "");
		UmengUpdateAgent.setUpdateListener(null);
		MobclickAgent.reported.clear();
		config(null);
	}

	@Test
	public void startUp() throws Exception {
		ProgressBar bar = pet.findViewById(R.id.progressbar);
		assertEquals(View.VISIBLE, pet.findViewById(R.id.splash).getVisibility());
		for (int i = 0; i < 200 && (server.startupTokens.isEmpty() || bar.getProgress() == 0); i++) {
			Thread.sleep(20);
		}
		assertFalse(server.startupTokens.isEmpty());
		assertTrue(bar.getProgress() > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, pet.findViewById(R.id.loadinglayout).getVisibility());
		assertNotNull(Dorrevik.getInstance());
		Pet.setSplashGone();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, pet.findViewById(R.id.splash).getVisibility());
		assertEquals(View.GONE, pet.findViewById(R.id.loadinglayout).getVisibility());
	}

	@Test
	public void lifecycle() {
		UserInfo user = new UserInfo();
		user.id = 7;
		Util.saveUserTO(pet, user);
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
		assertEquals(Arrays.asList("a", "b:x", "InitLost begin", "InitLost end"), MobclickAgent.reported);
		config("True");
		assertFalse(Pet.isShield() || Pet.isCheck() || Pet.isShowSnowParticle());
		config("true");
		assertTrue(Pet.isShield() && Pet.isCheck() && Pet.isShowSnowParticle());
		MobclickAgent.setConfigParams("fileVersion", "12");
		assertEquals(12, Pet.getFileVersion());
		try {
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
		assertEquals("M1,15", Pet.getLocalInfo());
		assertEquals("Pet", Pet.appName());
		assertEquals("1.0", Pet.appVersion());
	}

	@Test
	public void backKey() throws Exception {
		final List<Integer> keys = new ArrayList<Integer>();
		set(Pet.class, "mGLView", new Cocos2dxGLSurfaceView(pet) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return keys.add(keyCode);
			}
		});
		assertTrue(pet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), keys);
	}

	@Test
	public void changeUid() throws Exception {
		set(Pet.class, "mUserId", "5017");
		Pet.onChangeUid();
		assertFalse(Pet.isLogined());
		assertEquals(SdkActivity.class.getName(), shadowOf(pet).getNextStartedActivity().getComponent().getClassName());
	}
}

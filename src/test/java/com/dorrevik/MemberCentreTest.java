package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.*;
import com.dorrevik.receiver.RestartBroadcastReceiver;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.*;
import com.dorrevik.ui.login.LoginLayout;
import com.dorrevik.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;
import java.util.concurrent.Callable;

/** 会员中心、绑定手机、轮询、消息页、论坛、切换账号（issue 5），对着桩服务器 */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SdkServer server;
	private SdkServer.Account account;
	private ActivityController<SdkActivity> controller;
	private final List<String> calls = new ArrayList<String>();
	private final CallbackListener listener = new CallbackListener() {
		public void onMemberCenterBack() {
			calls.add("back");
		}

		public void onMemberCenterError(DorrevikError e) {
			calls.add(e.getMErrorCode() + e.getMErrorMessage());
		}
	};

	@Before
	public void setUp() throws Exception {
		reset();
		server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
		account = server.addAccount("tom", "pw1", "Tom");
		Dorrevik.getInstance(app, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		reset();
	}

	/** 静态状态在测试之间会保留 */
	private static void reset() throws Exception {
		field(Dorrevik.class, "mInstance").set(null, null);
		DorrevikData.release();
		UserDatabaseUtil.release();
		SdkActivity.callbackListener = null;
		SdkActivity.callbackEnabled = true;
		LoginLayout.isLoginShowing = false;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** 网络结果从工作线程回到主线程：空转主线程直到条件成立 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.call());
	}

	/** 经服务器的登录地址登录，像登录界面那样保存用户 */
	private UserInfo login() throws Exception {
		URL url = new URL(UrlBuilder.getLoginUrl("tom", "pw1").toString());
		UserInfo user = (UserInfo) NetworkRequest.parse(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
		Util.saveUserTO(app, user);
		return user;
	}

	private Dialog open(Intent intent) {
		SdkActivity.callbackListener = listener;
		controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog open(int mode, boolean forum) {
		return open(new Intent(app, SdkActivity.class).putExtra("KEY_POSITION", mode).putExtra("IS_FORUM", forum));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 轮询一次，等服务的页码变成page */
	private static void poll(PollingService service, int page) throws Exception {
		service.onStartCommand(null, 0, 1);
		waitFor(() -> field(PollingService.class, "page").getInt(service) == page);
	}

	@Test
	public void memberCenterShowsServerDataErrorsAndBack() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Dorrevik.getInstance().openMemberCenterDialog(game, listener);
		assertEquals("您还没有登录...", ShadowToast.getTextOfLatestToast());
		UserInfo user = login();
		account.level = 7;
		account.mobile = "139";
		Dorrevik.getInstance().openMemberCenterDialog(game, listener);
		Dialog page = open(shadowOf(app).getNextStartedActivity());
		waitFor(() -> text(page, R$id.dcn_mc_level).equals("等级：7"));
		assertEquals("手机：139", text(page, R$id.dcn_mc_mobile));
		click(page, R$id.dcn_mc_close);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("back"), calls);
		user.token = "stale";
		Util.saveUserTO(app, user);
		open(1, false);
		waitFor(() -> calls.contains("101token无效"));
	}

	@Test
	public void bindThenUpdateMobile() throws Exception {
		login();
		Dialog page = open(1, false);
		click(page, R$id.dcn_mc_bind_mobile);
		Dialog bind = ShadowDialog.getLatestDialog();
		click(bind, R$id.dcn_mc_bind_ok);
		assertEquals("手机号不能为空", text(bind, R$id.dcn_mc_bind_error));
		((EditText) bind.findViewById(R$id.dcn_mc_bind_input)).setText("138");
		click(bind, R$id.dcn_mc_bind_ok);
		waitFor(() -> text(page, R$id.dcn_mc_mobile).equals("手机：138"));
		assertTrue(!bind.isShowing() && page.isShowing());
		assertEquals("更换手机", text(page, R$id.dcn_mc_bind_mobile));
		click(page, R$id.dcn_mc_bind_mobile);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("当前手机：138", text(update, R$id.dcn_mc_bind_current));
		account.token = "other";
		((EditText) update.findViewById(R$id.dcn_mc_bind_input)).setText("137");
		click(update, R$id.dcn_mc_bind_ok);
		waitFor(() -> text(update, R$id.dcn_mc_bind_error).equals("token无效"));
	}

	@Test
	public void polledMessagesListFilterAndMarkAllRead() throws Exception {
		UserInfo user = login();
		for (int i = 0; i < 3; i++) {
			server.addMessage(user.id, "t" + i, "<b>c</b>").sendTime = i;
		}
		PollingService service = Robolectric.buildService(PollingService.class).create().get();
		poll(service, 2);
		assertEquals(3, Dorrevik.getInstance().getNewMsgNum());
		poll(service, 1);
		MessageTO oldest = UserDatabaseUtil.getInstance(app).getUnreadMessages().get(2);
		assertEquals(String.valueOf(user.id), oldest.userId);
		oldest.isRead = true;
		UserDatabaseUtil.getInstance(app).updateMessage(oldest);
		Dialog page = open(4, false);
		assertEquals("2", text(page, R$id.dcn_mc_msg_num));
		ListAdapter list = ((ListView) page.findViewById(R$id.dcn_mc_msg_list)).getAdapter();
		int[] colours = { R$color.dcn_ucenter_msg_unread, R$color.dcn_ucenter_msg_unread, R$color.dcn_ucenter_msg_read };
		for (int i = 0; i < 3; i++) {
			View row = list.getView(i, null, null);
			assertEquals("t" + (2 - i), ((TextView) row.findViewById(R$id.dcn_mc_item_title)).getText());
			assertEquals(app.getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
		}
		click(page, R$id.dcn_mc_msg_unread);
		assertEquals(2, list.getCount());
		click(page, R$id.dcn_mc_msg_read);
		assertEquals(1, list.getCount());
		click(page, R$id.dcn_mc_msg_all);
		click(page, R$id.dcn_mc_msg_read_all);
		waitFor(() -> server.readIds.size() == 3);
		assertTrue(UserDatabaseUtil.getInstance(app).getUnreadMessages().isEmpty());
		assertEquals(View.GONE, page.findViewById(R$id.dcn_mc_msg_num).getVisibility());
	}

	@Test
	public void badgeOver99AndOfflineMarkReadShowsNetworkError() throws Exception {
		UserInfo user = login();
		for (int i = 0; i < 100; i++) {
			server.addMessage(user.id, "m", "m");
		}
		poll(Robolectric.buildService(PollingService.class).create().get(), 2);
		Dialog page = open(4, false);
		assertEquals("99+", text(page, R$id.dcn_mc_msg_num));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(page, R$id.dcn_mc_msg_read_all);
		TextView last = (TextView) ((ListView) page.findViewById(R$id.dcn_mc_msg_list)).getAdapter().getView(100, null, null);
		assertEquals("网络不可用，请检查网络后重试", last.getText().toString());
	}

	@Test
	public void forumModeLoadsForumUrl() throws Exception {
		login();
		WebView forum = (WebView) open(4, true).findViewById(R$id.dcn_mc_forum_page);
		assertEquals(View.VISIBLE, forum.getVisibility());
		assertEquals(UrlBuilder.getForumUrl().toString(), shadowOf(forum).getLastLoadedUrl());
	}

	@Test
	public void switchAccountRestartsOrOpensLogin() throws Exception {
		login();
		Dorrevik.getInstance().setRestartOnSwitchAccount(true);
		Dialog page = open(1, false);
		controller.pause(); // SdkActivity收到广播会结束进程
		click(page, R$id.dcn_mc_switch_account);
		assertFalse(Util.isLogined(app));
		assertTrue(Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", app, false));
		assertEquals(RestartBroadcastReceiver.restartAction, shadowOf(app).getBroadcastIntents().get(0).getAction());
		new RestartBroadcastReceiver().onReceive(app, new Intent("other"));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		login();
		Dorrevik.getInstance().setRestartOnSwitchAccount(false);
		click(open(1, false), R$id.dcn_mc_switch_account);
		assertFalse(Util.isLogined(app));
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_POSITION", -1));
	}
}

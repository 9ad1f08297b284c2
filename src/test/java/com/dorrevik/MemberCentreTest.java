/*
 * Drives the member-centre screens end to end: each test logs in against the local server from
 * SdkTestSupport, opens SdkActivity through one of the open helpers, clicks views by id and
 * asserts on the dialog's texts and on what the server or the local database now holds. The shared
 * listener turns every callback into a string in calls, so a test checks callbacks by list
 * contents. Network replies reach the main looper from other threads, so checks that follow a
 * request go through waitFor rather than a single idle.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.host.SdkServer;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.receiver.RestartBroadcastReceiver;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.*;
import com.dorrevik.ui.usercenter.MessageListAdapter;
import com.dorrevik.util.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/**
 * The member centre, binding a mobile, polling, the messages page, the forum and switching account,
 * against the stub SDK server.
 */
public class MemberCentreTest extends SdkTestSupport {
	private SdkServer.Account account;
	private ActivityController<SdkActivity> controller;
	/**
	 * Holds "back" for a close, or the error code joined to its message: code 101 with "token无效"
	 * is stored as "101token无效".
	 */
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
	public void setUp() {
		account = server.addAccount("tom", "pw1", "Tom");
		initSdk(ctx);
	}

	private Dialog open(Intent intent) {
		// Set before the build because the activity reads the static listener while it starts.
		SdkActivity.callbackListener = listener;
		// setup() runs create, start and resume; the idle after it lets posted work show the
		// dialog, which is then taken as the latest one shown.
		controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog open(int mode, boolean forum) {
		return open(new Intent(ctx, SdkActivity.class).putExtra(SdkActivity.POSITION_EXTRA, mode).putExtra(SdkActivity.IS_FORUM_EXTRA, forum));
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling runs what the click posted, so the next assertion sees its effect; it does not
		// wait for network replies, which is what waitFor is for.
		idle();
	}

	/** 轮询一次，等服务的页码变成page */
	private static void poll(PollingService service, int page) throws Exception {
		service.onStartCommand(null, 0, 1);
		// The service's private page field, read by reflection, is the only signal the test has
		// that a poll has finished.
		waitFor(() -> ReflectionHelpers.<Integer>getField(service, "page") == page);
	}

	@Test
	public void memberCenterShowsServerDataErrorsAndBack() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Dorrevik.getInstance().openMemberCenterDialog(game, listener);
		// Before login the call only toasts, so no activity has to be opened here.
		assertEquals("您还没有登录...", ShadowToast.getTextOfLatestToast());
		UserInfo user = login(account);
		// Changed after login, so the level and mobile the page shows can only come from the
		// server's user-info reply, not from the saved login result, which still had level 1.
		account.level = 7;
		account.mobile = "139";
		Dorrevik.getInstance().openMemberCenterDialog(game, listener);
		Dialog page = open(shadowOf(ctx).getNextStartedActivity());
		waitFor(() -> text(page, R$id.dcn_mc_level).equals("等级：7"));
		assertEquals("手机：139", text(page, R$id.dcn_mc_mobile));
		click(page, R$id.dcn_mc_close);
		// The close click alone is not checked; "back" is asserted once the activity has been
		// destroyed.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("back"), calls);
		// A saved token the server never issued makes the member routes answer error 101.
		user.token = "stale";
		Util.saveUserTO(ctx, user);
		open(SdkActivity.MODE_MEMBER_CENTER, false);
		waitFor(() -> calls.contains("101token无效"));
	}

	@Test
	public void bindThenUpdateMobile() throws Exception {
		login(account);
		Dialog page = open(SdkActivity.MODE_MEMBER_CENTER, false);
		click(page, R$id.dcn_mc_bind_mobile);
		Dialog bind = ShadowDialog.getLatestDialog();
		click(bind, R$id.dcn_mc_bind_ok);
		// An empty input is refused on the dialog itself, before any request.
		assertEquals("手机号不能为空", text(bind, R$id.dcn_mc_bind_error));
		((EditText) bind.findViewById(R$id.dcn_mc_bind_input)).setText("138");
		click(bind, R$id.dcn_mc_bind_ok);
		waitFor(() -> text(page, R$id.dcn_mc_mobile).equals("手机：138"));
		// A successful bind closes only the bind dialog; the member page stays open and its button
		// switches to the update wording.
		assertTrue(!bind.isShowing() && page.isShowing());
		assertEquals("更换手机", text(page, R$id.dcn_mc_bind_mobile));
		click(page, R$id.dcn_mc_bind_mobile);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("当前手机：138", text(update, R$id.dcn_mc_bind_current));
		// The server now holds a different token from the saved one, so the update is refused and
		// the server's message shows on the update dialog.
		account.token = "other";
		((EditText) update.findViewById(R$id.dcn_mc_bind_input)).setText("137");
		click(update, R$id.dcn_mc_bind_ok);
		waitFor(() -> text(update, R$id.dcn_mc_bind_error).equals("token无效"));
	}

	@Test
	public void polledMessagesListFilterAndMarkAllRead() throws Exception {
		UserInfo user = login(account);
		for (int i = 0; i < 3; i++) {
			// sendTime 0, 1, 2 replaces the server's clock, so t2 is newest and t0 oldest.
			server.addMessage(user.id, "t" + i, "<b>c</b>").sendTime = i;
		}
		PollingService service = Robolectric.buildService(PollingService.class).create().get();
		poll(service, 2);
		assertEquals(3, Dorrevik.getInstance().getNewMsgNum());
		poll(service, 1);
		// The local list is newest first, so index 2 is t0; marking it read only locally leaves
		// the server still counting it unread.
		MessageTO oldest = UserDatabaseUtil.getInstance(ctx).getUnreadMessages().get(2);
		assertEquals(String.valueOf(user.id), oldest.userId);
		oldest.isRead = true;
		UserDatabaseUtil.getInstance(ctx).updateMessage(oldest);
		Dialog page = open(SdkActivity.MODE_FORUM, false);
		// The badge counts local unread messages: 3 polled minus t0 gives 2.
		assertEquals("2", text(page, R$id.dcn_mc_msg_num));
		ListAdapter list = ((ListView) page.findViewById(R$id.dcn_mc_msg_list)).getAdapter();
		// Expected backgrounds row by row: t2 and t1 unread, t0 read.
		int[] colours = { R$color.dcn_ucenter_msg_unread, R$color.dcn_ucenter_msg_unread, R$color.dcn_ucenter_msg_read };
		for (int i = 0; i < 3; i++) {
			View row = list.getView(i, null, null);
			assertEquals("t" + (2 - i), ((TextView) row.findViewById(R$id.dcn_mc_item_title)).getText());
			assertEquals(ctx.getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
		}
		click(page, R$id.dcn_mc_msg_unread);
		assertEquals(2, list.getCount());
		click(page, R$id.dcn_mc_msg_read);
		assertEquals(1, list.getCount());
		// The all filter is restored before marking everything read.
		click(page, R$id.dcn_mc_msg_all);
		click(page, R$id.dcn_mc_msg_read_all);
		// All three ids reach the server, t0 included, although it was already read locally.
		waitFor(() -> server.readIds.size() == 3);
		assertTrue(UserDatabaseUtil.getInstance(ctx).getUnreadMessages().isEmpty());
		// With nothing unread the badge is hidden rather than showing 0.
		assertEquals(View.GONE, page.findViewById(R$id.dcn_mc_msg_num).getVisibility());
	}

	@Test
	public void badgeOver99AndOfflineMarkReadShowsNetworkError() throws Exception {
		UserInfo user = login(account);
		for (int i = 0; i < 100; i++) {
			server.addMessage(user.id, "m", "m");
		}
		poll(Robolectric.buildService(PollingService.class).create().get(), 2);
		Dialog page = open(SdkActivity.MODE_FORUM, false);
		// Counts above 99 are capped as "99+".
		assertEquals("99+", text(page, R$id.dcn_mc_msg_num));
		offline();
		click(page, R$id.dcn_mc_msg_read_all);
		// Rows 0 to 99 hold the messages; position 100 is the extra row where the failed
		// mark-all-read shows the network error.
		TextView last = (TextView) ((ListView) page.findViewById(R$id.dcn_mc_msg_list)).getAdapter().getView(100, null, null);
		assertEquals("网络不可用，请检查网络后重试", last.getText().toString());
	}

	@Test
	public void nextPageKeepsTheUnreadFilter() throws Exception {
		UserInfo user = login(account);
		for (int i = 0; i <= 100; i++) {
			server.addMessage(user.id, "m" + i, "m").sendTime = i;
		}
		PollingService service = Robolectric.buildService(PollingService.class).create().get();
		poll(service, 2);
		poll(service, 3);
		// Index 100 of the newest-first list is m0, the oldest; marking it read locally leaves 100
		// unread.
		MessageTO oldest = UserDatabaseUtil.getInstance(ctx).getUnreadMessages().get(100);
		oldest.isRead = true;
		UserDatabaseUtil.getInstance(ctx).updateMessage(oldest);
		Dialog page = open(SdkActivity.MODE_FORUM, false);
		click(page, R$id.dcn_mc_msg_unread);
		MessageListAdapter list = (MessageListAdapter) ((ListView) page.findViewById(R$id.dcn_mc_msg_list)).getAdapter();
		list.loadNextPage();
		// 100 means the next page kept the unread filter; with the filter dropped, the read m0
		// would be counted too, giving 101.
		assertEquals(100, list.getCount());
	}

	@Test
	public void forumModeLoadsForumUrl() throws Exception {
		login(account);
		WebView forum = (WebView) open(SdkActivity.MODE_FORUM, true).findViewById(R$id.dcn_mc_forum_page);
		assertEquals(View.VISIBLE, forum.getVisibility());
		assertEquals(UrlBuilder.getForumUrl().toString(), shadowOf(forum).getLastLoadedUrl());
	}

	@Test
	public void switchAccountRestartsOrOpensLogin() throws Exception {
		login(account);
		Dorrevik.getInstance().setRestartOnSwitchAccount(true);
		Dialog page = open(SdkActivity.MODE_MEMBER_CENTER, false);
		controller.pause(); // SdkActivity收到广播会结束进程
		click(page, R$id.dcn_mc_switch_account);
		assertFalse(Util.isLogined(ctx));
		assertTrue(Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", ctx, false));
		assertEquals(RestartBroadcastReceiver.restartAction, shadowOf(ctx).getBroadcastIntents().get(0).getAction());
		// A receiver given any other action schedules no alarm.
		new RestartBroadcastReceiver().onReceive(ctx, new Intent("other"));
		assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		login(account);
		Dorrevik.getInstance().setRestartOnSwitchAccount(false);
		// Opened from the application context rather than an activity; the test asserts that
		// callbacks then stay off.
		Dorrevik.getInstance().openMemberCenterDialog(ctx, listener);
		page = open(shadowOf(ctx).getNextStartedActivity());
		assertFalse(SdkActivity.callbackEnabled);
		click(page, R$id.dcn_mc_switch_account);
		assertFalse(Util.isLogined(ctx));
		// With restart off, switching account logs out and starts SdkActivity in login mode
		// instead of broadcasting.
		assertEquals(SdkActivity.MODE_LOGIN, shadowOf(ctx).getNextStartedActivity().getIntExtra(SdkActivity.POSITION_EXTRA, -1));
	}
}

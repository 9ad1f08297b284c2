/*
 * Tests the floating button and its menu as the game drives Dorrevik through resume, pause and
 * destroy, finding the button in Robolectric's window manager shadow. setUp starts the SDK with a
 * saved user and a game activity and records the display size. touch sends a down, move and up;
 * pick taps the button and one entry and reports the activity that was started. It also checks the
 * unread-message popup in SdkActivity, and that destroy saves the place, stops polling and
 * replaces the singletons.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.net.DorrevikData;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.*;
import com.dorrevik.util.*;
import com.dorrevik.widget.floating.FloatingView;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * The floating button, its menu, the message popup and destroy, as the game drives them.
 */
public class FloatingTest extends SdkTestSupport {
	private final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	private Activity game;
	private Dorrevik sdk;
	private int w, h;

	@Before
	public void setUp() {
		sdk = initSdk(ctx);
		UserInfo user = new UserInfo();
		user.id = 7;
		Util.saveUserTO(ctx, user);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		w = wm.getDefaultDisplay().getWidth();
		h = wm.getDefaultDisplay().getHeight();
	}

	/** The floating button on screen, or null. */
	private FloatingView button() {
		// Runs posted work first so the window list is current.
		idle();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatingView) {
				return (FloatingView) v;
			}
		}
		return null;
	}

	private String at() { // x,y of the button's window
		// The button's layout params are the window params it was added with.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) button().getLayoutParams();
		return p.x + "," + p.y;
	}

	private void touch(int dx, int dy) {
		View v = button();
		// DOWN at 0,0 records the start point, and the MOVE to dx,dy drags only past the touch
		// slop, so touch(0, 0) is a tap.
		v.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, dx, dy, 0));
		v.dispatchTouchEvent(obtain(0, 0, ACTION_UP, dx, dy, 0));
	}

	@Test
	public void buttonShowsMovesHidesAndCounts() {
		sdk.setInitLocation(Dorrevik.LOCATION_LEFT_TOP);
		sdk.resume(game);
		assertEquals("0,0", at());
		touch(-50, 70); // dragged, kept inside the screen
		// x -50 is clamped to 0, while y 70 stays.
		assertEquals("0,70", at());
		// A drag does not open the menu.
		assertFalse(sdk.isFloatMenuShowing());
		sdk.pause();
		// pause removes the button's window.
		assertNull(button());
		sdk.setInitLocation(Dorrevik.LOCATION_RIGHT_CENTER_VERTICAL);
		sdk.resume(game); // the place saved by pause wins
		assertEquals("0,70", at());
		sdk.pause();
		// With a saved x of -1, resume uses the initial location instead: right-center, with x at
		// the display width and y at half the height left after 40 dp.
		Util.sharedPreferencesSave("key_floating_button_x", -1, ctx);
		sdk.resume(game);
		assertEquals(w + "," + (h - Util.dip2px(ctx, 40)) / 2, at());
		// The count shows at once and is also stored.
		sdk.setNewMsgNum(5);
		assertEquals("5", button().getText().toString());
		assertEquals(5, Util.getFromSharedPreferences("key_db_msg_num", ctx, 0));
		sdk.pause();
		// With the icon turned off, resume shows no button.
		sdk.showDorrevikIconAfterLogined(false);
		sdk.resume(game);
		assertNull(button());
	}

	/** Taps the button, picks an entry: "position isForum" it starts. */
	private String pick(int entry) {
		touch(0, 0);
		assertTrue(sdk.isFloatMenuShowing());
		// The latest dialog is the menu the tap just opened.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		assertFalse(sdk.isFloatMenuShowing());
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(SdkActivity.class.getName(), it.getComponent().getClassName());
		return it.getIntExtra(SdkActivity.POSITION_EXTRA, -1) + " " + it.getBooleanExtra(SdkActivity.IS_FORUM_EXTRA, false);
	}

	@Test
	public void tapOpensMenuWhoseEntriesOpenScreens() {
		// No menu can be shown before an activity has been resumed.
		sdk.showFloatingMenu(); // no activity before resume
		assertFalse(sdk.isFloatMenuShowing());
		sdk.resume(game);
		// Account is position 3; forum and messages are both 4 and differ only in the flag; member
		// center starts with position 1.
		assertEquals("3 false", pick(R$id.dcn_float_menu_account));
		assertEquals("4 true", pick(R$id.dcn_float_menu_forum));
		assertEquals("4 false", pick(R$id.dcn_float_menu_message));
		// A menu opened by a tap is closed by hideFloatingMenu.
		touch(0, 0);
		sdk.hideFloatingMenu();
		assertFalse(sdk.isFloatMenuShowing());
		assertEquals("1 false", pick(R$id.dcn_float_menu_member));
	}

	@Test
	public void popupShowsNewestUnreadMessageAndCloses() {
		for (int i = 1; i <= 3; i++) { // 1 old, 2 newest unread, 3 read
			MessageTO m = new MessageTO();
			m.id = m.sendTime = i;
			m.userId = "7";
			m.title = "t" + i;
			m.content = "<b>c</b>";
			// Only message 3 is read, so message 2 is the newest unread one.
			m.isRead = i == 3;
			UserDatabaseUtil.getInstance(ctx).insertMessage(m);
		}
		// Starting SdkActivity in popup mode shows the message popup at once.
		Intent it = new Intent(ctx, SdkActivity.class).putExtra(SdkActivity.POSITION_EXTRA, SdkActivity.MODE_POPUP);
		SdkActivity host = Robolectric.buildActivity(SdkActivity.class, it).setup().get();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("t2", text(popup, R$id.dcn_popup_title));
		popup.findViewById(R$id.dcn_popup_close).performClick();
		// The popup is the activity's first dialog, so closing it finishes the activity.
		assertTrue(host.isFinishing());
		Util.cleanUserTO(ctx); // no user, no messages
		Robolectric.buildActivity(SdkActivity.class, it).setup();
		// With no user, the popup shows the empty-message text.
		assertEquals("暂无未读消息", text(ShadowDialog.getLatestDialog(), R$id.dcn_popup_content));
	}

	private int pref(String key) {
		// Every preference key starts with key_floating_, and -1 is returned when a key is absent.
		return Util.getFromSharedPreferences("key_floating_" + key, ctx, -1);
	}

	@Test
	public void destroySavesAndNextStartRestoresRotated() {
		sdk.resume(game); // right-bottom: the display's width and height
		String saved = w + "," + h, rotated = h + "," + w; // x * W / H, y * H / W
		ServiceUtil.startService(ctx, 60, PollingService.class, PollingService.pollingAction);
		Object db = UserDatabaseUtil.getInstance(ctx), data = DorrevikData.getInstance(ctx);
		sdk.destroy();
		assertNull(button());
		// The saved place is w,h with orientation 1, which is portrait.
		assertEquals(saved + ",1", pref("button_x") + "," + pref("button_y") + "," + pref("orientation"));
		assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// destroy drops the database and data singletons, so getInstance builds new ones.
		assertNotSame(db, UserDatabaseUtil.getInstance(ctx));
		assertNotSame(data, DorrevikData.getInstance(ctx));

		resetSdk(); // a new process, turned to landscape
		RuntimeEnvironment.setQualifiers("land");
		setUp();
		sdk.resume(game);
		// The saved x of w becomes w * h / w = h, and the saved y of h becomes h * w / h = w,
		// which is the new corner.
		assertEquals(rotated, at());
	}
}

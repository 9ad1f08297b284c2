/*
 * Builds the member-center content for a BaseDialog: three tabbed pages for account, forum and
 * messages, where the account page shows the saved user at once and is then updated by a network
 * request whose reply goes to MemberCenterDataCallback. A tab click sets current and calls
 * refreshViews. refreshViews shows that one page, loads the forum URL or creates the
 * MessageListAdapter the first time each page appears, and posts 100002 to dialogCallback.
 * getContentView must run before showUserInfo or refreshViews, because it finds the views they
 * write to. Mobile binding goes out as message codes through dialogCallback, while switching
 * account clears the saved user and stops polling.
 */
package com.dorrevik.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.receiver.RestartBroadcastReceiver;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$color;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.R$string;
import com.dorrevik.util.ServiceUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.BaseDialog;

/**
 * 会员中心：页签切换的三页，0账号、1论坛、2消息；打开时从服务器加载用户信息
 */
public class MainLayout {
	/**
	 * These fields are package-private, so MemberCenterHandler and MemberCenterDataCallback, which
	 * are given this instance, can reach them. activity and context hold the same object, but
	 * openLoginDialog needs the Activity type.
	 */
	final Activity activity;
	/**
	 * Host dialog of this view; the close button dismisses it.
	 */
	final BaseDialog dialog;
	final Context context;
	final CallbackListener callbackListener;
	/** 当前用户，加载后换成服务器返回的信息 */
	UserInfo user;
	/** 消息页签上的未读数角标（消息100002刷新） */
	TextView msgNumView;
	/**
	 * Built in the constructor with a Handler(Callback), so it uses the Looper of the thread that
	 * creates this layout, and MemberCenterHandler runs there.
	 */
	final Handler dialogCallback;
	/** 当前页 */
	private int current;

	/**
	 * tabs and pages are parallel arrays indexed by page number (0 account, 1 forum, 2 message);
	 * refreshViews walks both with one index, so they must keep the same length and order.
	 */
	private TextView[] tabs;
	private View[] pages;
	private ImageView avatarView;
	private TextView usernameView;
	private TextView nicknameView;
	private TextView levelView;
	private TextView mobileView;
	private Button bindMobileButton;
	private WebView forumView;
	private ListView messageListView;
	/**
	 * Stays null until the message page is first shown in refreshViews; the scroll listener checks
	 * for null for that reason.
	 */
	private MessageListAdapter adapter;

	/**
	 * current is the page to open on, 0 to 2, and indexes tabs and pages.
	 */
	public MainLayout(Activity activity, BaseDialog dialog, CallbackListener callbackListener, int current) {
		this.activity = activity;
		this.dialog = dialog;
		this.context = activity;
		this.callbackListener = callbackListener;
		this.current = current;
		// getUserTO returns a fresh UserInfo with id 0 when nothing is saved, so user is filled
		// even before login.
		user = Util.getUserTO(context);
		dialogCallback = new Handler(new MemberCenterHandler(this));
	}

	public View getContentView() {
		View rootView = LayoutInflater.from(context).inflate(R$layout.dcn_member_center, null);
		// Tab and page ids are listed in the same order, so tabs[i] switches to pages[i].
		tabs = new TextView[] { (TextView) rootView.findViewById(R$id.dcn_mc_tab_account),
				(TextView) rootView.findViewById(R$id.dcn_mc_tab_forum),
				(TextView) rootView.findViewById(R$id.dcn_mc_tab_message) };
		pages = new View[] { rootView.findViewById(R$id.dcn_mc_account_page),
				rootView.findViewById(R$id.dcn_mc_forum_page),
				rootView.findViewById(R$id.dcn_mc_message_page) };
		for (int i = 0; i < tabs.length; i++) {
			// Copies i into a final local because the anonymous listener can only capture final
			// locals; each tab keeps its own page index.
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current = page;
					refreshViews();
				}
			});
		}
		msgNumView = (TextView) rootView.findViewById(R$id.dcn_mc_msg_num);
		avatarView = (ImageView) rootView.findViewById(R$id.dcn_mc_avatar);
		usernameView = (TextView) rootView.findViewById(R$id.dcn_mc_username);
		nicknameView = (TextView) rootView.findViewById(R$id.dcn_mc_nickname);
		levelView = (TextView) rootView.findViewById(R$id.dcn_mc_level);
		mobileView = (TextView) rootView.findViewById(R$id.dcn_mc_mobile);
		bindMobileButton = (Button) rootView.findViewById(R$id.dcn_mc_bind_mobile);
		bindMobileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends 100009 when a mobile is already bound and 100008 otherwise; the same flag
				// picks the button label in showUserInfo.
				dialogCallback.sendEmptyMessage(user.isBindMobile ? 100009 : 100008);
			}
		});
		rootView.findViewById(R$id.dcn_mc_switch_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAccount();
			}
		});
		rootView.findViewById(R$id.dcn_mc_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The forum page is itself the WebView, so the view with id dcn_mc_forum_page must be a
		// WebView or this cast throws ClassCastException.
		forumView = (WebView) pages[1];
		// With a WebViewClient set, clicked links load inside this WebView instead of being handed
		// to another app.
		forumView.setWebViewClient(new WebViewClient());
		messageListView = (ListView) rootView.findViewById(R$id.dcn_mc_msg_list);
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 滑到最后一行（加载中）时加载下一页
				if (adapter != null && !adapter.isAllLoaded() && first + visible >= total) {
					// Fires when the last visible row reaches the end, e.g. first 10 + visible 6
					// >= total 16. onScroll is called repeatedly during scrolling, so this can run
					// more than once while the list sits at the bottom.
					adapter.loadNextPage();
				}
			}
		});
		// These four message buttons call adapter directly, which refreshViews creates only once
		// page 2 has been shown.
		rootView.findViewById(R$id.dcn_mc_msg_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.showAllMessages();
			}
		});
		rootView.findViewById(R$id.dcn_mc_msg_unread).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.showUnreadOnly();
			}
		});
		rootView.findViewById(R$id.dcn_mc_msg_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.showReadOnly();
			}
		});
		rootView.findViewById(R$id.dcn_mc_msg_read_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.markAllRead();
				// After marking everything read, asks for the unread badge to refresh.
				dialogCallback.sendEmptyMessage(100002);
			}
		});
		// Shows the saved user right away, so the page is filled before the server replies.
		showUserInfo(user);
		// Must follow all the findViewById calls above, since it touches pages, tabs and
		// forumView.
		refreshViews();
		// The request is keyed by the saved user's id and token (id 0 if none is saved); its
		// result goes to a MemberCenterDataCallback holding this layout.
		new NetworkRequest(UrlBuilder.getUserInfoUrl(user.id, user.token),
				new MemberCenterDataCallback(this)).execute();
		return rootView;
	}

	/** 在账号页显示用户信息 */
	public void showUserInfo(UserInfo info) {
		// Shows the default icon or a cached image now and swaps in the downloaded avatar when it
		// arrives.
		Util.loadBitmap(context, avatarView, info.avatarUrl, Util.getUserDefaultIcon(context));
		usernameView.setText(context.getString(R$string.dcn_mc_username, info.username));
		nicknameView.setText(context.getString(R$string.dcn_mc_nickname, info.nickName));
		levelView.setText(context.getString(R$string.dcn_mc_level, info.level));
		// TextUtils.isEmpty covers both null and "", so an unset mobile shows the no-mobile text
		// in the same format string.
		mobileView.setText(context.getString(R$string.dcn_mc_mobile, TextUtils.isEmpty(info.mobile)
				? context.getString(R$string.dcn_mc_no_mobile) : info.mobile));
		// Label follows isBindMobile, matching the 100009/100008 choice in the button's click
		// handler.
		bindMobileButton.setText(info.isBindMobile ? R$string.dcn_mc_update_mobile : R$string.dcn_mc_bind_mobile);
	}

	/** 显示当前页（论坛、消息页第一次显示时加载），刷新未读角标 */
	public void refreshViews() {
		// With current = 1, only pages[1] is VISIBLE, tab 1 gets the chosen colour on white, and
		// tabs 0 and 2 get the unchosen colour on the ucenter background.
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == current ? View.VISIBLE : View.GONE);
			tabs[i].setTextColor(context.getResources().getColor(
					i == current ? R$color.dcn_title_button_choosed : R$color.dcn_title_button_unchoosed));
			tabs[i].setBackgroundColor(context.getResources().getColor(
					i == current ? R$color.dcn_white : R$color.dcn_ucenter_bg));
		}
		// getUrl is null until the first load, so the forum URL is loaded only the first time page
		// 1 is shown; switching away and back keeps the loaded page.
		if (current == 1 && forumView.getUrl() == null) {
			forumView.loadUrl(UrlBuilder.getForumUrl().toString());
		}
		// The adapter is created once and given the message page view; later visits reuse it and
		// its loaded rows.
		if (current == 2 && adapter == null) {
			adapter = new MessageListAdapter(context, pages[2]);
			messageListView.setAdapter(adapter);
		}
		// Posted on every refresh (tab clicks, configuration changes, first display), so the badge
		// is recounted each time.
		dialogCallback.sendEmptyMessage(100002);
	}

	/**
	 * Only reapplies page visibility and tab colours; the views are not inflated again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		refreshViews();
	}

	/** 切换账号：清除当前用户、停止轮询；重启应用或打开登录界面 */
	private void switchAccount() {
		// Clears the saved user first, so getUserTO returns an empty user from here on.
		Util.cleanUserTO(context);
		ServiceUtil.stopService(context, PollingService.class, PollingService.pollingAction);
		if (SdkActivity.callbackEnabled) {
			// commit writes synchronously, so the flag is stored before the restart broadcast is
			// sent.
			Util.sharedPreferencesSave("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true, context);
			context.sendBroadcast(new Intent(RestartBroadcastReceiver.restartAction));
		} else {
			// Without restart callbacks, the login dialog opens in this same activity with the
			// same listener.
			Dorrevik.getInstance().openLoginDialog(activity, callbackListener);
		}
	}
}

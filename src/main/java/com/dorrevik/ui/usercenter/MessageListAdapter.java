/*
 * Backs the message-center list with messages read a page at a time from the local database.
 * allItems keeps every loaded row while items holds the subset passing the shownRead filter, so
 * the show methods rebuild items from allItems without querying again. While more pages may exist,
 * an extra last row shows a LoadingView. Marking read updates local rows first and then sends one
 * request, with markingRead blocking overlap until MessageReadCallback clears it.
 */
package com.dorrevik.ui.usercenter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.to.MessageListTO;
import com.dorrevik.to.MessageTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$color;
import com.dorrevik.util.R$id;
import com.dorrevik.util.Util;
import com.dorrevik.widget.loading.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表数据适配器
 */
public final class MessageListAdapter extends BaseAdapter {

	/**
	 * View初始化的上下文
	 */
	protected Context context;
	/**
	 * 当前显示的消息列表
	 */
	private List<MessageTO> items;

	/**
	 * 所有已加载的消息
	 */
	private List<MessageTO> allItems;
	/**
	 * 正在加载数据
	 */
	private boolean loading = false;

	/**
	 * 数据是否已经加载完毕
	 */
	private boolean noMoreData = false;

	/**
	 * 已读消息的背景颜色
	 */
	private int readColor;

	/**
	 * 未读消息的背景颜色
	 */
	private int unreadColor;

	/**
	 * 标已为已读时，正在请求网络
	 */
	boolean markingRead = false;

	/**
	 * 本地消息数据库操作对象
	 */
	private UserDatabaseUtil messageDb;
	/**
	 * 当前用户
	 */
	private UserInfo user;

	/**
	 * 加载数据时，显示加载中的进度条
	 */
	private LoadingView loadingView;
	/**
	 * 查询第几页
	 */
	private int page = 0;
	/**
	 * 每页查询数量
	 */
	private int pageSize = 100;

	/**
	 * 当前的筛选：null显示所有消息，true只显示已读，false只显示未读
	 */
	private Boolean shownRead;

	/**
	 * 消息分类
	 */
	private String category;

	/**
	 * 消息列表根View
	 */
	private View rootView;
	/**
	 * 全网站更新提示，当有更多消息要通过网络查询时，显示此提示
	 */
	private TextView updateMessageView;

	/**
	 * @param context
	 * @param rootView 消息列表根View
	 */
	public MessageListAdapter(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		user = Util.getUserTO(this.context);
		messageDb = UserDatabaseUtil.getInstance(this.context);
		items = new ArrayList<MessageTO>();
		allItems = new ArrayList<MessageTO>();
		unreadColor = this.context.getResources().getColor(
				R$color.dcn_ucenter_msg_unread);
		readColor = this.context.getResources().getColor(
				R$color.dcn_ucenter_msg_read);
		loadingView = new LoadingView(context);
		updateMessageView = (TextView) rootView
				.findViewById(R$id.dcn_update_message);

		// The first page is read from the database before the constructor returns.
		loadNextPage();
	}

	@Override
	public final int getCount() {
		int count = items.size();
		// Example: 5 items with more data possible gives a count of 6, the sixth row being the
		// loading view.
		if (!noMoreData) {
			count++;// 需要显示列表最后的loading view
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup group) {
		// The loading row is always the last position, so real messages keep their indexes into
		// items.
		if (!noMoreData && position == getCount() - 1) {// 列表最后一项显示加载中
			return loadingView;
		}

		MessageTO messageInfo = items
				.get(position);
		return buildItemView(messageInfo);
	}

	private View buildItemView(ResTO to) {
		MessageTO messageInfo = (MessageTO) to;
		MessageItemView itemView = new MessageItemView(context);
		// The default icon is shown at once and is also passed to loadBitmap as its fallback.
		itemView.getIconView().setImageBitmap(Util.getUserDefaultIcon(context));
		Util.loadBitmap(context, itemView.getIconView(), messageInfo.iconUrl,
				Util.getUserDefaultIcon(context));
		itemView.setSendTime(messageInfo.sendTime);
		itemView.setTitle(messageInfo.title);
		// fromHtml turns the stored markup into plain text for the preview.
		itemView.setContent(Html.fromHtml(messageInfo.content).toString());
		if (messageInfo.isRead) {
			itemView.setItemColor(readColor);
			itemView.getTitleView().setTextColor(
					context.getResources().getColor(R$color.dcn_black));
			itemView.getContentView().setTextColor(
					context.getResources().getColor(
							R$color.dcn_ucenter_info_text));
		} else {
			itemView.setItemColor(unreadColor);
			itemView.getTitleView().setTextColor(
					context.getResources().getColor(
							R$color.dcn_message_title_unread));
			itemView.getContentView().setTextColor(
					context.getResources().getColor(
							R$color.dcn_message_content_unread));
		}
		return itemView;
	}
	/**
	 * @return 每一页消息的个数
	 */
	private int getPageSize() {
		return pageSize;
	}
    /**
     * 获取某条消息的信息
     * @param position 该条消息的位置
     * @return
     */
	public final MessageTO getMessage(int position) {
		// Positions past the end, such as the loading row, yield null.
		if (items !=null && items.size() > position) {
			return items.get(position);
		}
		return null;
	}
	/**
	 * 加载并显示下一页消息。每页消息个数为pageSize
	 */
	public final void loadNextPage() {
		if (!loading) {
			loading = true;
			// page starts at 0 and moves on only after a query returns rows.
			MessageListTO t = messageDb.queryMessages(page, getPageSize(),	category);
			if (t.messages != null && t.messages.size() > 0) {
				for (MessageTO message : t.messages) {
					// Every row goes into allItems, but only rows matching the current filter are
					// shown.
					if (shownRead == null || message.isRead == shownRead) {
						items.add(message);
					}
				}
				allItems.addAll(t.messages);
				page++;
				// A full page of 100 rows means more may follow, so the update hint appears; a
				// short page, e.g. 40 rows, or an empty one sets noMoreData and drops the loading
				// row.
				if (t.messages.size() == pageSize) {
					updateMessageView.setVisibility(View.VISIBLE);
				} else {
					noMoreData = true;
				}
			} else {
				noMoreData = true;
			}
			MessageListAdapter.this.notifyDataSetChanged();
			// The query is synchronous, so clearing loading here ends the guard against re-entry.
			loading = false;
		}
	}
   /**
    * 标记消息为已读
    * @param msgIds 消息的id，以逗号分隔
    */  
	public final void markRead(String msgIds) {
		if (!markingRead) {
			// Offline, the error is shown in the loading view and markingRead stays false, so a
			// later call can try again.
			if (!Util.hasConnectedNetwork(context)) {
				loadingView.showNetworkError();
				return;
			}
			markingRead = true;
			Uri uri = UrlBuilder.getSetMsgReadUri(user.id, user.token, msgIds);
			new NetworkRequest(uri, new MessageReadCallback(this)).execute();
		}
	}
	   /**
	    * @return  数据是否已经全部加载完毕
	    */  
	public final boolean isAllLoaded() {
		return noMoreData;
	}
	 /** 
	    * 显示所有的消息     */  
	public final void showAllMessages() {
		if (allItems != null) {
			shownRead = null;
			items.clear();
			items.addAll(allItems);
			this.notifyDataSetChanged();
		}
	}
	 /** 
	    * 显示未读的消息     */  
	public final void showUnreadOnly() {
		if (allItems != null) {
			shownRead = false;
			items.clear();
			for (int i = 0; i < allItems.size(); i++) {
				MessageTO message = allItems.get(i);
				if (!message.isRead) {
					items.add(message);
				}
			}
			// The update hint is hidden only once every page is loaded.
			if (noMoreData) {
				updateMessageView.setVisibility(View.GONE);
			}
			this.notifyDataSetChanged();
		}
	}
	 /** 
	    * 显示已读的消息     */  
	public final void showReadOnly() {
		if (allItems != null) {
			shownRead = true;
			items.clear();
			for (int i = 0; i < allItems.size(); i++) {
				MessageTO message = allItems.get(i);
				if (message.isRead) {
					items.add(message);
				}
			}
			if (noMoreData) {
				updateMessageView.setVisibility(View.GONE);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 将所有显示的消息都标记为已读
	 */
	public final void markAllRead() {
		StringBuffer ids = new StringBuffer();
		for (MessageTO message : items) {
			// Visible messages are marked read locally and in the database before the request is
			// sent; the ids end with a trailing comma, e.g. "3,7,".
			message.isRead = true;
			UserDatabaseUtil.getInstance(context).updateMessage(
					message);
			ids.append(Long.toString(message.id)).append(",");
		}
		notifyDataSetChanged();
		markRead(ids.toString());
	}
	
}

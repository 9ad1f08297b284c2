/*
 * A LinearLayout row for the message list that inflates the item layout into itself and keeps its
 * icon, title, content and time views, so an adapter fills a row through the setters or reaches
 * the views through the getters.
 */
package com.dorrevik.ui.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息列表的一行：图标、标题、内容和发送时间
 */
public class MessageItemView extends LinearLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private TextView timeView;

	public MessageItemView(Context context) {
		super(context);
		// Inflated with no parent, then added with MATCH_PARENT width and WRAP_CONTENT height, so
		// the row spans the list width and is as tall as its content.
		addView(LayoutInflater.from(context).inflate(R$layout.dcn_mc_message_item, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// findViewById on this row searches the child layout just added, so the lookups must come
		// after addView.
		iconView = (ImageView) findViewById(R$id.dcn_mc_item_icon);
		titleView = (TextView) findViewById(R$id.dcn_mc_item_title);
		contentView = (TextView) findViewById(R$id.dcn_mc_item_content);
		timeView = (TextView) findViewById(R$id.dcn_mc_item_time);
	}

	public ImageView getIconView() {
		return iconView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getContentView() {
		return contentView;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	/** @param time 发送时间（毫秒） */
	public void setSendTime(long time) {
		// Formats in the default locale and time zone with a new formatter on each call; for
		// example, time 0 shown in UTC reads "1970-01-01 00:00".
		timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
	}

	/** 设置整行的背景色（已读、未读不同） */
	public void setItemColor(int color) {
		// Sets the background of the row container; a child with its own background draws over it.
		setBackgroundColor(color);
	}
}

/*
 * A dialog that shows one message: the one passed in, or else the first of the locally stored
 * unread messages, or else a no-message notice with the title hidden.
 */
package com.dorrevik.ui.usercenter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.to.MessageTO;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;
import com.dorrevik.util.R$string;
import com.dorrevik.widget.dialog.BaseDialog;

import java.util.List;

/**
 * 消息弹窗：显示一条消息；没有指定消息时显示本地最新的未读消息，没有则提示暂无消息。
 */
public class PopupDialog extends BaseDialog {

	public PopupDialog(Context context, int theme, MessageTO message) {
		super(context, theme);
		// Only a null argument triggers the database lookup; a message passed in is shown as
		// given.
		if (message == null) {
			// 未读消息按时间从新到旧排列，取第一条
			List<MessageTO> unread = UserDatabaseUtil.getInstance(context).getUnreadMessages();
			if (!unread.isEmpty()) {
				message = unread.get(0);
			}
		}
		View view = LayoutInflater.from(context).inflate(R$layout.dcn_popup, null);
		TextView title = (TextView) view.findViewById(R$id.dcn_popup_title);
		TextView content = (TextView) view.findViewById(R$id.dcn_popup_content);
		if (message != null) {
			title.setText(message.title);
			// The title is plain text, but the content is parsed as HTML, so tags in it are
			// rendered.
			content.setText(Html.fromHtml(message.content));
		} else {
			// Nothing to show: the title is hidden and the content view shows the placeholder
			// text.
			title.setVisibility(View.GONE);
			content.setText(R$string.dcn_popup_no_message);
		}
		view.findViewById(R$id.dcn_popup_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		setContentView(view);
	}
}

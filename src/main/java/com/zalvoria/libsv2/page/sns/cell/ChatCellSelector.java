/*
 * Chooses the chat row cell per item: a message whose "sendUserId" equals the logged-in user's id
 * gets RightMsgCell, and any other gets LeftMsgCell. The two subclasses differ only in the layout
 * they inflate.
 */
package com.zalvoria.libsv2.page.sns.cell;

import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.sns.ChatView;
import com.zalvoria.libsv2.user.UserInfo;

public class ChatCellSelector extends  DataCellSelector{

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {
			LeftMsgCell.class,
			RightMsgCell.class	
		};
	}
	@Override
	public Class<?> getCellClass(DataAdapter adapter, int dataPosition) {
		String userid = adapter.getDataItem(dataPosition).getString("sendUserId");
		// equals is called on the logged-in user's id, so a missing "sendUserId" gives the left
		// cell.
		if(UserInfo.getUserId().equals(userid)){
			return RightMsgCell.class;
		}else {
			return LeftMsgCell.class;
		}
	}
	public class LeftMsgCell extends ChatCellBase{

		public LeftMsgCell(ChatView chatView) {
			super(chatView);
		}

		@Override
		public int getCellViewLayoutID() {
			return R.layout.chat_message_left;
		}
	}
	public class RightMsgCell extends ChatCellBase{

		public RightMsgCell(ChatView chatView) {
			super(chatView);
		}

		@Override
		public int getCellViewLayoutID() {
			return R.layout.chat_message_right;
		}
	}
}

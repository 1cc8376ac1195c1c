/*
 * Chooses one of four conversation-row cells from the item's groupType. All four share
 * MessageHomeListBaseCell's layout and binding. They differ only in the name colour, which is set
 * after the base binding.
 */
package com.zalvoria.libsv2.page.sns.cell;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.sns.MessageHomeView;

public class MessageHomeListCellSelector extends DataCellSelector {

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {SystemMessageCell.class, SquareMessageCell.class, OrderMessageCell.class, GroupMessageCell.class};
	}

	@Override
	public Class<?> getCellClass(DataAdapter dataAdapter, int position) {
		// ORDER, SYSTEM and SQUARE map to their own cells. Any other value, including an
		// unrecognised type, gets GroupMessageCell.
		int groupType = dataAdapter.getDataItem(position).getInt("groupType");
		if (MessageHomeView.ORDER == groupType) {// 预约
			return OrderMessageCell.class;
		} else if (MessageHomeView.SYSTEM == groupType) {
			return SystemMessageCell.class;
		} else if (MessageHomeView.SQUARE == groupType) {// 广场
			return SquareMessageCell.class;
		} else{
			return GroupMessageCell.class;
		}
	}

	public class SystemMessageCell extends MessageHomeListBaseCell {
		@Override
		public void bindData() {
			super.bindData();
			// Runs after super.bindData so the name text is set first, then coloured.
			mChatObjectName.setTextColor(AppMain.getApp().getResources().getColor(R.color.blue));
		}
	}

	public class OrderMessageCell extends MessageHomeListBaseCell {
		@Override
		public void bindData() {
			super.bindData();
			mChatObjectName.setTextColor(AppMain.getApp().getResources().getColor(R.color.red));
		}
	}
	
	public class SquareMessageCell extends MessageHomeListBaseCell {
		@Override
		public void bindData() {
			super.bindData();
			mChatObjectName.setTextColor(AppMain.getApp().getResources().getColor(R.color.send_message_button_green_selected));
		}
	}

	/**
	 * Adds nothing, so the name keeps the colour given by the layout.
	 */
	public class GroupMessageCell extends MessageHomeListBaseCell {
	}
}

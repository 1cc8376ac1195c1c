/*
 * Static factories for ListItem wrappers: empty, around a given DataItem, or around the first
 * DataListView row whose ID matches.
 */
package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;

public class ListItemUtil
{

	/**
	 * @param itemData 为空时自动生成一个新的
	 */
	public static ListItem with(DataItem itemData) {
		ListItem listItem = new ListItem(itemData);
		return listItem;
	}
	
	public static ListItem withDataListViewID(DataListView listData,int ID) {
		for(int i = 0; i < listData.getDataList().getItemsCount(); i++) {
			DataItem dataItem = listData.getDataItem(i);
			// Returns null if no row matches. With duplicate IDs, the lowest index wins.
			if(dataItem.getInt("ID") == ID) {
				ListItem listItem = with(dataItem);
				return listItem;
			}
		}
		return null;
	}
	
	public static ListItem build() {
		return new ListItem(new DataItem());
	}
}

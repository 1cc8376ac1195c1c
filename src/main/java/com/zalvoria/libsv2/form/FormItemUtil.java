/*
 * Static factories that create FormItem wrappers: empty, bound to a FormData, around a given
 * DataItem, or around a DataListView row chosen by ID.
 */
package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;

public class FormItemUtil
{
	
	public static FormItem with(FormData formData) {
		FormItem formItem = new FormItem();
		formItem.formData(formData);
		return formItem;
	}

	/**
	 * @param itemData 为空时自动生成一个新的
	 */
	public static FormItem with(DataItem itemData) {
		FormItem formItem = new FormItem(itemData);
		return formItem;
	}
	
	public static FormItem withDataListViewID(DataListView listData,int ID) {
		for(int i = 0; i < listData.getDataList().getItemsCount(); i++) {
			DataItem dataItem = listData.getDataItem(i);
			// The first row with a matching ID wins, and null is returned when none matches,
			// including for an empty list.
			if(dataItem.getInt("ID") == ID) {
				FormItem formItem = with(dataItem);
				return formItem;
			}
		}
		return null;
	}
	
	public static FormItem build() {
		return new FormItem();
	}
}

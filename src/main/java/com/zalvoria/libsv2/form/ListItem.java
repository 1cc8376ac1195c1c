/*
 * Chained wrapper around one DataItem row that stores layout choices (top spacing, arrow, style)
 * and cell content (ID, title, value, description, flags, image bytes, nested array) under fixed
 * keys. Each setter writes into mDetail and returns this, so a row can be set up in one chain and
 * then added to a DataResult with into(). mDetail is the caller's DataItem itself, not a copy, so
 * changes made through the wrapper show in any list already holding it.
 */
package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;

public class ListItem
{
	public ListItem(DataItem source) {
		// A null source gets a fresh DataItem, so every accessor can use mDetail without null
		// checks.
		if(source!=null) {
			mDetail=source;
		} else {
			mDetail=new DataItem();
		}
	}
	
	/**
	 * Subclasses such as FormItem keep their own keys in this same map.
	 */
	protected DataItem mDetail;
	
	/**
	 * 加入到列表
	 */
	public void into(DataResult listData) {
		// Adds the wrapped DataItem itself, so later setter calls on this wrapper still change the
		// row in the list.
		listData.addItem(mDetail);
    }

	
	public static final String CellStyleTop10Dp = "CellStyleTop10Dp";
	public static final String CellStyleHasArrow = "CellStyleHasArrow";
	public static final String CellStyleName = "CellStyleName";
	
	/**
	 * The value "ID" is also the literal that ListItemUtil and FormItemUtil search for when
	 * finding a row by ID.
	 */
	public static final String CellDataID="ID";
	public static final String CellDataTitle="title";
	public static final String CellDataValue="value";
	public static final String CellDataDesc="desc";
	public static final String CellDataIntFlag="intFlag";
	public static final String CellDataBoolFlag="boolFlag";
	public static final String CellDataImageBytes="ImageBytes";
	public static final String CellDataItemArray="ItemArray";

	public ListItem top10Dp(boolean enbale) {
		mDetail.setBool(CellStyleTop10Dp, enbale);
		return this;
	}
	
	public boolean top10Dp() {
		return mDetail.getBool(CellStyleTop10Dp);
	}
	
	public ListItem hasArrow(boolean enbale) {
		mDetail.setBool(CellStyleHasArrow, enbale);
		return this;
	}
	
	public boolean hasArrow() {
		return mDetail.getBool(CellStyleHasArrow);
	}
	

	public ListItem ID(int ID) {
		mDetail.setInt(CellDataID, ID);
		return this;
	}
	
	public int ID() {
		return mDetail.getInt(CellDataID);
	}

	public ListItem cellStyle(int cellStyle) {
		mDetail.setInt(CellStyleName, cellStyle);
		return this;
	}
	
	public int cellStyle() {
		return mDetail.getInt(CellStyleName);
	}
	

	public ListItem title(String title) {
		mDetail.setString(CellDataTitle, title);
		return this;
	}
	public ListItem title(int titleResID) {
		mDetail.setInt(CellDataID, titleResID);
		mDetail.setString(CellDataTitle, AppCoreInfo.getString(titleResID));
		return this;
	}
	
	public String title() {
		return mDetail.getString(CellDataTitle);
	}
	
	public ListItem value(String value) {
		mDetail.setString(CellDataValue, value);
		return this;
	}
	
	/**
	 * Resource-ID overloads resolve the string once at call time. The stored text does not follow
	 * later resource changes.
	 */
	public ListItem value(int valueResID) {
		mDetail.setString(CellDataValue, AppCoreInfo.getString(valueResID));
		return this;
	}
	
	public String value() {
		return mDetail.getString(CellDataValue);
	}

	public ListItem desc(String desc) {
		mDetail.setString(CellDataDesc, desc);
		return this;
	}
	
	public ListItem desc(int descResID) {
		mDetail.setString(CellDataDesc, AppCoreInfo.getString(descResID));
		return this;
	}
	
	public String desc() {
		return mDetail.getString(CellDataDesc);
	}
	
	public ListItem boolFlag(boolean boolFlag) {
		mDetail.setBool(CellDataBoolFlag, boolFlag);
		return this;
	}
	
	public boolean boolFlag() {
		return mDetail.getBool(CellDataBoolFlag);
	}
	
	public ListItem intFlag(int intFlag) {
		mDetail.setInt(CellDataIntFlag, intFlag);
		return this;
	}
	
	public int intFlag() {
		return mDetail.getInt(CellDataIntFlag);
	}
	
	public ListItem imageBytes(byte[] imageBytes) {
		mDetail.setObject(CellDataImageBytes, imageBytes);
		return this;
	}
	
	public byte[] imageBytes() {
		return (byte[]) mDetail.getObject(CellDataImageBytes);
	}

	public ListItem itemArray(DataItemArray itemArray) {
		mDetail.setDataItemArray(CellDataItemArray, itemArray);
		return this;
	}

	public DataItemArray itemArray() {
		return mDetail.getDataItemArray(CellDataItemArray);
	}

}

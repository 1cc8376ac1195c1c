/*
 * Wraps a list whose elements are mostly DataItem records. fromJSONArray builds it from JSON and
 * toJSONArray turns it back, both passing each element through DataItem's value conversions. The
 * index getters check the range and return null or "" instead of throwing. The bulk helpers walk
 * the list and touch only DataItem elements, skipping plain values, and DataResult forwards most
 * of its list methods here.
 */
package com.zalvoria.libsv1.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of records. An array that came from JSON may hold plain values too (such as a
 * list of ids), which getString reads.
 */
public class DataItemArray implements Parcelable {

	private final List<Object> mItems = new ArrayList<Object>();

	public DataItemArray() {
	}

	protected DataItemArray(Parcel in) {
		// readList mirrors writeList, and the class loader lets nested records and arrays be
		// rebuilt.
		in.readList(mItems, DataItemArray.class.getClassLoader());
	}

	static DataItemArray fromJSONArray(JSONArray json) {
		DataItemArray array = new DataItemArray();
		for (int i = 0; i < json.length(); i++) {
			Object value = DataItem.fromJSONValue(json.opt(i));
			if (value != null) {
				// Nulls are dropped, so later elements move up: [1, null, 2] becomes two elements.
				array.mItems.add(value);
			}
		}
		return array;
	}

	JSONArray toJSONArray() {
		JSONArray json = new JSONArray();
		for (Object value : mItems) {
			Object jsonValue = DataItem.toJSONValue(value);
			if (jsonValue != null) {
				json.put(jsonValue);
			}
		}
		return json;
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Null when out of range or when the element is not a record.
	 */
	public DataItem getItem(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		Object value = mItems.get(index);
		return value instanceof DataItem ? (DataItem) value : null;
	}

	/**
	 * The element as text; "" when out of range.
	 */
	public String getString(int index) {
		if (index < 0 || index >= mItems.size()) {
			return "";
		}
		return String.valueOf(mItems.get(index));
	}

	public void add(DataItem item) {
		mItems.add(item);
	}

	public void add(DataItem item, int index) {
		// The index is clamped: -3 inserts at the front, and 99 on a two-element list appends at
		// the end.
		mItems.add(Math.max(0, Math.min(index, mItems.size())), item);
	}

	public void append(DataItemArray array) {
		if (array != null && array != this) {
			// References are added, not copies, so both arrays then hold the same records.
			mItems.addAll(array.mItems);
		}
	}

	public DataItemArray clear() {
		mItems.clear();
		return this;
	}

	public void remove(int index) {
		if (index >= 0 && index < mItems.size()) {
			mItems.remove(index);
		}
	}

	public void remove(DataItem item) {
		// DataItem does not override equals, so this removes the first element that is this same
		// instance.
		mItems.remove(item);
	}

	public void removeLastItem() {
		if (!mItems.isEmpty()) {
			mItems.remove(mItems.size() - 1);
		}
	}

	/**
	 * Removes the records whose key holds the given text.
	 */
	public void removeItemsMatches(String key, String value) {
		Iterator<Object> it = mItems.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			// getString gives "" for a missing key, so a value of "" also removes records that
			// lack the key, while a null value matches nothing. Removing through the iterator
			// keeps the loop valid.
			if (item instanceof DataItem && ((DataItem) item).getString(key).equals(value)) {
				it.remove();
			}
		}
	}

	void removeItemsWithTrueValue(String key) {
		Iterator<Object> it = mItems.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			// Truth follows DataItem.getBool, so true, "true", "1" or any non-zero number removes
			// the record.
			if (item instanceof DataItem && ((DataItem) item).getBool(key)) {
				it.remove();
			}
		}
	}

	public void setAllItemsToBooleanValue(String key, boolean value) {
		for (Object item : mItems) {
			if (item instanceof DataItem) {
				((DataItem) item).setBool(key, value);
			}
		}
	}

	void setAllItemsToStringValue(String key, String value) {
		for (Object item : mItems) {
			if (item instanceof DataItem) {
				((DataItem) item).setString(key, value);
			}
		}
	}

	/**
	 * Copies fromKey's value into toKey on every record.
	 */
	public DataItemArray syncItemsDataFromKey(String fromKey, String toKey) {
		for (Object item : mItems) {
			if (item instanceof DataItem) {
				DataItem dataItem = (DataItem) item;
				// A missing fromKey writes null under toKey, so toKey then exists but reads as "".
				dataItem.setObject(toKey, dataItem.getObject(fromKey));
			}
		}
		return this;
	}

	/**
	 * A deep copy.
	 */
	public DataItemArray makeCopy() {
		DataItemArray copy = new DataItemArray();
		for (Object value : mItems) {
			copy.mItems.add(DataItem.copyValue(value));
		}
		return copy;
	}

	void addFront(DataItemArray array) {
		// Inserts the other array's elements at index 0 in their own order; DataResult.appendFront
		// relies on this.
		mItems.addAll(0, array.mItems);
	}

	@Override
	public String toString() {
		return toJSONArray().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(mItems);
	}

	public static final Creator<DataItemArray> CREATOR = new Creator<DataItemArray>() {
		@Override
		public DataItemArray createFromParcel(Parcel in) {
			return new DataItemArray(in);
		}

		@Override
		public DataItemArray[] newArray(int size) {
			return new DataItemArray[size];
		}
	};
}

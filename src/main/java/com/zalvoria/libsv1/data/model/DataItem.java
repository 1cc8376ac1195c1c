/*
 * Holds JSON-like data as a map from keys to strings, numbers, booleans, nested DataItems and
 * DataItemArrays, and now and then a binary or other object. fromJSONString and fromJSONObject
 * build it from JSON, turning nested objects and arrays into records and arrays through
 * fromJSONValue. toJSONObject and toJSONValue go the other way. toString, toUriBytes and the
 * Parcel methods write it out for display, HTTP bodies and Bundles. The typed getters convert on
 * read through toLong, so callers need not know how a value was stored.
 */
package com.zalvoria.libsv1.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A string-keyed record of loosely typed values, in insertion order. Getters read a value stored
 * as a string or as a number alike; a missing key gives "", 0 or false.
 */
public class DataItem implements Parcelable {

	/**
	 * A LinkedHashMap keeps keys in insertion order, so JSON, form bodies and parcels list them in
	 * the order they were set.
	 */
	private final LinkedHashMap<String, Object> mData = new LinkedHashMap<String, Object>();

	public DataItem() {
	}

	protected DataItem(Parcel in) {
		// Reads a count and then key/value pairs in the order writeToParcel writes them; the class
		// loader lets nested DataItem and DataItemArray values be rebuilt.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readString();
			mData.put(key, in.readValue(DataItem.class.getClassLoader()));
		}
	}

	/**
	 * Parses a JSON object; an empty item when the text is not one.
	 */
	public static DataItem fromJSONString(String json) {
		try {
			return fromJSONObject(new JSONObject(json));
		} catch (Throwable e) {
			return new DataItem();
		}
	}

	static DataItem fromJSONObject(JSONObject json) {
		DataItem item = new DataItem();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = fromJSONValue(json.opt(key));
			// JSON nulls are dropped, so such keys are absent and read as "", 0 or false.
			if (value != null) {
				item.mData.put(key, value);
			}
		}
		return item;
	}

	static Object fromJSONValue(Object value) {
		if (value instanceof JSONObject) {
			return fromJSONObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return DataItemArray.fromJSONArray((JSONArray) value);
		}
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	public String getString(String key) {
		Object value = mData.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public int getInt(String key) {
		return (int) toLong(mData.get(key));
	}

	public boolean getBool(String key) {
		Object value = mData.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// A string counts as true when it reads "true" in any case once trimmed; otherwise it
		// falls to toLong, so "1" is true while "false" and "0" are false.
		if (value instanceof String && "true".equalsIgnoreCase(((String) value).trim())) {
			return true;
		}
		return toLong(value) != 0;
	}

	static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException e) {
				try {
					// A decimal string such as "12.7" fails Long.parseLong, parses as a double and
					// is truncated to 12; text such as "abc" gives 0.
					return (long) Double.parseDouble(text);
				} catch (NumberFormatException e2) {
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Never null: an empty array when the key holds none; a missing key keeps that array, so items
	 * added to it stay in this item.
	 */
	public DataItemArray getDataItemArray(String key) {
		Object value = mData.get(key);
		if (value == null) {
			DataItemArray array = new DataItemArray();
			mData.put(key, array);
			return array;
		}
		if (value instanceof DataItemArray) {
			return (DataItemArray) value;
		}
		// JSON text is parsed into a new array that is not stored back, so changes to it leave
		// this item as it was; any other kind of value gives a fresh empty array that is not
		// stored either.
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			try {
				return DataItemArray.fromJSONArray(new JSONArray((String) value));
			} catch (JSONException e) {
				// not an array after all
			}
		}
		return new DataItemArray();
	}

	/**
	 * Null when the key holds no record.
	 */
	public DataItem getDataItem(String key) {
		Object value = mData.get(key);
		if (value instanceof DataItem) {
			return (DataItem) value;
		}
		// As with arrays, a record parsed from JSON text is a separate object, not stored under
		// the key.
		if (value instanceof String && ((String) value).trim().startsWith("{")) {
			try {
				return fromJSONObject(new JSONObject((String) value));
			} catch (JSONException e) {
				// not an object after all
			}
		}
		return null;
	}

	public Object getObject(String key) {
		return mData.get(key);
	}

	public boolean has(String key) {
		return mData.containsKey(key);
	}

	public Set<String> keySet() {
		return mData.keySet();
	}

	public int size() {
		return mData.size();
	}

	public void setString(String key, String value) {
		mData.put(key, value);
	}

	public void setInt(String key, int value) {
		mData.put(key, value);
	}

	public void setBool(String key, boolean value) {
		mData.put(key, value);
	}

	public void setDouble(String key, double value) {
		mData.put(key, value);
	}

	public void setLong(String key, long value) {
		mData.put(key, value);
	}

	public void setObject(String key, Object value) {
		mData.put(key, value);
	}

	public void setDataItemArray(String key, DataItemArray value) {
		mData.put(key, value);
	}

	public void remove(String key) {
		mData.remove(key);
	}

	public DataItem clear() {
		mData.clear();
		return this;
	}

	/**
	 * Copies the other item's keys in, overwriting same-named ones.
	 */
	public void append(DataItem item) {
		if (item != null && item != this) {
			// putAll copies references, so nested records and arrays end up shared by both items;
			// makeCopy gives independent ones.
			mData.putAll(item.mData);
		}
	}

	/**
	 * A deep copy: nested records and arrays are copied too.
	 */
	public DataItem makeCopy() {
		DataItem copy = new DataItem();
		for (Map.Entry<String, Object> entry : mData.entrySet()) {
			copy.mData.put(entry.getKey(), copyValue(entry.getValue()));
		}
		return copy;
	}

	static Object copyValue(Object value) {
		if (value instanceof DataItem) {
			return ((DataItem) value).makeCopy();
		}
		if (value instanceof DataItemArray) {
			return ((DataItemArray) value).makeCopy();
		}
		// Strings, numbers and booleans are immutable, while byte arrays and other objects are
		// shared by reference rather than copied.
		return value;
	}

	/**
	 * The record as an application/x-www-form-urlencoded body, UTF-8. Nested records and arrays go
	 * as JSON text; binary and other objects are left out.
	 */
	public byte[] toUriBytes() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : mData.entrySet()) {
				Object value = entry.getValue();
				if (!isJSONValue(value)) {
					continue;
				}
				// The separator goes in only once something has been written, so skipped entries
				// leave no stray '&'. For example {"a":"x y","n":3} gives a=x+y&n=3, because
				// URLEncoder writes a space as '+'.
				if (body.length() > 0) {
					body.append('&');
				}
				// String.valueOf on a nested record or array calls its toString, which gives its
				// JSON text.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			return body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isJSONValue(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof DataItem || value instanceof DataItemArray;
	}

	JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : mData.entrySet()) {
				Object value = toJSONValue(entry.getValue());
				// Values that toJSONValue cannot express, such as null or byte arrays, are left
				// out of the JSON.
				if (value != null) {
					json.put(entry.getKey(), value);
				}
			}
		} catch (JSONException e) {
			// org.json's put rejects a NaN or infinite double, which then comes out here as an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
		return json;
	}

	static Object toJSONValue(Object value) {
		if (value instanceof DataItem) {
			return ((DataItem) value).toJSONObject();
		}
		if (value instanceof DataItemArray) {
			return ((DataItemArray) value).toJSONArray();
		}
		return isJSONValue(value) ? value : null;
	}

	/**
	 * The record as JSON text.
	 */
	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values a Parcel cannot carry (such as form helpers) are left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
		for (Map.Entry<String, Object> entry : mData.entrySet()) {
			Object value = entry.getValue();
			// Entries are filtered first, so the count written matches the pairs that follow; byte
			// arrays and nulls stay because Parcel.writeValue can carry them.
			if (isJSONValue(value) || value instanceof byte[] || value == null) {
				entries.add(entry);
			}
		}
		dest.writeInt(entries.size());
		for (Map.Entry<String, Object> entry : entries) {
			dest.writeString(entry.getKey());
			dest.writeValue(entry.getValue());
		}
	}

	/**
	 * Parcel readers find this field by name to rebuild items, including records nested in other
	 * parcels.
	 */
	public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};
}

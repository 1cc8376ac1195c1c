package com.zalvoria.libsv1.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.app.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result of a call: status, a message for the user, one detail record and a list of records.
 */
public class DataResult implements Parcelable {

	/**
	 * appendJSONObject sets this from the status; a new result starts without an error.
	 */
	public boolean hasError = false;
	/**
	 * A client-side or network failure rather than an answer from the server.
	 */
	public boolean localError = false;
	public String message = "";
	public int statusCode = 0;
	public DataItem detailinfo = new DataItem();
	public DataItemArray items = new DataItemArray();
	private String mErrorStack = "";

	public DataResult() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them, so both must change together.
	 */
	protected DataResult(Parcel in) {
		hasError = in.readInt() != 0;
		localError = in.readInt() != 0;
		message = in.readString();
		statusCode = in.readInt();
		detailinfo = in.readParcelable(DataItem.class.getClassLoader());
		items = in.readParcelable(DataItemArray.class.getClassLoader());
		mErrorStack = in.readString();
	}

	/**
	 * Reads the server's answer {"status", "message", "detailinfo", "items"}: status 1 is success,
	 * any other status is an error whose message is shown to the user.
	 */
	public void appendJSONObject(JSONObject json) {
		// A missing or non-numeric status reads as 0, which counts as an error. Status and message
		// are overwritten.
		statusCode = (int) DataItem.toLong(json.opt("status"));
		hasError = statusCode != 1;
		message = json.optString("message", "");
		JSONObject detail = json.optJSONObject("detailinfo");
		if (detail != null) {
			// Detail and items are added to what is already held rather than replacing it, so
			// repeated calls accumulate.
			detailinfo.append(DataItem.fromJSONObject(detail));
		}
		JSONArray list = json.optJSONArray("items");
		if (list != null) {
			items.append(DataItemArray.fromJSONArray(list));
		}
	}

	public int getItemsCount() {
		return items.size();
	}

	public DataItem getItem(int index) {
		return items.getItem(index);
	}

	public void addItem(DataItem item) {
		items.add(item);
	}

	public void addItem(int index, DataItem item) {
		items.add(item, index);
	}

	public void append(DataItemArray array) {
		items.append(array);
	}

	/**
	 * Adds the other result's records after these and takes in its detail info.
	 */
	public void append(DataResult result) {
		if (result != null) {
			// The other result's status, message and error flags are left out.
			items.append(result.items);
			detailinfo.append(result.detailinfo);
		}
	}

	/**
	 * Adds the other result's records before these.
	 */
	public void appendFront(DataResult result) {
		// Prepending a result to itself does nothing.
		if (result != null && result != this) {
			items.addFront(result.items);
		}
	}

	public DataResult clear() {
		// Only the records go; detail info, status and message stay.
		items.clear();
		return this;
	}

	public void removeByIndex(int index) {
		items.remove(index);
	}

	public void removeItem(DataItem item) {
		items.remove(item);
	}

	public void removeItemsWithStringValue(String key, String value) {
		items.removeItemsMatches(key, value);
	}

	public void removeItemsWithTrueValue(String key) {
		items.removeItemsWithTrueValue(key);
	}

	public void setAllItemsToBooleanValue(String key, boolean value) {
		items.setAllItemsToBooleanValue(key, value);
	}

	public void setAllItemsToStringValue(String key, String value) {
		items.setAllItemsToStringValue(key, value);
	}

	public DataResult syncItemsDataFromKey(String fromKey, String toKey) {
		items.syncItemsDataFromKey(fromKey, toKey);
		return this;
	}

	/**
	 * A deep copy of the whole result.
	 */
	public DataResult makeCopy() {
		DataResult copy = new DataResult();
		copy.hasError = hasError;
		copy.localError = localError;
		copy.message = message;
		copy.statusCode = statusCode;
		copy.detailinfo = detailinfo.makeCopy();
		copy.items = items.makeCopy();
		copy.mErrorStack = mErrorStack;
		return copy;
	}

	public boolean isValidDetailData() {
		// A result with an error is never valid, even when it holds data.
		return !hasError && detailinfo.size() > 0;
	}

	public boolean isValidListData() {
		return !hasError && items.size() > 0;
	}

	/**
	 * Keeps the failure's stack for debugging and logs it.
	 */
	public void errorRecord(Throwable e) {
		setErrorStack(AppException.getErrorString(e));
		AppUtil.print(e);
	}

	public void setErrorStack(String errorStack) {
		// Null is kept as "" so that Dump can test its length.
		mErrorStack = errorStack == null ? "" : errorStack;
	}

	public void Dump() {
		AppUtil.print("DataResult hasError=" + hasError + " localError=" + localError + " statusCode="
				+ statusCode + " message=" + message + " detailinfo=" + detailinfo + " items=" + items
				+ (mErrorStack.length() > 0 ? "\n" + mErrorStack : ""));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		dest.writeInt(hasError ? 1 : 0);
		dest.writeInt(localError ? 1 : 0);
		dest.writeString(message);
		dest.writeInt(statusCode);
		dest.writeParcelable(detailinfo, flags);
		dest.writeParcelable(items, flags);
		dest.writeString(mErrorStack);
	}

	public static final Creator<DataResult> CREATOR = new Creator<DataResult>() {
		@Override
		public DataResult createFromParcel(Parcel in) {
			return new DataResult(in);
		}

		@Override
		public DataResult[] newArray(int size) {
			return new DataResult[size];
		}
	};
}

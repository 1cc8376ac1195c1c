/*
 * Binds one DataDbType to one key so callers can read and write a single stored value without
 * passing the key each time. Every getter and setter forwards to the matching DataDbType method
 * with mDataKey, and setters return this for chaining. Parcelable values are stored as marshalled
 * Parcel bytes in the same binary slot, so getBytes on a key written by setParcelable returns
 * those bytes, and getParcelable rebuilds an object from them.
 */
package com.zalvoria.libsv1.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

import java.lang.reflect.Constructor;

public class DataDbOperator {

    /**
     * Data type accessor this operator reads and writes through.
     */
    private DataDbType mTypeFetcher;

    /**
     * Key of the data within its data type.
     */
    private String mDataKey;

    public DataDbOperator(DataDbType typeFetcher, String dataKey) {
        mDataKey = dataKey;
        mTypeFetcher = typeFetcher;
    }

    public String getString() {
        return mTypeFetcher.getString(mDataKey);
    }

    public int getInt() {
        return mTypeFetcher.getInt(mDataKey);
    }

    public boolean getBool() {
        return mTypeFetcher.getBool(mDataKey);
    }

    public DataItem getDataItem() {
        return mTypeFetcher.getDataItem(mDataKey);
    }

    public DataResult getDataResult() {
        return mTypeFetcher.getDataResult(mDataKey);
    }

    public byte[] getBytes() {
        return mTypeFetcher.getBytes(mDataKey);
    }

    /**
     * Returns null when no bytes are stored, when no declared constructor takes a single parameter
     * that a Parcel can be passed to, or when any step throws; the error is printed.
     */
    public <T extends Parcelable> T getParcelable(Class<?> cls) {
        byte[] bytesData = getBytes();
        T retVal = null;
        if (bytesData == null) {
            return retVal;
        }
        try {

            Constructor<?>[] cons = cls.getDeclaredConstructors();
            Constructor<?> parcelableCon = null;
            // 再通过反射构建实例对象
            if (cons.length >= 1) {
                for (Constructor<?> con : cons) {
                    Class<?>[] paramClasses = con.getParameterTypes();
                    // Only one-argument constructors are considered. Accessibility is forced on
                    // each one before its type is checked, so private constructors can be used.
                    if (paramClasses != null && paramClasses.length == 1) {
                        try {
                            if (!con.isAccessible()) {
                                con.setAccessible(true);
                            }
                        } catch (Throwable e) {
                            AppUtil.print(e);
                        }
                        // isAssignableFrom accepts a parameter of type Parcel or any supertype of
                        // it, and the first such constructor in declaration order is used.
                        if (!paramClasses[0].isAssignableFrom(Parcel.class)) {
                            continue;
                        }
                        parcelableCon = con;
                        break;
                    }
                }
                if (parcelableCon != null) {
                    Parcel in = Parcel.obtain();
                    // The stored bytes are unmarshalled into a fresh Parcel and rewound to
                    // position 0 so the constructor reads from the start.
                    in.unmarshall(bytesData, 0, bytesData.length);
                    in.setDataPosition(0);
                    retVal = (T) parcelableCon.newInstance(in);
                } else {
                    return null;
                }
            } else {
                return retVal;
            }
        } catch (Throwable ex) {
            AppUtil.print(ex);
        }

        return retVal;
    }

    public DataDbOperator setString(String string) {
        mTypeFetcher.setString(mDataKey, string);
        return this;
    }

    public DataDbOperator setInt(int intValue) {
        mTypeFetcher.setInt(mDataKey, intValue);
        return this;
    }

    public DataDbOperator setBool(boolean boolValue) {
        mTypeFetcher.setBool(mDataKey, boolValue);
        return this;
    }

    public DataDbOperator setDataItem(DataItem dataItem) {
        mTypeFetcher.setDataItem(mDataKey, dataItem);
        return this;
    }

    public DataDbOperator setDataResult(DataResult dataResult) {
        mTypeFetcher.setDataResult(mDataKey, dataResult);
        return this;
    }

    public DataDbOperator setBytes(byte[] bytesData) {
        mTypeFetcher.setBytes(mDataKey, bytesData);
        return this;
    }

    /**
     * If writing or marshalling throws, including for a null argument, bytesData stays null and
     * null is still stored under the key.
     */
    public DataDbOperator setParcelable(Parcelable parcelableData) {
        byte[] bytesData = null;
        try {
            Parcel out = Parcel.obtain();
            parcelableData.writeToParcel(out, 0);
            out.setDataPosition(0);
            bytesData = out.marshall();
            out.recycle();
        } catch (Throwable e) {
            AppUtil.print(e);
        }
        mTypeFetcher.setBytes(mDataKey, bytesData);
        return this;
    }
}

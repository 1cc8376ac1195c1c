/*
 * Reads and writes values of one named type in the key-value database held by a
 * DataDbOperatorManager. Each method passes mDataType and the given key to the manager's mDB and
 * chooses the string, int, binary or item-cache store by the kind of value; setters return this
 * for chaining. Booleans live in the int store and Parcelables live in the binary store as
 * marshalled Parcel bytes, so such keys can also be read back through getInt or getBytes.
 */
package com.zalvoria.libsv1.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

import java.lang.reflect.Constructor;

public class DataDbType {

    /**
     * Data type under which values are stored.
     */
    protected String mDataType;

    /**
     * Owning manager, whose mDB receives every call made through this type.
     */
    protected DataDbOperatorManager mDataTypeFetcher;

    public DataDbType(DataDbOperatorManager typeFetcher, String dataType) {
        mDataType = dataType;
        mDataTypeFetcher = typeFetcher;
    }

    public String getString(String dataKey) {
        return mDataTypeFetcher.mDB.getStrValue(mDataType, dataKey);
    }

    public int getInt(String dataKey) {
        return mDataTypeFetcher.mDB.getIntValue(mDataType, dataKey);
    }

    public boolean getBool(String dataKey) {
        // Any nonzero stored int reads as true, for example 1 or 5, and 0 reads as false.
        return mDataTypeFetcher.mDB.getIntValue(mDataType, dataKey) != 0;
    }

    public DataItem getDataItem(String dataKey) {
        return mDataTypeFetcher.mDB.getItemCache(mDataType, dataKey);
    }

    public DataResult getDataResult(String dataKey) {
        return mDataTypeFetcher.mDB.getItemsCache(mDataType, dataKey);
    }

    public byte[] getBytes(String dataKey) {
        return mDataTypeFetcher.mDB.getBinValue(mDataType, dataKey);
    }

    /**
     * Uses the same lookup as DataDbOperator.getParcelable. It returns null when there are no
     * bytes, when there is no single-parameter constructor that accepts a Parcel, or on any
     * failure, which is printed.
     */
    public <T extends Parcelable> T getParcelable(String dataKey, Class<T> cls) {
        byte[] bytesData = getBytes(dataKey);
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
                    if (paramClasses != null && paramClasses.length == 1) {
                        try {
                            if (!con.isAccessible()) {
                                con.setAccessible(true);
                            }
                        } catch (Throwable e) {
                            AppUtil.print(e);
                        }
                        // The first one-argument constructor whose parameter type is Parcel or a
                        // supertype of it is used; accessibility was already forced before this
                        // check.
                        if (!paramClasses[0].isAssignableFrom(Parcel.class)) {
                            continue;
                        }
                        parcelableCon = con;
                        break;
                    }
                }
                if (parcelableCon != null) {
                    Parcel in = Parcel.obtain();
                    // Rewinding to 0 after unmarshalling makes the constructor read from the first
                    // written field.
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

    public DataDbType setString(String dataKey, String string) {
        mDataTypeFetcher.mDB.setStrValue(mDataType, dataKey, string);
        return this;
    }

    /**
     * Clears only the string store; this type offers removal for strings alone.
     */
    public DataDbType removeString(String dataKey) {
        mDataTypeFetcher.mDB.removeStrItem(mDataType, dataKey);
        return this;
    }

    public DataDbType setInt(String dataKey, int intValue) {
        mDataTypeFetcher.mDB.setIntValue(mDataType, dataKey, intValue);
        return this;
    }

    public DataDbType setBool(String dataKey, boolean boolValue) {
        // Stored as 1 or 0 in the int store, and both getBool and getInt read it back from there.
        mDataTypeFetcher.mDB.setIntValue(mDataType, dataKey, boolValue ? 1L : 0L);
        return this;
    }

    public DataDbType setDataItem(String dataKey, DataItem dataItem) {
        mDataTypeFetcher.mDB.saveItemCache(mDataType, dataKey, dataItem);
        return this;
    }

    public DataDbType setDataResult(String dataKey, DataResult dataResult) {
        mDataTypeFetcher.mDB.saveItemsCache(mDataType, dataKey, dataResult);
        return this;
    }

    public DataDbType setBytes(String dataKey, byte[] bytesData) {
        mDataTypeFetcher.mDB.setBinValue(mDataType, dataKey, bytesData);
        return this;
    }

    /**
     * A failed write, including one for a null argument, leaves bytesData null, and null is then
     * stored in the binary store.
     */
    public DataDbType setParcelable(String dataKey, Parcelable parcelableData) {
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

        mDataTypeFetcher.mDB.setBinValue(mDataType, dataKey, bytesData);
        return this;
    }
}

/*
 * Keeps the user's last location and community choices in the key-value store that
 * DataDbOperatorManager.CORE returns for "CORE_UTIL_LOCATION". A location is saved as a
 * parcelable. A community is saved as a DataItem holding "id" and "value" strings, under one of
 * two keys: an automatically set one and a user-picked one. getLastCommunity prefers the picked
 * entry and falls back to the automatic one, so once a pick is stored, later automatic updates are
 * written but not returned.
 */
package com.zalvoria.app_student.pages.index;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.db.DataDbType;

public class LocationCacheUtil {
    public final DataDbType mCacher;
    public static final String CACHE_KEY_SAVED_LOCATION = "CACHE_KEY_SAVED_LOCATION";
    public static final String CACHE_KEY_AUTO_COMMUNITY = "CACHE_KEY_AUTO_COMMUNITY";
    public static final String CACHE_KEY_PICKED_COMMUNITY = "CACHE_KEY_PICKED_COMMUNITY";


    public LocationCacheUtil() {
        mCacher = DataDbOperatorManager.CORE.getDbType("CORE_UTIL_LOCATION");
    }

    public BDLocation getLastLocation() {
        return mCacher.getParcelable(CACHE_KEY_SAVED_LOCATION, BDLocation.class);
    }

    public boolean setLocation(BDLocation location) {
        // A location with no street is refused and the previously saved one stays. The return
        // value tells the caller whether anything was written.
        if (location != null && location.getStreet() != null) {
            mCacher.setParcelable(CACHE_KEY_SAVED_LOCATION, location);
            return true;
        } else {
            return false;
        }
    }

    public boolean setAutoCommunity(String id, String value) {
        // Both strings must be non-empty, for example id "12" with value "". Otherwise nothing is
        // stored, any older entry is kept, and false is returned.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value)) {
            return false;
        } else {
            DataItem valueJson = new DataItem();
            valueJson.setString("id", id);
            valueJson.setString("value", value);
            mCacher.setDataItem(CACHE_KEY_AUTO_COMMUNITY, valueJson);
            return true;
        }
    }

    public boolean setPickedCommunity(String id, String value) {
        // Same rule as the automatic community: with an empty id or value the method returns false
        // before it reaches the shared true below.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value)) {
            return false;
        } else {
            DataItem valueJson = new DataItem();
            valueJson.setString("id", id);
            valueJson.setString("value", value);
            mCacher.setDataItem(CACHE_KEY_PICKED_COMMUNITY, valueJson);
        }
        return true;
    }

    public DataItem getLastCommunity() {
        DataItem jsonObject = getLastPickedCommunity();
        // The result is the picked entry if one exists, else the automatic one, else null when
        // neither has been stored.
        if (jsonObject == null) {
            jsonObject = mCacher.getDataItem(CACHE_KEY_AUTO_COMMUNITY);
        }
        return jsonObject;
    }

    public boolean hasPickedCommunity() {
        DataItem jsonObject = mCacher.getDataItem(CACHE_KEY_PICKED_COMMUNITY);
        return jsonObject != null;
    }

    public DataItem getLastPickedCommunity() {
        return mCacher.getDataItem(CACHE_KEY_PICKED_COMMUNITY);
    }
}

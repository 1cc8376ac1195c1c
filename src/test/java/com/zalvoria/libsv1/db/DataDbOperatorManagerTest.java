/*
 * Checks the key-value store behind the app's typed settings objects. It covers defaults for unset
 * keys, round trips of strings, booleans, nested result records and parcelable items, removal, and
 * age-based clearing of cached results. Each test runs under Robolectric with AppMain as the
 * application, so the stores come from that application's setup. The tests write into shared named
 * stores, and the first test's checks on defaults expect no token to be set before it writes one.
 */
package com.zalvoria.libsv1.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class DataDbOperatorManagerTest {

	@Test
	public void typedValuesReadBackAndRemove() {
		// An unset key reads back as an empty string or false, and the removal check at the end
		// expects that same empty default.
		DataDbType userInfo = DataDbOperatorManager.CORE.getDbType("UserInfo");
		assertEquals("", userInfo.getString("TOKEN"));
		assertFalse(userInfo.getBool("UserHasLogined"));

		// Each setter returns the type object, so calls can be chained.
		userInfo.setString("TOKEN", "abc").setBool("UserHasLogined", true);
		// The stored result nests three levels: detailinfo fields, a row item, and an array of
		// items inside that row. Reading the int 5 from the innermost item shows the whole tree
		// survives storage.
		DataResult result = new DataResult();
		result.message = "ok";
		result.detailinfo.setString("name", "Sunny");
		DataItem row = new DataItem();
		DataItemArray tags = new DataItemArray();
		tags.add(new DataItem());
		tags.getItem(0).setInt("t", 5);
		row.setDataItemArray("tags", tags);
		result.addItem(row);
		userInfo.setDataResult("last", result);

		assertEquals("abc", userInfo.getString("TOKEN"));
		assertTrue(userInfo.getBool("UserHasLogined"));
		DataResult back = userInfo.getDataResult("last");
		assertEquals("Sunny", back.detailinfo.getString("name"));
		assertEquals(5, back.getItem(0).getDataItemArray("tags").getItem(0).getInt("t"));

		// After removal the getter falls back to the same empty default as a key never set.
		userInfo.removeString("TOKEN");
		assertEquals("", userInfo.getString("TOKEN"));
	}

	@Test
	public void parcelableRecordSurvivesStorage() {
		DataItem info = new DataItem();
		info.setString("versionName", "2.3");
		info.setBool("force", true);
		// Written and read through two separate getOperator calls for the same pair of names, so
		// the value must come back from the store rather than from one operator object.
		DataDbOperatorManager.CACHE.getOperator("CORE_APP_UPGRADE", "info").setParcelable(info);

		DataItem back = DataDbOperatorManager.CACHE.getOperator("CORE_APP_UPGRADE", "info").getParcelable(DataItem.class);
		assertEquals("2.3", back.getString("versionName"));
		assertTrue(back.getBool("force"));
	}

	@Test
	public void clearingDropsOnlyValuesOlderThanTheGivenSeconds() {
		DataKvPairDB db = AppCoreInfo.getCoreDB();
		// Clearing with 3600 seconds keeps a value saved just now, because it is younger than the
		// limit. With 0, any saved value is older than the limit, so the cache read returns null.
		db.saveItemsCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult", new DataResult());
		db.clearItemsDataType("CORE_APP_UPGRADE", "LastAppVersionCheckResult", 3600);
		assertNotNull(db.getItemsCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult"));
		db.clearItemsDataType("CORE_APP_UPGRADE", "LastAppVersionCheckResult", 0);
		assertNull(db.getItemsCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult"));
	}
}

package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends ClassCircleTestBase {

	/** The kindergarten home's 班级圈 shows the module grid and the class's posts, newest first. */
	@Test
	public void parentBrowsesTheFeed() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		DataListView feed = (DataListView) home.findViewById(R.id.class_circle_listview);
		assertEquals(2, feed.getDataCount());
		assertEquals("小明今天画了一幅画。", feed.getDataItem(0).getString("content"));
		screenshot(home, "classcircle-home");
	}
}

/*
 * Checks the keyword suggestion task. A keyword update triggers one fetch on a background thread,
 * and a later keyword differing only in letter case is answered from the cache with no second
 * fetch. fetchData tags each call with the thread it ran on. onReceivedData records the keyword
 * together with the first item's name.
 */
package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class KeywordsAssociateTaskTest {

	private final List<String> mFetched = new ArrayList<>();
	private final List<String> mReceived = new ArrayList<>();

	@Test
	public void queriesAfterPauseInBackgroundThenAnswersFromCache() {
		KeywordsAssociateTask task = new KeywordsAssociateTask();
		task.setDataListener(new KeywordsAssociateTask.DataListener() {
			@Override
			public DataResult fetchData(KeywordsAssociateTask object, String keywords) {
				// A plain worker thread has no looper, so myLooper differs from the main looper
				// and the call is tagged @worker.
				mFetched.add(keywords + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
				DataResult result = new DataResult();
				DataItem item = new DataItem();
				item.setString("name", keywords + "课程");
				result.addItem(item);
				return result;
			}

			@Override
			public void onReceivedData(KeywordsAssociateTask object, String keywords, DataResult result) {
				mReceived.add(keywords + "=" + result.getItem(0).getString("name"));
			}
		});

		task.updateKeywords("Math");
		// Waiting here makes sure the first result is cached before the second keyword arrives.
		AppTestSupport.waitFor("the first answer", () -> !mReceived.isEmpty());
		// "math" receives the stored Math课程 and mFetched still holds a single entry, so the cache
		// lookup treats the two spellings as one key.
		task.updateKeywords("math");
		assertEquals(java.util.Arrays.asList("Math@worker"), mFetched);
		assertEquals(java.util.Arrays.asList("Math=Math课程", "math=Math课程"), mReceived);
	}
}

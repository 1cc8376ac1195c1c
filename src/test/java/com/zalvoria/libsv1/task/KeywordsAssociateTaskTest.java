package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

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
	public void queriesAfterPauseInBackgroundThenAnswersFromCache() throws Exception {
		KeywordsAssociateTask task = new KeywordsAssociateTask();
		task.setDataListener(new KeywordsAssociateTask.DataListener() {
			@Override
			public DataResult fetchData(KeywordsAssociateTask object, String keywords) {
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
		for (int i = 0; i < 100 && mReceived.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		task.updateKeywords("math");
		assertEquals(java.util.Arrays.asList("Math@worker"), mFetched);
		assertEquals(java.util.Arrays.asList("Math=Math课程", "math=Math课程"), mReceived);
	}
}

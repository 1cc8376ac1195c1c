package com.zalvoria.libsv2.page.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.testing.AppTestSupport;

import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** What a finger and the camera do in the square and share tests. */
public final class PostUi {

	private PostUi() {
	}

	/** Taps action i of the popup menu shown last (photo source...). */
	static void tapPopupAction(int i) {
		PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		assertTrue("a popup menu is shown", popup != null && popup.isShowing());
		View root = popup.getContentView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		ListView list = (ListView) root.findViewById(R.id.title_list);
		list.performItemClick(list.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera's part: writes a size x size photo to the file the app named and answers OK. */
	static void takePhoto(Activity activity, int size) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue("the camera is asked", request != null);
		shadowOf(AppTestSupport.app()).getNextStartedActivity();
		android.net.Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()), size);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A size x size photo (PNG) at this path. */
	public static void writePhoto(File file, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, 0x3366CC + x);
			}
		}
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the alert the app showed last, checks its text and presses OK. */
	public static void answerDialog(AppTestSupport app, String text) {
		BaseDialogActivity dialog = app.openStarted(BaseDialogActivity.class);
		assertEquals(text, dialog.getIntent().getStringExtra("content"));
		dialog.findViewById(R.id.base_dialog_activity_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

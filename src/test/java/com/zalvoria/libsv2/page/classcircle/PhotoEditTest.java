package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.GridView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The shadow applies to every test in this class.
 */
@Config(shadows = PhotoEditTest.CameraTakingAPicture.class)
public class PhotoEditTest extends ClassCircleTestBase {

	/** Robolectric's camera, whose shutter hands over a 640x480 JPEG (its own hands over no bytes). */
	@Implements(Camera.class)
	public static class CameraTakingAPicture extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A solid-colour 640x480 frame compressed to JPEG at quality 90. Only the jpeg
			// callback is called, and it is given no camera.
			Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(0x33, 0x99, 0x66));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			jpeg.onPictureTaken(bytes.toByteArray(), null);
		}
	}

	/**
	 * The camera screen takes a photo; 下一步 opens the crop screen, whose 下一步 crops it square
	 * into the same file and hands it to the activity editor, which uploads it. Nothing in the app starts the camera
	 * screen but the "+" tile of that (also unreached) editor, so it is started as that tile does.
	 */
	@Test
	public void parentTakesAPhotoAndCropsIt() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		// Started the way the editor's "+" tile starts it.
		ClassCircleTakePhotoActivity.show(home, false, new DataResult(), CLASS_ID, null);
		ClassCircleTakePhotoActivity camera = app.openStarted(ClassCircleTakePhotoActivity.class);
		// The shutter is pressed only after the preview is running.
		AppTestSupport.waitForCameraPreview();

		camera.findViewById(R.id.textView_take_photo).performClick();
		GridView taken = (GridView) camera.findViewById(R.id.take_photo_preview);
		waitFor(() -> taken.getCount() == 1);
		camera.findViewById(R.id.textView_next).performClick();
		ClassCircleEditPhotoActivity crop = app.openStarted(ClassCircleEditPhotoActivity.class);
		assertTrue(camera.isFinishing());

		DataResult photos = ((DataGridView) crop.findViewById(R.id.take_photo_preview)).getDataList();
		String file = photos.getItem(0).getString("imgUrl");
		BitmapFactory.Options before = new BitmapFactory.Options();
		before.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, before);
		// The 640x480 shot is stored portrait, for example 480 wide and 640 high.
		assertEquals("480x640", before.outWidth + "x" + before.outHeight);
		((TopTitleView) crop.findViewById(R.id.top_title_view)).getRightButton().performClick();
		CopyClassCircleNewOrEditActivity editor = app.openStarted(CopyClassCircleNewOrEditActivity.class);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// The same path is read again because the crop writes over the taken file.
		BitmapFactory.decodeFile(file, size);
		assertEquals(size.outWidth, size.outHeight);
		// the editor uploads the cropped file
		DataGridView tiles = (DataGridView) editor.findViewById(R.id.dataGridView_activity_add);
		// The upload is done once the tile's imgUrl turns from the local path into the server's
		// file URL.
		waitFor(() -> tiles.getDataCount() > 0 && tiles.getDataItem(0).getString("imgUrl").startsWith("http://api.studentapp.example/files/"));
	}
}

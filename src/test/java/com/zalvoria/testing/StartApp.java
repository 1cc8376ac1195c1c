package com.zalvoria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Starts the app as a device would: Robolectric creates the manifest's Application, then this
 * opens the LAUNCHER activity and each activity it hands over to. It prints what the screen shows
 * and saves a picture of it as target/start-screen.png. Not part of the normal test run:
 *
 * <pre>mvn -q test -Dtest=StartApp [-Dstandin.port=8090]</pre>
 *
 * With standin.port, the app's debug proxy points at the API stand-in server on that port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// An empty property counts as not given.
		String port = System.getProperty("standin.port");
		if (port != null && !port.isEmpty()) {
			AppUtil.setDebugProxyHttpHost(InetAddress.getLoopbackAddress().getHostAddress(), Integer.parseInt(port));
			AppUtil.setDebugProxyEnable(true);
			System.out.println("Debug proxy: " + AppUtil.getDebugProxyHttpHost());
		}

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = open(intent);
		// An activity that finishes at once has handed over to the one it started.
		while (activity.isFinishing() && (intent = shadowOf(app).getNextStartedActivity()) != null) {
			activity = open(intent);
		}
		// Give answers from the server a moment to arrive and show.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		System.out.println("Screen shows:");
		print(activity.findViewById(android.R.id.content), "  ");

		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw() produce real pixels. A screen that was never laid out
		// has a size of 0, and createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("Opened: " + cls.getName() + (activity.isFinishing() ? " (finished at once)" : ""));
		return activity;
	}

	/** The views on the screen that have an id or a text, nested as they are shown. */
	private static void print(View view, String indent) {
		// An invisible or off-screen view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Ids up to 0x00ffffff are generated at run time and have no resource name.
		String id = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) : null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		if (id != null || (text != null && text.length() > 0)) {
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
					+ (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
			// Children of a printed view are indented one step deeper. Children of an unprinted
			// view stay at the same depth.
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}

package com.zalvoria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv2.page.morncheck.mycamera.camera.CameraInterface;
import com.zalvoria.libsv2.user.UserInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Runs a test against the API stand-in server as the app itself would reach it. As a rule
 * ({@code @Rule public final AppTestSupport app = new AppTestSupport();}) it starts the server
 * in-process on a free port before each test through {@link StandInApp} (which also points the
 * app's debug proxy at it), and stops it afterwards. On top it logs in, opens activities as the
 * system would, and plays the user's part (BACK, taps on rows and popups, dialogs, the camera).
 * The Application is the manifest's, created by Robolectric before the rule runs.
 */
public class AppTestSupport extends ExternalResource {

	/** Seed accounts (stubs/server/seed.json), all with {@link #PASSWORD}. */
	public static final String PARENT = "13800000001";
	public static final String PARENT2 = "13800000002";
	public static final String TEACHER = "13800000003";
	public static final String PASSWORD = "123456";

	private StandInApp mStandIn;
	private final Map<Activity, ActivityController<? extends Activity>> mControllers = new LinkedHashMap<>();

	@Override
	protected void before() throws Throwable {
		mStandIn = StandInApp.start();
	}

	@Override
	protected void after() {
		for (ActivityController<? extends Activity> controller : mControllers.values()) {
			try {
				controller.pause().stop().destroy();
			} catch (Throwable ignored) {
				// already finished or destroyed by the test
			}
		}
		mControllers.clear();
		mStandIn.stop();
	}

	/** The running stand-in server: {@code getDb()} for its records, {@code lastCode(phone)} for codes sent. */
	public StandInServer server() {
		return mStandIn.server();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Logs in as the app does on a restart: the account is stored in UserInfo and UserInfo's
	 * auto-login posts user/login and saves the answer (token, school, child). Fails the test
	 * when the server refuses.
	 */
	public void login(String phone, String password) {
		UserInfo.saveUserPass(phone, password);
		final AtomicReference<Boolean> result = new AtomicReference<>();
		UserInfo.detectAndAutoLogin(new UserInfo.AutoLoginCallBack() {
			@Override
			public void onLoginResult(boolean success) {
				result.set(success);
			}
		});
		waitFor("login of " + phone, () -> result.get() != null);
		if (!result.get()) {
			throw new AssertionError("login of " + phone + " refused");
		}
	}

	/**
	 * Runs the main looper until the condition holds: background tasks run on real threads and
	 * post their results to the main looper, which this drains between short sleeps. Fails the
	 * test after about 30 s ({@link StandInApp#waitUntil}).
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		StandInApp.waitUntil(what, condition::getAsBoolean);
	}

	/**
	 * Waits until a camera screen's preview runs: the screen opens the camera on a thread of its own, and
	 * CameraInterface takes a picture only once it has marked its preview running (its own flag, set after the
	 * camera's startPreview calls).
	 */
	public static void waitForCameraPreview() {
		waitFor("the camera preview", () -> ReflectionHelpers.<Boolean>getField(CameraInterface.getInstance(), "isPreviewing"));
	}

	/** Starts the manifest's LAUNCHER activity as the home screen would, and returns it. */
	public Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (intent == null) {
			throw new AssertionError("no LAUNCHER activity in the manifest");
		}
		return start(intent);
	}

	/** Creates, starts, resumes and shows the activity the intent names, and returns it. */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		mControllers.put(controller.get(), controller);
		return controller.setup().get();
	}

	/**
	 * Opens the next activity started (by startActivity or startActivityForResult from any
	 * activity or the application) and returns it, waiting while none is (a background task may
	 * start it). Robolectric only records such starts: this is what makes them run.
	 */
	public Activity openStarted() {
		waitFor("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return start(shadowOf(app()).getNextStartedActivity());
	}

	/** Like {@link #openStarted()}, checking that the started activity is of the given class. */
	public <T extends Activity> T openStarted(Class<T> cls) {
		Activity activity = openStarted();
		if (!cls.isInstance(activity)) {
			throw new AssertionError("expected " + cls.getName() + " to start, not " + activity.getClass().getName());
		}
		return cls.cast(activity);
	}

	/**
	 * Recreates the activity as the system does on a rotation or after reclaiming it (its state
	 * saved, then restored into a new instance), and returns the new one.
	 */
	public <T extends Activity> T recreate(T activity) {
		@SuppressWarnings("unchecked")
		ActivityController<T> controller = (ActivityController<T>) mControllers.remove(activity);
		T recreated = controller.recreate().get();
		mControllers.put(recreated, controller);
		idle();
		return recreated;
	}

	/** Back on an activity opened here from the screen it started, which has finished: it resumes. */
	public void backOn(Activity activity) {
		mControllers.get(activity).pause().resume();
		idle();
	}

	/** Opens the alert or confirm the app started, taps its OK button and returns its text. */
	public String answerDialog() {
		BaseDialogActivity dialog = openStarted(BaseDialogActivity.class);
		dialog.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_button_ok).performClick();
		idle();
		return dialog.getIntent().getStringExtra("content");
	}

	/** Presses and releases BACK on the activity, as the device's key does. */
	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like {@link #waitFor}, also letting the looper's clock run, for posts made with a delay. */
	public static void waitWithClock(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** The text of the view with the id under root, or null while there is none (a row may be reloading). */
	public static String text(View root, int id) {
		View view = root == null ? null : root.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The first view under root showing exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the list shows at least n data rows (after its headers), then taps child i as a finger would. */
	public static void tapRow(ListView list, int rows, int i) {
		row(list, rows, i);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		idle();
	}

	/** Child i of the list, once it shows at least n data rows (after its headers). */
	public static View row(ListView list, int rows, int i) {
		waitFor(rows + " rows", () -> (!(list instanceof DataListView) || ((DataListView) list).getDataCount() >= rows)
				&& list.getChildCount() >= rows + list.getHeaderViewsCount());
		return list.getChildAt(i);
	}

	/** The view with the given id in the list's first row, once a row has one (e.g. the empty row's button). */
	public static View inFirstRow(ListView list, int id) {
		waitFor("a row with its button", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(id) != null);
		return list.getChildAt(0).findViewById(id);
	}

	/** The view of the popup shown last (input boxes, menus). */
	public static View popupView() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			throw new AssertionError("no popup is shown");
		}
		return popup.getContentView();
	}

	/** Taps action i of the popup menu shown last (photo source, praise/comment, invite...). */
	public static void tapPopupAction(int i) {
		View root = popupView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		AdapterView<?> list = (AdapterView<?>) root.findViewById(com.zalvoria.libsv1.R.id.title_list);
		list.performItemClick(list.getChildAt(i), i, i);
		idle();
	}

	/** Hands the result a finished picker set back to the screen that started it. */
	public static void relayResult(Activity caller, Activity picker) {
		if (!picker.isFinishing()) {
			throw new AssertionError("the picker is not done");
		}
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/**
	 * Plays the camera's part after "拍照", and the cropper's where the app asks for one: each
	 * writes a size x size photo to the file the app named and answers OK.
	 */
	public static void takePhoto(Activity activity, int size) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null) {
			throw new AssertionError("the camera is not asked");
		}
		// ends at a request that isn't the camera's or the cropper's (an earlier start of a screen)
		for (; request != null && request.intent.hasExtra(MediaStore.EXTRA_OUTPUT);
				request = shadowOf(activity).getNextStartedActivityForResult()) {
			shadowOf(app()).getNextStartedActivity();
			android.net.Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writePhoto(new File(out.getPath()), size);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
			idle();
		}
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
}

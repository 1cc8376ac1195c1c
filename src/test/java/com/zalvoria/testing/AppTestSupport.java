package com.zalvoria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.zalvoria.libsv2.user.UserInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs a test against the API stand-in server as the app itself would reach it. As a rule
 * ({@code @Rule public final AppTestSupport app = new AppTestSupport();}) it starts the server
 * in-process on a free port before each test through {@link StandInApp} (which also points the
 * app's debug proxy at it), and stops it afterwards. On top it logs in, opens activities as the
 * system would, and presses BACK. The Application is the manifest's, created by Robolectric
 * before the rule runs.
 */
public class AppTestSupport extends ExternalResource {

	/** Seed accounts (stubs/server/seed.json), all with {@link #PASSWORD}. */
	public static final String PARENT = "13800000001";
	public static final String PARENT2 = "13800000002";
	public static final String TEACHER = "13800000003";
	public static final String PASSWORD = "123456";

	private StandInApp mStandIn;
	private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		mStandIn = StandInApp.start();
	}

	@Override
	protected void after() {
		for (ActivityController<? extends Activity> controller : mControllers) {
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
		mControllers.add(controller);
		return controller.setup().get();
	}

	/**
	 * Opens the activity started most recently (by startActivity or startActivityForResult from
	 * any activity or the application) and returns it; fails when none was started since the
	 * last call. Robolectric only records such starts: this is what makes them run.
	 */
	public Activity openStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return start(intent);
	}

	/** Like {@link #openStarted()}, checking that the started activity is of the given class. */
	public <T extends Activity> T openStarted(Class<T> cls) {
		Activity activity = openStarted();
		if (!cls.isInstance(activity)) {
			throw new AssertionError("expected " + cls.getName() + " to start, not " + activity.getClass().getName());
		}
		return cls.cast(activity);
	}

	/** Presses and releases BACK on the activity, as the device's key does. */
	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.zalvoria.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.libsv2.setting.URLCallBack;
import com.zalvoria.libsv2.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Test side of a run against the API stand-in: starts the server in-process, sets up the app's
 * settings, default list rows and URL commands as the Application does, and points the app's debug
 * proxy at the server. Call start() in @Before and stop() in @After.
 */
public final class StandInApp {

	/** The static boolean fields of the app's classes, found once per class loader. */
	private static List<Field> sFlags;

	private final StandInServer mServer;

	private StandInApp(StandInServer server) {
		mServer = server;
	}

	public static StandInApp start() throws IOException {
		// This runs before anything else in set-up, so flags that set-up itself sets are not
		// cleared afterwards.
		clearStaticFlags();
		waitPastMidnight();
		LocalSettings.setAppSettingsHandler(new AppConfig());
		DataListCellCenter.setDefaultCellProvider(new ListViewDefaultCellProvider());
		AppUrlScheme.setUrlSchemeCallbackClass(URLCallBack.class);
		StandInServer server = StandInServer.start(0);
		AppUtil.setDebugProxyHttpHost(InetAddress.getLoopbackAddress().getHostAddress(), server.getPort());
		AppUtil.setDebugProxyEnable(true);
		return new StandInApp(server);
	}

	public StandInServer server() {
		return mServer;
	}

	/**
	 * Tests share one process, so a static flag an earlier test's screen set (a list's "reload on
	 * the next resume", a check running) would still be set: each goes back to false, as on a
	 * fresh start (they all start false).
	 */
	private static void clearStaticFlags() throws IOException {
		// The scan runs once. The field list is static, so each class loader keeps its own list.
		if (sFlags == null) {
			sFlags = new ArrayList<>();
			// The path is relative to the working directory. If target/classes is missing,
			// Files.walk throws NoSuchFileException.
			Path classes = Paths.get("target", "classes");
			try (Stream<Path> files = Files.walk(classes)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					String name = classes.relativize(file).toString();
					if (name.endsWith(".class")) {
						// For example, "com/x/Foo$1.class" becomes "com.x.Foo$1" once the 6
						// characters of ".class" are cut.
						addFlags(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
					}
				}
			}
		}
		for (Field flag : sFlags) {
			try {
				// false is boxed and then unboxed for primitive fields. Final fields are left out
				// because setting them would throw.
				flag.set(null, false);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The app, the stand-in and the tests each read "today" from the clock, so a test must not
	 * run across midnight: one that would start in a day's last two minutes waits for the next.
	 */
	private static void waitPastMidnight() {
		LocalDateTime now = LocalDateTime.now();
		// At 23:59:00 this gives 60000 ms, so the run sleeps 61 s and starts at 00:00:01.
		long left = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis();
		if (left < 120000) {
			try {
				Thread.sleep(left + 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void addFlags(String className) {
		try {
			// initialize=false keeps the scan itself from running static initializers.
			for (Field field : Class.forName(className, false, StandInApp.class.getClassLoader()).getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
						&& (field.getType() == boolean.class || field.getType() == Boolean.class)) {
					field.setAccessible(true);
					sFlags.add(field);
				}
			}
		} catch (Throwable e) {
			// a class this loader can't load holds no flag the app has set
		}
	}

	public void stop() {
		mServer.stop();
	}

	/**
	 * Logs a seed user in (e.g. "13800000001" / "123456") and keeps the session in UserInfo, as the
	 * login screens do.
	 */
	public static void login(String phone, String password) {
		// The request runs on the test thread and waits for the answer.
		DataResult result = MApiUser.login(phone, password);
		if (result.hasError) {
			fail("login failed: " + result.message);
		}
		UserInfo.saveUserPass(phone, password);
		UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
		UserInfo.saveUserSchoolStudentRelative(result.detailinfo.getBool("relativeFlag"), result.detailinfo.getString("schoolId"),
				result.detailinfo.getString("schoolName"), result.detailinfo.getString("classId"), result.detailinfo.getString("studentId"),
				result.detailinfo.getString("studentName"), result.detailinfo.getString("studentCount"), result.detailinfo.getString("headImgUrl"));
		UserInfo.setLoginInfo(result.detailinfo);
		UserInfo.setUserLogined(true);
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results there),
	 * failing after about thirty seconds (a busy machine is slow).
	 */
	public static void waitUntil(String what, Condition condition) {
		// The deadline is 30000 ms. The condition is checked before the deadline, so it is always
		// checked at least once.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// When interrupted, this returns without the condition holding and keeps the
				// interrupt flag set.
				return;
			}
		}
	}
}

package com.talneto.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.server.SdkServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.lib.LittleHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LaunchActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tests' host: the server's stand-in, fresh SDK state, and the app's screens as a user reaches them. */
public final class Host {
	private static SdkServer server;

	public static SdkServer server() {
		if (server == null) {
			server = SdkServer.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"));
		}
		return server;
	}

	/** Forgets what an earlier test left: the server's state and the SDK's singletons. */
	public static void reset() {
		server().reset();
		if (YoFiSdkImp.instance() != null) {
			YoFiSdkImp.instance().hideFloat();
		}
		for (Class<?> c : new Class<?>[] {SDKLoader.class, YoFiSdkImp.class, UserManager.class, CommonUtils.class,
				LocalBroadcastManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		try { // FileProvider keeps the roots it found, and each test's storage lies elsewhere
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		game().clear();
		PayTask.setPaidForTest(false);
	}

	/** The manifest's meta-data, as the SDK reads it when the game starts. */
	public static Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.talneto.sanguo").applicationInfo.metaData;
	}

	/** What the Lua game has received. */
	public static List<String> game() {
		return LittleHelper.getActivityInstance().received;
	}

	/** Runs the main looper until the condition holds (the server answers on worker threads). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity that {@code from} starts next and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Launcher -> LaunchActivity -> AppActivity, with the SDK initialised. */
	public static AppActivity startGame() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AppActivity game = next(launch, AppActivity.class);
		until(() -> game.sdk_init == 2);
		return game;
	}

	/** The game started and its player logged in as a tourist. */
	public static AppActivity loggedIn() {
		AppActivity game = startGame();
		logIn(game);
		return game;
	}

	/** The game's login() and a tourist login on the SDK's login screen. */
	public static void logIn(AppActivity game) {
		game.login();
		ContainerActivity screen = next(game, ContainerActivity.class);
		assertEquals(1, screen.getFunctionCode());
		click(screen, "btn_visitor_login");
		until(() -> game.sdk_login == 2);
	}

	/** The reports the server received on that path (e.g. "report/gameStage"). */
	public static List<JSONObject> reports(String path) {
		return server().reports.stream().filter(r -> path.equals(r.optString("_path"))).collect(Collectors.toList());
	}

	/** A view of the screen, by its resource name. */
	public static <T extends View> T view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	public static void click(Activity a, String id) {
		view(a, id).performClick();
	}

	public static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	public static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	public static String lastToast() {
		assertNotNull("no toast", ShadowToast.getLatestToast());
		return ShadowToast.getTextOfLatestToast();
	}
}

package com.talneto.sanguo;

import android.app.Activity;
import android.content.Intent;

import com.brinefen.sdk.activity.ContainerActivity;

import java.lang.reflect.Field;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the host's part only. Starts the server's stand-in, launches the manifest's
 * launcher activity, lets the game call login() as the Lua game would, and prints each screen and toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.server();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talneto.sanguo");
		Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
		Activity launch = show(Robolectric.buildActivity(launcher, main).setup().get());
		AppActivity game = show(Host.next(launch, AppActivity.class));
		Host.until(() -> game.sdk_init == 2);
		System.out.println("game: login()");
		game.login();
		show(Host.next(game, ContainerActivity.class));
	}

	private static <T extends Activity> T show(T activity) throws Exception {
		String screen = activity.getClass().getSimpleName();
		if (activity instanceof ContainerActivity) {
			Field view = ContainerActivity.class.getDeclaredField("view");
			view.setAccessible(true);
			screen += " / " + view.get(activity).getClass().getSimpleName();
		}
		System.out.println("screen: " + screen);
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		return activity;
	}
}

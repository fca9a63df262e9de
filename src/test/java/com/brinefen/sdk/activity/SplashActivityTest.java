/*
 * Drives SplashActivity under Robolectric: it shows its splash image, asks for three permissions
 * with request code 1, and once all are granted starts the activity its manifest meta-data names,
 * here LaunchActivity, then finishes. A single refused permission kills the process, and with no
 * meta-data it only toasts the check_splash string and stays open.
 */
package com.brinefen.sdk.activity;

import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.ImageView;

import com.talneto.sanguo.Host;

import org.cocos2dx.lua.LaunchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
	/**
	 * Short name so grant-result arrays read as {G, G, G}.
	 */
	private static final int G = PackageManager.PERMISSION_GRANTED;

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Builds the activity through resume and asserts the splash image loaded, so every test also
	 * checks the image.
	 */
	private static SplashActivity splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView image = splash.findViewById(splash.getResources().getIdentifier("splash_imageview", "id", splash.getPackageName()));
		assertNotNull(image.getDrawable()); // assets/splash_image/splash.png
		return splash;
	}

	@Test
	public void splashAsksForPermissionsThenStartsTheActivityOfItsMetaData() {
		SplashActivity splash = splash();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
		shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
		// The grant answer is delivered by hand; with all three G the splash goes on to its
		// target.
		splash.onRequestPermissionsResult(1, PERMISSIONS, new int[] {G, G, G});
		Host.next(splash, LaunchActivity.class); // after its two seconds
		assertTrue(splash.isFinishing());

		SplashActivity refused = splash();
		// One PERMISSION_DENIED among the three is enough: the process is killed instead of the
		// game starting.
		refused.onRequestPermissionsResult(1, PERMISSIONS, new int[] {G, PackageManager.PERMISSION_DENIED, G});
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void splashWithoutAGameActivityToastsCheckSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, SplashActivity.class), PackageManager.GET_META_DATA);
		// Clearing the activity's meta-data and registering it again leaves the splash with no
		// target activity name.
		info.metaData = null;
		shadowOf(pm).addOrUpdateActivity(info);
		SplashActivity splash = splash();
		assertNull(shadowOf(splash).getLastRequestedPermission()); // already granted
		// The toast comes after setup returns, so the test polls for it.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(app.getResources().getIdentifier("check_splash", "string", app.getPackageName())), Host.lastToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}

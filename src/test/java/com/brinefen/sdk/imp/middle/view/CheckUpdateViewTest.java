/*
 * Tests the update screen that starting the game may open, depending on the test server's latest
 * and lowest versions. When only the latest version is newer, the screen is optional and shows ok
 * and cancel. When the lowest version is above the app's, the screen is forced and shows one
 * button that opens a DownloadView. The test fires that view's WebView download listener by hand.
 * The tests check that login is refused while the optional screen shows and that a finished apk
 * download starts an install through the file provider. They also check that a failed or
 * unopenable download just closes the download screen.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.imp.middle.view.FloatViewTest.id;
import static com.brinefen.sdk.imp.middle.view.FloatViewTest.started;
import static com.talneto.sanguo.Host.click;
import static com.talneto.sanguo.Host.next;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.DownloadView;
import com.talneto.sanguo.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateViewTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/** Waits until no server call is on its way, then runs their answers. */
	private static void quiet() {
		// Polls every live thread's name until none is called RPC. Idling the main looper
		// afterwards runs the answers those calls posted.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("RPC")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ContainerActivity updateScreen(AppActivity game) {
		ContainerActivity screen = next(game, ContainerActivity.class);
		assertEquals(17, screen.getFunctionCode());
		return screen;
	}

	/**
	 * Joins, in this fixed order and separated by spaces, the names of the three buttons that are
	 * visible. One string comparison then tells which variant of the screen is up.
	 */
	private static String buttons(ContainerActivity s) {
		return Stream.of("btn_ok", "btn_cancel", "btn_sure").filter(b -> s.findViewById(id(b)).getVisibility() == View.VISIBLE)
				.collect(Collectors.joining(" "));
	}

	@Test
	public void noNewerVersionNoUpdateScreen() {
		AppActivity game = Host.startGame(); // the server's latest is the app's 1.0.13
		quiet();
		// With no update available, starting the game queues no activity at all.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateCanBePutOffThenLoginWorks() {
		Host.server().latestVersion = "1.0.14";
		AppActivity game = Host.startGame();
		ContainerActivity screen = updateScreen(game);
		assertEquals("btn_ok btn_cancel", buttons(screen));
		game.login(); // refused while the screen shows, and answered
		// The refusal is a login callback with 0 and -1013 in the game's call log; the message
		// shows the whole log on failure.
		assertTrue(Host.game().toString(), Host.game().contains("loginCallback(0,-1013)"));
		click(screen, "btn_cancel");
		assertTrue(screen.isFinishing());
		game.login();
		// Once the screen is cancelled, a login opens the login screen, function code 1.
		assertEquals(1, next(game, ContainerActivity.class).getFunctionCode());
	}

	private static ContainerActivity forcedUpdateScreen() {
		Host.server().latestVersion = "1.0.15";
		// A lowest version above the app's makes the update forced, so only one button is left.
		Host.server().lowestVersion = "1.0.14";
		// as on a device, the public Downloads folder lies in the external storage
		Path storage = RuntimeEnvironment.getTempDirectory().create("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		// Both the storage root and the public directory point at one temp folder, so the test can
		// later find the file under its Downloads subfolder.
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		return updateScreen(Host.startGame());
	}

	@Test
	public void forcedUpdateDownloadsAndInstallsThroughTheFileProvider() throws Exception {
		ContainerActivity screen = forcedUpdateScreen();
		assertEquals("btn_sure", buttons(screen));
		click(screen, "btn_sure");
		DownloadView download = next(screen, DownloadView.class);
		WebView page = download.findViewById(id("wv_download"));
		String url = "http://api.sdkgate.example/sdk/download/sanguo-1.0.15.apk";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// Calls the listener directly with the apk URL and the package MIME type, as the WebView
		// would on a download link.
		shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
		Intent install = started(download);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install must use a content URI from the file provider and grant read permission on
		// it.
		assertEquals("content://com.brinefen.sdk.fileprovider/download/sanguo-1.0.15.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sanguo-1.0.15.apk");
		// The saved apk must contain the version string served by the test server, so the file
		// comes from this download.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("1.0.15"));
		assertTrue(download.isFinishing());
	}

	@Test
	public void aFailedOrUnopenableDownloadLeavesForTheUpdateScreen() {
		ContainerActivity screen = forcedUpdateScreen();
		click(screen, "btn_sure");
		DownloadView download = next(screen, DownloadView.class);
		WebView page = download.findViewById(id("wv_download"));
		shadowOf(page).getDownloadListener().onDownloadStart("http://api.sdkgate.example/sdk/download/sanguo-1.0.15.zip", "", "", "", 0); // not on the server
		// The download fails, so the screen closes and starts nothing.
		until(download::isFinishing);
		assertNull(shadowOf(download).getNextStartedActivity());

		// The update screen is still there, so the same button starts a second download.
		click(screen, "btn_sure");
		download = next(screen, DownloadView.class);
		page = download.findViewById(id("wv_download"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the package
		// This time the apk arrives, but no activity can open it, and the download screen must
		// still close.
		shadowOf(page).getDownloadListener().onDownloadStart("http://api.sdkgate.example/sdk/download/sanguo-1.0.15.apk", "", "", "", 0);
		until(download::isFinishing);
	}
}

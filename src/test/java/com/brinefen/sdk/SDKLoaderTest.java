/*
 * Checks SDKLoader's handling of pro.jar: prepare copies it from assets into the app's libs
 * directory, initLoad loads the SDK from there, and update compares the server's MD5 with the jar
 * and downloads a new one only on a mismatch. Each test starts from Host.reset and a fresh
 * Activity.
 */
package com.brinefen.sdk;

import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.utils.CommonUtils;
import com.talneto.sanguo.Host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKLoaderTest {
	private Activity activity;

	@Before
	public void setUp() {
		Host.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * getDir("libs", 0) is the private directory that prepare and update write the jar into.
	 */
	private byte[] libsJar() throws IOException {
		return Files.readAllBytes(new File(activity.getDir("libs", 0), "pro.jar").toPath());
	}

	private byte[] assetJar() throws IOException {
		try (InputStream in = activity.getAssets().open("pro.jar")) {
			return in.readAllBytes();
		}
	}

	private String update() {
		List<String> answer = new ArrayList<>();
		// update answers later through its callback, so the test polls until an answer arrives and
		// returns the first, either "ok" or "failed <code>".
		SDKLoader.instance().update(activity, new SDKLoader.Callback() {
			public void onSuccess() {
				answer.add("ok");
			}

			public void onFailed(int code) {
				answer.add("failed " + code);
			}
		});
		until(() -> !answer.isEmpty());
		return answer.get(0);
	}

	@Test
	public void prepareCopiesProJarIntoLibsThenInitLoadLoadsTheSdk() throws Exception {
		assertFalse(SDKLoader.instance().initLoad(activity)); // nothing in libs yet
		assertTrue(SDKLoader.instance().prepare(activity));
		assertArrayEquals(assetJar(), libsJar());
		// the placeholder jar holds no classes: the SDK comes from the app's own class loader
		assertTrue(SDKLoader.instance().initLoad(activity));
		assertTrue(SDKLoader.instance().getSDK() instanceof YoFiSdkImp);
		assertTrue(SDKLoader.instance().getViewBuilder() instanceof YoFiViewBuilder);
	}

	@Test
	public void updateDownloadsProJarOnlyWhenTheServerHoldsAnother() throws Exception {
		SDKLoader.instance().prepare(activity);
		// The server's MD5 is set to the asset jar's own, as hex, so this first update finds the
		// jar current and shows no download dialog.
		Host.server().sdkJarMd5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(assetJar())).toString(16);
		assertEquals("ok", update());
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(assetJar(), libsJar());

		// A digest of other text cannot match the jar, so this update must download: a
		// DownloadDialog is created and already closed when the answer comes, and libs then holds
		// the bytes asserted below.
		Host.server().sdkJarMd5 = CommonUtils.instance().md5("another jar");
		assertEquals("ok", update());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SDKLoader.DownloadDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, libsJar());
	}
}

/*
 * Checks that YoFiHandler, once installed as the default uncaught-exception handler, reports a
 * crash through the SDK's error call and then passes the same throwable to the handler that was
 * default before it. SDKLoader's sdk and YoFiHandler's defaultHandler are swapped by reflection,
 * and defaultHandler and the global handler are restored in finally.
 */
package com.brinefen.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.talneto.sanguo.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoFiHandlerTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void aCrashIsReportedThenPassedToThePreviousHandler() throws Exception {
		// the SDK behind YoFiSDK: records what error() is given
		List<String> reported = new ArrayList<>();
		Field sdk = SDKLoader.class.getDeclaredField("sdk");
		sdk.setAccessible(true);
		// The dynamic proxy answers every ISDKApi call with null and records the second argument
		// of each error call, the report text.
		sdk.set(SDKLoader.instance(), Proxy.newProxyInstance(ISDKApi.class.getClassLoader(), new Class<?>[] {ISDKApi.class},
				(proxy, method, args) -> {
					if (method.getName().equals("error")) {
						reported.add((String) args[1]);
					}
					return null;
				}));
		Field previousField = YoFiHandler.class.getDeclaredField("defaultHandler");
		previousField.setAccessible(true);
		YoFiHandler handler = YoFiHandler.getInstance();
		Object previousBefore = previousField.get(handler);
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<>();
		try {
			// Installed before init so YoFiHandler takes it as the previous handler to chain to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
			handler.init(RuntimeEnvironment.getApplication());
			handler.init(RuntimeEnvironment.getApplication()); // a second init must not chain the handler to itself
			IllegalStateException crash = new IllegalStateException("boom 42");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, reported.size());
			// The report holds the exception's toString form, class name then message.
			assertTrue(reported.get(0), reported.get(0).contains("IllegalStateException: boom 42"));
			assertEquals(List.of(crash), passedOn);
		} finally {
			// Restoring both keeps the replaced handlers out of later tests in the same JVM.
			previousField.set(handler, previousBefore);
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}
}

/*
 * Robolectric tests for perftestAPI that read back, as text lines, the PerfLib calls each API call
 * produced. timeChecked is a static flag that lets startTimeCheck and startTimeCheckWithServer
 * start PerfLib only once. It is therefore cleared before each test, and the recorded calls are
 * drained at the same time.
 */
package com.milevo.perftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerftestAPITest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The calls that reached the native stand-in since the last look. */
	private static String nativeCalls() {
		return PerfLib.perfList("");
	}

	@Before
	public void reset() {
		perftestAPI.timeChecked = false;
		nativeCalls();
	}

	@Test
	public void loadSignature() {
		// A package the package manager does not know gives false; once the app's own package has
		// a signature, the result is true.
		assertFalse(perftestAPI.LoadSignature(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "not.installed";
			}
		}));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2 }) };
		assertTrue(perftestAPI.LoadSignature(app));
	}

	@Test
	public void startTimeCheckStartsOnceAcrossBothMethods() {
		perftestAPI.startTimeCheck("key1", "zone1", "service1", "module1", app);
		perftestAPI.startTimeCheckWithServer("other:1", "key2", "zone2", "service2", "module2", app);
		// Only the first start reaches the library. perfLoad gets 1 and 0 as its two flags, and
		// perfStart gets the default host, port 80 and 2 in the place where setTestData's value
		// goes.
		assertEquals("perfLoad(" + app.getFilesDir().getAbsolutePath() + ", key1, 1, 0)\n"
				+ "perfStart(service1, key1, 0, api-logncrash.cloud.toast.com, 80, zone1, module1, 2, object, "
				+ app.getPackageName() + ")\n", nativeCalls());
	}

	@Test
	public void startTimeCheckWithServerAndTestData() {
		perftestAPI.setTestData(7);
		perftestAPI.startTimeCheckWithServer("localhost:10006", "k", "z", "s", "m", app);
		// "localhost:10006" is split at the colon into host and port, and setTestData's 7 appears
		// as the eighth argument.
		assertTrue(nativeCalls().contains("perfStart(s, k, 0, localhost, 10006, z, m, 7, object, "));
		perftestAPI.setTestData(2);
		// Cleared by hand so that the second start is not ignored.
		perftestAPI.timeChecked = false;
		perftestAPI.startTimeCheckWithServer("localhost", "k", "z", "s", "m", app);
		// Without a colon, the port is 80.
		assertTrue(nativeCalls().contains("perfStart(s, k, 0, localhost, 80, z, m, 2, object, "));
	}

	@Test
	public void checksReachNativeLibrary() {
		perftestAPI.checkCpu();
		perftestAPI.checkMemory();
		perftestAPI.checkQuery();
		perftestAPI.setTime(30);
		perftestAPI.testTimeCheck("login", "owner", true);
		perftestAPI.testTimeCheckWithFlag("shop", "owner", false, false);
		perftestAPI.testTimeCheckAlt("battle", "owner", true);
		// testTimeCheck adds perfTest after its value; testTimeCheckWithFlag with a false flag and
		// testTimeCheckAlt send the value alone.
		assertEquals("perfCheck()\nperfEtc()\nperfQuery()\nperfValue(time, interval, 30)\n"
				+ "perfValue(login, owner, true)\nperfTest()\nperfValue(shop, owner, false)\nperfValue(battle, owner, true)\n",
				nativeCalls());
	}

	@Test
	public void maskString() {
		assertEquals("abc***", perftestAPI.maskString("abcdef"));
		// Odd lengths keep the smaller half, so five characters keep two.
		assertEquals("ab***", perftestAPI.maskString("abcde"));
	}
}

/*
 * Polls every 10 ms with a 10-second limit and throws AssertionError on timeout; unityMessages
 * returns the stub's Unity log lines in the order they were logged.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Waits for work on other threads, running the main looper meanwhile. */
public class Wait {
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle runs anything posted between the final check and success, such as Unity
		// messages queued by the work that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached UnityPlayer.UnitySendMessage, one "object.method(param)" each. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}
}

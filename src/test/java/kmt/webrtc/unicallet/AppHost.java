/*
 * Starts the app through AppTest.start, then loops every 50 ms until the login screen finishes or
 * the time runs out. Each pass runs the main looper's queued work and prints the toasts and
 * started screens not yet printed.
 */
package kmt.webrtc.unicallet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Not a test: starts the app in its host (`mvn test -Dtest=AppHost`). Robolectric runs the manifest's launcher
// activity against the signal server at connection.url, printing each toast and screen that the app opens,
// until the login screen closes or app.seconds pass.
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		// A fresh AppTest without its @Before, so no local server starts and the app reaches
		// whatever serves connection.url.
		LoginActivity login = new AppTest().start();
		System.out.println("started against " + System.getProperty("connection.url"));
		// app.seconds defaults to 300, so the loop runs at most five minutes.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 300);
		for (int toasts = 0; !login.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Robolectric's main looper runs posted work only when idled, so UI updates handed
			// over from other threads wait for this call.
			shadowOf(Looper.getMainLooper()).idle();
			// toasts counts the toasts already printed; only the latest text is available, so if
			// several appear in one pass, that text is printed for each.
			for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Reads every started intent in order, since getNextStartedActivity removes each one
			// it returns.
			for (Intent next; (next = AppTest.next(login)) != null; ) System.out.println("opened " + next.getComponent().getClassName());
		}
		System.out.println(login.isFinishing() ? "the login screen closed" : "app.seconds passed");
	}
}

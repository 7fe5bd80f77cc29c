package org.newdawn.touchapi.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the game's view asks of the device beyond drawing: notifications
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	/**
	 * A notification raised for a time already past comes at once and shows that time; one
	 * cancelled before its time never comes
	 *
	 * @throws InterruptedException Indicates the wait was interrupted
	 */
	@Test
	public void notificationsComeAtTheirTimeUnlessCancelled() throws InterruptedException {
		Running run = new Running();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) run.activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// A time one minute in the past should raise the notification at once.
		long past = System.currentTimeMillis() - 60000;
		run.view.raiseNotification("Rested", past);
		long end = System.currentTimeMillis() + 5000;
		// Delivery is asynchronous, so this polls for up to five seconds before checking.
		while ((notifications.size() == 0) && (System.currentTimeMillis() < end)) {
			Thread.sleep(10);
		}
		assertEquals(1, notifications.size());
		assertEquals(past, notifications.getNotification(1).when);

		// The shown notification is cleared first, so the count of 0 below reflects only the
		// second one.
		run.view.cancelNotification();
		run.view.raiseNotification("Rested", System.currentTimeMillis() + 200);
		run.view.cancelNotification();
		// This waits well past the second notification's due time of 200 ms.
		Thread.sleep(1000);
		assertEquals(0, notifications.size());
	}
}

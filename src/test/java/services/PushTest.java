/*
 * Drives a full push round trip in Robolectric: launch must store a registration id, and logging
 * in must keep it. A broadcast shaped like a GCM receive then starts GcmIntentService while a wake
 * lock is held. Two messages run through that service must leave two notifications. The tap intent
 * of the first must reopen App with the stalker flag, and delivering it to the running activity
 * must move the pager from tab 0 to tab 2.
 */
package services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;

import com.app.find_my_caller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import common.App;
import common.AppHarness;
import common.AppModel;
import common.SettingsTest;

/** Device registration, a GCM message as a notification, its tap opening the Stalkers tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness
{
	@Test
	public void registersAndNotifiesOpeningStalkers() throws Exception
	{
		launch();
		waitFor(() -> !AppModel.Object.GetVariable("DevRegIDKey").isEmpty(), 5000);
		String regId = AppModel.Object.GetVariable("DevRegIDKey");
		// The user channel reuses the stored id (PubNub itself is not reachable here)
		SettingsTest.logIn("+15550202020");
		assertEquals(regId, AppModel.Object.GetVariable("DevRegIDKey"));

		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("MSG", "Someone looked you up");
		// Guarded by the permission only GCM holds
		assertEquals("com.google.android.c2dm.permission.SEND", app.getPackageManager().queryBroadcastReceivers(gcm, 0).get(0).activityInfo.permission);
		// Clearing the services started during launch lets getNextStartedService below return the
		// one this broadcast started.
		shadowOf(app.getApplication()).clearStartedServices();
		app.sendBroadcast(gcm);
		waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null, 2000);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent started = shadowOf(app.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// A second message handled right after it, with the clock standing still, keeps its own notification
		Intent next = new Intent(started).putExtra("MSG", "Someone else looked you up");
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).withIntent(next).startCommand(0, 2);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 250 × 20 ms = 5 s for both notifications before the wait that also requires
		// the wake lock to be released.
		for (int i = 0; i < 250 && shadowOf(nm).size() < 2; i++) Thread.sleep(20);
		waitFor(() -> !lock.isHeld() && shadowOf(nm).size() == 2, 5000);
		// The notification is picked by its text rather than by its place in the list.
		Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> "Someone looked you up".equals(shadowOf(x).getContentText())).findFirst().get();
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(App.class.getName(), open.getComponent().getClassName());
		assertEquals("YES", open.getStringExtra(App.STALKER_INTENT_KEY));

		ViewPager pager = (ViewPager) app.tabCtrl.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		// The intent goes to the activity that is already running, as a new intent rather than a
		// fresh launch.
		controller.newIntent(open);
		assertEquals(2, pager.getCurrentItem());
	}
}

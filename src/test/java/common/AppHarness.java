package common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import replacement.AppServer;
import server.Communicator;

/**
 * Starts the server replacement on 127.0.0.1, points Communicator at it and launches App as the
 * launcher would; helpers to wait while the app's threads post to the UI thread.
 */
public abstract class AppHarness
{
	protected AppServer server;
	protected ActivityController<App> controller;
	protected App app;

	@Before
	public void startServer() throws Exception
	{
		server = new AppServer(0);
		server.start();
		Communicator.ServiceURL = server.getBaseUrl();
	}

	@After
	public void stopAll()
	{
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
	}

	/** Launches App and waits out the splash. */
	protected App launch()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(App.class, launcher).setup();
		app = controller.get();
		waitFor(() -> app.splashCtrl.getTag() == null, 15000);
		return app;
	}

	/** Runs the UI thread's posted work until the condition holds; fails after timeoutMillis. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public static boolean shows(View v)
	{
		return v.getVisibility() == View.VISIBLE;
	}
}

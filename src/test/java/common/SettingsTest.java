/*
 * Tests profile editing, logout, the connection-lost screen and where the app writes log and
 * picture files, by driving the launched App activity and its server. logIn registers a number
 * through Communicator, stores it as MobKey and hands the user to App.OnLogIn, so each later
 * launch starts already logged in. restart tears the activity down and launches it again, which is
 * how the tests check what was kept on the server and in stored preferences. The connection test
 * installs its own default uncaught-exception handler before launch, so the app chains crashes on
 * to it and puts it back on destroy.
 */
package common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.app.find_my_caller.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Communicator;
import server.SearchItem;
import server.User;

/** Settings, connection watch, log and picture files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness
{
	/** Registers the number on the server and logs it in as VerifyCtrl does. */
	public static User logIn(String mobile)
	{
		// The sign-up callback may run on another thread, so the user is passed back through an
		// AtomicReference and waitFor polls until it is set.
		AtomicReference<User> user = new AtomicReference<>();
		Communicator.SignUp("US", "+1", mobile, "Ann", "Lee", "", "", (ok, msg, objs) -> user.set((User) objs[0]));
		waitFor(() -> user.get() != null, 10000);
		// Storing MobKey is what lets a later restart log in with this number without going
		// through Verify.
		AppModel.Object.SaveVariable("MobKey", mobile);
		App.OnLogIn(user.get());
		return user.get();
	}

	private void restart()
	{
		// The old activity is paused, stopped and destroyed before the new launch, so only one
		// instance of App is live when the test resumes.
		controller.pause().stop().destroy();
		launch();
	}

	@Test
	public void editProfileThenLogOut() throws Exception
	{
		launch();
		logIn("+15550101010");
		app.btnSettings.performClick();
		SettingsCtrl s = app.settingsCtrl;
		assertEquals(App.MenuType.Settings, app.Menu_Current());
		assertEquals("Ann", s.et_FName.getText().toString());

		// An empty first name is refused and nothing is sent
		s.et_FName.setText("");
		s.findViewById(R.id.btnContinue).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		assertEquals("Please enter first name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// modalCtrl staying hidden is the test's sign that no request was started for the refused
		// form.
		assertFalse(shows(app.modalCtrl));

		// Picture through the picker (request code 1)
		s.findViewById(R.id.btnBrowse).performClick();
		// The started intent is kept so receiveResult can answer that same pending request.
		Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG is encoded and registered on the shadow content resolver under a content URI,
		// so the app reads real image bytes when it handles the picker result.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/3");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// After the result is handled, the image view's tag holds the picture name as a string;
		// the test later expects the server to have kept that same value.
		String picture = (String) s.iv_profileImage.getTag();
		assertFalse(AppModel.IsNullOrEmpty(picture));

		s.et_FName.setText("Bob");
		s.et_LName.setText("Ray");
		s.et_Email.setText("bob@example.com");
		s.tb_loc.setChecked(true);
		s.findViewById(R.id.btnContinue).performClick();
		// Waiting for both the new first name and the hidden modal means the toast is read only
		// after the update request has finished.
		waitFor(() -> "Bob".equals(App.Current.FirstName) && !shows(app.modalCtrl), 10000);
		assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());

		// A new launch logs in again with what the server kept
		restart();
		waitFor(() -> shows(app.tabCtrl), 10000);
		// These values come from the fresh login after restart, not from the edited fields, so
		// they prove the server stored the profile.
		User u = App.Current;
		assertEquals("Bob Ray", u.GetFullName());
		assertEquals("bob@example.com", u.Email);
		assertEquals(picture, u.ProfilePicture);
		assertTrue(u.IsLocationSharingOn);

		app.btnSettings.performClick();
		app.settingsCtrl.findViewById(R.id.btnLogout).performClick();
		assertTrue(shows(app.mobileCtrl));
		assertFalse(shows(app.settingsCtrl));
		assertEquals(App.MenuType.Mobile, app.Menu_Current());
		// Back, system or header, stays on Mobile: nothing of the logged-out user shows
		app.onBackPressed();
		app.iv_Back.performClick();
		assertTrue(shows(app.mobileCtrl));
		assertFalse(shows(app.settingsCtrl) || shows(app.tabCtrl));
		assertEquals(App.MenuType.Mobile, app.Menu_Current());
		restart();
		// Landing on Mobile again after a relaunch shows the logout also outlasts the app process,
		// not just the current screen.
		waitFor(() -> shows(app.mobileCtrl), 10000);
		assertFalse(shows(app.tabCtrl));
	}

	@Test
	public void connectionLostAndLogFiles() throws Exception
	{
		AtomicReference<Throwable> passedOn = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = (thread, e) -> passedOn.set(e);
		// Installed before launch so App finds this handler as the previous one and passes crashes
		// on to it.
		Thread.setDefaultUncaughtExceptionHandler(before);
		launch();
		ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network simulates losing the connection; the original NetworkInfo is kept
		// to restore it afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		waitFor(() -> shows(app.splashCtrl) && shows(app.tv_connectionLost), 5000);
		shadowOf(cm).setActiveNetworkInfo(on);
		waitFor(() -> !shows(app.splashCtrl) && !shows(app.tv_connectionLost), 5000);

		// Crash and error logs under Logs, pictures under Images
		Thread t = new Thread(() -> { throw new IllegalStateException("boom"); }, "Crasher");
		t.start();
		t.join();
		File base = app.getExternalFilesDir(null);
		String crash = new String(Files.readAllBytes(new File(base, "Logs/CrashLog.txt").toPath()));
		// The crash log entry is expected to hold the thread name, then the exception line, then
		// at least one stack frame.
		assertTrue(crash.contains("Crasher\njava.lang.IllegalStateException: boom\n\tat "));
		// then handed on to the handler that was there before
		assertEquals("boom", passedOn.get().getMessage());

		AppModel.ApplicationError(new RuntimeException("bad"), "Test::Where");
		String error = new String(Files.readAllBytes(new File(base, "Logs/ErrorLog.txt").toPath()));
		// ApplicationError writes the location text followed by the exception line to a separate
		// ErrorLog.txt under the same Logs folder.
		assertTrue(error.contains("Test::Where\njava.lang.RuntimeException: bad"));

		SearchItem item = new SearchItem();
		item.ImageID = "p1.png";
		assertEquals(new File(base, "Images/p1.png"), item.GetImage());
		// GetImage is expected to create the Images folder, since the test never writes a picture
		// file itself.
		assertTrue(item.GetImage().getParentFile().isDirectory());

		// closing the app puts the earlier handler back
		controller.pause().stop().destroy();
		controller = null;
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		// The global handler is reset so later tests in the same JVM do not inherit this one.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}

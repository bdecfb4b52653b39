/*
 * Tests the sign-in path of App from start to Home: entering a number, checking the three-digit
 * code, signing up with a picture, and logging in again on restart with the stored number.
 * sendNumber and enterCode type into the Mobile and Verify screens; expectMessage waits for an
 * alert with given text and dismisses it, so the next step sees a fresh dialog. register and ask
 * call Communicator directly and block on its callback, letting a test create users on the server
 * without the UI. The last test checks back handling from Settings and Verify, that visible
 * overlays swallow back, and that back on Home opens the launcher.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.app.find_my_caller.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Communicator;
import server.User;

/** Start with a stored number, phone verification, sign-up, navigation. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHarness
{
	@Test
	public void newNumberVerifiesAndSignsUpWithPictureThenRestartLogsIn() throws Exception
	{
		launch();
		String mobile = "+1" + "5551234567";
		sendNumber("5551234567");
		// The server hands out the code it sent to this number, so the test can enter it without
		// reading an SMS.
		String code = server.getVerificationCode(mobile);
		assertNotNull(code);

		// A wrong code says so and stays on Verify
		enterCode(String.format("%03d", (Integer.parseInt(code) + 1) % 1000));
		expectMessage("Invalid verification code");
		assertEquals(App.MenuType.Verify, app.Menu_Current());

		enterCode(code);
		waitFor(() -> shows(app.signUpCtrl), 10000);
		SignUpCtrl signUp = app.signUpCtrl;
		signUp.et_FName.setText("Ann");
		signUp.et_LName.setText("Lee");

		// A bad email is refused before anything is sent (else the sign-up below would find the number taken)
		signUp.et_Email.setText("ann@");
		signUp.findViewById(R.id.btnContinue).performClick();
		expectMessage("Please enter valid email address");
		assertFalse(shows(app.modalCtrl));

		// Picture through the picker, request code 11
		signUp.findViewById(R.id.btnBrowse).performClick();
		// SELECT_PICTURE is checked as the request code because onActivityResult is called
		// directly below with that same code.
		assertEquals(SignUpCtrl.SELECT_PICTURE, shadowOf(app).getNextStartedActivityForResult().requestCode);
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Calling onActivityResult on the activity skips the shadow's pending-request matching
		// used in SettingsTest.
		app.onActivityResult(SignUpCtrl.SELECT_PICTURE, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(signUp.iv_profileImage.getTag());

		signUp.et_Email.setText("ann@example.com");
		signUp.findViewById(R.id.btnContinue).performClick();
		// Home is reached only after the modal goes away, so the sign-up request has finished
		// before the server is queried below.
		waitFor(() -> shows(app.tabCtrl) && !shows(app.modalCtrl), 10000);
		assertEquals(App.MenuType.Home, app.Menu_Current());
		// Logging in straight through Communicator reads back what the server stored, independent
		// of the app's own state.
		User registered = ask(r -> Communicator.LoginUser(mobile, r));
		assertNotNull(registered);
		assertEquals("Ann", registered.FirstName);
		assertEquals("ann@example.com", registered.Email);
		assertFalse(AppModel.IsNullOrEmpty(registered.ProfilePicture));

		// A restart with the stored number lands on Home, Search tab
		restart();
		waitFor(() -> shows(app.tabCtrl), 10000);
		assertFalse(shows(app.splashCtrl));
		assertEquals(App.MenuType.Home, app.Menu_Current());
		// Page 0 of the view pager is the Search tab the restart is expected to show.
		assertEquals(0, app.tabCtrl.viewpager.getCurrentItem());
		assertEquals(mobile, App.Current.Mobile);
		assertEquals("Lee", App.Current.LastName);
	}

	@Test
	public void storedUnknownNumberShowsMobileAndKnownNumberLogsIn()
	{
		// A stored number with no user leaves the splash for the Mobile screen
		String mobile = "+1" + "5550002222";
		// The number is written to the app's shared preferences before launch, so the start-up
		// code finds it as a stored MobKey.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppSharedPref", Context.MODE_PRIVATE)
				.edit().putString("MobKey", mobile).commit();
		launch();
		waitFor(() -> shows(app.mobileCtrl), 10000);
		assertFalse(shows(app.splashCtrl));
		assertEquals(App.MenuType.Mobile, app.Menu_Current());

		// Registering only after the first launch keeps the number unknown at start-up, then lets
		// the Verify step below log in instead of going to sign-up.
		assertNotNull(register(mobile));

		// Empty number
		app.mobileCtrl.findViewById(R.id.btnContinue).performClick();
		expectMessage("Please enter Mobile number");
		assertEquals(App.MenuType.Mobile, app.Menu_Current());

		// Back from Verify: header, then system back
		sendNumber("5550002222");
		// Both the header back button and system back are tried, each time starting again from a
		// fresh trip to Verify.
		app.iv_Back.performClick();
		assertTrue(shows(app.mobileCtrl));
		assertFalse(shows(app.verifyCtrl));
		assertEquals(App.MenuType.Mobile, app.Menu_Current());
		sendNumber("5550002222");
		app.onBackPressed();
		assertTrue(shows(app.mobileCtrl));
		assertEquals(App.MenuType.Mobile, app.Menu_Current());

		sendNumber("5550002222");
		enterCode(server.getVerificationCode(mobile));
		waitFor(() -> shows(app.tabCtrl) && !shows(app.modalCtrl), 10000);
		assertEquals(App.MenuType.Home, app.Menu_Current());
		assertFalse(shows(app.signUpCtrl));
		assertEquals("Ann", App.Current.FirstName);
		// After a successful code check the full number with country prefix is stored as MobKey.
		assertEquals(mobile, AppModel.Object.GetVariable("MobKey"));
	}

	@Test
	public void settingsBackOverlaysAndLauncher()
	{
		launch();
		String mobile = "+15550003333";
		assertNotNull(register(mobile));
		// Storing MobKey then restarting is the shortcut to a logged-in Home screen without the
		// Verify flow.
		AppModel.Object.SaveVariable("MobKey", mobile);
		restart();
		waitFor(() -> shows(app.tabCtrl), 10000);

		app.btnSettings.performClick();
		assertTrue(shows(app.settingsCtrl));
		assertEquals(App.MenuType.Settings, app.Menu_Current());
		app.iv_Back.performClick();
		assertFalse(shows(app.settingsCtrl));
		assertTrue(shows(app.tabCtrl));
		assertEquals(App.MenuType.Home, app.Menu_Current());

		// While an overlay shows, back does nothing
		app.btnSettings.performClick();
		// Each overlay is shown alone and hidden again before the next, so every one is tested on
		// its own for blocking back.
		for (View overlay : new View[] { app.modalCtrl, app.unlockCtrl, app.actionsCtrl })
		{
			overlay.setVisibility(View.VISIBLE);
			app.onBackPressed();
			assertEquals(App.MenuType.Settings, app.Menu_Current());
			assertTrue(shows(app.settingsCtrl));
			overlay.setVisibility(View.GONE);
		}
		app.onBackPressed();
		assertEquals(App.MenuType.Home, app.Menu_Current());
		assertTrue(shows(app.tabCtrl));

		app.modalCtrl.setVisibility(View.VISIBLE);
		app.onBackPressed();
		// With modalCtrl visible even on Home, back starts no activity at all.
		assertNull(shadowOf(app).getNextStartedActivity());
		app.modalCtrl.setVisibility(View.GONE);

		// Back on Home goes to the launcher
		app.onBackPressed();
		// With no overlay, back on Home starts the launcher intent and App keeps Home as its
		// current menu.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertNotNull(home);
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(App.MenuType.Home, app.Menu_Current());
	}

	/** Types the digits on the Mobile screen and continues to Verify. */
	private void sendNumber(String digits)
	{
		app.mobileCtrl.et_Mobile.setText(digits);
		app.mobileCtrl.findViewById(R.id.btnContinue).performClick();
		// Waits until Verify shows and the modal has closed, so the verification request has
		// finished before the caller goes on.
		waitFor(() -> shows(app.verifyCtrl) && !shows(app.modalCtrl), 10000);
		assertEquals(App.MenuType.Verify, app.Menu_Current());
		assertFalse(shows(app.mobileCtrl));
	}

	private void enterCode(String code)
	{
		VerifyCtrl v = app.verifyCtrl;
		// The code is split into one digit per field; callers pass three-character codes, since a
		// shorter string would make substring throw.
		v.et_n1.setText(code.substring(0, 1));
		v.et_n2.setText(code.substring(1, 2));
		v.et_n3.setText(code.substring(2, 3));
		v.findViewById(R.id.btnContinue).performClick();
	}

	private void restart()
	{
		controller.pause().stop().destroy();
		// Clearing controller before launch leaves the harness to create a new activity
		// controller.
		controller = null;
		launch();
	}

	private static String latestMessage()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so an earlier message that was already closed cannot
		// satisfy a later expectMessage.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for the dialog with this message and closes it. */
	private static void expectMessage(String text)
	{
		try
		{
			// Also requires modalCtrl to be hidden, so the request that produced the message has
			// finished.
			waitFor(() -> text.equals(latestMessage()) && !shows(App.Object.modalCtrl), 5000);
		}
		catch (AssertionError e)
		{
			// On timeout, assertEquals reports the text that was actually shown; if it matched but
			// the modal never closed, the original timeout is rethrown.
			assertEquals(text, latestMessage());
			throw e;
		}
		// Dismissing here lets the next expectMessage tell a new dialog apart from this one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** Signs a user up straight through Communicator. */
	private static User register(String mobile)
	{
		return ask(r -> Communicator.SignUp("United States", "+1", mobile, "Ann", "Lee", "", "", r));
	}

	/** Sends one request and waits for its answer: the user, or null on failure. */
	private static User ask(Consumer<Communicator.IServerResponse> request)
	{
		AtomicReference<Object[]> answer = new AtomicReference<>();
		// Failure or null data is stored as an empty array, so waitFor still sees an answer and
		// the method returns null instead of waiting out the timeout.
		request.accept((success, message, objs) -> answer.set(success && objs != null ? objs : new Object[0]));
		waitFor(() -> answer.get() != null, 10000);
		return answer.get().length > 0 ? (User) answer.get()[0] : null;
	}
}

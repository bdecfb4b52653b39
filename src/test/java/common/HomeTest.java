/*
 * Runs the app end to end against the AppServer replacement. The call helper registers users and
 * makes searches through Communicator directly and waits for each answer. launchAs then stores a
 * number under "MobKey" so App logs in by itself and reaches the tabs. Tests press views with
 * performClick and poll with waitFor while replies post to the UI thread. They check dialogs,
 * toasts, started intents, list rows, the map's camera and B's marker. Private fields of
 * GoogleMap, VunglePub and GoogleMapManager are read by reflection, and the static paid flag of
 * PaymentActivity is reset after each test.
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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.find_my_caller.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mukesh.countrypicker.models.Country;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import maps.GoogleMapManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Communicator;

/** Search and map, invites, live location, History, Stalkers, unlock, zoom. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness
{
	/**
	 * Both numbers carry the +1 code; searches type only the rest, so "5550002" finds B.
	 */
	static final String A = "+15550001", B = "+15550002";

	@Before
	public void model()
	{
		// Communicator's network check needs a model before App makes its own
		AppModel.Object = new AppModel(RuntimeEnvironment.getApplication());
	}

	@After
	public void unpaid()
	{
		// The flag is static and outlives a test, so it is put back for the next one.
		PaymentActivity.setPaidForTests(false);
	}

	@Test
	public void searchShowsUserOnMapZoomsAndFollowsLocation() throws Exception
	{
		users();
		// B's location is stored before A launches, so the search finds a last-seen point.
		call(cb -> Communicator.UpdateLocation(B, 51.5, -0.12, cb));
		launchAs(A);
		SearchFragment s = app.searchFrag;
		search("5550002");
		waitFor(() -> shows(s.ll_map) && !shows(app.modalCtrl), 10000);
		assertFalse(shows(s.ll_notFound));
		assertEquals("Name: Bob Brown", s.tv_Name.getText().toString());
		assertEquals("Email: bob@example.com", s.tv_Email.getText().toString());
		String lastSeen = s.tv_Status.getText().toString();
		// Expects two-digit day, three-letter month, four-digit year, then hh:mm with AM or PM.
		assertTrue(lastSeen, lastSeen.matches("Status: Last seen at \\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d [AP]M"));
		assertOnMap(51.5, -0.12, lastSeen);

		// Zoom: each button stops at its limit and comes back when the other moves away
		MapCtrl m = app.mapCtrl;
		// Search leaves zoom at 16. Five zoom-ins reach 21, where zoom-in disables. One zoom-out
		// gives 20. Eighteen more reach 2, where zoom-out disables. One zoom-in gives 3.
		assertEquals(16f, map().getCameraPosition().zoom, 0);
		for (int i = 0; i < 5; i++) m.rl_zoomIn.performClick();
		assertEquals(21f, map().getCameraPosition().zoom, 0);
		assertFalse(m.rl_zoomIn.isEnabled());
		assertTrue(m.rl_zoomOut.isEnabled());
		m.rl_zoomOut.performClick();
		assertEquals(20f, map().getCameraPosition().zoom, 0);
		assertTrue(m.rl_zoomIn.isEnabled());
		for (int i = 0; i < 18; i++) m.rl_zoomOut.performClick();
		assertEquals(2f, map().getCameraPosition().zoom, 0);
		assertFalse(m.rl_zoomOut.isEnabled());
		assertTrue(m.rl_zoomIn.isEnabled());
		m.rl_zoomIn.performClick();
		assertEquals(3f, map().getCameraPosition().zoom, 0);
		assertTrue(m.rl_zoomOut.isEnabled());

		// Live location: B moves and shares; the app's own poll brings it to the status and the marker
		call(cb -> Communicator.UpdateLocation(B, 48.85, 2.35, cb));
		// No further search is made; only the app's own polling can carry these changes to the
		// screen.
		call(cb -> Communicator.UpdateProfile(B, "Bob", "Brown", "bob@example.com", null, true, cb));
		waitFor(() -> s.tv_Status.getText().toString().equals("Status: Live") && marker().getPosition().latitude == 48.85, 10000);
		assertOnMap(48.85, 2.35, "Status: Live");
		// Polling moves the marker and camera but keeps the zoom the user chose.
		assertEquals(3f, map().getCameraPosition().zoom, 0);

		// Another marker keeps the map's own window with its title and hands its tag to a tap
		AtomicReference<Object> tapped = new AtomicReference<>();
		// A second manager on the same app; its click callback is what the map's listener reaches
		// below.
		GoogleMapManager g = new GoogleMapManager();
		g.Initialize(app, null, () -> {}, (marker, tag) -> tapped.set(tag), () -> {});
		Marker home = (Marker) g.AddMarker(R.drawable.user, "Home", 1, 2, 0, "home tag");
		assertEquals("Home", ((TextView) home.getInfoWindowView()).getText().toString());
		// The listener is read from the map's private field and called directly with the new
		// marker.
		Field tap = GoogleMap.class.getDeclaredField("onMarkerClickListener");
		tap.setAccessible(true);
		((GoogleMap.OnMarkerClickListener) tap.get(map())).onMarkerClick(home);
		assertEquals("home tag", tapped.get());
	}

	@Test
	public void searchValidatesNotFoundAndInvites() throws Exception
	{
		call(cb -> Communicator.SignUp("United States", "+1", A, "Alice", "Adams", null, null, cb));
		launchAs(A);
		SearchFragment s = app.searchFrag;
		// An empty number is refused before any request: a dialog, and no map, not-found panel or
		// modal.
		search("");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("Please enter Mobile number", message());
		assertFalse(shows(s.ll_map) || shows(s.ll_notFound) || shows(app.modalCtrl));

		// An unregistered number ends on the not-found panel.
		search("5550999");
		waitFor(() -> shows(s.ll_notFound) && !shows(app.modalCtrl), 10000);
		assertFalse(shows(s.ll_map));

		// Invites: email through a chooser; no WhatsApp or Facebook on this device, so each says so
		s.btnEmail.performClick();
		// Email is the only invite expected to start an activity: a chooser wrapping an
		// ACTION_SENDTO mailto intent.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

		// With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
		// for intents nothing resolves, as on a device without WhatsApp or Facebook.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		s.btnWhatsApp.performClick();
		waitFor(() -> "WhatsApp is not installed".equals(ShadowToast.getTextOfLatestToast()), 5000);
		s.btnFacebook.performClick();
		waitFor(() -> "Facebook is not installed".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The two refused launches recorded no started activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void historyListsMySearchesNewestFirstAndActsOnThem() throws Exception
	{
		users();
		launchAs(A);
		SearchFragment s = app.searchFrag;
		// before and after bracket both searches, so each row's time must equal one of them
		// formatted; the date is checked against after.
		Date before = new Date();
		search("5550002");
		waitFor(() -> shows(s.ll_map) && !shows(app.modalCtrl), 10000);
		search("5550999");
		waitFor(() -> shows(s.ll_notFound) && !shows(app.modalCtrl), 10000);

		// Page 1 is History in TabsCtrl's order.
		app.tabCtrl.viewpager.setCurrentItem(1);
		ListView lv = app.historyFrag.lv_results;
		waitFor(() -> lv.getChildCount() == 2, 10000);
		Date after = new Date();
		// Newest first: the not-found search is row 0, with no name and the number stored with its
		// +1 code.
		assertEquals("", text(lv, 0, R.id.tv_Name));
		assertEquals("+15550999", text(lv, 0, R.id.tv_Number));
		assertEquals("Bob Brown", text(lv, 1, R.id.tv_Name));
		assertEquals(B, text(lv, 1, R.id.tv_Number));
		for (int i = 0; i < 2; i++)
		{
			assertEquals(AppModel.ONLY_DATE_THREE_FORMAT.format(after), text(lv, i, R.id.tv_Date));
			String time = text(lv, i, R.id.tv_Time);
			assertTrue(time, time.equals(AppModel.TIME_FORMAT.format(before)) || time.equals(AppModel.TIME_FORMAT.format(after)));
		}

		// Tap: call, SMS, search again
		tap(lv, 1);
		// A tapped row opens actionsCtrl; each action below hides it again.
		assertTrue(shows(app.actionsCtrl));
		app.actionsCtrl.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + B, dial.getDataString());
		assertFalse(shows(app.actionsCtrl));

		tap(lv, 1);
		app.actionsCtrl.findViewById(R.id.btnSms).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + B, sms.getDataString());

		tap(lv, 1);
		app.actionsCtrl.findViewById(R.id.btnSearch).performClick();
		assertFalse(shows(app.actionsCtrl));
		// Search again switches to page 0 and refills the number without its code, with the
		// country set to +1.
		assertEquals(0, app.tabCtrl.viewpager.getCurrentItem());
		assertEquals("5550002", s.et_Mobile.getText().toString());
		assertEquals("+1", ((Country) s.ll_Country.getTag()).getDialCode());
		assertFalse(shows(s.ll_notFound));
	}

	@Test
	public void stalkersShowHiddenRowsAndPaymentUnlocksOne() throws Exception
	{
		users();
		call(cb -> Communicator.Search("United States", "+1", A, B, cb));
		// Two searches by A give B two stalker rows.
		call(cb -> Communicator.Search("United States", "+1", A, B, cb));
		launchAs(B);
		ListView lv = stalkers(2);
		tap(lv, 1);
		assertTrue(shows(app.unlockCtrl));

		// Left unpaid by PayPal: nothing is unlocked
		pay(Activity.RESULT_CANCELED);
		// Unpaid, the payment screen returns RESULT_CANCELED; no dialog follows and the modal
		// clears.
		waitFor(() -> !shows(app.modalCtrl), 2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Paid from here on; only row 0 is paid for, so row 1 must stay hidden.
		PaymentActivity.setPaidForTests(true);
		tap(lv, 0);
		pay(Activity.RESULT_OK);
		// The unlocked row arrives with a later history poll, hence the wait for both the name and
		// the dialog.
		waitFor(() -> "Alice Adams".equals(text(lv, 0, R.id.tv_Name)) && ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals(A, text(lv, 0, R.id.tv_Number));
		assertEquals("Thank you for the payment, the stalker will be unlocked soon", message());
		assertEquals("Hidden", text(lv, 1, R.id.tv_Name));
		assertEquals("Hidden", text(lv, 1, R.id.tv_Number));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void stalkerInviteSharesAndCompletedVideoUnlocks() throws Exception
	{
		users();
		call(cb -> Communicator.Search("United States", "+1", A, B, cb));
		launchAs(B);
		ListView lv = stalkers(1);

		// Invite: the share opens only once the server has taken the referral
		tap(lv, 0);
		app.unlockCtrl.findViewById(R.id.btnShare).performClick();
		// The panel hides at once; the chooser appears only after the server's reply.
		assertFalse(shows(app.unlockCtrl));
		AtomicReference<Intent> shared = new AtomicReference<>();
		// getNextStartedActivity consumes what it returns, so compareAndSet keeps the first intent
		// found across polls.
		waitFor(() -> { shared.compareAndSet(null, shadowOf(app).getNextStartedActivity()); return shared.get() != null; }, 10000);
		assertEquals(Intent.ACTION_CHOOSER, shared.get().getAction());
		Intent send = shared.get().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
		// An invite alone leaves the row locked.
		assertEquals("Hidden", text(lv, 0, R.id.tv_Name));

		// Video: no ad network here, so the app says so
		tap(lv, 0);
		app.unlockCtrl.findViewById(R.id.btnWatchVideo).performClick();
		waitFor(() -> "Video not available at the moment, please try invite method to unlock".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// A completed view reported to the app's own listeners unlocks the row
		Field f = VunglePub.class.getDeclaredField("listeners");
		// The earlier btnWatchVideo click stored row 0 with PayPalUtil.SetUnlockItem. Calling
		// every listener the app registered with start, a full 30000 of 30000 view and end plays
		// out a completed ad.
		f.setAccessible(true);
		List<EventListener> listeners = (List<EventListener>) f.get(VunglePub.getInstance());
		assertFalse(listeners.isEmpty());
		for (EventListener l : listeners)
		{
			l.onAdStart();
			l.onVideoView(true, 30000, 30000);
			l.onAdEnd(false);
		}
		waitFor(() -> "Alice Adams".equals(text(lv, 0, R.id.tv_Name)) && ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals(A, text(lv, 0, R.id.tv_Number));
		assertEquals("Thank you for watching video, The stalker will be unlock soon", message());
	}

	// ---------------------------------------------------------------- helpers

	/** Registers A (Alice Adams) and B (Bob Brown, bob@example.com). */
	private void users() throws Exception
	{
		// B alone has an email, which the search details and info window show.
		call(cb -> Communicator.SignUp("United States", "+1", A, "Alice", "Adams", null, null, cb));
		call(cb -> Communicator.SignUp("United States", "+1", B, "Bob", "Brown", "bob@example.com", null, cb));
	}

	/** Runs one server call and waits for its successful answer. */
	private static Object[] call(Consumer<Communicator.IServerResponse> request) throws InterruptedException
	{
		// The callback only records. Checks run on the test thread after await, where a failed
		// assertion fails the test; the wait is up to 10 seconds.
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<String> failure = new AtomicReference<>();
		AtomicReference<Object[]> answer = new AtomicReference<>();
		request.accept((ok, message, data) ->
		{
			if (!ok) failure.set("refused: " + message);
			answer.set(data);
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNull(failure.get());
		return answer.get();
	}

	/** Stores the number as a verified one and launches: auto-login lands on Home. */
	private void launchAs(String mobile)
	{
		// App auto-logs in on launch with the number saved under "MobKey".
		AppModel.Object.SaveVariable("MobKey", mobile);
		launch();
		waitFor(() -> shows(app.tabCtrl) && !shows(app.modalCtrl), 10000);
		assertEquals(mobile, App.Current.Mobile);
	}

	private void search(String digits)
	{
		app.searchFrag.et_Mobile.setText(digits);
		app.searchFrag.iv_Search.performClick();
	}

	/** Opens the Stalkers tab and waits for its rows, all locked. */
	private ListView stalkers(int rows)
	{
		// Page 2 is Stalkers.
		app.tabCtrl.viewpager.setCurrentItem(2);
		ListView lv = app.stalkerFrag.lv_results;
		// Counts laid-out child views, so text can read each row only after this wait.
		waitFor(() -> lv.getChildCount() == rows, 10000);
		for (int i = 0; i < rows; i++)
		{
			assertEquals("Hidden", text(lv, i, R.id.tv_Name));
			assertEquals("Hidden", text(lv, i, R.id.tv_Number));
		}
		return lv;
	}

	/** Pay on the open unlock panel; the payment screen's result goes back to App. */
	private void pay(int expectedResult)
	{
		// The click hides the panel and starts PaymentActivity for result 11211. The test builds
		// that screen from the same intent, reads its result, and feeds it back to App as the
		// system would.
		app.unlockCtrl.findViewById(R.id.btnPayPal).performClick();
		assertFalse(shows(app.unlockCtrl));
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(11211, started.requestCode);
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
		assertEquals(expectedResult, shadowOf(screen).getResultCode());
		shadowOf(app).receiveResult(started.intent, expectedResult, shadowOf(screen).getResultIntent());
	}

	private static void tap(ListView lv, int i)
	{
		// Passes the laid-out row and its adapter id, as a real tap would.
		lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
	}

	private static String text(ListView lv, int i, int id)
	{
		View row = lv.getChildAt(i);
		// null while the row is not laid out, so waitFor conditions stay false instead of
		// throwing.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String message()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getMessage().toString();
	}

	private GoogleMap map()
	{
		return ((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.map_Google)).getMap();
	}

	private Marker marker()
	{
		try
		{
			// The marker for the searched user, held privately by the manager in mapCtrl.iMap.
			Field f = GoogleMapManager.class.getDeclaredField("userMarker");
			f.setAccessible(true);
			return (Marker) f.get(app.mapCtrl.iMap);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** B's marker and the camera at the point; B's info window shown with the status. */
	private void assertOnMap(double lat, double lon, String status)
	{
		Marker m = marker();
		LatLng target = map().getCameraPosition().target;
		// Marker and camera target must both match the point to within 1e-9 degrees.
		assertEquals(lat, m.getPosition().latitude, 1e-9);
		assertEquals(lon, m.getPosition().longitude, 1e-9);
		assertEquals(lat, target.latitude, 1e-9);
		assertEquals(lon, target.longitude, 1e-9);
		// B's info window must be open, with name, email and the given status.
		View info = m.getInfoWindowView();
		assertNotNull(info);
		assertEquals("Bob Brown", ((TextView) info.findViewById(R.id.tv_Name)).getText().toString());
		assertEquals("Email: bob@example.com", ((TextView) info.findViewById(R.id.tv_Email)).getText().toString());
		assertEquals(status, ((TextView) info.findViewById(R.id.tv_Status)).getText().toString());
	}
}

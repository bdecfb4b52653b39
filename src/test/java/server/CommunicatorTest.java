/*
 * Drives Communicator against the test server to check a full search-and-unlock cycle and the
 * refusals a client can meet. Call passes an Answer as the callback and blocks on its latch until
 * the reply arrives, then hands the recorded success flag, message and data back to the test. A
 * search by one user creates a locked STALKER entry for the person searched and a HISTORY entry
 * for the searcher, both with the same SearchItemID. A payment log for that search then makes
 * GetHistory return an UNLOCK entry that shows who searched.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import common.AppHarness;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Communicator against the server replacement: search, stalker, unlock. */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest extends AppHarness
{
	/**
	 * Records one server reply and releases the waiting test; the latch starts at 1, so only the
	 * first reply is awaited.
	 */
	static class Answer implements Communicator.IServerResponse
	{
		final CountDownLatch done = new CountDownLatch(1);
		boolean success;
		String message;
		Object[] data;

		public void onCompleted(boolean success, String message, Object... data)
		{
			this.success = success;
			this.message = message;
			this.data = data;
			done.countDown();
		}
	}

	static Answer Call(Consumer<Communicator.IServerResponse> call) throws Exception
	{
		Answer a = new Answer();
		call.accept(a);
		// A reply that never comes fails the test after 20 seconds instead of hanging it.
		assertTrue("no answer", a.done.await(20, TimeUnit.SECONDS));
		return a;
	}

	@SuppressWarnings("unchecked")
	static HistoryItem Only(Answer a)
	{
		// The history list is the first data object; Only also asserts there is exactly one entry.
		List<HistoryItem> items = (List<HistoryItem>) a.data[0];
		assertEquals(1, items.size());
		return items.get(0);
	}

	@Test
	public void searchMakesStalkerAndPaymentUnlocksIt() throws Exception
	{
		launch();
		Call(r -> Communicator.SignUp("Spain", "+34", "+34111", "Ann", "Alpha", "", null, r));
		Call(r -> Communicator.SignUp("Spain", "+34", "+34222", "Bob", "Beta", "", null, r));

		Answer found = Call(r -> Communicator.Search("Spain", "+34", "+34111", "+34222", r));
		assertTrue(found.success);
		assertEquals("Bob", ((User) found.data[0]).FirstName);

		HistoryItem stalker = Only(Call(r -> Communicator.GetHistory("+34222", 0, 0, 0, r)));
		assertEquals(HistoryItem.ItemType.STALKER, stalker.GetType());
		// Before payment the searched user sees the entry locked, with the searcher's name and
		// number hidden as null.
		assertTrue(stalker.IsLocked);
		assertNull(stalker.FirstName);
		assertNull(stalker.From);
		HistoryItem mine = Only(Call(r -> Communicator.GetHistory("+34111", 0, 0, 0, r)));
		assertEquals(HistoryItem.ItemType.HISTORY, mine.GetType());
		assertEquals("+34222", mine.To);
		assertEquals(stalker.SearchItemID, mine.SearchItemID);

		assertTrue(Call(r -> Communicator.AddPaymentLog("+34222", stalker.SearchItemID, "TX-1", r)).success);
		// Passing the stalker entry's ID as the third argument returns the unlocked version of
		// that entry.
		HistoryItem unlock = Only(Call(r -> Communicator.GetHistory("+34222", 0, stalker.ID, 0, r)));
		assertEquals(HistoryItem.ItemType.UNLOCK, unlock.GetType());
		assertFalse(unlock.IsLocked);
		assertEquals("Ann Alpha", unlock.GetFullName());
		assertEquals("+34111", unlock.From);
		assertEquals(stalker.SearchItemID, unlock.SearchItemID);
	}

	@Test
	public void refusals() throws Exception
	{
		launch();
		Call(r -> Communicator.SendVerificationMessage("+34333", r));
		String code = server.getVerificationCode("+34333");
		// Picks a guess that always differs from the real code, so INVALID is certain.
		String wrong = code.equals("000") ? "111" : "000";
		assertEquals("INVALID", Call(r -> Communicator.VerifyVerificationCode("+34333", wrong, r)).data[0]);
		// A correct code for a number with no account answers SIGNUP rather than logging in.
		assertEquals("SIGNUP", Call(r -> Communicator.VerifyVerificationCode("+34333", code, r)).data[0]);

		Answer login = Call(r -> Communicator.LoginUser("+34999", r));
		assertFalse(login.success);
		assertEquals("User not found", login.message);

		// Without Rest's Basic credentials
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/LoginUser").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("{\"Mobile\":\"+34111\"}".getBytes("UTF-8"));
		// A plain connection lacks the Basic credentials Rest adds, and the server answers 401.
		assertEquals(401, c.getResponseCode());
	}
}

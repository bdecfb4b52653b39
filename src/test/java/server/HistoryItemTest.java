/*
 * Checks the list helpers of HistoryItem that the History and Stalkers tabs rely on.
 * ReplaceStalkerByUnlock swaps locked stalker rows for unlock rows of the same search, and
 * FetchUpdateInsert then splits the merged rows into updates of rows already shown and new rows to
 * insert. The second test covers how Type maps to ItemType, how At is parsed and sorted, and how
 * GetMaxID picks the highest ID.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import common.AppModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list rules the History and Stalkers tabs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryItemTest
{
	/**
	 * Builds an item with only the fields these helpers read.
	 */
	static HistoryItem Item(long id, long searchItemID, String type, String at)
	{
		HistoryItem i = new HistoryItem();
		i.ID = id;
		i.SearchItemID = searchItemID;
		i.Type = type;
		i.At = at;
		return i;
	}

	@Test
	public void unlocksReplaceStalkersThenSplitIntoUpdateAndInsert()
	{
		HistoryItem a = Item(1, 1, "STALKER", null), b = Item(2, 2, "STALKER", null);
		HistoryItem u = Item(3, 2, "UNLOCK", null), v = Item(4, 3, "UNLOCK", null), v2 = Item(5, 3, "UNLOCK", null);
		LinkedList<HistoryItem> merged = HistoryItem.ReplaceStalkerByUnlock(Arrays.asList(a, b), Arrays.asList(u, v, v2));
		// b (search 2) is replaced by u, v (search 3, no stalker) is appended, and v2, a second
		// unlock for search 3, is dropped.
		assertEquals(Arrays.asList(a, u, v), merged);

		// The shown list already has search 2 (as a locked row): U updates it, A and V are new
		LinkedList<HistoryItem> shown = new LinkedList<HistoryItem>(Arrays.asList(b));
		HistoryItem earlier = Item(9, 9, "STALKER", null);
		List<HistoryItem> insert = new ArrayList<HistoryItem>(Arrays.asList(earlier)), update = new ArrayList<HistoryItem>();
		// u matches the shown row by SearchItemID 2 and goes to update; a and v are appended after
		// the entry already in insert, which is kept.
		HistoryItem.FetchUpdateInsert(shown, merged, insert, update);
		assertEquals(Arrays.asList(u), update);
		assertEquals(Arrays.asList(earlier, a, v), insert);
	}

	@Test
	public void typeSortAndMaxID() throws Exception
	{
		assertEquals(HistoryItem.ItemType.HISTORY, Item(1, 1, null, null).GetType());
		assertEquals(HistoryItem.ItemType.HISTORY, Item(1, 1, "", null).GetType());
		assertEquals(HistoryItem.ItemType.UNLOCK, Item(1, 1, "UNLOCK", null).GetType());
		try
		{
			// Type is matched case-sensitively, so "Stalker" fails with IllegalArgumentException
			// instead of mapping to STALKER.
			Item(1, 1, "Stalker", null).GetType();
			fail("wrong case must throw");
		}
		catch (IllegalArgumentException expected)
		{
		}

		HistoryItem mar = Item(7, 1, null, "05-Mar-2024 14:30:00"), jan = Item(3, 2, null, "01-Jan-2024 09:00:00");
		HistoryItem none = Item(9, 3, null, null), bad = Item(2, 4, null, "2024-01-01");
		assertEquals("05-Mar-2024 14:30:00", AppModel.DATE_THREE_FORMAT.format(mar.GetAtAsDate()));
		// An At that does not match the day-month-year time format falls back to 1 January 2000.
		assertEquals(AppModel.GetCalendar(1, 1, 2000).getTime(), bad.GetAtAsDate());
		List<HistoryItem> list = new ArrayList<HistoryItem>(Arrays.asList(none, jan, mar, bad));
		assertSame(list, HistoryItem.Sort(list, false));
		// Newest first: March, then January; none and bad keep their input order in both
		// directions.
		assertEquals(Arrays.asList(mar, jan, none, bad), list);
		HistoryItem.Sort(list, true);
		assertEquals(Arrays.asList(none, bad, jan, mar), list);

		// The result is the larger of the seed and the highest ID, so an empty list returns the
		// seed unchanged.
		assertEquals(9, HistoryItem.GetMaxID(list, 5));
		assertEquals(12, HistoryItem.GetMaxID(list, 12));
		assertEquals(4, HistoryItem.GetMaxID(new ArrayList<HistoryItem>(), 4));
	}
}

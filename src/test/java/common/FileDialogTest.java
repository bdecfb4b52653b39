/*
 * Builds pick/sub/A.txt and pick/b.txt in the app's cache directory and opens CustomFileDialog on
 * pick. Rows reads display names from the AlertDialog's list adapter, and Click taps a row by
 * name. The test checks the row order (".." first, folders with a trailing slash, then files),
 * moving into and out of a folder, the callback's canonical path, and the dialog closing on a
 * pick.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file picker browses folders, goes up with "..", hands back the picked file. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest extends AppHarness
{
	/**
	 * Assumes every adapter item is a CustomFileDialog.FileItem; names come back in row order.
	 */
	static List<String> Rows(AlertDialog d)
	{
		List<String> names = new ArrayList<String>();
		ListAdapter a = d.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) names.add(((CustomFileDialog.FileItem) a.getItem(i)).DisplayName);
		return names;
	}

	static void Click(AlertDialog d, String name)
	{
		ListView lv = d.getListView();
		int i = Rows(d).indexOf(name);
		// The row view comes from the adapter, so the click works without a layout pass.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void browseUpAndPick() throws Exception
	{
		launch();
		File root = new File(app.getCacheDir(), "pick");
		new File(root, "sub").mkdirs();
		new File(root, "b.txt").createNewFile();
		File a = new File(root, "sub/A.txt");
		a.createNewFile();
		final CustomFileDialog.FileItem[] chosen = new CustomFileDialog.FileItem[1];

		CustomFileDialog dialog = new CustomFileDialog(app, "", f -> chosen[0] = f);
		dialog.OpenDialog(root.getPath());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("..", "sub/", "b.txt"), Rows(d));
		Click(d, "sub/");
		assertEquals(Arrays.asList("..", "A.txt"), Rows(d));
		Click(d, "..");
		assertEquals(Arrays.asList("..", "sub/", "b.txt"), Rows(d));
		Click(d, "sub/");
		// Opening a folder does not call the callback; only a file does.
		assertNull(chosen[0]);
		Click(d, "A.txt");
		assertEquals(a.getCanonicalPath(), chosen[0].FilePath);
		assertFalse(d.isShowing());

		// A missing path opens its nearest existing folder
		dialog.OpenDialog(new File(root, "gone/x.txt").getPath());
		// pick/gone does not exist, so the dialog is expected to list pick itself.
		assertEquals(Arrays.asList("..", "sub/", "b.txt"), Rows((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
	}
}

/*
 * Shows history items in a list bound through ListDataBinder. Tapping an item opens the unlock
 * control when it is locked and the actions control otherwise. Process applies new and changed
 * items to both AppModel.STALKER and the list on the UI thread, then scrolls to the top.
 */
package common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.find_my_caller.R;

import java.util.List;

import server.HistoryItem;

public class StalkerFragment extends Fragment {
	ListView lv_results;
	ListDataBinder<HistoryItem> binder;

	public StalkerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ctrl_stalker, null);

		lv_results = (ListView) v.findViewById(R.id.lv_results);

		binder = new ListDataBinder<HistoryItem>(ListDataBinder.BindedListType.Stalker, lv_results);

		lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag holds its HistoryItem.
				HistoryItem obj = (HistoryItem)view.getTag();
				if (obj.IsLocked) {
					App.Object.unlockCtrl.Show(obj);
				} else {
					App.Object.actionsCtrl.Show(obj);
				}
			}
		});

		return v;
	}

    public void Process(final List<HistoryItem> needInsert, final List<HistoryItem> needUpdate) {
        App.Object.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// binder is null until onCreateView has run, and Process then does nothing.
					if (binder != null) {
						// Each sorted item goes in at index 0, so the last one in sorted order
						// ends up first, in both the model list and the list view.
						List<HistoryItem> sorted = HistoryItem.Sort(needInsert, true);
						for (HistoryItem s : sorted) {
							AppModel.STALKER.add(0, s);
							binder.Insert(s, 0);
						}
						for (HistoryItem u : needUpdate) {
							for (HistoryItem s : AppModel.STALKER) {
								// Only the first STALKER item with the same SearchItemID is
								// updated; updates with no match are dropped.
								if (s.SearchItemID == u.SearchItemID) {
									s.UpdateSource(u);
									break;
								}
							}
						}
						ScrollToFirst();
					}
				} catch (Exception e) {
					AppModel.ApplicationError(e, "StalkerFragment::Process");
				}
			}
		});
	}

	public void ScrollToFirst() {
		// An empty list is left as it is, with no scroll.
		if (binder.Items.size() > 0) {
			binder.ScrollToItem(binder.getItem(0));
		}
	}
}

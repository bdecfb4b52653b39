/*
 * Fragment that shows history entries in a list and accepts new ones from any thread. onCreateView
 * builds the list and its ListDataBinder. Process later posts to the UI thread and inserts the
 * sorted items at the top of both the binder and AppModel.HISTORY, so the two stay in the same
 * order. Tapping a row hands that row's HistoryItem to App.Object.actionsCtrl.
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

public class HistoryFragment extends Fragment
{
    ListView lv_results;
    ListDataBinder<HistoryItem> binder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ctrl_history, null);

        lv_results = (ListView) v.findViewById(R.id.lv_results);
        binder = new ListDataBinder<HistoryItem>(ListDataBinder.BindedListType.History, lv_results);

        lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the HistoryItem from the tapped row view's tag rather than from the
                // position.
                HistoryItem obj = (HistoryItem) view.getTag();
                App.Object.actionsCtrl.Show(obj);
            }
        });

        return v;
    }

    public void Process(final List<HistoryItem> history)
    {
        App.Object.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // binder is null until onCreateView runs, so items passed before then are
                    // added to neither the list nor AppModel.HISTORY.
                    if (binder != null)
                    {
                        List<HistoryItem> sorted = HistoryItem.Sort(history, true);
                        for (HistoryItem s : sorted)
                        {
                            // Each item goes to index 0, so the list ends up in reverse sorted
                            // order: sorted [A, B, C] shows as C, B, A above the older entries.
                            AppModel.HISTORY.add(0, s);
                            binder.Insert(s, 0);
                        }
                        // Scrolls to the top so the newest inserts are visible.
                        if (binder.Items.size() > 0)
                            binder.ScrollToItem(binder.getItem(0));
                    }
                }
                catch (Exception e)
                {
                    AppModel.ApplicationError(e, "HistoryFragment::Process");
                }
            }
        });
    }
}

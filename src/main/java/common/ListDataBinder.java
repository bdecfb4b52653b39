package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.app.find_my_caller.R;

import java.util.ArrayList;
import java.util.List;

import server.HistoryItem;

/**
 * Adapter of the History and Stalkers lists. Rows are row_history views, bound through
 * HistoryItem._View and RefreshUI, so an item can redraw its own row later.
 */
public class ListDataBinder<T> extends BaseAdapter {
    public enum BindedListType {
        History, Stalker
    }

    public List<T> Items = new ArrayList<T>();
    BindedListType listType;
    ListView listView;

    public ListDataBinder(BindedListType listType, ListView listView) {
        this.listType = listType;
        this.listView = listView;
        listView.setAdapter(this);
    }

    public void Insert(T item, int index) {
        Items.add(index, item);
        notifyDataSetChanged();
    }

    public void Clear() {
        Items.clear();
        notifyDataSetChanged();
    }

    public void ScrollToItem(T item) {
        listView.setSelection(Items.indexOf(item));
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public T getItem(int position) {
        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history, parent, false);
        } else if (row.getTag() instanceof HistoryItem) {
            // The reused row no longer shows its old item, so that item must not redraw it.
            HistoryItem old = (HistoryItem) row.getTag();
            if (old._View == row) old._View = null;
        }

        T item = getItem(position);
        if (item instanceof HistoryItem) {
            HistoryItem h = (HistoryItem) item;
            h._View = row;
            // Also sets the row's tag to the item, which the lists' click handlers read.
            h.RefreshUI();
        }
        return row;
    }
}

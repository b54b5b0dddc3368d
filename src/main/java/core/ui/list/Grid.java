/*
 * Connects a list of Items to a GridView in the current activity. Callers set the items and the
 * row layout with its Binder, then call show, which installs a new adapter. The adapter reads the
 * items and binder fields on each call rather than copying them.
 */
package core.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a GridView of the screen on show, one row per item, each bound by the Binder.
 */
public class Grid {

    private final int gridViewId;
    private List<Item> items = new ArrayList<Item>();
    private int rowLayoutId;
    private Binder binder;

    public Grid(int gridViewId) {
        this.gridViewId = gridViewId;
    }

    public Grid setItems(List<Item> items) {
        this.items = items;
        return this;
    }

    public Grid setLayout(int rowLayoutId, Binder binder) {
        this.rowLayoutId = rowLayoutId;
        this.binder = binder;
        return this;
    }

    public Grid show() {
        // AppContext.context must be the running Activity here. The Application set at start would
        // fail this cast.
        final Activity activity = (Activity) AppContext.context;
        ((GridView) activity.findViewById(gridViewId)).setAdapter(new BaseAdapter() {
            @Override public int getCount() {
                return items.size();
            }
            @Override public Object getItem(int position) {
                return items.get(position);
            }
            @Override public long getItemId(int position) {
                // The position doubles as the id, so an id names a place in the list, not a
                // particular item.
                return position;
            }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so the Binder must set every view it fills, not only
                // the views of a new row.
                View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayoutId, parent, false);
                // The view the Binder returns is the one shown, so it may differ from the row
                // passed in.
                return binder.bind(Grid.this, new Holder(items.get(position), row));
            }
        });
        return this;
    }

}

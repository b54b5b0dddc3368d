/*
 * Keeps the screen's action-bar state between menu refreshes: a map from item id to listener, and
 * the ids to hide. Activity passes it the platform's menu callbacks, calling prepare when the menu
 * is about to show and select when an item is tapped. addItem and hide only change state, so apply
 * must follow for the menu to be redrawn.
 */
package core.ui;

import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity's actions in the action bar: which ones the screen hides, and what each one runs.
 */
public class ActionMenu {

    public interface ItemListener {
        void onItemSelected(Object sender, MenuItem item);
    }

    private final android.app.Activity activity;
    /**
     * A second addItem for the same id replaces the first listener.
     */
    private final Map<Integer, ItemListener> listeners = new HashMap<Integer, ItemListener>();
    private int[] hiddenIds = new int[0];

    ActionMenu(android.app.Activity activity) {
        this.activity = activity;
    }

    public ActionMenu addItem(int id, ItemListener listener) {
        listeners.put(id, listener);
        return this;
    }

    /**
     * Sets the actions that the screen hides, in place of the ones set before.
     */
    public ActionMenu hide(int[] ids) {
        hiddenIds = ids;
        return this;
    }

    /**
     * Refreshes the options menu.
     */
    public ActionMenu apply() {
        activity.invalidateOptionsMenu();
        return this;
    }

    void prepare(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            boolean hidden = false;
            for (int id : hiddenIds) {
                hidden |= id == item.getItemId();
            }
            // Every item whose id is not in hiddenIds is made visible again, so a shorter hide
            // list shows items that an earlier list hid.
            item.setVisible(!hidden);
        }
    }

    boolean select(MenuItem item) {
        ItemListener listener = listeners.get(item.getItemId());
        // Returning false lets Activity fall back to the platform's handling for items that have
        // no listener.
        if (listener == null) {
            return false;
        }
        listener.onItemSelected(this, item);
        return true;
    }

}

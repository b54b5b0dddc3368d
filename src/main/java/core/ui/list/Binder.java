/*
 * The callback Grid uses to fill each cell of its GridView.
 */
package core.ui.list;

import android.view.View;

public interface Binder {

    /**
     * Fills the holder's row with its item and returns the row to show.
     */
    View bind(Object sender, Holder holder);

}

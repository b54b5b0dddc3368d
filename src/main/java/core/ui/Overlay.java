/*
 * Switches a view between VISIBLE and GONE, so when hidden it takes no layout space.
 */
package core.ui;

import android.view.View;

/**
 * Shows or hides the view it holds.
 */
public class Overlay {

    private View view;

    public Overlay setView(View view) {
        this.view = view;
        return this;
    }

    public Overlay setVisible(boolean visible) {
        // setView must have been called first, since view starts out null.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

}

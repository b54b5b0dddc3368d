/*
 * Pairs an item with the row view it fills, plus a ViewFinder rooted at that row for the Binder's
 * use.
 */
package core.ui.list;

import android.view.View;

import core.ui.ViewFinder;

/**
 * One row of a list with the item it shows.
 */
public class Holder {

    public final ViewFinder views;
    private final Item item;
    private final View view;

    /**
     * Only Grid creates holders, a new one on every getView call, even for a recycled row.
     */
    Holder(Item item, View view) {
        this.item = item;
        this.view = view;
        this.views = new ViewFinder(view);
    }

    public Item getItem() {
        return item;
    }

    public View getView() {
        return view;
    }

}

/*
 * Wraps one root view and casts findViewById results to common widget types, so callers skip the
 * casts.
 */
package core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Finds views by id inside one root view.
 */
public class ViewFinder {

    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    /**
     * Returns a new finder rooted at the given view and leaves this one unchanged.
     */
    public ViewFinder of(View view) {
        return new ViewFinder(view);
    }

    public TextView findTextView(int id) {
        // Returns null when no view has the id. A view of another type throws ClassCastException.
        return (TextView) root.findViewById(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) root.findViewById(id);
    }

    public ScrollView findScrollView(int id) {
        return (ScrollView) root.findViewById(id);
    }

    public ViewGroup findViewGroup(int id) {
        return (ViewGroup) root.findViewById(id);
    }

}

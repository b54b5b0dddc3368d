/*
 * A thin, chained wrapper over the activity's platform ActionBar.
 */
package core.ui;

/**
 * The activity's action bar: its title and its navigation arrow.
 */
public class TitleBar {

    private final android.app.Activity activity;

    TitleBar(android.app.Activity activity) {
        this.activity = activity;
    }

    public TitleBar showBack(boolean show) {
        // getActionBar returns null when the theme has no action bar, so every method here needs a
        // theme that provides one.
        activity.getActionBar().setDisplayHomeAsUpEnabled(show);
        return this;
    }

    public TitleBar setTitle(String title) {
        activity.getActionBar().setTitle(title);
        return this;
    }

    /**
     * BACK, the only icon, is the theme's up arrow.
     */
    public TitleBar setNavigation(Navigation.Icon icon) {
        activity.getActionBar().setHomeAsUpIndicator(0);
        return this;
    }

}

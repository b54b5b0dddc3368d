/*
 * The base for the app's content class, which builds screens into the fragment that Activity
 * injects. Subclasses supply the main screen and the menu. buildAbout is a ready-made screen that
 * shows a dialog instead of a layout.
 */
package core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import core.AppContext;
import core.CoreException;
import core.R;

/**
 * Builds the screens into the fragment on display: build(name) runs build<Name>.
 */
public abstract class BaseContent {

    public interface BackListener {
        void onBack(Object sender);
    }

    /**
     * Set by Activity in onCreate, before any build method runs.
     */
    BaseFragment fragment;

    public BaseFragment getCurrentFragment() {
        return fragment;
    }

    public abstract void buildMain();

    protected abstract void buildMenu();

    /**
     * Shows the app's name and version from the manifest.
     */
    public void buildAbout() {
        // By now this is the running activity, which AlertDialog.Builder needs in order to show a
        // window.
        Context context = AppContext.context;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new CoreException(e.getMessage(), e.getStackTrace());
        }
        new AlertDialog.Builder(context)
            .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
            .setMessage(context.getString(R.string.coreAboutVersion, version))
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

}

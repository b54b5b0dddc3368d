/*
 * Wires the core together by reflection when created: it instantiates the profile, content and
 * fragment classes from the Application's package and links them. It lets the profile configure
 * itself, then adds the fragment synchronously. After creation it builds the menu and main screens
 * and signals the profile. While running, it routes menu taps and back presses to the current
 * screen's listeners and passes permission answers to the callbacks stored by requestPermission.
 */
package core.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import core.AppContext;
import core.CoreException;
import core.R;
import core.util.FileUtils;

/**
 * Starts the app: finds AppProfile, AppContent and AppFragment in the application's package,
 * shows the fragment, builds the menu and the main screen. Holds the action menu and the title bar.
 */
public class Activity extends android.app.Activity {

    /**
     * The request code by which onRequestPermissionsResult recognises answers to this activity's
     * own request.
     */
    private static final int PERMISSION_REQUEST = 1;

    private ActionMenu actionMenu;
    private TitleBar toolbar;
    /**
     * These are stored by the latest requestPermission call and read when the answer arrives. A
     * second request made before the first answer overwrites them.
     */
    private BaseFragment.Callback refusedCallback;
    private BaseFragment.Callback grantedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grid casts AppContext.context to an Activity, so it must point here rather than at the
        // Application that set it earlier.
        AppContext.context = this;
        actionMenu = new ActionMenu(this);
        toolbar = new TitleBar(this);
        // The classes are looked up in the Application subclass's package. For example, an
        // application class a.b.App gives a.b.AppProfile.
        String packageName = getApplication().getClass().getPackage().getName();
        // BaseProfile's constructor stores the new object as the shared instance that the rest of
        // the core reaches through getInstance.
        BaseProfile profile = (BaseProfile) create(packageName + ".AppProfile");
        profile.content = (BaseContent) create(packageName + ".AppContent");
        profile.content.fragment = (BaseFragment) create(packageName + ".AppFragment");
        // configure runs before the fragment is added, so the fragment has no view yet. Work on
        // views has to wait for onPostCreate.
        profile.configure();
        // commitNow adds the fragment synchronously, so its FrameLayout exists by the time
        // onPostCreate runs.
        getFragmentManager().beginTransaction().add(android.R.id.content, profile.content.fragment).commitNow();
    }

    /**
     * The fragment has its view by now: the menu and the main screen are built into it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BaseProfile profile = BaseProfile.getInstance();
        profile.content.buildMenu();
        profile.content.buildMain();
        profile.onReady();
    }

    /**
     * Each class needs an accessible no-argument constructor. Any reflective failure becomes an
     * unchecked CoreException that carries the original stack trace.
     */
    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CoreException(e.toString(), e.getStackTrace());
        }
    }

    @Override
    protected void onDestroy() {
        FileUtils.deleteTempFiles();
        super.onDestroy();
    }

    // Menu and back

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The core's full set of actions is inflated every time. ActionMenu.prepare then hides the
        // ones the current screen does not use.
        getMenuInflater().inflate(R.menu.core_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        actionMenu.prepare(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key, so both go through the screen's back listener.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Items with no registered listener go to the platform's default handling.
        return actionMenu.select(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Calls the back listener of the screen on display, else the platform's back.
     */
    @Override
    public void onBackPressed() {
        // The listener is read from the fragment on display. setLayout clears it, so each new
        // screen falls back to the platform's back, which finishes the activity, unless the screen
        // sets its own.
        BaseContent.BackListener backListener = BaseProfile.getInstance().getContentView().getCurrentFragment().backListener;
        if (backListener != null) {
            backListener.onBack(this);
        } else {
            super.onBackPressed();
        }
    }

    // Permission

    /**
     * Asks Android for the permission; the answer runs granted or refused.
     */
    public void requestPermission(String permission, BaseFragment.Callback refused, BaseFragment.Callback granted) {
        refusedCallback = refused;
        grantedCallback = granted;
        requestPermissions(new String[] {permission}, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            (granted ? grantedCallback : refusedCallback).call();
        }
    }

    // Actions

    /**
     * Opens the app's page in the store.
     */
    public void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public ActionMenu getActionMenu() {
        return actionMenu;
    }

    /**
     * The screen's actions: the activity's one action menu.
     */
    public ActionMenu actions() {
        return actionMenu;
    }

    public TitleBar getToolbar() {
        return toolbar;
    }

}

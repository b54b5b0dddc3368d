/*
 * Drives the diet screens as a user would, through grid clicks, the back key, the up arrow and the
 * share action, and checks what the activity shows or starts. Its helpers open a cell and unwrap
 * the intent that a share starts. They also rebuild the options menu to see which actions a screen
 * shows, and answer the storage permission request as granted or denied. Other tests reuse open
 * and sharedIntent.
 */
package com.garvinor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * Opening a diet from the grid, going back, and sharing it, as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DietViewTest {

    static void open(AppActivity activity, int cell) {
        ((GridView) activity.findViewById(R.id.gridView1)).getChildAt(cell).performClick();
        // Idling runs the work the click posted, so the diet screen is in place before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent sharedIntent(AppActivity activity) {
        // getNextStartedActivity also removes the intent from the queue, so the next call sees the
        // following one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent itself travels inside the chooser as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean visible(AppActivity activity, int id) {
        // Each check uses a fresh menu with the same inflate and prepare that the platform runs,
        // so visibility follows the hidden ids in ActionMenu at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    private static void shareAnswered(AppActivity activity, int result) {
        shadowOf(activity).clickMenuItem(R.id.coreActionShare);
        // The share click must have led to a permission request, which Robolectric records here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application too makes later permission checks agree with the
            // granted answer.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result method is called directly with the recorded request code, which Activity
        // compares with its own before choosing a callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    @Test
    public void eachDietOpensWithItsRowsAndBackReturnsToTheGrid() {
        AppActivity activity = AppStartTest.start();
        // The grid screen hides the share action.
        assertFalse(visible(activity, R.id.coreActionShare));
        // Each pair holds a diet's heading and the expected number of child views on its screen,
        // the heading included.
        String[][] diets = {{"Mediterranean Diet", "6"}, {"Vegetarian Diet", "6"}, {"Low Carb Diet", "4"}};
        for (int i = 0; i < diets.length; i++) {
            open(activity, i);
            ViewGroup rows = activity.findViewById(R.id.coreViewGroupRoot);
            assertEquals(diets[i][0], ((TextView) rows.getChildAt(0)).getText().toString());
            assertEquals(Integer.parseInt(diets[i][1]), rows.getChildCount());
            assertTrue(visible(activity, R.id.coreActionShare));
            assertFalse(visible(activity, R.id.coreActionSubmit));
            // Rounds alternate between the back key and the up arrow, which Activity routes to the
            // same handler.
            if (i % 2 == 0) {
                activity.onBackPressed();
            } else {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.findViewById(R.id.gridView1));
            // Back from a diet screen must return to the grid, not finish the activity.
            assertFalse(activity.isFinishing());
        }
        // Back on the grid finishes the activity, the platform's default.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionSharesTheDietAsText() {
        AppActivity activity = AppStartTest.start();
        // Cell 2 is the low-carb diet, whose shared text is checked below.
        open(activity, 2);
        shareAnswered(activity, PackageManager.PERMISSION_DENIED);
        // peek leaves the chooser queued, so sharedIntent can take it next.
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Share this diet", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = sharedIntent(activity);
        assertEquals("text/plain", send.getType());
        // With storage permission refused, the screen's text is shared instead, one line per row:
        // four rows give four lines.
        assertEquals("Low Carb Diet\nWhat it is\nFewer bread, pasta and sugar; more vegetables, eggs, meat and fish.\n"
            + "Keep carbohydrates < 100 g a day.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void grantedPermissionSharesAScreenshot() throws Exception {
        AppActivity activity = AppStartTest.start();
        open(activity, 0);
        ScrollView scrollView = activity.findViewById(R.id.coreScrollView);
        shareAnswered(activity, PackageManager.PERMISSION_GRANTED);
        // Fill-viewport stays off until the screenshot work, which runs later on the main looper,
        // turns it on. Idling 500 ms lets that work run.
        assertFalse(scrollView.isFillViewport());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(scrollView.isFillViewport());
        Intent send = sharedIntent(activity);
        assertEquals("image/jpeg", send.getType());
        // The receiving app needs this read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.garvinor.fitness.fileprovider/screenshots/screenshot.jpg", screenshot.toString());
        // Decoding the stream shows that a real image was written, not just a URI built.
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(screenshot)));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "garvinor_screenshot");
        // The .nomedia file keeps media scanners from indexing the screenshot folder.
        assertTrue(new File(folder, ".nomedia").exists());
    }

}

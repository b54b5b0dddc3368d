/*
 * Checks the core actions offered in the action bar. Rating must open the app's store page. Share
 * to a friend must send a screenshot titled with the app's name when storage permission is already
 * held, and start nothing otherwise. About must show a dialog with the app's name and version.
 */
package com.garvinor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The action bar's rate, share to a friend and about actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActionsTest {

    @Test
    public void rateOpensTheAppsStorePage() {
        AppActivity activity = AppStartTest.start();
        // clickMenuItem goes through onOptionsItemSelected, so this also covers the lookup of the
        // ActionMenu listener.
        shadowOf(activity).clickMenuItem(R.id.coreActionRate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data URI carries the package name of the app under test.
        assertEquals(Uri.parse("market://details?id=com.garvinor.fitness"), intent.getData());
    }

    @Test
    public void shareToAFriendSharesTheScreenTitledWithTheAppsName() {
        AppActivity activity = AppStartTest.start();
        DietViewTest.open(activity, 1);
        // The permission is granted before the click, so the test answers no request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.coreActionShareToFriend);
        // Idling 500 ms lets the delayed screenshot work finish before the chooser is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Diet Guide", shadowOf(activity).peekNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = DietViewTest.sharedIntent(activity);
        assertEquals("image/jpeg", send.getType());
        // Only the file name is checked here. DietViewTest checks the full URI and the image
        // behind it.
        assertEquals("screenshot.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void shareToAFriendWithoutPermissionSharesNothing() {
        AppActivity activity = AppStartTest.start();
        shadowOf(activity).clickMenuItem(R.id.coreActionShareToFriend);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Without the permission, and with no answer given, nothing is started within the idle
        // time.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AppActivity activity = AppStartTest.start();
        DietViewTest.open(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.coreActionAbout);
        // getLatestAlertDialog returns the last dialog shown in this test, which must be the about
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Diet Guide", shadowOf(dialog).getTitle().toString());
        // The version is the manifest's versionName, formatted by the coreAboutVersion string.
        assertEquals("Version 1.0", shadowOf(dialog).getMessage().toString());
    }

}

/*
 * Drives Dialogs.killSwitch on real Robolectric activities and reads results back through the
 * dialog and activity shadows. The update dialog stays hidden when both version numbers are equal
 * and shows when the second is higher. Its positive button starts the store link and finishes the
 * activity. Its negative button finishes the activity without starting anything. After destroy, a
 * shown dialog is dismissed and later killSwitch calls report false.
 */
package com.prilano.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=app";

    @Test
    public void theUpdateDialogShowsOnlyAboveTheAppsVersionAndOpensTheStore() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialogs dialogs = new Dialogs();
        // Each test calls setup with an activity before killSwitch. The dialog found afterwards
        // belongs to that activity.
        dialogs.setup(activity, "prefs");

        // With equal numbers, 5202 and 5202, killSwitch returns false and no dialog exists. With
        // 5300 above 5202, the next call returns true and shows one.
        assertFalse(dialogs.killSwitch(5202, 5202, STORE, "t", "m", "Close", "Update", true));
        assertEquals(null, ShadowDialog.getLatestDialog());

        assertTrue(dialogs.killSwitch(5202, 5300, STORE, "t", "m", "Close", "Update", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's posted work run before the started intent and
        // the finishing flag are read.
        ShadowLooper.idleMainLooper();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishesTheActivityAndDestroyDismisses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialogs dialogs = new Dialogs();
        dialogs.setup(activity, "prefs");
        dialogs.killSwitch(1, 2, STORE, "t", "m", "Close", "Update", true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // A null next started activity shows the negative button opened no store page.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Calling setup again moves the same Dialogs object onto a second activity, so the first
        // activity's finished state does not affect this part.
        dialogs.setup(other, "prefs");
        dialogs.killSwitch(1, 2, STORE, "t", "m", "Close", "Update", false);
        dialogs.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even though 2 is above 1, killSwitch returns false once destroy has run.
        assertFalse(dialogs.killSwitch(1, 2, STORE, "t", "m", "Close", "Update", false));
    }
}

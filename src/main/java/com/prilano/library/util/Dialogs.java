package com.prilano.library.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * The app-wide dialogs of one activity: set up with the activity, shown on it, dismissed by
 * destroy().
 */
public class Dialogs {

    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private String preferencesName;
    private AlertDialog dialog;

    /**
     * The activity that shows the dialogs, and the preferences file that they may keep answers in.
     */
    public void setup(final Activity activity, final String preferencesName) {
        this.activityReference = new WeakReference<>(activity);
        this.preferencesName = preferencesName;
    }

    /**
     * When the minimum version is above the current one, shows the update dialog, which can't be
     * cancelled: update opens the store URL, close finishes the activity when finishOnClose is
     * set. Returns whether the dialog was shown.
     */
    public boolean killSwitch(final int currentVersion, final int minimumVersion, final String url, final String title,
                              final String message, final String closeLabel, final String updateLabel, final boolean finishOnClose) {
        final Activity activity = activityReference.get();
        if (minimumVersion <= currentVersion || !Activities.isValid(activity)) {
            return false;
        }
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(updateLabel, (d, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    activity.finish();
                })
                .setNegativeButton(closeLabel, (d, which) -> {
                    if (finishOnClose) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
        return true;
    }

    /**
     * A feedback dialog's button was clicked: the dialog is done with.
     */
    public void onInitFeedbackClick(final FeedbackParams params, final AlertDialog dialog, final Button button,
                                    final TextView firstText, final TextView secondText, final LayoutInflater inflater,
                                    final ViewGroup container, final Button secondButton, final View clicked) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog on screen, if any, and lets go of the activity.
     */
    public void destroy() {
        dismiss();
        activityReference = new WeakReference<>(null);
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * What a feedback dialog asks for.
     */
    public static class FeedbackParams {
    }
}

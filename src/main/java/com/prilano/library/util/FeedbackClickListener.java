/*
 * Forwards a click to `Dialogs.onInitFeedbackClick`, passing the feedback parameters, the dialog
 * and its views captured at construction, plus the clicked view. The listener keeps no state of
 * its own beyond those references and has no logic of its own, so the click behaviour can only be
 * changed in `Dialogs`.
 */
package com.prilano.library.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class FeedbackClickListener implements View.OnClickListener {
    /**
     * Every field is final and set once in the constructor, so each listener instance is bound to
     * one dialog and its views for its whole life.
     */
    private final Dialogs dialogs;
    private final Dialogs.FeedbackParams params;
    private final AlertDialog dialog;
    private final Button button;
    private final TextView firstText;
    private final TextView secondText;
    private final LayoutInflater inflater;
    private final ViewGroup container;
    private final Button secondButton;

    public FeedbackClickListener(final Dialogs dialogs,
                                 final Dialogs.FeedbackParams params,
                                 final AlertDialog dialog,
                                 final Button button,
                                 final TextView firstText,
                                 final TextView secondText,
                                 final LayoutInflater inflater,
                                 final ViewGroup container,
                                 final Button secondButton) {
        this.dialogs = dialogs;
        this.params = params;
        this.dialog = dialog;
        this.button = button;
        this.firstText = firstText;
        this.secondText = secondText;
        this.inflater = inflater;
        this.container = container;
        this.secondButton = secondButton;
    }

    @Override
    public void onClick(final View v) {
        // Arguments go out in the same order the constructor received them, with the clicked view
        // appended last.
        dialogs.onInitFeedbackClick(params, dialog, button, firstText, secondText, inflater, container, secondButton, v);
    }
}

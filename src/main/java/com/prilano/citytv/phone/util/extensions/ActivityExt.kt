/*
 * Extension helpers for activities. One shows a modal video error alert whose OK button resets the
 * screen orientation, closes the dialog and then navigates back. The other looks up the shared
 * cast context and turns a failed lookup into null.
 */
package com.prilano.citytv.phone.util.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import com.google.android.gms.cast.framework.CastContext
import com.prilano.citytv.phone.R
import com.prilano.library.util.Activities
import com.prilano.library.util.Devices

fun Activity?.showErrorDialog() {
    // The receiver is nullable, so the `!!` below relies on this check passing.
    if (Activities.isValid(this)) {
        AlertDialog.Builder(this!!)
            .setMessage(getString(R.string.video_error_message))
            .setNeutralButton(
                getString(R.string.application_ok)
            ) { dialog, _ ->
                if (Devices.isTabletScreen(this!!)) {
                    // Tablets get an unspecified orientation and other devices are forced to
                    // portrait. This happens before the dialog is dismissed and back navigation
                    // runs.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                dialog.dismiss()
                onBackPressed()
            }
            .setTitle(getString(R.string.video_error_title))
            .create()
            .show()
    }
}

/**
 * Callers must handle null, because any exception from `getSharedInstance` is swallowed here.
 */
val Activity.castContext: CastContext?
    get() = try {
        CastContext.getSharedInstance(this)
    } catch (e: Exception) {
        null
    }

/*
 * Web view client for a provider login page. It calls onSuccess() when a load targets the URL
 * "adobepass" and shows a blocking dialog on an SSL error. Subclasses supply onSuccess() and
 * onError().
 */
package com.prilano.library.adobepass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

abstract class ProviderLoginWebViewClient extends WebViewClient {

    /**
     * Held weakly, so the client does not keep a shown dialog alive. It starts empty.
     */
    private WeakReference<Dialog> dialogReference = new WeakReference<>(null);

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.equals(URLDecoder.decode("adobepass"))) onSuccess();
        // Returning false lets the WebView load the URL itself, even after onSuccess().
        return false;
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        final String errorUrl = error != null && error.getUrl() != null ? error.getUrl() : "";
        // A dialog needs a live Activity. With any other context, no dialog appears and the
        // handler is neither cancelled nor resumed.
        final Activity activity = Activity.class.isInstance(view.getContext()) ? Activity.class.cast(view.getContext()) : null;
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Dialog dialog = dialogReference.get();
            // Only one SSL dialog shows at a time, because any earlier one is dismissed first.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(R.string.ssl_certificate_expired)
                    .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                        // Both buttons cancel the load. Only this positive button reports onError,
                        // passing the SslError and an empty URL.
                        handler.cancel();
                        onError(error, "");
                        dialog1.dismiss();
                        dialogReference.clear();
                    })
                    .setNegativeButton(android.R.string.no, (dialog1, which) -> {
                        handler.cancel();
                        dialog1.dismiss();
                        dialogReference.clear();
                    });

            dialog = builder.create();
            dialog.show();
            dialogReference = new WeakReference<>(dialog);
        }
    }

    protected abstract void onError(final Object errorCode, final String url);
    protected abstract void onSuccess();

}

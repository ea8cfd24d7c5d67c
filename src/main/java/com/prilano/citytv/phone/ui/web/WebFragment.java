/*
 * Creates a WebView per view creation, enables JavaScript on it and loads the URL from the
 * fragment's arguments.
 */
package com.prilano.citytv.phone.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the page at the "ARGS_URL" argument in a WebView.
 */
public class WebFragment extends Fragment {

    public static final String NAME = WebFragment.class.getSimpleName();
    public static final String ARGS_URL = "ARGS_URL";

    public static Fragment newInstance(final Bundle bundle) {
        final WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final WebView webView = new WebView(inflater.getContext());
        // With a WebViewClient set, links the page opens load inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loads whatever "ARGS_URL" holds, falling back to "" when the argument is absent.
        webView.loadUrl(requireArguments().getString(ARGS_URL, ""));
        return webView;
    }
}

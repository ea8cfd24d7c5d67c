/*
 * Builds the settings screen: a black FrameLayout, padded below the action bar, hosts a
 * RecyclerView whose rows are a fixed list of SettingsAdapter.SettingsModel entries. The list is
 * built from string resources, the current location and the authentication state. The category
 * constants tag each row so the adapter knows which action or preference it controls. While the
 * view exists the fragment observes the authentication LiveData; on a state change it rebuilds the
 * list and swaps in a new adapter, which is how the sign-in row flips to sign-out.
 */
package com.prilano.citytv.phone.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.ui.auth.AuthenticationManager;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    @SuppressWarnings("unused")
    public static final String NAME = SettingsFragment.class.getSimpleName();

    /**
     * Category keys shared with SettingsAdapter's switch statements; CITY is not given to any row
     * built here.
     */
    public static final String HEADER = "HEADER";
    public static final String AUTHENTICATE = "AUTHENTICATE";
    public static final String DATA = "DATA";
    public static final String NOTIFY = "NOTIFY";
    public static final String CITY = "CITY";
    public static final String LOCATION = "LOCATION";
    public static final String FAQ =  "FAQ";
    public static final String ORDER =  "ORDER";
    public static final String FEEDBACK = "FEEDBACK";
    public static final String HELP = "HELP";
    public static final String TOC = "TOC";
    public static final String PRIVACY = "PRIVACY";
    public static final String POLITICALADSREGISTRY = "POLITICALADSREGISTRY";
    public static final String FOLLOW = "FOLLOW";
    public static final String RATE = "RATE";

    /**
     * Set in onAttach, or from getActivity in onCreateView if that cast failed;
     * updateSettingsModelList builds nothing while it is null.
     */
    private ApplicationActivity activity;
    private RecyclerView settingsView;
    private SettingsAdapter settingsAdapter;
    private List<SettingsAdapter.SettingsModel> settingsModelList;
    private ViewGroup rootView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Read from the manager when the fragment is constructed; updateAuthState compares new states
     * against it by reference to skip repeats.
     */
    private AuthenticationState authState = AuthenticationManager.getInstance().getAuthState();
    /**
     * Kept in a field so the same instance that was registered can be removed in onDestroyView.
     */
    private Observer<AuthenticationState> authObserver = (authState) -> updateAuthState(authState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not an ApplicationActivity is logged and leaves activity null rather than
        // failing attach.
        try {
            activity = (ApplicationActivity) context;
        } catch (Exception e) {
            Logs.printStackTrace(e);
            activity = null;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (ApplicationActivity)getActivity();
        }

        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(0xFF000000);
        int padding = 0;
        TypedValue tv = new TypedValue();
        // Top padding equals the theme's action bar height so the list starts below the toolbar;
        // if the attribute does not resolve, the padding stays 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            padding = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        rootView.setPadding(0, padding, 0, 0);

        // Inflating with a root attaches the layout to rootView and returns rootView, so the
        // RecyclerView is looked up inside it.
        settingsView = (RecyclerView)activity.getLayoutInflater().inflate(R.layout.settingsfragment, rootView)
                .findViewById(R.id.settingsView);

        // Must run before the adapter is created, since the adapter is handed this list.
        updateSettingsModelList();

        settingsAdapter = new SettingsAdapter(activity, settingsModelList);
        layoutManager = new LinearLayoutManager(activity);
        settingsView.setLayoutManager(layoutManager);
        settingsView.setAdapter(settingsAdapter);

        activity.setToolbarVisible(true);
        // observeForever is not tied to a lifecycle, so the removal in onDestroyView is what stops
        // updates reaching a fragment whose view is gone.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
        // Catches a state change made since construction; if the state is the same object, nothing
        // happens.
        updateAuthState(AuthenticationManager.getInstance().getAuthState());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);
        super.onDestroyView();
    }

    private void updateAuthState(AuthenticationState newAuthState){
        if(newAuthState != authState) {
            this.authState = newAuthState;
            // Before the view is created, or while no adapter is set, only authState is recorded,
            // and the next list build picks it up.
            if(null != settingsView){
                if(null != settingsView.getAdapter()){
                    updateSettingsModelList();
                    settingsAdapter = new SettingsAdapter(activity, settingsModelList);
                    // Passing false lets RecyclerView reuse the existing row views for the new
                    // adapter instead of recycling them all.
                    settingsView.swapAdapter(settingsAdapter, false);
                }
            }
        }
    }

    private void updateSettingsModelList(){
        if(null != activity){
            if(null != activity.getApplication()){
                // An AdobePassAuthentication state labels the row sign-out; any other state,
                // including null, labels it sign-in. SettingsAdapter reads this label back to
                // choose LOGIN or LOGOUT.
                String authLabel = getString((authState instanceof AuthenticationState.AdobePassAuthentication)
                        ? R.string.settings_sign_out
                        : R.string.settings_sign_in);
                // A fresh list is built each time rather than edited, so an adapter already in use
                // keeps its own list; row order here sets each row's position and id.
                settingsModelList = new ArrayList<SettingsAdapter.SettingsModel>() {{
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_list_header_cell, SettingsFragment.this.getString(R.string.settings_general_title), "", SettingsFragment.HEADER));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, authLabel, "", SettingsFragment.AUTHENTICATE));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_switch_cell, SettingsFragment.this.getString(R.string.settings_mobile_data), "", SettingsFragment.DATA));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_switch_cell, SettingsFragment.this.getString(R.string.settings_notification_enable), "", SettingsFragment.NOTIFY));
                    // Needs activity.getLocation() and its region to be non-null, since the region
                    // is upper-cased for the subtitle.
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_location_text_cell, SettingsFragment.this.activity.getLocation().region.toUpperCase(), "", SettingsFragment.LOCATION));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_list_header_cell, SettingsFragment.this.getString(R.string.settings_support), "", SettingsFragment.HEADER));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_faq), "", SettingsFragment.FAQ));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_how_to_order), "", SettingsFragment.ORDER));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_feedback), "", SettingsFragment.FEEDBACK));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_help), "", SettingsFragment.HELP));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_toc), "", SettingsFragment.TOC));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_political_ads_registry), "", SettingsFragment.POLITICALADSREGISTRY));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_privacy_policy), "", SettingsFragment.PRIVACY));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_list_header_cell, SettingsFragment.this.getString(R.string.settings_social), "", SettingsFragment.HEADER));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_follow_cell, SettingsFragment.this.getString(R.string.settings_follow), "", SettingsFragment.FOLLOW));
                    add(new SettingsAdapter.SettingsModel(R.layout.settings_text_cell, SettingsFragment.this.getString(R.string.settings_rate), "", SettingsFragment.RATE));
                }};
            }
        }
    }
}

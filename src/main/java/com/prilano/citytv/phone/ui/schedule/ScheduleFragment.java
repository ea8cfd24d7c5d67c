/*
 * Hosts the schedule screen. setupFragment rebuilds the whole layout inside a plain FrameLayout
 * root, fills a ViewPager with one page per key of the activity's schedule map, and relabels each
 * tab with a short date and a weekday parsed from that key. The rebuild runs from onCreateView, on
 * every onResume and whenever the observed authentication state changes, each run discarding the
 * previous views and adapter. Dates are parsed and formatted in a time zone picked from the city
 * stored in shared preferences.
 */
package com.prilano.citytv.phone.ui.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.library.Cities;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.ui.auth.AuthenticationManager;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.citytv.phone.ui.font.NovaBoldTextView;
import com.prilano.citytv.phone.ui.font.NovaSemiBoldTextView;
import com.prilano.citytv.phone.ui.font.NovaTextView;
import com.prilano.library.util.Activities;
import com.prilano.library.view.ViewPagerHorizontalTabBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public class ScheduleFragment extends Fragment {
    public static final String SCHEDULE_LOCAL_ALERTS_KEY = "scheduleLocalAlertsKey";
    public static final String NAME = ScheduleFragment.class.getSimpleName();
    protected SchedulePagerAdapter schedulePagerAdapter; protected ViewPager viewPager;
    private TabLayout tabLayout;
    private CoordinatedHeader header;
    private ViewPagerHorizontalTabBar tabBar;
    private FrameLayout rootView;
    private ImageView thumbnailLarge;
    private ImageView playIcon;
    private View currentlyLive;
    private NovaTextView info;
    private NovaSemiBoldTextView watchLive;
    private NovaBoldTextView title;
    private NovaBoldTextView signIn;
    /**
     * Kept from onCreateView so setupFragment can inflate again later, from onResume or the auth
     * observer.
     */
    private LayoutInflater inflater;

    private Cities cities;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare FrameLayout is returned so setupFragment can swap its children without replacing
        // the fragment's root view.
        FrameLayout root = new FrameLayout(getActivity());
        inflater = layoutInflater;
        rootView = root;
        // observeForever is not bound to a lifecycle, so the removeObserver in onDestroyView is
        // what stops callbacks once the view is gone.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
        setupFragment();
        return root;

    }

    /**
     * The observer compares against this value, so a delivery of the state already seen, such as
     * the current value observeForever sends on registration, does not rebuild again.
     */
    private AuthenticationState authState = AuthenticationManager.getInstance().getAuthState();
    private Observer<AuthenticationState> authObserver = authenticationState -> {
        if (authenticationState !=authState){
            authState =authenticationState;
            setupFragment();
        }
    };


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up a fresh schedule map from the activity when
        // returning to the screen.
        setupFragment();
    }

    @Override public void onStop() {
        super.onStop();
        // The null check covers a stop before setupFragment has ever found the view.
        if (watchLive != null && watchLive.hasOnClickListeners()) {
            watchLive.setOnClickListener(null);
        }
    }
    @Override public void onDestroyView() {
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }


    private void setupFragment() {
        // Both fields are set only in onCreateView, so calls from the observer or onResume before
        // a view exists do nothing.
        if (rootView == null || inflater == null) return;
        // Clearing first stops repeated runs from stacking layouts; inflate with rootView as
        // parent attaches the new layout and returns rootView, so the lookups below find the fresh
        // children.
        rootView.removeAllViews();
        View view = inflater.inflate(R.layout.schedulefragment_live, rootView);
        thumbnailLarge = view.findViewById(R.id.thumbnailLarge);
        playIcon = view.findViewById(R.id.playIcon);
        currentlyLive = view.findViewById(R.id.currentlyLive);
        info = view.findViewById(R.id.info);
        watchLive = view.findViewById(R.id.watchLive);
        title = view.findViewById(R.id.title);
        signIn = view.findViewById(R.id.signIn);
        thumbnailLarge.setVisibility(View.GONE);
        // The outer keys become page titles and are parsed below as dates.
        TreeMap<String, TreeMap<String, BroadcastScheduleJava>> freshScheduleMap = ((ApplicationActivity)getActivity()).getScheduleMap();
        ((ApplicationActivity)getActivity()).getLiveScheduleList();
        currentlyLive.setVisibility(View.GONE);
        viewPager = view.findViewById(R.id.viewPager);
        // A new adapter on the child fragment manager replaces the pages with ones built from the
        // current map and owned by this fragment.
        schedulePagerAdapter = new SchedulePagerAdapter(getChildFragmentManager(),freshScheduleMap) ;
        // Three pages on each side of the current one stay alive, so nearby dates are not
        // recreated on a swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(schedulePagerAdapter);
        tabLayout = view.findViewById(R.id.tabBar);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.city_blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.city_blue));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // This creates one tab per adapter page with the page title as its text, which is how the
        // loop reads each date key back from tab.getText().
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.schedulefragment_viewpager_tabview);

            TextView tabTitle = tab.getCustomView().findViewById(android.R.id.title);
            TextView tabSubTitle = tab.getCustomView().findViewById(R.id.dayTitle);
            String title = String.valueOf(tab.getText());

            // A key that parses with schedule_yyyymmdd shows as a schedule_mmd date over its
            // schedule_eee weekday; a key that fails to parse shows unchanged in both views.
            tabTitle.setText(formattedDateString(title));
            tabSubTitle.setText(getDayFromDate(title));
        }

        ((ApplicationActivity)getActivity()).displayLoadingAndProgress(((ApplicationActivity)getActivity()).isPreLoaderContainerShown(),false);
    }

    /**
     * Parsing and formatting both use the city time zone, so the calendar day does not shift
     * between them; a parse failure returns the input as it is.
     */
    private String formattedDateString(String str) {
        SimpleDateFormat sp = new SimpleDateFormat(getString(R.string.schedule_yyyymmdd), Locale.CANADA);
        sp.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
        Date d;
        try {
            d = sp.parse(str);
        } catch (ParseException pe) {
            return str;
        }

        SimpleDateFormat fs = new SimpleDateFormat(getString(R.string.schedule_mmd), Locale.CANADA);
        fs.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
        String fd = d != null ? fs.format(d) : "";
        return fd;
    }

    /**
     * Same parse as formattedDateString, then formats the weekday; an empty result falls back to
     * the input string.
     */
    private String getDayFromDate(String str) {
        SimpleDateFormat sp = new SimpleDateFormat(getString(R.string.schedule_yyyymmdd), Locale.CANADA);
        sp.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
        Date d;
        try {
            d = sp.parse(str);
        } catch (ParseException pe) {
            return str;
        }

        String fd;
        if (d != null) {
            SimpleDateFormat fs = new SimpleDateFormat(getString(R.string.schedule_eee), Locale.CANADA);
            fs.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
            fd = fs.format(d.getTime());
        } else {
            fd = "";
        }
        if (fd.isEmpty()) {
            fd = str;
        }
        return fd;
    }

    /**
     * Maps CURRENT_CITY, ignoring case, to a zone id, e.g. calgary or edmonton give
     * America/Edmonton. An invalid activity or an unlisted city gives an empty id, and
     * TimeZone.getTimeZone turns an unknown id into GMT, so dates are then handled in GMT.
     */
    private String getTimeZoneName() {
        ApplicationActivity activity = ((ApplicationActivity) getActivity());
        String timeZoneName = "";
        if (!Activities.isValid(activity)) {
            return timeZoneName;
        }
        String city = activity.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE).getString("CURRENT_CITY", "");
        if (city != null) {
            if (city.equalsIgnoreCase("vancouver")) {
                timeZoneName = "America/Vancouver";
            } else if (city.equalsIgnoreCase("calgary") ||
                    city.equalsIgnoreCase("edmonton")) {
                timeZoneName = "America/Edmonton";
            } else if (city.equalsIgnoreCase("winnipeg")) {
                timeZoneName = "America/Winnipeg";
            } else if (city.equalsIgnoreCase("toronto") ||
                    city.equalsIgnoreCase("montreal")) {
                timeZoneName = "America/Toronto";
            } else if (city.equalsIgnoreCase("saskatchewan")) {
                timeZoneName = "America/Regina";
            }
        }
        return timeZoneName;
    }

}

package com.prilano.citytv.phone;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.ui.viewmodel.NewViewModel;
import com.prilano.citytv.phone.ui.viewmodel.ViewModelData;
import com.prilano.library.ad.AdsManager;
import com.prilano.library.ad.adsmanager.Ad;
import com.prilano.library.util.Logs;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's process: one view model for every screen, the app fonts, the analytics tracker, and
 * the SDKs that the screens rely on (push and ads), started once.
 */
public class Application extends android.app.Application {

    private ViewModelData viewModel;
    private NewViewModel newViewModel;
    private CustomFonts customFonts;
    private final Tracker tracker = new Tracker();
    private PreLoaderAdView preLoaderAdView;

    @Override
    public void onCreate() {
        super.onCreate();
        UAirship.takeOff(this);
        AdsManager.setup(getPackageName(), setupParameters -> setupParameters.setDisplayAdViewLayout(R.layout.ad_display_view));
        // The splash screen's ad: loaded once, then moved into each splash shown.
        AdsManager.getScreenAds("preloader").subscribe(ads -> {
            final Ad ad = ads.get(0);
            if (ad != null && ad.setAdView(this, properties -> {
            }) instanceof View) {
                ad.load();
                preLoaderAdView = new PreLoaderAdView((View) ad.getAdView());
            }
        }, Logs::printStackTrace);
    }

    public static RequestOptions newGlideRequestOptions() {
        return new RequestOptions();
    }

    public synchronized ViewModelData getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelData(this);
        }
        return viewModel;
    }

    public synchronized NewViewModel getNewViewModel() {
        if (newViewModel == null) {
            newViewModel = new NewViewModel();
        }
        return newViewModel;
    }

    public synchronized CustomFonts getCustomFonts() {
        if (customFonts == null) {
            customFonts = new CustomFonts(this);
        }
        return customFonts;
    }

    /**
     * The push channel id that the push service knows this device by.
     */
    public String getNotificationDeviceId() {
        final String channelId = UAirship.shared().getPushManager().getChannelId();
        return channelId == null ? "" : channelId;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * The name of the show with this id, or "" when it is unknown.
     */
    public String getSingleShowName(final int showId) {
        final Map<Integer, ShowModel> shows = getViewModel().getShowModelMap();
        final ShowModel show = shows == null ? null : shows.get(showId);
        return show == null ? "" : show.name;
    }

    /**
     * The region of the user's location, e.g. "toronto", or "" before it is known.
     */
    public String getCityNameRegion() {
        return ViewModelData.location == null ? "" : ViewModelData.location.region;
    }

    /**
     * The ad shown over the splash screen, or null when there is none.
     */
    public PreLoaderAdView getPreLoaderAdView() {
        return preLoaderAdView;
    }

    /**
     * The app's five faces, read once from the assets.
     */
    public static final class CustomFonts {
        public final Typeface novaRegular;
        public final Typeface novaRegularItalic;
        public final Typeface novaSemiBold;
        public final Typeface novaBold;
        public final Typeface novaLight;

        CustomFonts(final android.app.Application application) {
            novaRegular = Typeface.createFromAsset(application.getAssets(), "fonts/nova_regular.ttf");
            novaRegularItalic = Typeface.createFromAsset(application.getAssets(), "fonts/nova_regular_italic.ttf");
            novaSemiBold = Typeface.createFromAsset(application.getAssets(), "fonts/nova_semibold.ttf");
            novaBold = Typeface.createFromAsset(application.getAssets(), "fonts/nova_bold.ttf");
            novaLight = Typeface.createFromAsset(application.getAssets(), "fonts/nova_light.ttf");
        }
    }

    /**
     * Sends app events to the analytics SDK, each key with the value at the same index.
     */
    public static final class Tracker {
        public void trackEvent(final String event, final String[] keys, final String[] values, final String[] extra) {
            final Map<String, Object> data = new HashMap<>();
            for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) {
                data.put(keys[i], values[i]);
            }
            com.adobe.mobile.Analytics.trackAction(event, data);
        }
    }

    /**
     * Holds the shared pre-loader ad view, which moves between containers.
     */
    public static final class PreLoaderAdView {
        private final View adView;

        PreLoaderAdView(final View adView) {
            this.adView = adView;
        }

        public View getPreLoaderAdView() {
            return adView;
        }

        public void removeParent(final View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}

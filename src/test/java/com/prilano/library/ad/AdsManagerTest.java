/*
 * Tests the ad library on its own: AdsManager maps a screen name to its ads from the stub server's
 * settings, and an Ad builds and loads a DisplayAdView inside a given container. Other tests cover
 * NativeAdView loading in place, the mapping of ad type names, and the Moat SDK setup.
 */
package com.prilano.library.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.moat.analytics.mobile.rog.MoatAnalytics;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.R;
import com.prilano.library.ad.adsmanager.Ad;
import com.prilano.library.ad.adsmanager.AdType;
import com.prilano.library.ad.dfp.DisplayAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Subscribes to a screen's ads and waits until the first set arrives, then returns it; the
     * AtomicReference lets the lambda store the result.
     */
    private static SparseArray<Ad> screenAds(String screen) {
        AtomicReference<SparseArray<Ad>> ads = new AtomicReference<>();
        // The subscription is not disposed; the helper only needs the first value.
        AdsManager.getScreenAds(screen).subscribe(ads::set);
        AppTestSupport.waitFor("the ads of " + screen, () -> ads.get() != null);
        return ads.get();
    }

    @Test
    public void theSettingsGiveEachScreenItsAdsAndAnAdViewLoadsOne() {
        // The stub server must be running before setup so the ad settings can be fetched.
        AppTestSupport.server();
        // Setup takes the app package name and sets the layout each DisplayAdView is built from.
        AdsManager.setup("com.prilano.citytv.phone", parameters -> parameters.setDisplayAdViewLayout(R.layout.ad_display_view));
        SparseArray<Ad> ads = screenAds("show");
        assertEquals(1, ads.size());
        assertEquals("/1234/city/show", ads.get(0).getAdId());
        // A screen with no settings yields an empty array rather than null.
        assertEquals(0, screenAds("nowhere").size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // setAdView adds the view to the parent given in the properties, so the container's first
        // child is the same view.
        DisplayAdView view = (DisplayAdView) ads.get(0).setAdView(activity, properties -> properties.setParent(container));
        assertEquals(view, container.getChildAt(0));
        ads.get(0).load();
        // Loading places one child in the publisher ad view, after which the Ad reports itself
        // loaded.
        AppTestSupport.waitFor("the placeholder ad", () -> view.getPublisherAdView() != null && view.getPublisherAdView().getChildCount() == 1);
        assertTrue(ads.get(0).isLoaded());
    }

    @Test
    public void aNativeAdViewStaysInItsContainerWhenItLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        com.prilano.library.ad.dfp.NativeAdView view = new com.prilano.library.ad.dfp.NativeAdView(activity);
        container.addView(view);
        // The native view is prepared with an ad id and empty properties before load is called.
        view.prepare("/1/native", properties -> { });
        view.load();
        assertEquals(container, view.getParent());
        assertTrue(view.isLoaded());
    }

    @Test
    public void anAdOfUnknownTypeMakesNoView() {
        // An unknown type name maps to UNKNOWN, and "native_content" maps to NATIVE_CONTENT.
        assertEquals(AdType.UNKNOWN, AdType.getAdType("hologram"));
        assertEquals(AdType.NATIVE_CONTENT, AdType.getAdType("native_content"));
        Ad ad = new Ad("{\"type\":\"x\",\"screenName\":\"show\",\"adZone\":\"/1/z\",\"adSize\":{\"name\":\"h\",\"ad_type\":\"hologram\",\"size\":[\"1\",\"1\"]}}");
        // The ad's adSize.ad_type is "hologram", which is UNKNOWN, so setAdView returns null
        // instead of a view.
        assertNull(ad.setAdView(RuntimeEnvironment.getApplication(), properties -> { }));
    }

    @Test
    public void theMoatSetUpStartsTheSdkWithItsPartnerCode() {
        // Setup gets the partner code and turns location services off through the parameters; the
        // saved parameters are then present.
        AdsMoatAnalytics.setup(RuntimeEnvironment.getApplication(), "partner-7", parameters -> parameters.enableLocationServices(false));
        assertTrue(MoatAnalytics.getInstance().isStarted());
        assertEquals("partner-7", MoatAnalytics.getInstance().getNativePartnerCode());
        assertTrue(AdsMoatAnalytics.getSetupParameters().isPresent());
    }
}

/*
 * Collects the settings for loading one Brightcove video: an account, policy and id triple or a
 * direct URL, plus optional delivery type, media controller, projection format, ad settings, event
 * callbacks, headers and query parameters. Setters return the same instance so calls chain, and
 * package code reads values back through the package-private getters. applyParameters merges
 * another instance into this one through the same setters, so one configuration can be layered
 * onto another.
 */
package com.prilano.library.video.brightcove;

import android.text.TextUtils;

import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Parameters {

    /**
     * The four identifying strings are fixed at construction. The public constructor leaves them
     * all empty, so only the protected constructor can produce an instance for which isEmpty
     * returns false.
     */
    private final String account;
    private final String policy;
    private final String id;
    private final String url;
    private DeliveryType deliveryType = null;
    private BrightcoveMediaController mediaController = null;
    private AdParameters adParameters = null;
    private OnEventCallbacks onEventCallbacks = null;
    private Video.ProjectionFormat projectionFormat = Video.ProjectionFormat.NORMAL;

    /**
     * Both maps are HashMaps, so adding a name that is already present replaces its value.
     */
    private final Map<String, String> queryParameters = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    protected Parameters(String account, String policy, String id, String url) {
        this.account = account;
        this.policy = policy;
        this.id = id;
        this.url = url;
    }

    public Parameters() {
        this("", "", "", "");
    }

    public Parameters deliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
        return this;
    }

    public Parameters mediaController(BrightcoveMediaController mediaController) {
        this.mediaController = mediaController;
        return this;
    }

    public Parameters projectionFormat(Video.ProjectionFormat projectionFormat) {
        this.projectionFormat = projectionFormat;
        return this;
    }

    public Parameters addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Parameters addQueryParameter(String name, String value) {
        queryParameters.put(name, value);
        return this;
    }

    /**
     * The initializer fills in the new AdParameters before it is stored, so if it throws, any
     * earlier ad settings stay in place. The ad settings always get this object's id.
     */
    public Parameters withAds(String adZone, String cmsId, Consumer<AdParameters> initializer) {
        final AdParameters newAdParameters = new AdParameters(adZone, cmsId, id);
        initializer.accept(newAdParameters);
        adParameters = newAdParameters;
        return this;
    }

    /**
     * Like the Consumer form, but the new AdParameters takes its settings from an existing one
     * through its applyParameters method. The zone and CMS id still come from the arguments.
     */
    public Parameters withAds(String adZone, String cmsId, AdParameters copy) {
        final AdParameters newAdParameters = new AdParameters(adZone, cmsId, id);
        newAdParameters.applyParameters(copy);
        adParameters = newAdParameters;
        return this;
    }

    public Parameters onEventCallbacks(OnEventCallbacks onEventCallbacks) {
        this.onEventCallbacks = onEventCallbacks;
        return this;
    }

    /*package*/ String getAccount() {
        return account;
    }

    /*package*/ String getPolicy() {
        return policy;
    }

    /*package*/ String getId() {
        return id;
    }

    /*package*/ String getUrl() {
        return url;
    }

    /*package*/ DeliveryType getDeliveryType() {
        return deliveryType == null ? DeliveryType.UNKNOWN : deliveryType;
    }

    public BrightcoveMediaController getMediaController() {
        return mediaController;
    }

    public AdParameters getAdParameters() {
        return adParameters;
    }

    public OnEventCallbacks getOnEventCallbacks() {
        return onEventCallbacks;
    }

    /*package*/ Video.ProjectionFormat getProjectionFormat() {
        return projectionFormat;
    }

    /*package*/ Map<String, String> getHeaders() {
        // Returns the live map, so changes the caller makes alter this object's headers.
        return headers;
    }

    /*package*/ Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /*package*/ boolean isEmpty() {
        // True when neither way to locate a video is usable: the account, policy and id triple is
        // incomplete and there is no URL. For example, account "a", id "x", an empty policy and an
        // empty URL give true, while the same values with a non-empty URL give false.
        return (TextUtils.isEmpty(id) || TextUtils.isEmpty(account) || TextUtils.isEmpty(policy)) &&
                TextUtils.isEmpty(url);
    }

    /*package*/ void applyParameters(Parameters copy) {
        // The copy's getter maps an unset delivery type to UNKNOWN, so this always stores a
        // concrete value. The media controller is replaced even when the copy's is null.
        mediaController(copy.getMediaController()).deliveryType(copy.getDeliveryType());
        // Headers and query parameters merge: the copy's values overwrite matching names, and
        // other names are kept.
        for (String header : copy.getHeaders().keySet()) {
            addHeader(header, copy.getHeaders().get(header));
        }
        for (String query : copy.getQueryParameters().keySet()) {
            getQueryParameters().put(query, copy.getQueryParameters().get(query));
        }

        final AdParameters copyAdParameters = copy.getAdParameters();
        // Ads are rebuilt with this object's id. A copy without ads leaves the existing ad
        // settings alone.
        if (copyAdParameters != null) {
            withAds(copyAdParameters.getAdZone(), copyAdParameters.getCmsId(), copyAdParameters);
        }

        // Callbacks are replaced outright, so a copy without callbacks clears them here.
        onEventCallbacks(copy.onEventCallbacks);
    }

}

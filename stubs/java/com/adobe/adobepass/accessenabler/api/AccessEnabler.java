/* Stand-in for the Adobe Pass AccessEnabler SDK: no TV-provider sign-in service here. Choosing a provider signs in as it; entitlements are a paid subscription, so it answers unpaid. Answers go to the current delegate on the main looper. */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java9.util.function.Consumer;

public class AccessEnabler {
    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;
    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;
    private static final String KEY_PROVIDER = "signed_in_provider";

    private static AccessEnabler instance;
    private static IAccessEnablerDelegate delegate;
    /** The resources that the signed-in subscription includes: none, as nothing is paid for here. */
    static final Set<String> entitledResources = new HashSet<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences preferences;
    private String requestorId;
    private String selectedProvider;

    private AccessEnabler(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.adobe.adobepass.accessenabler", Context.MODE_PRIVATE);
    }

    public static synchronized void setDelegate(IAccessEnablerDelegate newDelegate) {
        delegate = newDelegate;
    }

    private void answer(Consumer<IAccessEnablerDelegate> call) {
        handler.post(() -> {
            final IAccessEnablerDelegate current = delegate;
            if (current != null) {
                call.accept(current);
            }
        });
    }

    private String signedInProvider() {
        return preferences.getString(KEY_PROVIDER, null);
    }

    /**
     * The endpoints list is ignored in this stub. The real SDK uses these URLs as the service
     * endpoints it talks to.
     */
    public void setRequestor(String requestorId, List<String> endpoints) {
        setRequestor(requestorId);
    }

    public void setRequestor(String requestorId) {
        this.requestorId = requestorId;
        final int status = requestorId == null || requestorId.isEmpty() ? ACCESS_ENABLER_STATUS_ERROR : ACCESS_ENABLER_STATUS_SUCCESS;
        answer(d -> d.setRequestorComplete(status));
    }

    public void checkAuthentication() {
        final boolean signedIn = signedInProvider() != null;
        answer(d -> d.setAuthenticationStatus(signedIn ? ACCESS_ENABLER_STATUS_SUCCESS : ACCESS_ENABLER_STATUS_ERROR, signedIn ? "" : "User Not Authenticated Error"));
    }

    public void getSelectedProvider() {
        final String provider = signedInProvider() != null ? signedInProvider() : selectedProvider;
        answer(d -> d.selectedProvider(provider == null ? null : new Mvpd(provider, provider)));
    }

    public void setSelectedProvider(String providerId) {
        selectedProvider = providerId;
    }

    /** Stands in for the provider's login page: the selected provider signs the user in. */
    public void getAuthentication() {
        if (selectedProvider == null) {
            answer(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, "No provider selected"));
            return;
        }
        preferences.edit().putString(KEY_PROVIDER, selectedProvider).apply();
        answer(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_SUCCESS, ""));
    }

    public void getAuthenticationToken() {
        getAuthentication();
    }

    public void checkPreauthorizedResources(ArrayList<String> resources) {
        final ArrayList<String> allowed = new ArrayList<>();
        if (signedInProvider() != null) {
            for (String resource : resources) {
                if (entitledResources.contains(resource)) allowed.add(resource);
            }
        }
        answer(d -> d.preauthorizedResources(allowed));
    }

    public void checkAuthorization(String resourceId) {
        if (signedInProvider() != null && entitledResources.contains(resourceId)) {
            // The real SDK gets the authorization token from the service. This stub builds it
            // locally from the requestor id and a random session id.
            final String token = "<signatureInfo>" + requestorId + "</signatureInfo><authZToken><sessionGUID>"
                    + UUID.randomUUID() + "</sessionGUID><resourceId>" + resourceId + "</resourceId></authZToken>";
            answer(d -> d.setToken(token, resourceId));
        } else {
            answer(d -> d.tokenRequestFailed(resourceId, "User Not Authorized Error", "The user is not entitled to " + resourceId));
        }
    }

    public void logout() {
        preferences.edit().remove(KEY_PROVIDER).apply();
        selectedProvider = null;
        answer(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, "User Not Authenticated Error"));
    }

    /** The user metadata: the user id, made from the signed-in provider. */
    public void getMetadata(MetadataKey key) {
        final String provider = signedInProvider();
        answer(d -> d.setMetadataStatus(key, new MetadataStatus(provider == null ? "" : "user-" + provider)));
    }

    public static class Factory {
        /**
         * In this stub, softwareStatement and redirectUri are ignored. The real SDK uses the
         * software statement to register the app with the service.
         */
        public static synchronized AccessEnabler getInstance(Context context, String softwareStatement, String redirectUri) {
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new AccessEnabler(context.getApplicationContext());
            }
            return instance;
        }
    }
}

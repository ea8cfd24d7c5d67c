/*
 * A static wrapper around the Localytics SDK: init must run first, with an InitParams built by
 * chained setters. It turns on auto-integration and logging, installs a messaging listener,
 * optionally registers for GCM push, and fires the configured in-app triggers. The other methods
 * each forward one call to the SDK. They catch any Exception and log it, so analytics failures
 * never reach the caller.
 */
package com.prilano.library.analytics.localytics;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.localytics.android.Customer;
import com.localytics.android.InAppCampaign;
import com.localytics.android.InAppConfiguration;
import com.localytics.android.MessagingListenerV2;
import com.localytics.android.MessagingListenerV2Adapter;
import com.localytics.android.PlacesCampaign;
import com.localytics.android.PushCampaign;
import com.prilano.library.util.Logs;

import java.util.HashMap;
import java.util.Map;

public class Localytics {

    /**
     * Steps run in a fixed order: integration, logging, listener, push registration, then in-app
     * triggers. A failed push registration is logged and does not stop the triggers from being
     * registered.
     */
    public static void init(final InitParams params) {
        // The context is cast to Application, so passing an Activity works because
        // getApplicationContext is taken first.
        com.localytics.android.Localytics.autoIntegrate(
                (Application)params.context.getApplicationContext());

        com.localytics.android.Localytics.setLoggingEnabled(params.isLoggingEnabled);

        // Setup Notification UI
        MessagingListenerV2 listener = new MessagingListenerV2() {
            @Override
            public boolean localyticsShouldShowPushNotification(PushCampaign pushCampaign) {
                // Every Localytics push and places push is allowed to show.
                return true;
            }

            @Override
            public boolean localyticsShouldShowPlacesPushNotification(PlacesCampaign placesCampaign) {
                return true;
            }

            @Override
            public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder,
                    PushCampaign pushCampaign) {
                // The caller's builder is built again for each push, only to read its icon and
                // title. No other field of it is copied onto the SDK's builder.
                Notification n =
                        params.notificationSettings != null ? params.notificationSettings.build() : null;
                if (n != null) {
                    // Set notification icon
                    if (n.icon > 0) {
                        builder.setSmallIcon(n.icon);
                    }

                    // Set notification title
                    String title = "";
                    if (n.extras != null) {
                        title = n.extras.getString(Notification.EXTRA_TITLE, "");
                    }
                    // An empty or missing EXTRA_TITLE leaves the SDK's title unchanged.
                    if (!TextUtils.isEmpty(title)) {
                        builder.setContentTitle(title);
                    }
                }

                return builder;
            }

            @Override
            public NotificationCompat.Builder localyticsWillShowPlacesPushNotification(NotificationCompat.Builder builder,
                    PlacesCampaign placesCampaign) {
                // Places pushes are returned unchanged, so the notification settings do not apply
                // to them.
                return builder;
            }

            @Override
            public InAppConfiguration localyticsWillDisplayInAppMessage(InAppCampaign inAppCampaign,
                    InAppConfiguration inAppConfiguration) {
                return null;
            }

            @Override
            public void localyticsDidDisplayInAppMessage() {

            }

            @Override
            public void localyticsWillDismissInAppMessage() {

            }

            @Override
            public void localyticsDidDismissInAppMessage() {

            }

            @Override
            public boolean localyticsShouldShowInAppMessage(InAppCampaign inAppCampaign) {
                // This method, the deeplink check and the delay check all answer false for every
                // call.
                return false;
            }

            @Override
            public boolean localyticsShouldDeeplink(String deeplinkUrlString) {
                return false;
            }

            @Override
            public boolean localyticsShouldDelaySessionStartInAppMessages() {
                return false;
            }
        };

        // The adapter is installed before the real listener.
        com.localytics.android.Localytics.setMessagingListener(new MessagingListenerV2Adapter());

        // Set last, so the notification settings above are the ones applied.
        com.localytics.android.Localytics.setMessagingListener(listener);

        // Setup Push Notification
        if(!TextUtils.isEmpty(params.gcmAppId)) {
            try {
                // Register with GCM and hand the registration id to Localytics
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(params.context);
                String instanceId = gcm.register(params.gcmAppId); //sender id goes there
                com.localytics.android.Localytics.setPushRegistrationId(instanceId);
            } catch (Exception e) {
                Logs.printStackTrace(e);
            }
        }

        // Register Triggers
        for(Map.Entry<String, Map<String, String>> inAppMessage : params.inAppMessages.entrySet()) {
            if(!TextUtils.isEmpty(inAppMessage.getKey())) {
                com.localytics.android.Localytics.triggerInAppMessage(
                        inAppMessage.getKey(), inAppMessage.getValue());
            }
        }
    }

    /**
     * This method and every wrapper below follow the same pattern: one SDK call inside a catch-all
     * that only logs, so callers never see an exception from these methods.
     */
    public static void screen(String screenName) {
        try {
            com.localytics.android.Localytics.tagScreen(screenName);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void login(Customer customer, Map<String, String> attrs) {
        try {
            // The fixed string "Android" is passed as the second argument.
            com.localytics.android.Localytics.tagCustomerLoggedIn(customer, "Android", attrs);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void logout(Map<String, String> attrs) {
        try {
            com.localytics.android.Localytics.tagCustomerLoggedOut(attrs);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void shareContent(String customerId, String subject, String message) {
        try {
            // Arguments go to tagShared by position: customerId first, then subject and message,
            // then "Android", with no attributes map.
            com.localytics.android.Localytics.tagShared(customerId, subject, message, "Android", null);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void event(String event, Map<String, String> attrs) {
        try {
            com.localytics.android.Localytics.tagEvent(event, attrs);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void customDimension(int customDimension, String value) {
        try {
            com.localytics.android.Localytics.setCustomDimension(customDimension, value);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void setUserProfileAttribute(String name, String value) {
        try {
            // The attribute is always stored at APPLICATION scope.
            com.localytics.android.Localytics.setProfileAttribute(name, value, com.localytics.android.Localytics.ProfileScope.APPLICATION);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void setUserId(String id) {
        try {
            com.localytics.android.Localytics.setCustomerId(id);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        try {
            com.localytics.android.Localytics.onNewIntent(activity, intent);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
    }

    /**
     * Intents without the extra are ignored with no log. The intent itself must be non-null, since
     * hasExtra is called on it outside the try.
     */
    public static void showPushNotification(Intent intent) {
        // Only Localytics pushes carry the "ll" extra
        if(intent.hasExtra("ll")) {
            try {
                com.localytics.android.Localytics.displayPushNotification(intent.getExtras());
            } catch (Exception e) {
                Logs.printStackTrace(e);
            }
        }
    }

    /**
     * Holds the settings for init. Context and key are fixed at construction, and each setter
     * returns this for chaining. init reads the private fields directly, so nothing is validated
     * until init runs.
     */
    public static final class InitParams {

        private final Context context;
        private final String key;
        private boolean isLoggingEnabled;
        /**
         * Starts as "" so that init skips push registration by default.
         */
        private String gcmAppId = "";
        private final Map<String, Map<String, String>> inAppMessages;
        /**
         * Stays null unless set. init then leaves the icon and title of pushes to the SDK.
         */
        private NotificationCompat.Builder notificationSettings;

        public InitParams(Context context, String key) {
            this.context = context;
            this.key = key;
            this.inAppMessages = new HashMap<>();
        }

        public InitParams setLoggingEnabled(boolean isLoggingEnabled) {
            this.isLoggingEnabled = isLoggingEnabled;
            return this;
        }

        public InitParams setGcmAppId(String gcmAppId) {
            this.gcmAppId = gcmAppId;
            return this;
        }

        public InitParams setNotificationSettings(NotificationCompat.Builder notificationSettings) {
            this.notificationSettings = notificationSettings;
            return this;
        }

        /**
         * Adding an id that was already added replaces its earlier attribute map, so each trigger
         * fires at most once per init.
         */
        public InitParams addInAppMessage(String id, Map<String, String> params) {
            this.inAppMessages.put(id, params);
            return this;
        }
    }
}

package com.prilano.library.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.text.Html;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import java9.util.function.Consumer;

/**
 * Static helpers that build Intents for common system and third-party actions. Most of them return
 * null or an empty list instead of an Intent that no installed component can handle.
 */
@SuppressWarnings("unused")
public final class Intents {

    /**
     * Package filter for email applications. */
    public static final String EMAIL = "android.email";
    /**
     * Package filter for Gmail. */
    public static final String GMAIL = "android.gm";
    /**
     * Package filter for Google Inbox. */
    public static final String GOOGLE_INBOX = "android.apps.inbox";
    /**
     * Package filter for Facebook applications. */
    public static final String FACEBOOK = "com.facebook";
    /**
     * Filter for the Twitter composer activity. */
    public static final String TWITTER = "com.twitter.android.composer";
    /**
     * Filter for the Twitter direct message activity. */
    public static final String TWITTER_TO = "com.twitter.android.dm";
    /**
     * Package filter for Google Play. */
    public static final String GOOGLE_PLAY = "android.vending";

    /**
     * Creates a target to set an alarm at a certain time.
     *
     * @param c         Valid {@code Context}, otherwise {@code null} will be returned.
     * @param value     Message of the alarm set.
     * @param hourOfDay the hour to set the alarm for, between 0 and 23
     * @param minute    the minute to set the alarm for, between 0 and 59
     * @return Created target Intent or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent alarm(
            final Context c, final String value, final int hourOfDay, final int minute) {
        // A null context returns null before anything is built, because isSupported needs a
        // PackageManager.
        if (c == null) return null;

        // hourOfDay and minute are not range-checked here; they are passed to the handling app
        // unchanged.
        final Intent target = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_MESSAGE, value)
                .putExtra(AlarmClock.EXTRA_HOUR, hourOfDay)
                .putExtra(AlarmClock.EXTRA_MINUTES, minute);

        // The intent is returned only if isSupported finds a handler, so callers can check for
        // null instead of catching a failed start.
        return !isSupported(c, target) ? null : target;
    }

    /**
     * Returns a VIEW intent for the parsed url, or null when the context is null or nothing can
     * handle it.
     */
    public static Intent browser(final Context c, final String url) {
        if (c == null) return null;

        final Uri uri = Uri.parse(url);
        final Intent target = new Intent(Intent.ACTION_VIEW, uri);

        return !isSupported(c, target) ? null : target;
    }

    /**
     * Base Play Store URLs; playStoreUrl appends the caller's parameter to the end of the chosen
     * URL.
     */
    public enum PlayStorePlace {

        /**
         * The URL may end with a public application identifier.
         * If not specified, the given application identifier is used. */
        APP_PAGE("https://play.google.com/store/apps/details?id="),
        /**
         * The URL must end with a public developer identifier. */
        PRODUCT_LIST("https://play.google.com/store/search?q=pub:"),
        /**
         * The URL must end with a search argument. */
        SEARCH_APPS("https://play.google.com/store/search?&c=apps&q=")
        ;

        public final String url;

        PlayStorePlace(final String url) {
            this.url = url;
        }
    }

    public static String playStoreUrl(final String appId, final PlayStorePlace place, final String param) {
        String url = place.url + (param == null ? "" : param);
        return PlayStorePlace.APP_PAGE == place && TextUtils.isEmpty(param) ? place.url + appId : url;
    }

    /**
     * Creates a target for Google Play (Store) application/s.
     *
     * @param c     Valid {@code Context}.
     * @param place The place in Google Play Store where to point.
     * @param param A parameter to be appended to the main URL (depending on {@code place} argument).
     * @return Created target Intent or {@code null} if no target was found.
     */
    public static Intent playStore(final Context c, final PlayStorePlace place, final String param) {

        // The package name from c becomes the appId fallback, so c is dereferenced here with no
        // null check.
        final Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl(c.getPackageName(), place, param)));

        return !isSupported(c, target) ? null : target;
    }

    /**
     * Creates a target for installing a shortcut on Android's home screen.
     * The Launcher application must handle this action.
     *
     * @param c             Valid {@code Context}, otherwise {@code null} will be returned.
     * @param clazz         Activity started by the shortcut.
     * @param title         Title of the new Home screen item.
     * @param drawableResId Valid resource identifier to a drawable item.
     * @return Created target Intent or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent shortcut(final Context c, final Class<? extends Activity> clazz,
                                  final String title, final int drawableResId) {

        // A null context or class, an empty title or a resource id below 1 returns null.
        if (c == null || clazz == null
                || TextUtils.isEmpty(title)
                || drawableResId < 1
        ) return null;

        final Context context = c.getApplicationContext();

        final Intent shortcutIntent = new Intent(context, clazz);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        // The launcher action is given as a literal string, and the launcher must declare a
        // handler for it or isSupported yields null.
        final Intent target = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        target.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        target.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        target.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, drawableResId));
        // Asks the launcher not to add a second icon if an identical shortcut already exists.
        target.putExtra("duplicate", false);

        return !isSupported(c, target) ? null : target;
    }

    /**
     * Creates a target to set a timer for a specified length of time, skipping the UI.
     *
     * @param c       Valid {@code Context}, otherwise {@code null} will be returned.
     * @param title   Message of the timer.
     * @param seconds Length of the timer, in seconds.
     * @return Created target Intent or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent timer(final Context c, final String title, final int seconds) {

        // Zero or negative lengths return null before any intent is built.
        if (c == null || seconds < 1) return null;

        // EXTRA_SKIP_UI asks the clock app to start the timer without showing its own screen.
        final Intent target = new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_MESSAGE, title)
                .putExtra(AlarmClock.EXTRA_LENGTH, seconds)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);

        return !isSupported(c, target) ? null : target;
    }

    /**
     * Creates a target to publish a post with the Twitter composer.
     *
     * @param c    Valid {@code Context}, otherwise {@code null} will be returned.
     * @param text Text to be published.
     * @return Created target Intent or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent twitter(final Context c, final String text) {
        if (c == null) return null;

        // This intent is only a template; explicitIntentsFrom copies it for the matching Twitter
        // activity.
        final Intent target = new Intent();

        target.setAction(Intent.ACTION_SEND);
        target.setType("text/plain");
        target.putExtra(Intent.EXTRA_TEXT, text);

        // The TWITTER filter is compared with lowercased package and activity names. If the
        // composer activity is not installed, the list is empty and null is returned.
        final Pair<List<Intent>, List<ResolveInfo>> pair = explicitIntentsFrom(c, target, TWITTER);

        if (pair.first.isEmpty()) return null;

        // Only the first match is used; with a single filter explicitIntentsFrom returns at most
        // one intent.
        final Intent result = pair.first.get(0);

        return !isSupported(c, result) ? null : result;
    }

    /**
     * Creates a target to send a direct message to a Twitter user.
     *
     * @param context A valid Android context, otherwise {@code null} will be returned.
     * @param userId That user's Twitter identifier.
     */
    public static Intent twitterDirectMessage(final Context context, final String userId) {
        if (context == null) return null;

        // A null userId becomes an empty id, so the extra is always a one-element String array.
        final String recipientId = userId != null ? userId : "";
        final Intent target = new Intent();

        target.setAction(Intent.ACTION_SEND);
        target.setType("text/plain");
        target.putExtra("user_ids", new String[]{ recipientId });

        final Pair<List<Intent>, List<ResolveInfo>> pair = explicitIntentsFrom(context, target, TWITTER_TO);

        if (pair.first.isEmpty()) return null;

        final Intent result = pair.first.get(0);

        return !isSupported(context, result) ? null : result;
    }

    /**
     * Creates a list of targets for available email applications.
     * Optionally, if filters are provided, only targets whose package or activity names contain any of them are added.
     *
     * @param context  A valid Android context, otherwise an empty {@link List} will be returned.
     * @param subject Preset subject for all available email applications.
     * @param text    Preset body text (HTML) for all available email applications.
     * @param to      Preset "to" sections for all available email applications.
     * @param cc      Preset "CC" sections for all available email applications.
     * @param filters Optional list of Strings for flexible selection, e.g. to only accept Gmail.
     * @return {@code List} of created targets, or an empty {@link List} if no target was found, or given inputs were not enough.
     */
    public static List<Intent> emailApps(Context context, final String subject, final String text, String[] to, String[] cc, final String... filters) {
        if (context == null) return Collections.emptyList();

        // Null subject and body become empty strings, so the extras are never null. "to" and "cc"
        // are put as given and may be null.
        final String body = text != null ? text : "";
        final String emailSubject = subject != null ? subject : "";

        final Intent target = new Intent(Intent.ACTION_SENDTO);
        target.setType("text/html");
        // setData clears the type set just above, so the intent resolves by the "mailto:" scheme
        // alone. Reversing the two calls would drop the data instead.
        target.setData(Uri.parse("mailto:"));
        target.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // The body is parsed as HTML and sent as styled text, not as the raw markup string.
        target.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        target.putExtra(Intent.EXTRA_EMAIL, to);
        target.putExtra(Intent.EXTRA_CC, cc);

        // Filters must be lowercase to match, because only the package and activity names are
        // lowercased before the contains test.
        return explicitIntentsFrom(context, target, filters).first;
    }

    /**
     * Creates a target list for available email applications and wraps them into a system chooser target.
     * Optionally, if filters are provided, only targets whose package or activity names contain any of them are added.
     *
     * @param context       A valid Android context, otherwise {@code null} will be returned.
     * @param chooserTitle Title of the chooser GUI window.
     * @param subject      Preset subject for all available email applications.
     * @param text         Preset body text (HTML) for all available email applications.
     * @param to           Preset "to" sections for all available email applications.
     * @param cc           Preset "CC" sections for all available email applications.
     * @param filters      Optional list of Strings for flexible selection, e.g. to only accept Gmail.
     * @return Created target Intent or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent emailChooser(Context context, final String chooserTitle, final String subject, final String text, String[] to, String[] cc, final String... filters) {
        if (context == null) return null;

        final String body = text != null ? text : "";
        final String title = chooserTitle != null ? chooserTitle : "";
        final String emailSubject = subject != null ? subject : "";

        final Intent target = new Intent(Intent.ACTION_SENDTO);
        target.setType("text/html");
        // As in emailApps, this setData clears the "text/html" type, leaving only the "mailto:"
        // data to resolve against.
        target.setData(Uri.parse("mailto:"));
        target.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        target.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        target.putExtra(Intent.EXTRA_EMAIL, to);
        target.putExtra(Intent.EXTRA_CC, cc);

        List<Intent> list = explicitIntentsFrom(context, target, filters).first;

        // chooser uses the last listed app as the chooser target and returns null when the list is
        // empty.
        return chooser(context, title, list.toArray(new Intent[list.size()]));
    }

    /**
     * Creates a list of targets for applications that are able to share plain text.
     * Optionally, if filters are provided, only targets whose package or activity names contain any of them are added.
     *
     * @param c       Valid {@code Context}, otherwise an empty {@link List} will be returned.
     * @param subject Subject to be shared.
     * @param text    Text to be shared.
     * @param filters Optional list of Strings for flexible selection, e.g. to only accept Twitter.
     * @return {@code List} of created targets, or an empty {@link List} if no target was found, or given inputs were not enough.
     */
    public static List<Intent> socialApps(final Context c, final String subject,
                                          final String text, final String... filters) {

        if (c == null) return Collections.emptyList();

        final String shareSubject = subject != null ? subject : "";
        final String shareText = text != null ? text : "";

        // Null subject and text were replaced with empty strings above, so both extras are always
        // present.
        final Intent target = new Intent(android.content.Intent.ACTION_SEND);
        target.setType("text/plain");
        target.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        target.putExtra(Intent.EXTRA_TEXT, shareText);

        return explicitIntentsFrom(c, target, filters).first;
    }

    /**
     * Creates a list of targets for applications that are able to share plain text and wraps them into a system chooser target.
     * Optionally, if filters are provided, only targets whose package or activity names contain any of them are added.
     *
     * @param context       Valid {@code Context}, otherwise {@code null} is returned.
     * @param chooserTitle Title of the chooser dialog GUI window.
     * @param subject      Subject to be shared.
     * @param text         Text to be shared.
     * @param filters      Optional list of Strings for flexible selection, e.g. to only accept Twitter.
     * @return Created target {@link Intent} or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent socialChooser(final Context context, final String chooserTitle, final String subject,
                                       final String text, final String... filters) {

        if (context == null) {
            return null;
        }

        final String shareSubject = subject != null ? subject : "";
        final String shareText = text != null ? text : "";
        final String title = chooserTitle != null ? chooserTitle : "";

        final Intent target = new Intent(android.content.Intent.ACTION_SEND);
        target.setType("text/plain");
        target.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        target.putExtra(Intent.EXTRA_TEXT, shareText);

        List<Intent> list = explicitIntentsFrom(context, target, filters).first;

        // An empty filtered list yields a zero-length array, which makes chooser return null.
        return chooser(context, title, list.toArray(new Intent[list.size()]));
    }

    /**
     * A Runnable that builds a social chooser when run and passes the result to the callback.
     */
    public abstract static class SocialChooserRunnable implements Runnable {

        /**
         * The context is held weakly. If it has been collected by the time run executes,
         * socialChooser receives null and the callback receives null.
         */
        private final WeakReference<Context> contextWeakReference;
        private final String dialogTitle;
        private final String title;
        private final String description;
        private Consumer<Intent> callback;

        private SocialChooserRunnable(final Context c, final String dialogTitle, final String title, final String description) {
            super();

            this.contextWeakReference = new WeakReference<>(c);

            this.dialogTitle = dialogTitle != null ? dialogTitle : "";
            this.title = title != null ? title : "";
            this.description = description != null ? description : "";

            // getCallback is read once, during construction. A later change to what it returns has
            // no effect, and a null callback makes run do nothing.
            callback = this.getCallback();
        }

        @Override
        public void run() {
            if (callback != null) {
                // No filters are passed, so every app that handles plain-text SEND is offered.
                Intent intent = socialChooser(contextWeakReference.get(), dialogTitle, title, description);
                callback.accept(intent);
            }
        }

        public abstract Consumer<Intent> getCallback();
    }

    /**
     * Creates a {@link Runnable} that builds a social chooser target (see {@link #socialChooser}) and hands it to the callback.
     *
     * @param c            Valid {@code Context}, otherwise the callback receives {@code null}.
     * @param callback     Receives the {@code Intent} instance created when run.
     * @param chooserTitle Title of the chooser dialog GUI window.
     * @param subject      Subject to be shared.
     * @param text         Text to be shared.
     */
    public static SocialChooserRunnable socialChooserRunnable(final Context c,
                                                              final Consumer<Intent> callback,
                                                              final String chooserTitle,
                                                              final String subject, final String text) {

        // The anonymous subclass returns the captured callback, which the base constructor reads
        // through getCallback.
        return new SocialChooserRunnable(c, chooserTitle, subject, text) {
            @Override
            public Consumer<Intent> getCallback() {
                return callback;
            }
        };
    }

    /**
     * Creates a list of targets for available phone applications.
     *
     * @param c      Valid {@code Context}, otherwise an empty {@link List} will be returned.
     * @param number Preset phone number.
     * @return {@code List} of created targets, or an empty {@link List} if no target was found, or given inputs were not enough.
     */
    public static List<Intent> phoneApps(final Context c, final String number) {

        // A null context or an empty number returns an empty list before any query.
        if (c == null || TextUtils.isEmpty(number)) return Collections.emptyList();

        Intent target = new Intent(Intent.ACTION_DIAL);

        try {
            // The number is appended as given. For example, "555 0100" gives "tel:555 0100".
            target.setData(Uri.parse("tel:" + number));
        } catch (Exception e) {
            // A failure while building the URI is logged and treated as "no target", so the result
            // is an empty list.
            Logs.printStackTrace(e);
            target = null;
        }

        if (target == null) return Collections.emptyList();

        return explicitIntentsFrom(c, target).first;
    }

    /**
     * Creates a list of targets for available SMS applications.
     *
     * @param c    Valid {@code Context}, otherwise an empty {@link List} will be returned.
     * @param to   Preset phone number as "to" argument; must be a whole number.
     * @param text Preset SMS message text.
     * @return {@code List} of created targets, or an empty {@link List} if no target was found, or given inputs were not enough.
     */
    public static List<Intent> smsApps(final Context c, final String to, String text) {

        if (c == null) return Collections.emptyList();

        text = text != null ? text : "";

        Intent target = new Intent(Intent.ACTION_VIEW);

        try {
            // "to" must parse as a long, and is then used as given, so "0123" keeps its zero. A null
            // value or a value with spaces or dashes throws, which ends in an empty list.
            Long.parseLong(to);
            final String address = to;
            target.setData(Uri.parse("sms:" + address));

            // The address extra is the number as a string, which SMS apps read.
            if (!TextUtils.isEmpty(to))
                target.putExtra("address", address);

            if (!TextUtils.isEmpty(to))
                target.putExtra("sms_body", text);

        } catch (Exception e) {
            // Any exception from the parsing or URI steps discards the target, and the method
            // returns an empty list.
            Logs.printStackTrace(e);
            target = null;
        }

        if (target == null) return Collections.emptyList();

        return explicitIntentsFrom(c, target).first;
    }

    /**
     * Creates targets for available SMS applications and wraps them into a system chooser target.
     * Optionally, if filters are provided, only targets whose package or activity names contain any of them are added.
     *
     * @param chooserTitle Title of the chooser dialog GUI window.
     * @param to           Preset phone number as "to" argument; ignored unless positive.
     * @param text         Preset SMS message text.
     * @param subject      The subject to use.
     * @param filters      Optional list of Strings for flexible selection.
     * @return Created target {@code Intent} or {@code null} if arguments were not enough or no target was found.
     */
    public static Intent smsChooser(final Context context, final String chooserTitle, long to,
                                    final String text, String subject, final String... filters) {

        // No null check is done on context here. explicitIntentsFrom then returns an empty list
        // and chooser returns null.
        final String title = chooserTitle != null ? chooserTitle : "";

        subject = subject != null ? subject : "";

        // Non-positive numbers give an empty address, so the data becomes plain "sms:". For
        // example, 5550100 gives "sms:5550100".
        final String address = to > 0 ? to + "" : "";

        final Intent target = new Intent(Intent.ACTION_VIEW);
        target.setData(Uri.parse("sms:" + address));

        target.putExtra("address", address);
        // The text is put under both "sms_body" and EXTRA_TEXT, and it may be null.
        target.putExtra("sms_body", text);
        target.putExtra(Intent.EXTRA_SUBJECT, subject);
        target.putExtra(Intent.EXTRA_TEXT, text);

        List<Intent> list = explicitIntentsFrom(context, target, filters).first;

        return chooser(context, title, list.toArray(new Intent[list.size()]));
    }

    /**
     * Creates a target for the system chooser from the last supported target and adds the other supported targets
     * as initial intents.
     *
     * @param c       A valid Android context, otherwise {@code null} will be returned.
     * @param title   Title of the chooser GUI window.
     * @param intents The {@code Intent}s to be offered by the system chooser.
     * @return {@code Intent} Targets for the system chooser, or null.
     */
    public static Intent chooser(final Context c, final String title, final Intent... intents) {

        // A null context or a null or empty array returns null.
        if (c == null || intents == null || intents.length == 0)
            return null;

        final List<Intent> list = new ArrayList<>(Arrays.asList(intents));

        // The loop walks backwards so that remove(i) never shifts entries that have not been
        // checked yet.
        for (int i = list.size() - 1; i > -1; i--) {

            final Intent target = list.get(i);

            // Null and unsupported entries are dropped. For example, [A, null, B, C] with C
            // unsupported leaves [A, B].
            if (target == null || !isSupported(c, target))
                list.remove(i);
        }

        if (list.isEmpty()) return null;

        // The last remaining entry becomes the chooser target and the rest become
        // EXTRA_INITIAL_INTENTS. With [A, B], B is the target and A is an initial intent.
        Intent result = Intent.createChooser(list.remove(list.size() - 1), title);
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Intent[list.size()]));

        return !isSupported(c, result) ? null : result;
    }

    /**
     * Creates a {@link List} of new explicit intents from the provided implicit intent for each resolved application activity.
     *
     * @param c       Valid {@code Context}, otherwise empty lists will be returned.
     * @param intent  The Intent to start the application activity. It must have all the required fields.
     * @param filters Filters matched against package and activity names; for each filter only the first match is taken. If no filter is set, then all are returned.
     * @return New explicit intents and resolved information result based on this implicit intent.
     */
    public static Pair<List<Intent>, List<ResolveInfo>> explicitIntentsFrom(final Context c, final Intent intent,
                                                                            final String... filters) {
        // Both lists are always returned non-null; callers use .first without checking it.
        final Pair<List<Intent>, List<ResolveInfo>> pair =
                new Pair<>(new ArrayList<Intent>(), new ArrayList<ResolveInfo>());

        if (c == null || intent == null)
            return pair;

        final PackageManager pm = c.getPackageManager();
        // Flags 0 means only activities matching the intent as given are returned.
        final List<ResolveInfo> results = pm.queryIntentActivities(intent, 0);

        if (results == null || results.isEmpty()) return pair;

        if (filters == null || filters.length == 0) {

            // Without filters, every resolved activity gets its own explicit intent, in the order
            // the query returned them.
            for (final ResolveInfo res : results) {

                if (res == null
                        || res.activityInfo == null
                        || TextUtils.isEmpty(res.activityInfo.name))
                    continue;

                // Each target is a copy, so the caller's implicit intent is left unchanged.
                final Intent target = new Intent(intent);
                target.setComponent(new ComponentName(
                        res.activityInfo.packageName, res.activityInfo.name));
                target.setPackage(res.activityInfo.packageName);

                if (isSupported(c, target)) {
                    // The two lists are appended together, so index i in first always matches
                    // index i in second.
                    pair.first.add(target);
                    pair.second.add(res);
                }
            }

            return pair;
        }

        // Results follow the order of the filters, with at most one entry per filter. Two filters
        // that match the same activity add it twice.
        for (final String filter : filters) {

            // Null or empty filters are skipped rather than matching everything.
            if (TextUtils.isEmpty(filter)) continue;

            for (final ResolveInfo res : results) {

                final ActivityInfo activityInfo = res != null ? res.activityInfo : null;

                if (activityInfo == null
                        || TextUtils.isEmpty(activityInfo.packageName)
                        || TextUtils.isEmpty(activityInfo.name)) continue;

                // Only the names are lowercased, so a filter with uppercase letters never matches.
                if (activityInfo.packageName.toLowerCase().contains(filter)
                        || activityInfo.name.toLowerCase().contains(filter)) {

                    final Intent target = new Intent(intent);
                    target.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    target.setPackage(activityInfo.packageName);
                    if (isSupported(c, target)) {
                        pair.first.add(target);
                        pair.second.add(res);
                    }

                    // The break stops at the first activity matching this filter, even if that
                    // match failed isSupported and nothing was added.
                    break;
                }
            }
        }

        return pair;
    }

    /**
     * Verifies if the provided intent resolves to an activity, service or broadcast receiver. The purpose of this method is to avoid crashes.
     *
     * @param intent A valid intent instance, otherwise {@code false} will be returned.
     * @param c A valid context instance or will return {@code false}.
     * @return {@code true} or {@code false} depending on whether the provided {@code Intent} can be handled.
     */
    public static boolean isSupported(final Context c, final Intent intent) {

        // A null context gives a null PackageManager and therefore false.
        final PackageManager pm = c != null ? c.getPackageManager() : null;

        if (pm == null || intent == null)
            return false;

        // A resolved activity is checked first. The query fallbacks below run only when no
        // activity is found.
        if (intent.resolveActivity(pm) != null)
            return true;

        // A true result can come from a service or a broadcast receiver alone, so it does not
        // guarantee that startActivity will succeed.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        if (list.isEmpty())
            list = pm.queryIntentServices(intent, 0);

        if (list.isEmpty())
            list = pm.queryBroadcastReceivers(intent, 0);

        return !list.isEmpty();
    }

    /**
     * Builds a multi-line debug dump of action, type, categories, data, component and extras. A
     * null intent still produces the header line.
     */
    public static String toString(Intent intent) {
        if (intent == null) return ".\n.................................................\nIntent :: " + "null";

        String string = ".\n.................................................\nIntent :: action: " + intent.getAction() + ", type: "+ intent.getType();

        Set<String> categories = intent.getCategories();

        if (categories != null) {
            string += "\n. categories: " + Arrays.toString(categories.toArray(new String[categories.size()]));
        } else {
            string += "\n. categories: none";
        }

        if (intent.getData() != null) {
            string += "\n. data: " + intent.getData().toString();
        } else {
            string += "\n. data: none";
        }

        if (intent.getComponent() != null) {
            // The package and the short class name are joined with no separator between them.
            string += "\n. componentName: " + intent.getComponent().getPackageName() + intent.getComponent().getShortClassName();
        } else {
            string += "\n. componentName: none";
        }

        final Bundle extras = intent.getExtras();

        if (extras != null) {

            string += "\n. Extras:";

            // Null extra values are skipped. Primitive and String arrays are printed element by
            // element instead of with their identity hash.
            for (String key : extras.keySet()) {

                Object extra = extras.get(key);

                if (extra == null || extra.getClass() == null) continue;

                String value = extra.toString();
                if (extra instanceof short[]) {
                    value = Arrays.toString((short[]) extra);
                } else if (extra instanceof int[]) {
                    value = Arrays.toString((int[]) extra);
                } else if (extra instanceof long[]) {
                    value = Arrays.toString((long[]) extra);
                } else if (extra instanceof float[]) {
                    value = Arrays.toString((float[]) extra);
                } else if (extra instanceof double[]) {
                    value = Arrays.toString((double[]) extra);
                } else if (extra instanceof String[]) {
                    value = Arrays.toString((String[]) extra);
                } else if (extra instanceof Bundle) {
                    // Nested Bundles are expanded one level deep, and the Bundle is then also
                    // printed whole by the line after the branch.
                    string += "\n. " + key + ", Bundle:";

                    Bundle bundle = (Bundle) extra;

                    for (String innerKey : bundle.keySet()) {

                        Object innerExtra = bundle.get(innerKey);

                        if (innerExtra == null || innerExtra.getClass() == null) continue;

                        String innerValue = innerExtra.toString();
                        if (innerExtra instanceof short[]) {
                            innerValue = Arrays.toString((short[]) innerExtra);
                        } else if (innerExtra instanceof int[]) {
                            innerValue = Arrays.toString((int[]) innerExtra);
                        } else if (innerExtra instanceof long[]) {
                            innerValue = Arrays.toString((long[]) innerExtra);
                        } else if (innerExtra instanceof float[]) {
                            innerValue = Arrays.toString((float[]) innerExtra);
                        } else if (innerExtra instanceof double[]) {
                            innerValue = Arrays.toString((double[]) innerExtra);
                        } else if (innerExtra instanceof String[]) {
                            innerValue = Arrays.toString((String[]) innerExtra);
                        }

                        string += String.format("\n. . %s, %s, %s", innerKey, innerExtra.getClass().getSimpleName(), innerValue);
                    }
                }

                string += String.format("\n. %s, %s, %s", key, extra.getClass().getSimpleName(), value);
            }
        }

        string += "\n.................................................";

        return string;
    }
}

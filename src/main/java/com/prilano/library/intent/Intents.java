/*
 * Builds Android intents for common actions (alarm, timer, browser, Play Store, launcher shortcut,
 * text sharing, email, SMS, dialing, app settings) and usually returns them only when the package
 * manager reports a handler, otherwise null or an empty list. isSupported is the shared gate that
 * most builders call last. explicitIntentsFrom turns one implicit intent into one explicit copy
 * per resolved activity, optionally narrowed by name filters. chooser wraps such copies in a
 * system chooser. No mutable state is shared between calls; toString renders an intent as
 * multi-line log text.
 */
package com.prilano.library.intent;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import com.prilano.library.util.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import java9.util.function.Consumer;

@SuppressWarnings("unused")
public final class Intents {

	/**
	 * Filter fragments for explicitIntentsFrom, which tests whether the lowercased package or
	 * activity name contains them; the filter itself is not lowercased, so filters must be
	 * lowercase to match.
	 */
	public static final String EMAIL = "android.email";
	public static final String GMAIL = "android.gm";
	public static final String GOOGLE_INBOX = "android.apps.inbox";

	public static final String FACEBOOK = "com.facebook";

	/**
	 * Matched the same way as the other fragments, against either the package name or the activity
	 * class name of each resolved activity.
	 */
	public static final String TWITTER = "com.twitter.android.composer";
	public static final String TWITTER_TO = "com.twitter.android.dm";
	public static final String GOOGLE_PLAY = "android.vending";

	/**
	 * Each constant holds a Play Store URL prefix, and playStoreUrl appends the query to it.
	 */
	public enum PlayStorePlace {
		APP_PAGE("https://play.google.com/store/apps/details?id="),
		PRODUCT_LIST("https://play.google.com/store/search?q=pub:"),
		SEARCH_APPS("https://play.google.com/store/search?&c=apps&q=");

		public final String url;

		PlayStorePlace(String url) {
			this.url = url;
		}
	}

	/**
	 * Intent to set an alarm
	 */
	public static Intent alarm(final Context context, final String message, final int hour, final int minute) {
		// A null context returns null before any intent is built, because isSupported needs the
		// context's package manager.
		if (context == null) {
			return null;
		}
		Intent intentAlarm = new Intent(AlarmClock.ACTION_SET_ALARM)
				.putExtra(AlarmClock.EXTRA_MESSAGE, message)
				.putExtra(AlarmClock.EXTRA_HOUR, hour)
				.putExtra(AlarmClock.EXTRA_MINUTES, minute);

		// When no installed clock app handles ACTION_SET_ALARM, the caller gets null rather than
		// an intent that would fail to start.
		if (!isSupported(context, intentAlarm)) {
			return null;
		}
		return intentAlarm;
	}

	/**
	 * Intent address can be url ({@link android.util.Patterns#WEB_URL}) or any other intent schema such as "geo:" or "market:"
	 */
	public static Intent browser(final Context context, final String address) {
		if (context == null) {
			return null;
		}

		// Uri.parse does not validate the address, so an unknown scheme shows up only as a null
		// result through isSupported.
		Uri uri = Uri.parse(address);
		Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);

		if (!isSupported(context, intentBrowser)) {
			return null;
		}

		return intentBrowser;
	}

	/**
	 * Example: APP_PAGE with query null and package "a.b" gives the APP_PAGE prefix plus "a.b";
	 * SEARCH_APPS with "maps" gives its prefix plus "maps". The query is appended unchanged.
	 */
	public static String playStoreUrl(String packageName, PlayStorePlace place, String query) {
		// Normalising null to "" keeps the concatenation from producing the text "null".
		query = query == null ? "" : query;
		String url = place.url + query;
		// Only APP_PAGE falls back to the package name; the other places with an empty query yield
		// the bare prefix.
		if (PlayStorePlace.APP_PAGE == place && TextUtils.isEmpty(query)) {
			url = place.url + packageName;
		}
		return url;
	}

	/**
	 * Intent for google play: application page, developer apps list or apps search.
	 * An empty query on the application page opens this application's page.
	 */
	public static Intent playStore(final Context context, final PlayStorePlace place, final String query) {
		// Passes this context's package name, so an empty query on APP_PAGE points at the calling
		// application.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl(context.getPackageName(), place, query)));
		if (!isSupported(context, intent)) {
			return null;
		}
		return intent;
	}

	public static Intent shortcut(final Context context, final Class<? extends Activity> activity, final String shortcutName, final int iconResId) {
		// Any missing piece, or a resource id below 1, returns null instead of an intent that the
		// launcher could not use.
		if (context == null || activity == null || TextUtils.isEmpty(shortcutName) || iconResId < 1) {
			return null;
		}

		Context appContext = context.getApplicationContext();
		Intent shortcutIntent = new Intent(appContext, activity);
		shortcutIntent.setAction("android.intent.action.MAIN");
		// This is a broadcast action, so it passes isSupported through the broadcast-receiver
		// query rather than the activity lookup.
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		// The icon resource is resolved against the application context's package.
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appContext, iconResId));
		addIntent.putExtra("duplicate", false);
		if (!isSupported(context, addIntent)) {
			return null;
		}
		return addIntent;
	}

	/**
	 * Intent to share content url as plain text
	 */
	public static Intent contentUrl(final String contentUrl) {
		// Takes no context, so unlike most builders here it does no support check and may return
		// an intent nothing can handle.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, contentUrl);
		return intent;
	}

	/**
	 * Intent timer
	 */
	public static Intent timer(final Context context, final String message, final int seconds) {
		// A length below one second is rejected up front.
		if (context == null || seconds < 1) {
			return null;
		}
		Intent intent = new Intent(android.provider.AlarmClock.ACTION_SET_TIMER)
				.putExtra(AlarmClock.EXTRA_MESSAGE, message)
				.putExtra(AlarmClock.EXTRA_LENGTH, seconds)
				.putExtra(AlarmClock.EXTRA_SKIP_UI, true);

		if (!isSupported(context, intent)) {
			return null;
		}

		return intent;
	}

	/**
	 * Builds a plain-text share and narrows it to the first resolved activity whose package or
	 * activity name contains TWITTER; null when none is found.
	 */
	public static Intent twitter(final Context context, final String link) {
		if (context == null) {
			return null;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, link);

		List<Intent> explicitIntents = explicitIntentsFrom(context, intent, TWITTER).first;
		if (explicitIntents.isEmpty()) {
			return null;
		}

		// Only the first match is used; explicitIntentsFrom returns at most one intent per filter,
		// and exactly one filter is given here.
		intent = explicitIntents.get(0);
		if (isSupported(context, intent)) {
			return intent;
		}

		return null;
	}

	public static Intent twitterDirectMessage(final Context context, final String twitterUsername) {
		if (context == null) {
			return null;
		}
		// A null or empty username becomes "", so the extra below is always a one-element array.
		String to = TextUtils.isEmpty(twitterUsername) ? "" : twitterUsername;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("user_ids", new String[]{to});

		List<Intent> explicitIntents = explicitIntentsFrom(context, intent, TWITTER_TO).first;
		if (explicitIntents.isEmpty()) {
			return null;
		}

		intent = explicitIntents.get(0);
		if (isSupported(context, intent)) {
			return intent;
		}

		return null;
	}

	/**
	 * Intent for email application.
	 */
	public static List<Intent> emailApps(final Context context, final String subject, final String body, String[] to, String[] cc, final String... filters) {
		if (context == null) {
			return Collections.emptyList();
		}
		String subj = TextUtils.isEmpty(subject) ? "" : subject;
		// The body is passed through Html.fromHtml, so EXTRA_TEXT carries styled text rather than
		// the raw markup.
		String message = body == null ? "" : body;

		Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
		shareIntent.setType("text/html");
		shareIntent.setData(Uri.parse("mailto:"));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		// to and cc are put as given, including null.
		shareIntent.putExtra(Intent.EXTRA_EMAIL, to);
		shareIntent.putExtra(Intent.EXTRA_CC, cc);
		return explicitIntentsFrom(context, shareIntent, filters).first;
	}

	/**
	 * Intent for email application.
	 */
	public static Intent emailChooser(final Context context, final String chooserTitle, final String subject, final String body, String[] to, String[] cc, final String... filters) {
		if (context == null) {
			return null;
		}
		String message = body == null ? "" : body;
		String title = TextUtils.isEmpty(chooserTitle) ? "" : chooserTitle;
		String subj = TextUtils.isEmpty(subject) ? "" : subject;

		Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
		shareIntent.setType("text/html");
		shareIntent.setData(Uri.parse("mailto:"));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		shareIntent.putExtra(Intent.EXTRA_EMAIL, to);
		shareIntent.putExtra(Intent.EXTRA_CC, cc);
		List<Intent> explicitIntents = explicitIntentsFrom(context, shareIntent, filters).first;
		// chooser drops unsupported entries again and returns null for an empty array.
		return chooser(context, title, explicitIntents.toArray(new Intent[explicitIntents.size()]));
	}

	/**
	 * Intents for social applications
	 */
	public static List<Intent> socialApps(final Context context, final String subject, final String message, final String... filters) {
		if (context == null) {
			return Collections.emptyList();
		}
		String subj = TextUtils.isEmpty(subject) ? "" : subject;
		String msg = TextUtils.isEmpty(message) ? "" : message;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, subj);
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		return explicitIntentsFrom(context, intent, filters).first;
	}

	/**
	 * Intent for social applications
	 */
	public static Intent socialChooser(final Context context, final String dialogTitle, final String subject, final String message, final String... filters) {
		if (context == null) {
			return null;
		}
		String title = TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle;
		String subj = TextUtils.isEmpty(subject) ? "" : subject;
		String msg = TextUtils.isEmpty(message) ? "" : message;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, subj);
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		List<Intent> explicitIntents = explicitIntentsFrom(context, intent, filters).first;
		return chooser(context, title, explicitIntents.toArray(new Intent[explicitIntents.size()]));
	}

	/**
	 * Wraps the callback in an anonymous subclass; the runnable, when run, builds socialChooser
	 * without filters, so every app that accepts a plain-text send is offered.
	 */
	public static SocialChooserRunnable socialChooserRunnable(final Context context, Consumer<Intent> callback, final String dialogTitle, final String subject, final String message) {
		return new SocialChooserRunnable(context, dialogTitle, subject, message) {
			@Override
			public Consumer<Intent> getCallback() {
				return callback;
			}
		};
	}

	/**
	 * Defers building the social chooser until run() is called, e.g. when posted to a handler, and
	 * hands the result to a callback.
	 */
	public static abstract class SocialChooserRunnable implements Runnable {
		/**
		 * Held weakly so a pending runnable does not keep the context alive; if it has been
		 * cleared, socialChooser gets null and the callback receives null.
		 */
		private final WeakReference<Context> contextWeakReference;
		private final String dialogTitle;
		private final String subject;
		private final String message;

		/**
		 * Set once in the constructor from getCallback(); later changes in what getCallback
		 * returns are not seen by run.
		 */
		private Consumer<Intent> callback;

		private SocialChooserRunnable(final Context context, final String dialogTitle, final String subject, final String message) {
			this.contextWeakReference = new WeakReference<>(context);
			this.dialogTitle = dialogTitle == null ? "" : dialogTitle;
			this.subject = subject == null ? "" : subject;
			this.message = message == null ? "" : message;
			// The subclass's getCallback is called from this constructor, and its result is cached
			// for run.
			this.callback = getCallback();
		}

		@Override
		public void run() {
			// With no callback nothing is built; otherwise the callback may still receive null
			// when no app or context is available.
			if (callback != null) {
				Intent intent = socialChooser(contextWeakReference.get(), dialogTitle, subject, message);
				callback.accept(intent);
			}
		}

		public abstract Consumer<Intent> getCallback();
	}

	/**
	 * Intents for phone applications {@link PackageManager#FEATURE_TELEPHONY}
	 */
	public static List<Intent> phoneApps(final Context context, final String phoneNumber) {
		// An empty number gives an empty list instead of a "tel:" intent with no number.
		if (context == null || TextUtils.isEmpty(phoneNumber)) {
			return Collections.emptyList();
		}
		Intent intent = new Intent(Intent.ACTION_DIAL);
		try {
			// Any exception while building the URI is logged and turns into an empty list.
			intent.setData(Uri.parse("tel:" + phoneNumber));
		} catch (Exception e) {
			Logs.printStackTrace(e);
			intent = null;
		}
		if (intent == null) {
			return Collections.emptyList();
		}
		// No filters, so every dialer activity yields an explicit intent.
		return explicitIntentsFrom(context, intent).first;
	}

	/**
	 * Intents for sms application {@link PackageManager#FEATURE_TELEPHONY}
	 */
	public static List<Intent> smsApps(final Context context, final String phoneNumber, final String message) {
		if (context == null) {
			return Collections.emptyList();
		}
		String msg = message == null ? "" : message;
		// Any phoneNumber that Long.parseLong rejects, including null or empty, makes the method
		// return an empty list. The number is kept as given, so a leading zero stays.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			Long.parseLong(phoneNumber);
			String number = phoneNumber;
			intent.setData(Uri.parse("sms:" + number));
			if (!TextUtils.isEmpty(phoneNumber)) {
				// The number is also put as the "address" extra, alongside the sms: URI, and the
				// body goes into "sms_body".
				intent.putExtra("address", number);
			}
			if (!TextUtils.isEmpty(phoneNumber)) {
				intent.putExtra("sms_body", msg);
			}
		} catch (Exception e) {
			Logs.printStackTrace(e);
			intent = null;
		}
		if (intent == null) {
			return Collections.emptyList();
		}
		return explicitIntentsFrom(context, intent).first;
	}

	/**
	 * Intents for sms application {@link PackageManager#FEATURE_TELEPHONY}
	 */
	public static Intent smsChooser(Context context, String chooserTitle, long phoneNumber, String body, String source, String... filters) {
		String title = TextUtils.isEmpty(chooserTitle) ? "" : chooserTitle;
		String subj = TextUtils.isEmpty(source) ? "" : source;
		// Zero or negative means no recipient, giving "sms:". Since the number is a long, a
		// leading zero is lost: 0123 becomes "123".
		String phone = phoneNumber <= 0 ? "" : phoneNumber + "";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:" + phone));
		intent.putExtra("address", phone);
		// The body is put both as "sms_body" and as EXTRA_TEXT, and source is sent as
		// EXTRA_SUBJECT.
		intent.putExtra("sms_body", body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subj);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		List<Intent> explicitIntents = explicitIntentsFrom(context, intent, filters).first;
		return chooser(context, title, explicitIntents.toArray(new Intent[explicitIntents.size()]));
	}

	/**
	 * Intent chooser for applications
	 */
	public static Intent chooser(final Context context, final String title, final Intent... chooserIntents) {
		if (context == null || chooserIntents == null || chooserIntents.length == 0) {
			return null;
		}

		// Copies into an ArrayList because the Arrays.asList view cannot remove elements.
		List<Intent> initialIntents = new ArrayList<>(Arrays.asList(chooserIntents));

		// Iterating backwards lets remove(i) run without shifting entries that have not yet been
		// visited.
		for (int i = initialIntents.size() - 1; i > -1; --i) {
			Intent intent = initialIntents.get(i);
			if (intent == null || !isSupported(context, intent)) {
				initialIntents.remove(i);
			}
		}

		if (initialIntents.isEmpty()) {
			return null;
		}

		// Removing the target before building the array keeps it from appearing twice in the
		// chooser.
		Intent intent = Intent.createChooser(initialIntents.remove(initialIntents.size() - 1), title);
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[initialIntents.size()]));

		if (!isSupported(context, intent)) {
			return null;
		}

		return intent;
	}

	/**
	 * Intents for applications
	 */
	public static Pair<List<Intent>, List<ResolveInfo>> explicitIntentsFrom(final Context context, final Intent baseIntent, String... filters) {
		Pair<List<Intent>, List<ResolveInfo>> appsTuple = new Pair<>(new ArrayList<Intent>(), new ArrayList<ResolveInfo>());
		if (context == null || baseIntent == null) {
			return appsTuple;
		}
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(baseIntent, 0);
		if (resolveInfos == null || resolveInfos.isEmpty()) {
			return appsTuple;
		}

		// With filters, results follow the filter order, and the same app can appear twice when
		// two filters match it. Example: filters ("gm", "email") add the first activity containing
		// "gm", then the first containing "email".
		if (filters != null && filters.length != 0) {
			for (String filter : filters) {
				if (TextUtils.isEmpty(filter)) {
					continue;
				}
				// only the first matching application is taken for each filter
				for (ResolveInfo resolveInfo : resolveInfos) {
					ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
					// Because && binds tighter than ||, an entry is skipped when neither the
					// lowercased package name nor the lowercased activity name contains the
					// filter.
					if (activityInfo == null || TextUtils.isEmpty(activityInfo.packageName) || TextUtils.isEmpty(activityInfo.name) || !activityInfo.packageName.toLowerCase().contains(filter) && !activityInfo.name.toLowerCase().contains(filter)) {
						continue;
					}
					// Copying the base intent keeps its action, type, data and extras; setting
					// component and package makes the copy explicit.
					Intent explicitIntent = new Intent(baseIntent);
					explicitIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
					explicitIntent.setPackage(activityInfo.packageName);
					if (isSupported(context, explicitIntent)) {
						appsTuple.first.add(explicitIntent);
						appsTuple.second.add(resolveInfo);
					}
					// The break runs even when isSupported fails, so such a filter contributes
					// nothing rather than falling through to a later match.
					break;
				}
			}
		} else {
			// Without filters, every resolved activity with a non-empty name is included, in the
			// package manager's order.
			for (ResolveInfo resolveInfo : resolveInfos) {
				if (resolveInfo == null || resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.name)) {
					continue;
				}
				Intent explicitIntent = new Intent(baseIntent);
				explicitIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				explicitIntent.setPackage(resolveInfo.activityInfo.packageName);
				if (isSupported(context, explicitIntent)) {
					appsTuple.first.add(explicitIntent);
					appsTuple.second.add(resolveInfo);
				}
			}
		}
		return appsTuple;
	}

	/**
	 * Intent to edit application settings
	 */
	public static Intent appSettings(final Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI names this application, so the settings screen opens on its own details
		// page.
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		if (!isSupported(context, intent)) {
			return null;
		}
		return intent;
	}

	/**
	 * Can intent be resolved for an application
	 */
	public static boolean isSupported(final Context context, final Intent intent) {
		PackageManager manager = context != null ? context.getPackageManager() : null;
		if (manager == null || intent == null) {
			return false;
		}
		if (intent.resolveActivity(manager) != null) {
			return true;
		}
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
		if (list.isEmpty()) {
			list = manager.queryIntentServices(intent, 0);
		}
		if (list.isEmpty()) {
			list = manager.queryBroadcastReceivers(intent, 0);
		}
		return !list.isEmpty();
	}

	@SuppressLint("Override")
	public static String toString(final Intent intent) {
		if (intent == null) {
			return ".\n.................................................\nIntent :: " + "null";
		}
		String intentStr = ".\n.................................................\n" + "Intent :: " + "action: " + intent.getAction() + ", type: " + intent.getType();

		Set<String> categories = intent.getCategories();
		if (categories != null) {
			intentStr += "\n. categories: " + Arrays.toString(categories.toArray(new String[categories.size()]));
		} else {
			intentStr += "\n. categories: " + "none";
		}

		if (intent.getData() != null) {
			intentStr += "\n. data: " + intent.getData().toString();
		} else {
			intentStr += "\n. data: " + "none";
		}

		if (intent.getComponent() != null) {
			// Package and short class name are joined without a separator; a short name such as
			// ".Main" inside package "com.a" gives "com.a.Main".
			intentStr += "\n. componentName: " + intent.getComponent().getPackageName() + intent.getComponent().getShortClassName();
		} else {
			intentStr += "\n. componentName: " + "none";
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			intentStr += "\n. Extras:";
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				// Null extra values are left out of the dump entirely.
				if (value != null && value.getClass() != null) {
					String text = value.toString();
					// Short, int, long, float, double and String arrays are printed element by
					// element; other arrays such as byte[] keep their default toString.
					if (value instanceof short[]) {
						text = Arrays.toString((short[]) value);
					} else if (value instanceof int[]) {
						text = Arrays.toString((int[]) value);
					} else if (value instanceof long[]) {
						text = Arrays.toString((long[]) value);
					} else if (value instanceof float[]) {
						text = Arrays.toString((float[]) value);
					} else if (value instanceof double[]) {
						text = Arrays.toString((double[]) value);
					} else if (value instanceof String[]) {
						text = Arrays.toString((String[]) value);
					} else if (value instanceof Bundle) {
						// A nested bundle's entries are printed before the bundle's own summary
						// line, which the line after this branch still adds.
						intentStr += "\n. " + key + ", Bundle:";
						Bundle subBundle = (Bundle) value;
						for (String subKey : subBundle.keySet()) {
							Object subValue = subBundle.get(subKey);
							if (subValue != null && subValue.getClass() != null) {
								String subText = subValue.toString();
								if (subValue instanceof short[]) {
									subText = Arrays.toString((short[]) subValue);
								} else if (subValue instanceof int[]) {
									subText = Arrays.toString((int[]) subValue);
								} else if (subValue instanceof long[]) {
									subText = Arrays.toString((long[]) subValue);
								} else if (subValue instanceof float[]) {
									subText = Arrays.toString((float[]) subValue);
								} else if (subValue instanceof double[]) {
									subText = Arrays.toString((double[]) subValue);
								} else if (subValue instanceof String[]) {
									subText = Arrays.toString((String[]) subValue);
								}
								intentStr += String.format("\n. . %s, %s, %s", subKey, subValue.getClass().getSimpleName(), subText);
							}
						}
					}
					// Every non-null extra, bundles included, ends with a line of key, simple
					// class name and text.
					intentStr += String.format("\n. %s, %s, %s", key, value.getClass().getSimpleName(), text);
				}
			}
		}

		intentStr += "\n.................................................";

		return intentStr;
	}
}

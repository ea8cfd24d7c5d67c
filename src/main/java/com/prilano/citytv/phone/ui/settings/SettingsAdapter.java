/*
 * Renders the settings screen as a RecyclerView list in which each SettingsModel's layoutId is
 * both the view type and the layout to inflate. onCreateViewHolder picks a holder subclass from
 * that layout, and onBindViewHolder passes the row's model to that holder's update. BaseHolder
 * shows header and text rows and turns a tap into a browser URL, an email chooser, a Play Store
 * page or an authentication event on the EventBus, chosen by the model's category string.
 * SwitchHolder mirrors two boolean preferences and, when notifications are turned off, also
 * disables push and cancels stored reminder alarms. LocationHolder and FollowHolder fill a
 * location label and two social-link buttons.
 */
package com.prilano.citytv.phone.ui.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.ui.schedule.AlarmReceiver;
import com.prilano.citytv.phone.model.SettingsJava;
import com.prilano.citytv.phone.ui.font.NovaTextView;
import com.prilano.library.adobepass.ModifyAuthenticationEvent;
import com.prilano.library.util.Intents;
import com.prilano.library.util.Utilities;
import com.urbanairship.UAirship;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SettingsModel> settingsModelList;
    private final LayoutInflater layoutInflater;

    public SettingsAdapter(final Context context, final List<SettingsModel> settingsModelList) {
        // A null list is replaced by an empty list, so getItemCount returns 0 and no other method
        // has to null-check it.
        this.settingsModelList = (settingsModelList == null) ? Collections.emptyList() : settingsModelList;
        layoutInflater = LayoutInflater.from(context);
        // The ids come from getItemId, which uses each row's index; the fragment changes rows by
        // building a whole new adapter, not by inserting or moving rows.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id (see getItemViewType), so it can be inflated
        // directly; attachToRoot false leaves attaching the view to RecyclerView.
        View view = layoutInflater.inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.settings_follow_cell:
                return new FollowHolder(view);
            case R.layout.settings_list_header_cell:
            case R.layout.settings_text_cell:
                return new BaseHolder(view);
            case R.layout.settings_location_text_cell:
                return new LocationHolder(view);
            case R.layout.settings_switch_cell:
                return new SwitchHolder(view);
        }
        // Any other layout id gets a plain BaseHolder, which shows only a title if the layout has
        // a view with id title.
        return new BaseHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder created above is a BaseHolder or a subclass; update
        // then dispatches to the subclass override.
        final BaseHolder baseHolder = (BaseHolder)viewHolder;
        final SettingsModel model = settingsModelList.get(position);
        baseHolder.update(model);
    }

    @Override
    public int getItemCount() {
        return settingsModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with the same layout share recycled holders, so each update must reset any listener
        // or state it relies on.
        return settingsModelList.get(position).layoutId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Null when the inflated layout has no view with id title; update checks for that before
         * setting text or a click listener.
         */
        public final NovaTextView title;

        /**
         * Starts as EMPTY and is replaced on every bind; the click listener reads this field at
         * tap time, so a recycled holder acts on its latest model.
         */
        protected SettingsModel model;

        private BaseHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            model = SettingsModel.EMPTY;
        }

        protected void update(final SettingsModel model) {
            // A null model is treated as EMPTY, and an empty model (layoutId below 1) leaves the
            // row as it is.
            this.model = (model == null) ? SettingsModel.EMPTY : model;

            if (this.model.isEmpty) {
                return;
            }

            // The row's context must be an ApplicationActivity, or this cast throws
            // ClassCastException.
            final ApplicationActivity activity = (ApplicationActivity)itemView.getContext();
            if (title != null) {
                title.setText(this.model.title);
                // Every titled row gets a listener, including headers; a category with no case
                // below, such as HEADER, does nothing when tapped.
                itemView.setOnClickListener(v -> {
                    switch (this.model.category) {
                        case SettingsFragment.FAQ:
                            // A remote settings element looked up by key can override the link;
                            // when there is no element for the key, the built-in fallback URL is
                            // opened instead.
                            SettingsJava faqSetting = SettingsJava.getElement("faq");
                            String faqUrl = (faqSetting != null) ? faqSetting.uri : "https://www.channel.example/toronto/mobile-faq/";
                            activity.onUrlClick(faqUrl);
                            break;
                        case SettingsFragment.ORDER:
                            SettingsJava orderSetting = SettingsJava.getElement("howtoorder");
                            String orderUrl = (orderSetting != null) ? orderSetting.uri : "https://www.channel.example/toronto/mobile-how-to-order/";
                            activity.onUrlClick(orderUrl);
                            break;
                        case SettingsFragment.FEEDBACK:
                            // Feedback and help differ only in the recipient address; both pass
                            // the same string resource and the same body prefilled with device
                            // details.
                            final String[] feedbackTo = {activity.getString(R.string.settings_feedback_email)};
                            Intent feedbackIntent = Intents.emailChooser(
                                    activity,
                                    "",
                                    activity.getString(R.string.settings_feedback_email_text),
                                    String.format("My Device Info:<br>%s<br><br>My Feedback:<br>", Utilities.getApplicationDetails("5.7")),
                                    feedbackTo,
                                    null);
                            // A null chooser intent is skipped rather than started.
                            if (feedbackIntent != null) {
                                activity.startActivity(feedbackIntent);
                            }
                            break;
                        case SettingsFragment.HELP:
                            final String[] helpTo = {activity.getString(R.string.settings_help_email)};
                            Intent helpIntent = Intents.emailChooser(
                                    activity,
                                    "",
                                    activity.getString(R.string.settings_feedback_email_text),
                                    String.format("My Device Info:<br>%s<br><br>My Feedback:<br>", Utilities.getApplicationDetails("5.7")),
                                    helpTo,
                                    null);
                            if (helpIntent != null) {
                                activity.startActivity(helpIntent);
                            }
                            break;
                        case SettingsFragment.TOC:
                            SettingsJava tosSetting = SettingsJava.getElement("terms");
                            String tosUrl = (tosSetting != null) ? tosSetting.uri : "https://www.broadcastco.example/terms-of-service/";
                            activity.onUrlClick(tosUrl);
                            break;
                        case SettingsFragment.PRIVACY:
                            SettingsJava privacySetting = SettingsJava.getElement("privacy");
                            String privacyUrl = (privacySetting != null) ? privacySetting.uri : "https://www.broadcastco.example/privacy/";
                            activity.onUrlClick(privacyUrl);
                            break;
                        case SettingsFragment.POLITICALADSREGISTRY:
                            activity.onUrlClick("https://adsregistry.broadcastco.example/index_en.html");
                            break;
                        case SettingsFragment.RATE:
                            // Opens this app's own store page, found by the running package name.
                            final Intent rateIntent = Intents.playStore(activity, Intents.PlayStorePlace.APP_PAGE, activity.getPackageName());
                            if (rateIntent != null) {
                                activity.startActivity(rateIntent);
                            }
                            break;
                        case SettingsFragment.AUTHENTICATE:
                            // The action follows the label the fragment chose. When it built the
                            // row for an AdobePass state, the label is the sign-out string and a
                            // tap posts LOGOUT. The sign-in string posts LOGIN, and any other text
                            // posts nothing.
                            String signInLabel = this.title.getText().toString(); // Find out if the sign in button is currently showing
                            String signIn = itemView.getResources().getString(R.string.settings_sign_in);
                            String signOut = itemView.getResources().getString(R.string.settings_sign_out);
                            if(signInLabel.equals(signIn)) {
                                EventBus.getDefault().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
                            } else if (signInLabel.equals(signOut)) {
                                EventBus.getDefault().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGOUT));
                            }
                            break;
                    }
                });
            }
        }
    }

    /**
     * Overrides update without calling super, so switch rows get no row-level click listener.
     * Their state lives in the "com.prilano.citytv.phone" preferences file.
     */
    private static final class SwitchHolder extends BaseHolder {

        public final SwitchCompat switchCompat;

        private SwitchHolder(final View itemView) {
            super(itemView);
            switchCompat = itemView.findViewById(R.id.switchCompat);
        }

        @Override protected void update(final SettingsModel model) {
            this.model = (model == null) ? SettingsModel.EMPTY : model;

            if (this.model.isEmpty) {
                return;
            }

            // The application context must be the app's Application subclass, which supplies both
            // the preferences and the custom font.
            final Application application = (Application)itemView.getContext().getApplicationContext();
            final SharedPreferences preferences = application.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);
            switchCompat.setTypeface(application.getCustomFonts().novaRegular);
            switchCompat.setText(this.model.title);
            // A recycled holder still carries the other row's listener, which setChecked would
            // fire.
            switchCompat.setOnCheckedChangeListener(null);

            // Only DATA and NOTIFY have a case; any other category leaves the switch's checked
            // state unchanged and attaches no listener.
            switch (this.model.category) {
                case SettingsFragment.DATA:
                    // A missing key reads as false, so the switch starts off until the user turns
                    // it on.
                    final boolean dataAllowed = preferences.getBoolean("DATA_ALLOWED", false);
                    if (dataAllowed) {
                        switchCompat.setChecked(true);
                    } else {
                        switchCompat.setChecked(false);
                    }
                    // Attached only after setChecked, so restoring the stored value does not write
                    // it straight back; apply saves asynchronously.
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            if (isChecked) {
                                preferences.edit().putBoolean("DATA_ALLOWED", true).apply();
                            } else {
                                preferences.edit().putBoolean("DATA_ALLOWED", false).apply();
                            }
                        }
                    });
                    break;
                case SettingsFragment.NOTIFY:
                    // A missing key reads as false, so notifications show as off until enabled
                    // here.
                    final boolean notificationAllowed = preferences.getBoolean("GLOBAL_NOTIFICATION_ALLOWED", false);
                    if (notificationAllowed) {
                        switchCompat.setChecked(true);
                    } else {
                        switchCompat.setChecked(false);
                    }
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            if (isChecked) {
                                // The stored flag and the push manager's user-notification setting
                                // are changed together so the two agree.
                                preferences.edit().putBoolean("GLOBAL_NOTIFICATION_ALLOWED", true).apply();
                                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                            } else {
                                preferences.edit().putBoolean("GLOBAL_NOTIFICATION_ALLOWED", false).apply();
                                UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                                // Reminders live in a separate preferences file whose name comes
                                // from a string resource.
                                final SharedPreferences reminders = application.getSharedPreferences(application.getString(R.string.preference_notification_identity), Context.MODE_PRIVATE);
                                // Each reminder's alarm goes with it: its id is the request code.
                                for (final String id : reminders.getAll().keySet()) {
                                    // Only all-digit keys count as reminder ids. Key "42", for
                                    // example, rebuilds a broadcast PendingIntent for
                                    // AlarmReceiver with request code 42, which
                                    // AlarmManager.cancel matches against scheduled alarms.
                                    if (id.matches("\\d+")) {
                                        ((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(application,
                                                Integer.parseInt(id), new Intent(application, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                    }
                                }
                                // Clearing comes after the loop because the loop reads the keys;
                                // commit writes synchronously, so the file is empty once the
                                // listener returns.
                                reminders.edit().clear().commit();
                            }
                        }
                    });
                    break;
            }
        }
    }

    private static final class LocationHolder extends BaseHolder {

        /**
         * Hides BaseHolder's title field, but both look up the same view id, so they point to the
         * same view.
         */
        public final NovaTextView title;

        public final NovaTextView subtitle;

        private LocationHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }

        @Override
        protected void update(final SettingsModel model) {
            final ApplicationActivity activity = (ApplicationActivity)itemView.getContext();
            this.model = (model == null) ? SettingsModel.EMPTY : model;

            if (this.model.isEmpty) {
                return;
            }

            if (title != null) {
                // The heading is a fixed literal, and the model's title, the upper-cased region
                // from the fragment, goes into the subtitle; no click listener is set here.
                title.setText("Location");
                subtitle.setText(this.model.title);
            }
        }

        private static boolean promptForCity(final ApplicationActivity activity, final View view) {
            activity.promptUserToChooseCity();
            return true;
        }
    }

    private static final class FollowHolder extends BaseHolder {

        public final ImageView facebook;

        public final ImageView twitter;

        private FollowHolder(final View itemView) {
            super(itemView);
            facebook = itemView.findViewById(R.id.facebook);
            twitter = itemView.findViewById(R.id.twitter);
        }

        @Override
        protected void update(final SettingsModel model) {
            final ApplicationActivity activity = (ApplicationActivity)itemView.getContext();
            this.model = (model == null) ? SettingsModel.EMPTY : model;

            if (this.model.isEmpty) {
                return;
            }

            // No null check on title here, unlike BaseHolder, so the follow layout must contain
            // views with ids title, facebook and twitter.
            title.setText(this.model.title);
            // Both link URLs come from string resources and open through the activity's URL
            // handler.
            facebook.setOnClickListener(v -> activity.onUrlClick(activity.getString(R.string.settings_facebook_url)));
            twitter.setOnClickListener(v -> activity.onUrlClick(activity.getString(R.string.settings_twitter_url)));
        }
    }

    public static final class SettingsModel {

        /**
         * Layout id 0 marks the empty model; all four holders' update methods return early for it.
         */
        public static final SettingsModel EMPTY = new SettingsModel(0, "", "", "");

        /**
         * Matched against the SettingsFragment constants in switch statements to pick a row's
         * action or preference.
         */
        public final String category;
        public final String title;
        public final String hyperlink;
        /**
         * Resource id of the row layout, also returned as the RecyclerView view type.
         */
        public final int layoutId;
        public final boolean isEmpty;

        public SettingsModel(final int layoutId, final String title, final String hyperlink, final String category) {
            this.layoutId = layoutId;
            this.title = title;
            this.hyperlink = hyperlink;
            this.category = category;
            // Any layoutId below 1, such as EMPTY's 0, marks the model as empty; inflatable layout
            // resource ids are positive.
            isEmpty = layoutId < 1;
        }
    }
}

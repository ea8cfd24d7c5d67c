/*
 * Builds the rows of a home screen list, where each HomeModel row's layoutId serves as its view
 * type and picks both the container inflated in onCreateViewHolder and the branch that fills it in
 * onBindViewHolder. Title rows get a pager of spotlight items, grid rows get cells for free
 * episodes with watched progress, and live rows get a horizontal strip of schedule entries whose
 * icons offer play, login or a reminder toggle backed by SharedPreferences and an alarm.
 * Continue-watching and my-list rows are filled later by an EpisodeRunnable posted 100 ms after
 * bind. The fragment is reached through a weak reference, and the hosting ApplicationActivity
 * supplies the watched-content and watched-show maps plus the click handlers.
 */
package com.prilano.citytv.phone.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.model.WatchedContent;
import com.prilano.citytv.phone.model.WatchedShow;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.citytv.phone.ui.font.NovaLightTextView;
import com.prilano.citytv.phone.ui.font.NovaSemiBoldTextView;
import com.prilano.citytv.phone.ui.font.NovaTextView;
import com.prilano.citytv.phone.ui.schedule.AlarmReceiver;
import com.prilano.citytv.phone.ui.schedule.NotificationScheduler;
import com.prilano.citytv.phone.util.extensions.BroadcastScheduleJavaExtKt;
import com.prilano.citytv.phone.util.extensions.ContextExtKt;
import com.prilano.citytv.phone.util.extensions.StringExtKt;
import com.prilano.library.adobepass.ModifyAuthenticationEvent;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Logs;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Held weakly and read through get() on each bind and in click handlers, so the adapter does
     * not keep the fragment itself reachable.
     */
    private final WeakReference<HomeFragment> homeFragmentWeakReference;
    private List<HomeModel> homeModelList;
    /**
     * Only the most recently posted runnable is kept; each bind of a continue-watching or my-list
     * row overwrites it.
     */
    private EpisodeRunnable episodeRunnable;

    public HomeAdapter(HomeFragment homeFragment, List<HomeModel> homeModelList) {
        this.homeFragmentWeakReference = new WeakReference<>(homeFragment);
        this.homeModelList = homeModelList;
        // Stable ids here are the positions returned by getItemId.
        setHasStableIds(true);
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // viewType is the row's layoutId from getItemViewType; the three cell layouts are not
        // inflated here but share one horizontal scroll view container, and their own cell layout
        // is inflated per item during bind.
        switch (viewType) {
            case R.layout.homepagefragment_continue_watching_cell:
            case R.layout.homepagefragment_live_cell:
            case R.layout.homepagefragment_mylist_cell:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepagefragment_horizontal_scrollview, parent, false);
                break;

            case R.layout.homepagefragment_grid_layout:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepagefragment_grid_layout, parent, false);
                break;

            case R.layout.homepagefragment_title:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepagefragment_title, parent, false);
                break;

            // Any other id, header rows included, gets header_cell, whose header text is set by
            // the category switch in the default branch of onBindViewHolder.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_cell, parent, false);
                break;

        }
        return new HomeAdapter.ViewHolder(view);
    }

    /**
     * Looks up the image of the given format name through ImageModel.Companion.getElement and
     * returns its URL, or null when no element is found.
     */
    private String getUrl(List<ImageModel> imageList, String requiredFormatName) {
        ImageModel imageModel = ImageModel.Companion.getElement(imageList, requiredFormatName);

        if (imageModel != null) {
            return imageModel.getUrl();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final HomeAdapter.ViewHolder holder, int position) {
        // The row's layoutId picks the branch and must match the view type used at create time,
        // because each branch casts itemView to the container type inflated for that id.
        HomeModel rows = homeModelList.get(position);
        switch (rows.layoutId) {
            case R.layout.homepagefragment_title:
                ((ViewPager) holder.itemView).setAdapter(new FeaturedPagerAdapter(rows.getSpotlight()));
                break;

            case R.layout.homepagefragment_grid_layout:
                DisplayMetrics metrics = new DisplayMetrics();
                ApplicationActivity applicationActivity = (ApplicationActivity) homeFragmentWeakReference.get().getActivity();
                applicationActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Cell width for tablets is half the screen width minus 20 dips in pixels; for
                // example, a 1200px wide screen where 20 dips come to 40px gives 600 - 40 = 560px.
                int itemWidth = (int) (0.5 * metrics.widthPixels) - Devices.dipsToPixels(20);
                GridLayout gridLayout = holder.itemView.findViewById(R.id.gridLayout);

                // A recycled holder still carries the cells of an earlier grid row, so they are
                // removed before the new cells are added.
                if (gridLayout.getChildCount() != 0) {
                    gridLayout.removeAllViews();
                }
                // Cells are numbered from 1 in list order; episodes that are skipped do not use up
                // a number, so positions stay consecutive.
                int count = 1;
                for (final VideoModelJava videoModel : rows.getEpisodeList()) {
                    // Only episodes whose tier equals "free" exactly get a cell; this compare is
                    // case-sensitive, unlike the live tier check below.
                    if (videoModel.tier.equals("free")) {
                        // The grid container is passed only so the cell gets matching layout
                        // params; it is not attached until addView after it is filled.
                        final View cell = LayoutInflater.from(homeFragmentWeakReference.get().getActivity()).inflate(R.layout.homepagefragment_grid_cell, (ViewGroup) holder.itemView, false);
                        final HomeAdapter.ViewHolder viewHolder = new HomeAdapter.ViewHolder(cell);
                        viewHolder.title.setText(videoModel.title);
                        viewHolder.title.setAllCaps(true);
                        videoModel.position = count;
                        // The show is resolved by show_id and stored on the episode so its name
                        // can go into the info text and travel with the episode on click.
                        videoModel.show = ShowModel.getShow(videoModel.show_id);

                        // With season "2", episode "5" and show "News" this gives "S2 E5 | News";
                        // when either season or episode is empty only the show name is shown.
                        String info = !TextUtils.isEmpty(videoModel.season) && !TextUtils.isEmpty(videoModel.episode) ?
                                "S" + videoModel.season + " E" + videoModel.episode + " | " + videoModel.show.name : videoModel.show.name;
                        viewHolder.info.setText(info);
                        String imageURL = null;
                        ImageView imageView = viewHolder.image;

                        // A missing poster model throws a NullPointerException here, which is
                        // caught and printed, leaving the image view as it was inflated.
                        try {
                            imageURL = videoModel.postermodel.getUrl();
                            if (imageURL != null) {
                                Glide.with(imageView.getContext())
                                        .load(imageURL)
                                        .apply(Application.newGlideRequestOptions())
                                        .into(imageView);
                            } else {
                                // INVISIBLE rather than GONE keeps the image's space, so the cell
                                // keeps its size without a poster.
                                imageView.setVisibility(View.INVISIBLE);
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // On tablet screens both the image and the cell are forced to the
                        // half-width computed above; on phones the inflated sizes are kept.
                        if (Devices.isTabletScreen(homeFragmentWeakReference.get().getActivity().getApplicationContext())) {
                            imageView.getLayoutParams().width = itemWidth;
                            cell.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }

                        // With no watched map the progress views keep their inflated state; with a
                        // map but no entry for the episode's referenceid both progress views are
                        // hidden.
                        if (applicationActivity.getWatchedContentMap() != null) {
                            final WatchedContent content = applicationActivity.getWatchedContentMap().get(videoModel.referenceid);
                            if (content != null) {
                                final int progressPercentage = content.getProgressPercentage();
                                // The line's width is known only after layout, so it is scaled in
                                // a one-shot global layout listener. Multiplying first keeps the
                                // precision, so a 250px line at 40% becomes 250*40/100 = 100px.
                                viewHolder.itemView.findViewById(R.id.progressLine)
                                        .getViewTreeObserver()
                                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                int width = viewHolder.itemView.findViewById(R.id.progressLine).getWidth() * progressPercentage / 100;
                                                viewHolder.itemView.findViewById(R.id.progressLine).getLayoutParams().width = width;
                                                viewHolder.itemView.findViewById(R.id.progressLine).requestLayout();
                                                // Removing the listener after its first call matters
                                                // because the width read on a later pass is the
                                                // already scaled one, so 250px at 40% would become
                                                // 100px, then 40px, and so on.
                                                viewHolder.itemView.findViewById(R.id.progressLine).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        });
                            } else {
                                viewHolder.itemView.findViewById(R.id.progressLine).setVisibility(View.GONE);
                                viewHolder.itemView.findViewById(R.id.progressBackground).setVisibility(View.GONE);
                            }
                        }

                        // The clicked episode carries the position and show set above.
                        cell.setOnClickListener(v -> applicationActivity.onVideoEpisodeClick(videoModel));
                        gridLayout.addView(cell);
                        ++count;
                    }
                }
                break;

            case R.layout.homepagefragment_continue_watching_cell:
            case R.layout.homepagefragment_mylist_cell:
                // When the fragment or its view is gone nothing is posted and the row keeps
                // whatever its holder showed before.
                HomeFragment homeFragment = homeFragmentWeakReference.get();
                View root = homeFragment != null ? homeFragment.getView() : null;
                if (root != null) {
                    episodeRunnable = new EpisodeRunnable(rows, holder);
                    // These rows are built 100 ms after bind on the fragment's root view;
                    // EpisodeRunnable checks again that the holder and Activity are still there
                    // when it runs.
                    root.postDelayed(episodeRunnable, 100);
                }
                break;

            case R.layout.homepagefragment_live_cell:
                // A new strip is built on every bind and replaces the one shown before.
                ViewGroup horizontalScrollView = new LinearLayout(homeFragmentWeakReference.get().getActivity());

                // One cell is added to the strip per schedule entry, in list order.
                for (final BroadcastScheduleJava broadcastSchedule : rows.getLiveScheduleList()) {

                    // Inflated with no parent, so the cell gets the LinearLayout's default params
                    // when it is added to the strip.
                    final View cell = LayoutInflater.from(homeFragmentWeakReference.get().getActivity()).inflate(rows.layoutId, null /* No root view */);
                    final ViewHolder cellViewHolder = new ViewHolder(cell);
                    String showName = broadcastSchedule.show.title.isEmpty() ? broadcastSchedule.title : broadcastSchedule.show.title;
                    cellViewHolder.title.setText(showName.toUpperCase());

                    String infoText = broadcastSchedule.description.isEmpty() ? broadcastSchedule.show.description : broadcastSchedule.description;
                    cellViewHolder.info.setText(infoText);
                    NovaTextView timeView = cellViewHolder.itemView.findViewById(R.id.time);
                    timeView.setText(StringExtKt.homeAdapterFormatScheduleText(broadcastSchedule.start_time));
                    // Computed once per entry, it decides the live badge and whether the icon is
                    // play or lock (live) or the reminder bell (not live).
                    boolean isLive = isLive(broadcastSchedule);
                    cellViewHolder.itemView.findViewById(R.id.live_text).setVisibility(isLive ? View.VISIBLE : View.GONE);
                    ImageView imageView = cellViewHolder.itemView.findViewById(R.id.playIcon);
                    imageView.setVisibility(View.VISIBLE);

                    if (isLive) {
                        // The authentication state is captured at bind time, so the click handler
                        // below acts on this snapshot rather than the state at tap time.
                        final AuthenticationState authState = homeFragmentWeakReference.get().authState;
                        // A live row whose tier is "free", in any letter case, plays without a
                        // login; a null live model counts as not free.
                        if (rows.getLive() != null && rows.getLive().getTier().equalsIgnoreCase("free")) {
                            imageView.setImageResource(R.drawable.icon_play);
                            cell.setOnClickListener(v -> ((ApplicationActivity) homeFragmentWeakReference.get().getActivity())
                                    .onLiveStreamClick(broadcastSchedule.title));
                        } else {
                            if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                                imageView.setImageResource(R.drawable.icon_play);
                            } else {
                                imageView.setImageResource(R.drawable.icon_lock);
                            }

                            cell.setOnClickListener(v -> {
                                if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                                    ((ApplicationActivity) homeFragmentWeakReference.get().getActivity())
                                            .onLiveStreamClick(broadcastSchedule.title);
                                } else {
                                    // Without an Adobe Pass authentication state the tap asks for
                                    // login through a LOGIN event on the default EventBus instead
                                    // of playing.
                                    EventBus.getDefault().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
                                }
                            });

                        }

                    } else {
                        // Upcoming entries start with the bell icon, which the stored reminder
                        // state below may switch to the pressed one.
                        imageView.setImageResource(R.drawable.icon_notify);
                        // The number is only turned back into a string for SharedPreferences keys,
                        // so any leading zeros of the formatted text are dropped from the key.
                        int startTime = Integer.parseInt(BroadcastScheduleJavaExtKt.getFormattedString(broadcastSchedule)); // Unique identifier for show

                        // A non-empty value stored under the start-time key in this preferences
                        // file means a reminder is set for the entry.
                        final String remindersName = imageView.getContext().getString(R.string.preference_notification_identity);
                        SharedPreferences preferences = imageView.getContext().getSharedPreferences(remindersName, Context.MODE_PRIVATE);
                        if (TextUtils.isEmpty(preferences.getString(String.valueOf(startTime), ""))) {
                            imageView.setImageResource(R.drawable.icon_notify);
                        } else {
                            imageView.setImageResource(R.drawable.icon_notify_pressed);
                        }
                        // The click reads the preferences again at tap time instead of relying on
                        // the bind-time check, so the toggle follows what is stored now.
                        imageView.setOnClickListener(v -> {
                            Context context = v.getContext();
                            if (TextUtils.isEmpty(preferences.getString(String.valueOf(startTime), ""))) {
                                // With no reminder stored, a dialog asks first: Yes sets the
                                // reminder and No clears any stored key and alarm.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // Uses the show title when the entry's show has one, and the
                                // schedule title otherwise.
                                final String reminderShowName = !broadcastSchedule.show.title.isEmpty()
                                        ? broadcastSchedule.show.title
                                        : broadcastSchedule.title;
                                builder.setMessage(String.format(context.getString(R.string.show_on_alert), reminderShowName))
                                        .setPositiveButton(context.getString(R.string.application_yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The show name is stored under the entry's key,
                                                    // while the lowercased schedule title goes under the
                                                    // single "showname" key, which each new reminder
                                                    // overwrites.
                                                    preferences.edit().putString(String.valueOf(startTime), reminderShowName).apply();
                                                    preferences.edit().putString("showname", broadcastSchedule.title.toLowerCase()).apply();
                                                    imageView.setImageResource(R.drawable.icon_notify_pressed);
                                                    dialog.dismiss();

                                                    // Setting a reminder also turns on the app-wide
                                                    // notification flag in a separate preferences file
                                                    // when it is not already set.
                                                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);
                                                    if (!sharedPreferences.getBoolean("GLOBAL_NOTIFICATION_ALLOWED", false)) {
                                                        sharedPreferences.edit().putBoolean("GLOBAL_NOTIFICATION_ALLOWED", true).apply();
                                                    }
                                                    // The alarm for this entry is scheduled before the
                                                    // confirmation dialog built from the same entry is
                                                    // shown.
                                                    NotificationScheduler.setReminder(context, AlarmReceiver.class, broadcastSchedule);
                                                    ContextExtKt.populateConfirmDialog(context, broadcastSchedule);
                                                } catch (Exception e) {
                                                    // Any failure among these steps is only logged; the
                                                    // list is still refreshed below.
                                                    Logs.printStackTrace(e);
                                                }
                                                // Rebinding every row makes every live strip
                                                // rebuild, so all bells show the stored state again.
                                                HomeAdapter.this.notifyDataSetChanged();
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.application_no), (dialog, which) -> {
                                            // No clears any stored key, resets the icon and
                                            // cancels the entry's alarm even when no reminder had
                                            // been set.
                                            if (!TextUtils.isEmpty(preferences.getString(String.valueOf(startTime), ""))) {
                                                preferences.edit().remove(String.valueOf(startTime)).apply();
                                            }
                                            imageView.setImageResource(R.drawable.icon_notify);
                                            dialog.dismiss();
                                            ContextExtKt.cancelAlarm(context, broadcastSchedule);
                                            notifyDataSetChanged();
                                        }).setTitle(context.getString(R.string.show_on_alert_title)).create().show();
                            } else { // Remove Reminder
                                if (!TextUtils.isEmpty(preferences.getString(String.valueOf(startTime), ""))) {
                                    preferences.edit().remove(String.valueOf(startTime)).apply();
                                }
                                imageView.setImageResource(R.drawable.icon_notify);
                                ContextExtKt.cancelAlarm(context, broadcastSchedule);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    horizontalScrollView.addView(cell);
                }

                // The strip of an earlier bind is replaced, as a scroll view holds one child.
                ((HorizontalScrollView) holder.itemView).removeAllViews();
                ((HorizontalScrollView) holder.itemView).addView(horizontalScrollView);
                break;

            default:
                // An unlisted category leaves the header text unchanged, which on a recycled
                // holder is the last text it was given.
                switch (rows.category) {
                    case "LATEST":
                        holder.header.setText(holder.itemView.getContext().getResources().getString(R.string.homepage_latest));
                        break;

                    case "CONTINUE_WATCHING":
                        holder.header.setText(holder.itemView.getContext().getResources().getString(R.string.homepage_continue));
                        break;

                    case "MY_LIST":
                        holder.header.setText(holder.itemView.getContext().getResources().getString(R.string.homepage_my_list));
                        break;

                    case "LIVE_ON_CITY":
                        holder.header.setText(holder.itemView.getContext().getResources().getString(R.string.homepage_live));
                        break;
                }
                break;
        }
    }

    /**
     * An entry is live when now is strictly after its start and strictly before start plus
     * duration; starting at 20:00:00 with duration "1800" it ends at 20:30:00, and at exactly
     * 20:30:00 this returns false. A null entry or an unparsable start returns false.
     */
    private Boolean isLive(BroadcastScheduleJava broadcastSchedule) {
        if (broadcastSchedule == null) {
            return false;
        }
        String timeStart = broadcastSchedule.date.concat(" ").concat(broadcastSchedule.start_time);
        // The date and start_time fields are joined with one space before parsing with this
        // pattern in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date;
        try {
            date = format.parse(timeStart);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The duration string is taken as a count of seconds.
        cal.add(Calendar.SECOND, Integer.parseInt(broadcastSchedule.duration));
        Date dateEnd = cal.getTime();
        Date currentDate = new Date();

        return currentDate.after(date) && currentDate.before(dateEnd);
    }

    @Override
    public void onViewRecycled(HomeAdapter.ViewHolder holder) {
        // Only the holder's own image view is cleared; images loaded into cells built inside a row
        // are not tracked here.
        if (holder.image != null) {
            Glide.with(holder.itemView.getContext()).clear(holder.image);
        }
    }

    /**
     * Used both for row containers and for the cells built inside them; each field is null when
     * the inflated layout has no view with that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final NovaLightTextView header;
        public final NovaSemiBoldTextView title;
        public final ImageView image;
        public final NovaTextView info;

        public ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.header);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
            info = view.findViewById(R.id.info);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return homeModelList.get(position).layoutId;
    }

    @Override
    public int getItemCount() {
        return homeModelList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id only names the same row while the list keeps its order.
        return position;
    }

    /**
     * A non-static inner class, so it can reach getUrl and the adapter while filling
     * continue-watching and my-list rows.
     */
    private final class EpisodeRunnable implements Runnable {
        private final WeakReference<ViewHolder> viewHolderWeakReference;
        private final HomeModel model;

        private EpisodeRunnable(HomeModel model, ViewHolder viewHolder) {
            // A null model becomes an empty one with layoutId 0, which matches no case in run, so
            // nothing is built.
            this.model = model != null ? model
                    : new HomeModel(0, "", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList(), null);
            viewHolderWeakReference = new WeakReference<>(viewHolder);
        }

        @Override
        public void run() {
            ViewHolder viewHolder = viewHolderWeakReference.get();
            // The holder may already be gone when the post fires, giving a null context; the item
            // view's context is cast to an Activity.
            Activity context = viewHolder != null && viewHolder.itemView != null
                    ? (Activity) viewHolder.itemView.getContext()
                    : null;

            // Returns early when Activities.isValid rejects the context, including the null case
            // above.
            if (!Activities.isValid(context)) {
                return;
            }

            // A holder whose item view is no longer one of these container types is left
            // untouched.
            if (viewHolder.itemView instanceof HorizontalScrollView ||
                    viewHolder.itemView instanceof GridLayout) {
                switch (model.layoutId) {
                    case R.layout.homepagefragment_continue_watching_cell:
                        ViewGroup horizontalScrollView = new LinearLayout(context);

                        for (final WatchedContent content : model.getContinueWatchingList()) {
                            // The show is resolved by show_id so its name can be used as the cell
                            // title.
                            content.getVideo().show = ShowModel.getShow(content.getVideo().show_id);
                            final View cell = LayoutInflater.from(context).inflate(model.layoutId, null /* No root view */);
                            final ViewHolder cellViewHolder = new ViewHolder(cell);

                            // No layout pass has run yet, so this is the width declared in the
                            // cell layout, multiplied before the division. For example, 250 at
                            // 35% gives 250*35/100 = 87.
                            int maxLineWidth = cellViewHolder.itemView.findViewById(R.id.progressLine).getLayoutParams().width;
                            int widthToShow = maxLineWidth * content.getProgressPercentage() / 100;
                            cellViewHolder.itemView.findViewById(R.id.progressLine).getLayoutParams().width = widthToShow;
                            cellViewHolder.itemView.findViewById(R.id.progressLine).requestLayout();
                            // The title falls back to an empty string when the show has no name;
                            // the info line shows the video title.
                            cellViewHolder.title.setText(content.getVideo().show.name != null ? content.getVideo().show.name : "");
                            cellViewHolder.title.setAllCaps(true);
                            cellViewHolder.info.setText(content.getVideo().title);

                            try {
                                // checkImageUrl decides between loading the poster and clearing
                                // the image; a NullPointerException on the way is caught and
                                // printed.
                                if (content.checkImageUrl()) {
                                    Glide.with(context)
                                            .load(content.getVideo().postermodel.getUrl())
                                            .apply(Application.newGlideRequestOptions())
                                            .into(cellViewHolder.image);
                                } else {
                                    cellViewHolder.image.setImageDrawable(null);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            final Activity activity = context;
                            cell.setOnClickListener(v -> {
                                // The click rebuilds the video from the content's stored JSON
                                // rather than reusing the video object shown in the cell.
                                VideoModelJava video = new VideoModelJava(content.getVideoFormatJson());
                                ((ApplicationActivity) activity).onVideoEpisodeClick(video);
                            });

                            horizontalScrollView.addView(cell);
                        }

                        // The strip of an earlier bind is replaced.
                        ((HorizontalScrollView) viewHolder.itemView).removeAllViews();
                        ((HorizontalScrollView) viewHolder.itemView).addView(horizontalScrollView);
                        break;
                    case R.layout.homepagefragment_mylist_cell:
                        horizontalScrollView = new LinearLayout(context);
                        // Each show's like state comes from the activity's watched-show map,
                        // looked up by show_id.
                        Map<Integer, WatchedShow> watchedShowMap = ((ApplicationActivity) context).getWatchedShowMap();
                        for (final ShowModel show : model.getShowList()) {

                            if (show == null) {
                                // A null show ends run at once, so the strip is not replaced and
                                // the holder keeps its earlier content.
                                return;
                            }

                            WatchedShow watchedShow = watchedShowMap.get(show.show_id);
                            // A show with no entry in the watched map is skipped; the rest stay.
                            if (watchedShow == null) {
                                continue;
                            }

                            // The scroll view is passed only for layout params; the cell is
                            // attached to the strip, not to this parent.
                            final View cell = LayoutInflater.from(context).inflate(R.layout.homepagefragment_mylist_cell, (ViewGroup) viewHolder.itemView, false);
                            final ViewHolder cellViewHolder = new ViewHolder(cell);
                            ImageView imageView = cell.findViewById(R.id.favourite);
                            List<ImageModel> imageList = show.imageList;
                            cellViewHolder.title.setText(show.name);
                            // Art loads only when an image of format "mobile_show_art" exists;
                            // otherwise the image keeps its inflated state.
                            if (getUrl(imageList, "mobile_show_art") != null) {
                                Glide.with(context)
                                        .load(getUrl(imageList, "mobile_show_art"))
                                        .apply(Application.newGlideRequestOptions())
                                        .into(cellViewHolder.image);
                            }
                            final Activity activity = context;
                            // Opens the show by its show_id, passing 0 as the second argument.
                            cell.setOnClickListener(v -> ((ApplicationActivity) activity).onShowClick(show.show_id, 0));

                            // The favourite mark shows only when like equals 1; INVISIBLE keeps
                            // its space in the cell for every other value.
                            if (watchedShow.getLike() == 1) { // User liked the show
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                            horizontalScrollView.addView(cell);
                        }

                        // The strip of an earlier bind is replaced.
                        ((HorizontalScrollView) viewHolder.itemView).removeAllViews();
                        ((HorizontalScrollView) viewHolder.itemView).addView(horizontalScrollView);
                        break;
                }
            }
        }
    }

    /**
     * Returns the runnable from the most recent continue-watching or my-list bind, or null before
     * any such bind; earlier runnables are not kept.
     */
    Runnable getEpisodeRunnable() {
        return episodeRunnable;
    }
}

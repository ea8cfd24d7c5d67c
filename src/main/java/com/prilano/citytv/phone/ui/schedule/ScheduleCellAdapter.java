/*
 * Backs a RecyclerView of schedule rows, each keyed by a string and bound from the
 * BroadcastScheduleJava that the constructor's map holds for that key. A row on air shows a live
 * label and a play icon, and a tap passes it to the OnLiveClickListener. Other rows toggle between
 * showing the description and a spacer, and their bell icon sets or clears a reminder. Reminder
 * state is a SharedPreferences entry keyed by the show's numeric ID; the alarm is scheduled
 * through NotificationScheduler.setReminder and removed by cancelAlarm.
 */
package com.prilano.citytv.phone.ui.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.ui.font.NovaSemiBoldTextView;
import com.prilano.citytv.phone.ui.font.NovaTextView;
import com.prilano.citytv.phone.util.extensions.BroadcastScheduleJavaExtKt;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ScheduleCellAdapter extends RecyclerView.Adapter<ScheduleCellAdapter.ScheduleHolder> {

  /**
   * Only returned by getItemViewType; onCreateViewHolder inflates the same layout for both types.
   */
  private static int TOP_CELL = 1;
  private static int REGULAR_CELL = 2;
  private static final String NAME = ScheduleCellAdapter.class.getSimpleName();

  /**
   * Row order, built once in the constructor from the map's key iteration order; each entry also
   * holds that row's expanded flag.
   */
  private List<ScheduleCellAdapterModel> showTimes;
  private Map<String, BroadcastScheduleJava> scheduleCellMap;
  private ScheduleCellFragment.OnLiveClickListener listener;

  public ScheduleCellAdapter(Map<String, BroadcastScheduleJava> scheduleCell, ScheduleCellFragment.OnLiveClickListener onLiveClickListener) {

    // A null map becomes an empty one, which leaves an empty list and zero rows.
    this.scheduleCellMap = scheduleCell != null ? scheduleCell : Collections.<String, BroadcastScheduleJava>emptyMap();
    this.showTimes = Collections.emptyList();

    if (!this.scheduleCellMap.isEmpty()) {
      Set<String> timings = scheduleCellMap.keySet();
      this.showTimes = new ArrayList<>();
      for (String time : timings) {
        // Every row starts with isClicked true, so its description is hidden and the spacer shown
        // until the row is tapped.
        this.showTimes.add(new ScheduleCellAdapterModel(time, true));
      }
      // Stable IDs are turned on only when there are rows; getItemId supplies the position as the
      // ID.
      setHasStableIds(true);

    }

    listener = onLiveClickListener;
  }

  @Override
  public int getItemViewType(int position) {
    if(position == 0){
      return TOP_CELL;
    }else{
      return REGULAR_CELL;
    }
  }

  @Override
  public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(R.layout.schedulefragment_show_cell, parent, false);
    return new ScheduleHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ScheduleHolder holder, int position) {
    ScheduleCellAdapterModel showTime = this.showTimes.get(position);
    BroadcastScheduleJava scheduleCell = this.scheduleCellMap.get(showTime.key);

    holder.update(scheduleCell, position);
  }

  @Override
  public int getItemCount() {
    return this.showTimes.size();
  }

  public class ScheduleCellAdapterModel {
    public final String key;
    /**
     * True means collapsed: update and onClick hide the description and show the spacer.
     */
    private boolean isClicked; // Is cell clicked or not

    public ScheduleCellAdapterModel(String key, boolean isClicked) {
      this.key = key;
      this.isClicked = isClicked;
    }

    private void setIsClicked(boolean isClicked) {
      this.isClicked = isClicked;
    }
  }

  // Inner class needs access to the outer class's private instance members.
  public final class ScheduleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final NovaTextView time;
    public final NovaSemiBoldTextView title;
    public final NovaTextView description;
    public final ImageView notify;
    public final View space;
    public final NovaSemiBoldTextView liveText;

    public ScheduleHolder(View itemView) {
      super(itemView);

      this.time = itemView.findViewById(R.id.time);
      this.title = itemView.findViewById(R.id.title);
      this.description = itemView.findViewById(R.id.description);
      this.notify = itemView.findViewById(R.id.notify);
      this.space = itemView.findViewById(R.id.space);
      this.liveText = itemView.findViewById(R.id.live_text);

      itemView.setOnClickListener(this);
    }

    /**
     * True only strictly between start and start plus duration seconds, with date and start_time
     * read in the device's default zone. For example, start 20:00:00 with duration "1800" is live
     * until just before 20:30:00. A null entry or unparsable date gives false; a non-numeric
     * duration throws NumberFormatException.
     */
    private Boolean isLive(BroadcastScheduleJava showtime) {
      if (showtime == null) {
        return false;
      }

      String dateTimeString = showtime.date.concat(" ").concat(showtime.start_time);
      Date dateTime;

      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      try {
        dateTime = simpleDateFormat.parse(dateTimeString);
      } catch (ParseException e) {
        e.printStackTrace();
        return false;
      }

      Calendar c = Calendar.getInstance();
      c.setTime(dateTime);
      c.add(Calendar.SECOND, Integer.parseInt(showtime.duration));
      Date end = c.getTime();

      Date now = new Date();

      return now.after(dateTime) && now.before(end);
    }

    private void update(BroadcastScheduleJava scheduleModel, final int position) {
      final Context context = time.getContext();

      // The numeric form of the show is both the preference key for its reminder and the alarm
      // request code used by setReminder and cancelAlarm; parseInt throws if it is not an integer.
      final String show = BroadcastScheduleJavaExtKt.getFormattedString(scheduleModel);
      final int notificationID = Integer.parseInt(show);
      final SharedPreferences sharedPreferences =
          context.getSharedPreferences(context.getString(R.string.preference_notification_identity), Context.MODE_PRIVATE);
      final boolean isLive = isLive(scheduleModel);

      // Both branches set visibility and colour because a recycled holder keeps the previous row's
      // state.
      if (isLive) {
        liveText.setVisibility(View.VISIBLE);
        time.setTextColor(Color.parseColor("#1EB0E4"));
      } else {
        liveText.setVisibility(View.GONE);
        time.setTextColor(Color.WHITE);
      }

      String timeString = scheduleModel.start_time;

      try {
        // With an English default locale, "20:15" becomes "08:15PM"; dots are stripped for locales
        // whose AM/PM markers contain periods. On a parse failure the view keeps its previous
        // text.
        Date date = new SimpleDateFormat("HH:mm").parse(timeString);
        String formattedTime = new SimpleDateFormat("hh:mma").format(date).replace(".", "");

        this.time.setText(formattedTime);
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // Each field prefers one source and falls back to the other when empty: the entry's own
      // description, then the show's; the show's title, then the entry's.
      this.description.setText(!scheduleModel.description.isEmpty() ? scheduleModel.description : scheduleModel.show.description);
      this.title.setText((!scheduleModel.show.title.isEmpty() ? scheduleModel.show.title : scheduleModel.title).toUpperCase());

      // True when nothing is stored under the ID, meaning no reminder is set for this show; both
      // the icon and the tap handler below branch on this value.
      final boolean alreadySet = TextUtils.isEmpty(sharedPreferences.getString(String.valueOf(notificationID), ""));
      if (isLive) {
        this.notify.setImageResource(R.drawable.play_icon_bordered);
      } else if (alreadySet) {
        this.notify.setImageResource(R.drawable.icon_notify);
      } else {
        this.notify.setImageResource(R.drawable.icon_notify_pressed);
      }

      if (!isLive) {
        // The listener captures alreadySet from this bind, so each path ends with
        // notifyDataSetChanged, which rebinds the rows and gives the next tap the updated state.
        this.notify.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            final Context context = v.getContext();
            // No reminder yet, so ask first. Yes stores the title under the ID, sets the global
            // notification flag, schedules the alarm and shows a confirmation.
            if (alreadySet) {
              AlertDialog.Builder builder = new AlertDialog.Builder(context);
              String showTitle = !scheduleModel.show.title.isEmpty() ? scheduleModel.show.title : scheduleModel.title;
              builder.setMessage(String.format(context.getString(R.string.show_on_alert), showTitle))
                      .setPositiveButton(context.getString(R.string.application_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          try {
                            sharedPreferences.edit().putString(String.valueOf(notificationID), scheduleModel.title).apply();
                            // showname keeps only the most recently chosen title, in lower case,
                            // and is overwritten on each Yes.
                            sharedPreferences.edit().putString("showname", scheduleModel.title.toLowerCase()).apply();
                            notify.setImageResource(R.drawable.icon_notify_pressed);
                            dialogInterface.dismiss();
                            final SharedPreferences appPreferences = context.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);
                            if (!appPreferences.getBoolean("GLOBAL_NOTIFICATION_ALLOWED", false)) {
                              appPreferences.edit().putBoolean("GLOBAL_NOTIFICATION_ALLOWED", true).apply();
                            }
                            // The preference writes come first, so if scheduling throws, the catch
                            // only logs and the row still reads as set.
                            NotificationScheduler.setReminder(context, AlarmReceiver.class, scheduleModel);
                            populateConfirmDialog(context, scheduleModel);

                          } catch (Exception e) {
                            Logs.printStackTrace(e);
                          }
                          notifyDataSetChanged();
                        }
                      })
                      .setNegativeButton(context.getString(R.string.application_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          // No removes any stored entry and cancels the alarm, leaving the row
                          // unset.
                          if (!TextUtils.isEmpty(sharedPreferences.getString(String.valueOf(notificationID), ""))) {
                            sharedPreferences.edit().remove(String.valueOf(notificationID)).apply();
                          }
                          notify.setImageResource(R.drawable.icon_notify);
                          dialogInterface.dismiss();
                          cancelAlarm(context, scheduleModel);
                          notifyDataSetChanged();
                        }
                      })
                      .setTitle(context.getString(R.string.show_on_alert_title)).create().show();
            } else {
              // A reminder is already set, so a tap clears the entry and the alarm without asking.
              if (!TextUtils.isEmpty(sharedPreferences.getString(String.valueOf(notificationID), ""))) {
                sharedPreferences.edit().remove(String.valueOf(notificationID)).apply();
              }
              notify.setImageResource(R.drawable.icon_notify);

              cancelAlarm(context, scheduleModel);
              notifyDataSetChanged();
            }

          }
        });
      } else {
        // A holder recycled from a reminder row drops its listener, so a tap reaches the row and
        // plays.
        this.notify.setOnClickListener(null);
        this.notify.setClickable(false);
      }

      // Restores the expanded state stored in the model, because this holder may have shown
      // another row before.
      if (ScheduleCellAdapter.this.showTimes.get(getAdapterPosition()).isClicked) {
        description.setVisibility(View.GONE);
        space.setVisibility(View.VISIBLE);
      } else {
        description.setVisibility(View.VISIBLE);
        space.setVisibility(View.GONE);
      }
    }

    /**
     * Live rows go to the listener. Other rows flip isClicked in the model and update the views
     * directly without a rebind; update later restores the state from the model.
     */
    @Override
    public void onClick(View view) {
      int adapterPosition = getAdapterPosition();
      boolean isCellAlreadyClicked = ScheduleCellAdapter.this.showTimes.get(adapterPosition).isClicked;

      boolean showRunning = isLive(scheduleCellMap.get(ScheduleCellAdapter.this.showTimes.get(adapterPosition).key));
      if (showRunning) {
        // The show is currently on air: hand it to the live listener
        ScheduleCellAdapter.this.listener.onLiveClick(scheduleCellMap.get(ScheduleCellAdapter.this.showTimes.get(adapterPosition).key));
      } else {
        if (isCellAlreadyClicked) {
          ScheduleCellAdapter.this.showTimes.get(adapterPosition).setIsClicked(false);
          this.description.setVisibility(View.VISIBLE);
          this.space.setVisibility(View.GONE);
        } else {
          ScheduleCellAdapter.this.showTimes.get(adapterPosition).setIsClicked(true);
          this.description.setVisibility(View.GONE);
          this.space.setVisibility(View.VISIBLE);
        }
      }
    }

    void populateConfirmDialog(Context context, BroadcastScheduleJava scheduleModel) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      String showTitle = !scheduleModel.show.title.isEmpty() ? scheduleModel.show.title : scheduleModel.title;

      builder.setMessage(String.format(context.getString(R.string.show_on_alert_confirmation), showTitle)).setCancelable(true)
              .setTitle(context.getString(R.string.show_on_alert_confirmation_title)).create().show();

    }

    void cancelAlarm(Context context, BroadcastScheduleJava scheduleModel) {
      String showName = BroadcastScheduleJavaExtKt.getFormattedString(scheduleModel);

      // Matches the pending intent made by setReminder through the same request code and receiver
      // component; extras are not part of the match, so ID and TITLE are not needed here.
      final PendingIntent sender = PendingIntent.getBroadcast(context,
          Integer.parseInt(showName),
          new Intent(context, AlarmReceiver.class),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(sender);
    }

  }

  /**
   * Same city-to-zone mapping as NotificationScheduler.getTimeZoneName; returns an empty string
   * for an invalid activity or an unlisted city.
   */
  private String getTimeZoneName(Context context) {
    ApplicationActivity applicationActivity = context instanceof ApplicationActivity ? (ApplicationActivity) context : null;
    if (!Activities.isValid(applicationActivity)) {
      return "";
    }
    String savedCity = applicationActivity.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE)
        .getString("CURRENT_CITY", "");
    String timeZone = "";

    if (savedCity != null) {
      if (savedCity.equalsIgnoreCase("vancouver")) {
        timeZone = "America/Vancouver";
      } else if (savedCity.equalsIgnoreCase("calgary") || savedCity.equalsIgnoreCase("edmonton")) {
        timeZone = "America/Edmonton";
      } else if (savedCity.equalsIgnoreCase("winnipeg")) {
        timeZone = "America/Winnipeg";
      } else if (savedCity.equalsIgnoreCase("toronto") || savedCity.equalsIgnoreCase("montreal")) {
        timeZone = "America/Toronto";
      } else if (savedCity.equalsIgnoreCase("saskatchewan")) {
        timeZone = "America/Regina";
      }
    }
    return timeZone;
  }

  /**
   * Return the stable primary key for the item.
   *
   * @param position The position to query for a stable ID
   * @return the stable ID of the item at position
   */
  @Override
  public long getItemId(final int position) {
    // Using the position as the ID keeps IDs stable only while the order is fixed; showTimes is
    // set only in the constructor and nothing here reorders it.
    return position;
  }

}

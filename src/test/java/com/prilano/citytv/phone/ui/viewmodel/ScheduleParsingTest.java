/*
 * Tests how ViewModelData.parseLiveSchedule groups schedule entries. Entries are keyed by date and
 * then by start time, and a live list is built from the first entry onward; a second parse
 * replaces the days of the first. The view model's clock is set to the system zone so that
 * LocalDate.now in the test and the parser agree on today's date.
 */
package com.prilano.citytv.phone.ui.viewmodel;

import static org.junit.Assert.assertEquals;

import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Clock;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleParsingTest {

    /**
     * Builds one schedule entry; the date is written in ISO form, and the duration is the string
     * "1800".
     */
    private static JSONObject entry(String title, LocalDate date, String startTime) throws Exception {
        return new JSONObject().put("title", title).put("date", date.toString())
                .put("start_time", startTime).put("duration", "1800");
    }

    @Test
    public void daysAreKeyedByDateAndTheLiveRowHoldsThreeHoursFromTheFirstEntry() throws Exception {
        // listofschedule is accessed through the class, so it is shared across instances; clearing
        // it keeps entries left by an earlier test out of this one.
        ViewModelData.listofschedule.clear();
        ViewModelData viewModel = new ViewModelData((Application) RuntimeEnvironment.getApplication());
        // The clock is set before parsing, as the parser takes its current time from
        // userPreferredCityClock.
        viewModel.userPreferredCityClock = Clock.systemDefaultZone();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        LocalDate later = LocalDate.now().plusDays(3);

        // Entries arrive out of order, 14:00 before 10:00, and on two days, so sorting and
        // grouping are both traced.
        viewModel.parseLiveSchedule(new JSONArray()
                .put(entry("Late", tomorrow, "14:00:00"))
                .put(entry("Morning", tomorrow, "10:00:00"))
                .put(entry("Noon", tomorrow, "12:00:00"))
                .put(entry("Other day", later, "09:00:00")));

        // Day keys come out in date order, tomorrow first and then three days ahead.
        assertEquals(new ArrayList<>(List.of(tomorrow.toString(), later.toString())), new ArrayList<>(viewModel.getScheduleMap().keySet()));
        // Within a day the start times are ordered 10:00, 12:00, 14:00, whatever order they
        // arrived in.
        assertEquals(List.of("10:00:00", "12:00:00", "14:00:00"), new ArrayList<>(viewModel.getScheduleMap().get(tomorrow.toString()).keySet()));
        List<String> live = new ArrayList<>();
        for (BroadcastScheduleJava schedule : viewModel.getLiveScheduleList()) live.add(schedule.title);
        // The live row starts at the first entry, 10:00, and spans three hours to 13:00, so Noon
        // at 12:00 is in and Late at 14:00 is out.
        assertEquals(List.of("Morning", "Noon"), live);
    }

    @Test
    public void aSecondFetchReplacesTheDaysOfTheFirst() throws Exception {
        // This test does not clear the static list first, so the assertion only checks the day
        // keys after the second parse.
        ViewModelData viewModel = new ViewModelData((Application) RuntimeEnvironment.getApplication());
        viewModel.userPreferredCityClock = Clock.systemDefaultZone();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        LocalDate later = LocalDate.now().plusDays(3);
        viewModel.parseLiveSchedule(new JSONArray().put(entry("Morning", tomorrow, "10:00:00")));
        // After the second parse only its day, three days ahead, remains; tomorrow from the first
        // parse is gone.
        viewModel.parseLiveSchedule(new JSONArray().put(entry("Other day", later, "09:00:00")));
        assertEquals(List.of(later.toString()), new ArrayList<>(viewModel.getScheduleMap().keySet()));
    }
}

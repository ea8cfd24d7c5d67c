/*
 * Supplies the schedule ViewPager with one page per date key, taken once in TreeMap sorted order.
 * dateTitles fixes the page count and tab titles, and tells getItem which inner map each page
 * built through ScheduleCellFragment.newInstance receives.
 */
package com.prilano.citytv.phone.ui.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prilano.citytv.phone.model.BroadcastScheduleJava;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class SchedulePagerAdapter extends FragmentStatePagerAdapter {
    private TreeMap<String, TreeMap<String, BroadcastScheduleJava>> scheduleMap;
    private List<String> dateTitles;

    public SchedulePagerAdapter(FragmentManager fm, TreeMap<String, TreeMap<String, BroadcastScheduleJava>> scheduleMap){
        super(fm);
        // A null map becomes empty, giving zero pages; keys are copied once, so later map changes
        // leave the page count as it was.
        this.scheduleMap = scheduleMap!=null?scheduleMap:new TreeMap<>();
        this.dateTitles=Collections.emptyList();
        if(!this.scheduleMap.isEmpty()){
            Set<String> dates = this.scheduleMap.keySet();
            this.dateTitles = new ArrayList<>(dates.size());
            for (String str : dates) {
                this.dateTitles.add(str);
            }
        }
    }

    public TreeMap<String, TreeMap<String, BroadcastScheduleJava>> getScheduleMap() {
        return scheduleMap;
    }

    @Override
    public int getCount() {
        return dateTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dateTitles.get(position);
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        return ScheduleCellFragment.newInstance(position,dateTitles.get(position),scheduleMap.get(dateTitles.get(position)));
    }
}

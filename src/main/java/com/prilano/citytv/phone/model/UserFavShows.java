/*
 * Keeps favourite shows in a private SharedPreferences file. Each show is stored as three string
 * entries keyed "title_<id>", "image_<id>" and "timestamp_<id>". set writes single entries. getAll
 * rebuilds UserFavShows objects from the title keys and sorts them newest first. getUserFavourites
 * joins the titles with commas, and favourite checks membership and can remove a show. The static
 * prefs field is reassigned at the start of every method, so no call depends on an earlier one
 * having set it.
 */
package com.prilano.citytv.phone.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UserFavShows {

    public final static String PREF_KEY = "USER_FAVOURITE_SHOWS";
    public int show_id;
    public String title;
    public String imagepath;
    public long timestamp;
    static SharedPreferences prefs ;

    /**
     * The caller gives the full key, so saving one favourite takes separate calls with the
     * "title_", "image_" and "timestamp_" prefixes. apply updates memory at once and writes to
     * disk in the background.
     */
    public static void set(Context context, final String key, final String value) {
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
    public static String get(Context context, final String key) {
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    /**
     * key is the bare show id, and all three prefixed entries are removed. commit writes
     * synchronously; its boolean result is not checked.
     */
    public static void remove(Context context, final String key){
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String titleKey = "title_"+key;
        editor.remove(titleKey);
        editor.remove("timestamp_"+key);
        editor.remove("image_"+key);
        editor.commit();
    }
    public static List<UserFavShows> getAll(Context context){
        List<UserFavShows> items = new ArrayList<UserFavShows>();
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        Map<String,?> keys = prefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            UserFavShows showVal = new UserFavShows();
            // contains rather than startsWith picks up any key with "title_" anywhere in it. What
            // remains after removing "title_" must parse as an int, or parseInt throws
            // NumberFormatException, which nothing here catches.
            if(entry.getKey().contains("title_")) {
                int key = Integer.parseInt(entry.getKey().replace("title_",""));
                showVal.imagepath =  prefs.getString("image_"+key,"");
                showVal.title = String.valueOf(entry.getValue());
                showVal.show_id = key;
                try {
                    // The timestamp is stored as text. A missing one reads as "0", and a
                    // non-numeric one is caught and set to 0, so such shows sort last.
                    Long time = Long.valueOf(prefs.getString("timestamp_" + key, "0"));
                    showVal.timestamp = time;
                } catch (Exception e){
                    showVal.timestamp = 0L;
                    e.printStackTrace();
                }
                items.add(showVal);
            }
        }
        // Newest first
        Collections.sort(items, new Comparator<UserFavShows>() {
            @Override
            public int compare(final UserFavShows object1, final UserFavShows object2) {
                // The arguments are swapped, so larger timestamps come first; 200 sorts before
                // 100.
                return  Long.valueOf(object2.timestamp).compareTo(object1.timestamp);
            }
        });
        return items;
    }

    /**
     * Returns null, not "", when there are no favourites. Titles A and B give "A,B", in
     * newest-first order.
     */
    public static String getUserFavourites(Context context){
        String myDataAsCommaString = null;
        List<UserFavShows> favourites = getAll(context);
        int size = favourites.size();
        if(size>0){
            for (UserFavShows userfavshow: favourites){
                if(myDataAsCommaString==null){
                    myDataAsCommaString = userfavshow.title;
                }else{
                    myDataAsCommaString += ","+userfavshow.title;
                }
            }
        }
        return myDataAsCommaString;
    }

    /*Returns 0 when the show was removed, 1 when it is a favourite or there was nothing to remove, -1 when it is not a favourite */
    public static int favourite(Context c,int showid, boolean remove) {
        // Loads every favourite through getAll and scans all of them. When remove is set, each
        // entry with a matching id triggers removal of its prefixed keys.
        List<UserFavShows> favourites = getAll(c);
        int size = favourites.size();
        int isExist = -1;
        if(size>0){
            for (UserFavShows userfavshow: favourites){
                if(userfavshow.show_id==showid) {
                    if(remove){
                        UserFavShows.remove(c, String.valueOf(showid));
                        isExist=0;
                    }else{
                        isExist=1;
                    }
                }
            }
            // Reached only with a non-empty list: asking to remove a show that is not there
            // reports 1.
            if(isExist==-1&&remove){
                isExist=1;
            }
        }else{
            // With no favourites at all, a plain check stays -1 and a removal request reports 1.
            if(!remove){
                isExist=-1;
            }else{
                isExist=1;
            }
        }
        return isExist;

    }
}

/*
 * Parses a spotlight entry: id, title, description, colour, an associated ShowModel, a list of
 * schedule strings and a list of ImageModel objects. spotlightModelList is a static list for
 * sharing parsed entries; the constructor does not fill it.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spotlightjava extends Model {
    public static List<Spotlightjava> spotlightModelList = new ArrayList<>();

    public final String spotlight_id;
    public String title;
    public String description;
    public String color;
    public ShowModel show;
    public List<String> schedule;
    public List<ImageModel> image;

    public Spotlightjava(JSONObject jsonObject) {
        super(jsonObject);

        this.spotlight_id = optStringFromJson("id");
        title = optStringFromJson("title");
        description = optStringFromJson("description");
        color = optStringFromJson("color");

        JSONObject showJson = this.json.optJSONObject("associated_show");
        // ShowModel is built even when "associated_show" is absent, in which case it receives
        // null.
        show = new ShowModel(showJson);

        JSONArray scheduleList = this.json.optJSONArray("schedule");

        // schedule and image stay null, not empty, when their arrays are missing or empty.
        if (scheduleList != null && scheduleList.length() != 0) {
            schedule = new ArrayList<String>(scheduleList.length());
            // One try surrounds the whole loop, so the first failing entry ends parsing and only
            // the entries before it remain.
            try {
                for (int i = 0; i < scheduleList.length(); i++) {
                    String scheduleEntry = scheduleList.getString(i);
                    schedule.add(scheduleEntry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray imagesList = this.json.optJSONArray("images");

        if (imagesList != null && imagesList.length() != 0) {
            image = new ArrayList<ImageModel>(imagesList.length());
            try {
                for (int i = 0; i < imagesList.length(); i++) {
                    // getJSONObject throws for an entry that is not an object, which stops the
                    // loop the same way.
                    ImageModel imageModel = new ImageModel(imagesList.getJSONObject(i));
                    image.add(imageModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

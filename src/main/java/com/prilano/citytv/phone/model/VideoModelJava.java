/*
 * Builds one video record from a JSON object by reading its top-level fields and three nested
 * parts: the "cmsinfo" object, the "images" array and the "schedule" object. For nested string
 * values, the text "null" is removed. When a nested object is absent, its fields are set to empty
 * strings. The images are scanned to pick out a thumbnail model and a poster model.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoModelJava extends Model {
    public String source , tv_air_date, date,
            permalink, online_end_datetime, online_start_datetime, media_type,referenceid,
            bc_id,  season, episode, title, description, genre, sub_genre, tier,  account_id;
    public int duration, video_id, show_id, position;
    public ShowModel show;
    public Boolean drm,sponsored;
    public ImageModel thumbnailmodel, postermodel;
    public JSONObject cms;
    public JSONArray images;
    public JSONObject scheduleinfo;

    public VideoModelJava(JSONObject object) {
        super(object);
        // A missing id gives -1, and so does a missing show_id further down, so -1 rather than
        // zero means "no id".
        this.video_id = this.json.optInt("id", -1);
        this.title = this.optStringFromJson("title");
        this.description = this.optStringFromJson("description");
        this.cms = this.json.optJSONObject("cmsinfo");
        if (cms != null) {
            try {
                // getString throws when a key is absent, so one missing key skips the assignments
                // after it in this block and leaves them null, not empty. replace removes every
                // occurrence of "null" in the text, so a value that reads "null" becomes an empty
                // string.
                this.account_id = this.cms.getString("account_id").replace("null", "");
                this.referenceid = this.cms.getString("reference_id").replace("null", "");
                this.bc_id = this.cms.getString("id").replace("null", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.account_id = "";
            this.referenceid = "";
            this.bc_id = "";
        }



        this.images = this.json.optJSONArray("images");
        int count = this.images != null ? this.images.length() : 0;
        // An image of type "thumbnail" or "poster" replaces any earlier match, so the last match
        // in the array is the one kept. Other types are ignored, and each model stays null if no
        // image matches.
        for (int i = 0; i < count; ++i) {
            JSONObject imageJson = this.images.optJSONObject(i);
            ImageModel image = new ImageModel(imageJson);
            if (image.getType().equals("thumbnail")) {
                this.thumbnailmodel = image;
            }
            if (image.getType().equals("poster")) {
                this.postermodel = image;
            }
        }
        this.scheduleinfo = this.json.optJSONObject("schedule");

        if (this.scheduleinfo != null) {
            try {
                // The schedule fields follow the same rules as the cmsinfo block: the "null" text
                // is stripped, and a missing key leaves the fields after it null.
                this.tv_air_date = this.scheduleinfo.getString("tv_air_date").replace("null", "");
                this.online_start_datetime = this.scheduleinfo.getString("online_start_datetime").replace("null", "");
                this.online_end_datetime = this.scheduleinfo.getString("online_end_datetime").replace("null", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.tv_air_date = "";
            this.online_start_datetime = "";
            this.online_end_datetime = "";
        }

        this.media_type = this.optStringFromJson("mediatype");
        // optInt with no default gives 0 when the key is absent. A duration of 0 makes
        // WatchedContent report a progress percentage of 0. A missing drm flag reads as false.
        this.duration = this.json.optInt("duration");
        this.drm = this.json.optBoolean("drm");
        this.episode = this.optStringFromJson("episode");
        this.season = this.optStringFromJson("season");
        this.genre = this.optStringFromJson("genre");
        this.sub_genre = this.optStringFromJson("subgenre");
        this.tier = this.optStringFromJson("tier");
        this.show_id = this.json.optInt("show_id", -1);
        this.source = this.optStringFromJson("source");
        this.date = this.optStringFromJson("date");
        this.permalink = this.optStringFromJson("permalink");
        this.sponsored = this.json.optBoolean("sponsored",false);


    }


}

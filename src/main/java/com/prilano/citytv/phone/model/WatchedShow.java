/*
 * Holds per-show viewing data, read from JSON: a like value, a watch count, a last-watch time and
 * the show id. getJSON writes the same four values back under the same keys. isEmpty marks a
 * record that has no fields or no show id.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;
import com.prilano.library.util.Logs;

import org.json.JSONObject;

public class WatchedShow extends Model {

    public static final WatchedShow EMPTY = new WatchedShow(null);

    private int like ;
    private int numWatch ;

    private long lastWatch ;
    public final int showId ;
    public final boolean isEmpty ;

    public WatchedShow(JSONObject object) {
        super(object);
        this.like = this.json.optInt("like", -1);
        this.numWatch = this.json.optInt("num_watch", -1);
        this.lastWatch = this.json.optLong("last_watch", -1);
        this.showId = this.json.optInt("show_id", -1);
        // An object with no fields, or one whose show_id is missing, counts as empty.
        this.isEmpty = (this.json.length() == 0) || (this.showId == -1);
    }

    /**
     * Takes every value directly. isEmpty is stored as given rather than worked out from the
     * object.
     */
    public WatchedShow(JSONObject object, int like, int numWatch, long lastWatch,int showId,boolean isEmpty) {
        super(object);
        this.like  = like;
        this.numWatch = numWatch ;
        this.lastWatch = lastWatch ;
        this.showId = showId ;
        this.isEmpty = isEmpty ;
    }


    /**
     * Builds a new object from the current field values, so changes made through the setters
     * appear in it. Keys in the original JSON other than these four are not copied across.
     */
    public JSONObject getJSON() {
        JSONObject res = new JSONObject();

        try {
            res.put("like", like);
            res.put("num_watch", numWatch);
            res.put("last_watch", lastWatch);
            res.put("show_id", showId);

        } catch (Exception e) {
            Logs.printStackTrace(e);
        }
        return res;
    }


    public int getLike() {
        return like;
    }

    public long getLastWatch() {
        return lastWatch;
    }

    public int getNumWatch() {
        return numWatch;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setNumWatch(int numWatch) {
        this.numWatch = numWatch;
    }

    public void setLastWatch(long lastWatch) {
        this.lastWatch = lastWatch;
    }

}

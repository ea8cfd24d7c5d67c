/*
 * Holds one provider entry: its id, plus the type and url read from a nested "image" object.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BduModelJava extends Model
{
    public String id;
    public JSONObject imageObj;
    public String type;
    public String url;
    public static List<BduModelJava> bduModelList = new ArrayList<>();

    public BduModelJava(JSONObject obj){
        super(obj);

        this.id = optStringFromJson("id");
        // The constructor needs "image" to be a JSON object, because imageObj is used right after
        // without a null check.
        imageObj = obj.optJSONObject("image");
        type = imageObj.optString("type");
        url = imageObj.optString("url");
    }
}

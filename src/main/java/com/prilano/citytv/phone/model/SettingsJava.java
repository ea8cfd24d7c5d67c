/*
 * Parses one settings entry whose "value" is itself JSON text, and fills one group of runtime
 * fields chosen by which key names appear in that text. The fields of the other groups stay null.
 * settingsModelList is a static registry that getElement searches by type; the constructor does
 * not add to it.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsJava extends Model {

    public static List<SettingsJava> settingsModelList = new ArrayList<>();

    public final String type;
    public final String sVal;

    //Run time variables
    public String comscoreId;
    public String secret;
    public String c3;
    public String uri;
    public String plaintext;
    public String packagename;
    public String server_url;

    public SettingsJava(JSONObject obj)throws JSONException{
        super(obj);
        this.type = optStringFromJson("type");
        this.sVal = optStringFromJson("value");

        // The value is parsed before any branch is checked, so text that is not a valid JSON
        // object makes the constructor throw JSONException.
        JSONObject valueJson = new JSONObject(sVal);
        // Matching is by substring on the raw text and the branches are tried in order, so the
        // first match wins. For example, text containing "uri", "plaintext" and "id" fills only
        // uri and plaintext. Once a branch is chosen, getString throws if the key is not really a
        // top-level key.
        if (this.sVal.contains("uri") && this.sVal.contains("plaintext")) {
            this.uri = valueJson.getString("uri");
            this.plaintext = valueJson.getString("plaintext");
        } else if (this.sVal.contains("package_name") && this.sVal.contains("server_url")) {
            this.packagename = valueJson.getString("package_name");
            this.server_url = valueJson.getString("server_url");
        } else if (this.sVal.contains("id") && this.sVal.contains("secret") && this.sVal.contains("c3")) {
            this.comscoreId = valueJson.getString("id");
            this.secret = valueJson.getString("secret");
            this.c3 = valueJson.getString("c3");
        }
    }


    public static SettingsJava getElement(String type) {
        for (SettingsJava settingsModel : settingsModelList) {
            // The comparison ignores case, so "Comscore" and "COMSCORE" both match. The first
            // match is returned, and null if none matches.
            if (settingsModel.type.toLowerCase().equalsIgnoreCase(type)) {
                return settingsModel;
            }
        }
        return null;
    }
}

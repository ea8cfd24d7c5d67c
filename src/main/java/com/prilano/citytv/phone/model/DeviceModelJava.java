/*
 * Parses device configuration: a name and version, a killswitch block with minimum app and API
 * versions, and a concurrency-monitoring block with an app id and endpoint. currentDeviceModel is
 * a shared static, starts from an empty object, and any code can replace it.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModelJava extends Model
{
    public static DeviceModelJava currentDeviceModel = new DeviceModelJava(new JSONObject());

    public String name;
    public int version;
    public String endpoint;
    public String app_id;

    public JSONObject killswitch;
    public int min_app_version;
    public int min_api_version;

    public JSONObject concurrencymonitoring;

    public DeviceModelJava(JSONObject obj)
    {
        super(obj);
        // general
        this.name = this.json.optString("name");
        this.version = this.json.optInt("version");
        // killswitch
        this.killswitch = this.json.optJSONObject("killswitch");
        // When the block is present, both values are read in order with getInt. If min_app_version
        // is missing or not numeric, the exception is printed and both stay at Java's default 0.
        // If only min_api_version fails, min_app_version keeps its value.
        if (this.killswitch != null) {
            try {
                this.min_app_version = this.killswitch.getInt("min_app_version");
                this.min_api_version = this.killswitch.getInt("min_api_version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An absent killswitch means both minimums are 0.
            this.min_app_version = 0;
            this.min_api_version = 0;
        }
        // concurrencymonitoring
        this.concurrencymonitoring = this.json.optJSONObject("concurrency_monitoring");
        // If the block is present but app_id or endpoint is missing, the fields not yet set stay
        // null, not "". An absent block gives "" for both.
        if (this.concurrencymonitoring != null) {
            try {
                this.app_id = this.concurrencymonitoring.getString("app_id");
                this.endpoint = this.concurrencymonitoring.getString("endpoint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.app_id = "";
            this.endpoint = "";
        }
    }
}

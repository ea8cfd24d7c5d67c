/*
 * Wraps a Brightcove account JSON object as id, name and CMS id strings. Each is trimmed, and each
 * is "" when absent or "null", so EMPTY holds three empty strings.
 */
package com.prilano.citytv.phone.library;

import org.json.JSONObject;

public class BrightcoveAccount extends Model {
    public static final BrightcoveAccount EMPTY = new BrightcoveAccount(null);

    /**
     * Brightcove account ID
     */
    public String accountId;

    /**
     * Brightcove account name
     */
    public String name;

    /**
     * CMS id of the account
     */
    public String cmsId;

    public BrightcoveAccount(JSONObject model) {
        super(model);
        accountId = optStringFromJson("id");
        name = optStringFromJson("name");
        cmsId = optStringFromJson("cms_id");
    }
}

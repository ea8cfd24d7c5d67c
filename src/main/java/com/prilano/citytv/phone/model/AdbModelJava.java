/*
 * Parses a provider-selection config: a requestor id, header and footer prompts, and one
 * BduModelJava per entry of "bdus", collected in listBdus. software_statement and resource_ids are
 * static, so each construction overwrites them and all readers see the most recently parsed
 * object.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdbModelJava extends Model
{

    public List<BduModelJava> listBdus = new ArrayList<>();
    public String requestor_id;
    public String header_prompt;
    public String footer_prompt;

    public static JSONArray resource_ids;
    public static String software_statement;

    public AdbModelJava(JSONObject obj){
        super(obj);
        // software statement
        software_statement = optStringFromJson("software_statement");

        //resource IDs
        resource_ids = obj.optJSONArray("resource_ids");
        // A missing array gives a count of 0, so the loop is skipped.
        int j = resource_ids != null ? resource_ids.length() : 0; // size of resource_ids
        for(int i=0;i<j;i++){
            try {
                // The loop only prints each id to standard output. A failure on one entry is
                // printed and the loop moves on to the next.
                String resourceId = resource_ids.getString(i);
                System.out.println("VAl of Resource Id----->>>"+resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.requestor_id = optStringFromJson("requestor_id");
        this.header_prompt = optStringFromJson("header_prompt");
        this.footer_prompt = optStringFromJson("footer_prompt");

          // A missing "bdus" leaves listBdus empty.
          JSONArray bdu_json = obj.optJSONArray("bdus");
          int bduCount = bdu_json != null ? bdu_json.length() : 0;

        for(int i=0;i<bduCount;i++){
        // optJSONObject gives null for an entry that is not an object, and that null is passed on
        // to BduModelJava.
        JSONObject bdu_json_obj = bdu_json.optJSONObject(i);
        BduModelJava bdu = new BduModelJava(bdu_json_obj);

        listBdus.add(bdu);
         }
    }

}

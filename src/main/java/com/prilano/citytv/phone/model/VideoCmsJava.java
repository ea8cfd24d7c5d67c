/*
 * Parses a JSON array of video CMS account entries into instances, appends each to one shared
 * static list, and copies the account id, CMS id and policy key of entries whose name matches one
 * of three fixed labels into static strings. getVideoCmsAcId has to run before getVideoCMS can
 * find anything, because the lookup only scans the list that method fills.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCmsJava extends Model   {

    /**
     * Shared by every caller. getVideoCmsAcId only appends to it, so calling it twice keeps the
     * earlier entries and adds them again.
     */
    public static List<VideoCmsJava> listofVideoCms = new ArrayList<>();
    public String name, account_id , cms_id ,default_player_id ,policy_key ,ssai_config_id;
    /**
     * These start empty and stay that way until an entry named "City Non-DRM" is parsed. The next
     * two lines work the same way for "City DRM" and "City TVE".
     */
    public static String CITYNONDRM = "", nondrm_cmsid ="" , CITYNONDRMPOLICYKEY ="";
    public static String CITYDRM = "" , drm_cmsid ="" , CITYDRMPOLICYKEY ="";
    public static String CITYTVE = "" , tve_cmsid ="" , CITYTVEPOLICYKEY ="";




    public VideoCmsJava(JSONObject json) throws JSONException {
        super(json);
         name = optStringFromJson("name");
        account_id = optStringFromJson("account_id");
        cms_id = optStringFromJson("cms_id");
        default_player_id = optStringFromJson("default_player_id");
        policy_key = optStringFromJson("policy_key");
        ssai_config_id = optStringFromJson("ssai_config_id");

    }


    public static void getVideoCmsAcId(JSONArray videocmsobj) {

        // A null array gives a length of zero, so nothing is parsed and the static values keep
        // what they held before.
        int length = videocmsobj != null ? videocmsobj.length() : 0;
        for (int i = 0; i < length; i++) {
            JSONObject accountJson = videocmsobj.optJSONObject(i);

            // Any exception for one entry is printed and the loop moves on to the next index. An
            // entry that was added to the list before the exception stays in it.
            try {
                VideoCmsJava videoCmsObj = new VideoCmsJava(accountJson);
                listofVideoCms.add(videoCmsObj);
                // The three name checks are independent, exact and case-sensitive. If several
                // entries share a name, the last one parsed sets the static values.
                if (videoCmsObj.name.equals("City Non-DRM")){
                    CITYNONDRM = videoCmsObj.account_id;
                    nondrm_cmsid = videoCmsObj.cms_id;
                    CITYNONDRMPOLICYKEY = videoCmsObj.policy_key;

                }
                if (videoCmsObj.name.equals("City DRM")){
                    CITYDRM = videoCmsObj.account_id;
                    drm_cmsid = videoCmsObj.cms_id;
                    CITYDRMPOLICYKEY = videoCmsObj.policy_key;
                }

                if (videoCmsObj.name.equals("City TVE")){
                    CITYTVE = videoCmsObj.account_id;
                    tve_cmsid = videoCmsObj.cms_id;
                    CITYTVEPOLICYKEY = videoCmsObj.policy_key;
                }
            }catch (Exception e ){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the first entry in list order whose account_id equals accountId. Returns null when
     * the list is empty or no entry matches.
     */
    public static VideoCmsJava getVideoCMS(String accountId){

        VideoCmsJava videoCmsJava = null ;

        if (listofVideoCms.size()  > 0 ){

            for (VideoCmsJava item : listofVideoCms){
           if(    item.account_id.equals(accountId)){
               return     item ;
           }

            }
        }

        return videoCmsJava ;
    }

}

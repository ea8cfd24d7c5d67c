/*
 * Models one TV provider, built from JSON or from fields, with the ids of the channels it carries
 * and the matching Channel objects. Both constructors fill channelIds first and then call
 * createChannelsFrom(), which keeps only the supplied channels whose id appears in channelIds and
 * stores JSON copies of them. The JSON that the field constructor writes uses the same keys the
 * JSON constructor reads.
 */
package com.prilano.library.adobepass;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Provider {

    private static final String ID_KEY = "id";
    private static final String TITLE_KEY = "title";
    private static final String IMAGE_URL_KEY = "image_url";
    private static final String CHANNEL_IDS_KEY = "channel_ids";

    public final String id;
    public final String title;
    public final Uri imageUri;
    public final List<String> channelIds;
    public final List<Channel> channels;
    public final JSONObject json;
    public final boolean isEmpty;

    /**
     * Has no id, so isEmpty is true. Details.findProviderById returns it when nothing matches.
     */
    public static final Provider EMPTY = new Provider((JSONObject) null, Collections.emptyList());

    public Provider(final JSONObject json, final List<Channel> channels) {
        this.json = json != null ? json : new JSONObject();
        this.id = this.json.optString(ID_KEY, "");
        this.title = this.json.optString(TITLE_KEY, "");

        Uri uri = null;
        // Uri.parse of an empty string still returns a Uri, so imageUri is null only if parsing
        // throws.
        try { uri = Uri.parse(this.json.optString(IMAGE_URL_KEY, "")); }
        catch(final Exception e) { e.printStackTrace(); }
        this.imageUri = uri;

        // Computed once at construction. It is true when the JSON has no keys or no id.
        this.isEmpty = this.json.length() == 0 || TextUtils.isEmpty(id);

        final JSONArray channelIdsJson = this.json.optJSONArray(CHANNEL_IDS_KEY);
        final int channelIdsLength = channelIdsJson != null ? channelIdsJson.length() : 0;
        if (channelIdsLength > 0) {
            channelIds = new ArrayList<>(channelIdsLength);
            for (int i = 0; i < channelIdsLength; i++) {
                final String channelId = channelIdsJson.optString(i, "");
                // Empty strings are dropped, so ["a", ""] yields ["a"].
                if (!TextUtils.isEmpty(channelId)) channelIds.add(channelId);
            }
        }
        else channelIds = Collections.emptyList();

        this.channels = createChannelsFrom(channels);
    }
    public Provider(final String id, final String title, final String logoUrl, final List<String> channelIds, final List<Channel> channels) {
        this.id = id != null ? id : "";
        this.title = title != null ? title : "";
        // The list is stored as given, so later changes to the caller's list show in equals() and
        // hashCode().
        this.channelIds = channelIds != null ? channelIds : Collections.emptyList();
        this.channels = createChannelsFrom(channels);

        Uri uri = null;
        try { uri = Uri.parse(logoUrl); }
        catch(final Exception e) { e.printStackTrace(); }
        this.imageUri = uri;

        // If parsing threw, image_url is written as an empty string.
        final String imageUrl = imageUri != null ? imageUri.toString() : "";

        this.json = new JSONObject();
        try {
            json.put(ID_KEY, this.id);
            json.put(TITLE_KEY, this.title);
            json.put(IMAGE_URL_KEY, imageUrl);
            final JSONArray channelIdsJson = new JSONArray();
            for (String channelId : this.channelIds) channelIdsJson.put(channelId);
            json.put(CHANNEL_IDS_KEY, channelIdsJson);
        }
        catch(final Exception e) { e.printStackTrace(); }
        this.isEmpty = this.json.length() == 0 || TextUtils.isEmpty(this.id);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Provider) {
            final Provider provider = (Provider)o;
            // Order matters here: the same id with channel_ids [a, b] and [b, a] is not equal.
            return id.equals(provider.id) && channelIds.equals(provider.channelIds);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode() ^ channelIds.hashCode();
    }

    /**
     * Unlike Details.copyChannels(), these copies keep their enabled flag. A copy whose JSON fails
     * to parse becomes an empty channel.
     */
    public List<Channel> copyChannels() {
        final List<Channel> copy = new ArrayList<>(channels.size());
        for (final Channel channel : channels) {
            JSONObject jsonObject = null;
            try { jsonObject = new JSONObject(channel.json.toString()); }
            catch(final Exception e) {}
            copy.add(new Channel(jsonObject));
        }
        return copy;
    }

    private List<Channel> createChannelsFrom(final List<Channel> channels) {
        final List<Channel> channelsFound = new ArrayList<>();
        for (final Channel channel : channels) {
            for (String channelId : channelIds) {
                // Ids match ignoring case, and break stops after the first hit. Each supplied
                // channel is therefore added at most once, in the order of the supplied list.
                if (channelId.equalsIgnoreCase(channel.id)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(channel.json.toString());
                        channelsFound.add(new Channel(jsonObject));
                        break;
                    }
                    catch(final Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        return channelsFound;
    }

}

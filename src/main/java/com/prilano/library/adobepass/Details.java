/*
 * Holds a requestor's configuration as one JSON object: the requestor id, a signed copy of it,
 * provider entries and channel entries. The static of() factories build that JSON from text or
 * from model lists. Given a certificate raw resource and password, they sign the requestor id with
 * SignatureGenerator. Every factory ends by passing JSON text to the constructor, which parses its
 * own object. The getters rebuild fresh Channel and Provider objects from the JSON on each call,
 * and getProviders() first calls getChannels() so each provider can resolve its channel_ids
 * against that list.
 */
package com.prilano.library.adobepass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prilano.library.adobepass.crypto.SignatureGenerator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import java9.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details {

    private static final String KEY_REQUESTOR_ID = "requestorid";
    private static final String KEY_REQUESTOR_ID_SIGNED = "requestor_id_signed";
    private static final String KEY_PROVIDERS = "providers";
    protected static final String KEY_CHANNELS = "channels";
    protected static final String KEY_CHANNEL_IDS = "channel_ids";

     /*
        {
          "requestorid": "<String>",
          "requestor_id_signed": "<Base64 encoded String>",
          "providers": [{
            "id": "<String>",
            "title": "<String>",
            "image_url": "<String>",
            "channel_ids": [
              "<String>"
            ]
          }],
          "channels": [{
            "id": "<String>",
            "name": "<String>",
            "image_url": "<String>"
          }]
        }
    */

    public static Details empty() {
        // Parses "{}", so every getter returns empty values and isEmpty() is true.
        return new Details("{}");
    }

    public static Details of(final String json) {
        JSONObject jsonObject = new JSONObject();
        // Text that fails to parse leaves the empty object, so a bad string gives the same result
        // as empty().
        try { jsonObject = new JSONObject(json); }
        catch(final Exception e) { e.printStackTrace(); }
        return new Details(jsonObject.toString());
    }
    public static Details of(final Context context, final String requestorId, final List<Channel> channels, final List<Provider> providers, final int certificateRawRes, final String certificatePassword) {
        final JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUESTOR_ID, requestorId);
            final JSONArray channelsJson = new JSONArray();
            // Null channels are skipped. Each remaining channel adds both its full JSON and its
            // id, and the ids go under a top-level channel_ids key.
            final JSONArray channelIdsJson = new JSONArray();
            for (final Channel channel : channels) {
                Optional.ofNullable(channel).ifPresent(value -> {
                    channelsJson.put(value.json);
                    channelIdsJson.put(value.id);
                });
            }
            json.put(KEY_CHANNELS, channelsJson);
            json.put(KEY_CHANNEL_IDS, channelIdsJson);

            final JSONArray providersJson = new JSONArray();
            for (final Provider provider : providers) providersJson.put(provider.json);
            json.put(KEY_PROVIDERS, providersJson);
        }
        catch (final Exception e) { e.printStackTrace(); }

        // Signing runs in its own try block. If the resource or the password fails, the details
        // keep everything except requestor_id_signed, which makes isEmpty() true.
        try (final InputStream certificateStream = context.getApplicationContext().getResources().openRawResource(certificateRawRes)) {
            final SignatureGenerator signatureGenerator = SignatureGenerator.getInstance(certificateStream, certificatePassword);
            json.put(KEY_REQUESTOR_ID_SIGNED, signatureGenerator.generateSignature(requestorId));
        }
        catch (final Exception e) { e.printStackTrace(); }

        return new Details(json.toString());
    }
    public static Details of(final Context context, final String json, final int certificateRawRes, final String certificatePassword) {
        JSONObject jsonObject = null;

        // A raw resource id of zero or below, or an empty password, means the JSON is used as
        // given, without signing.
        if (certificateRawRes <= 0 || certificatePassword.equals("")) {
            try { jsonObject = new JSONObject(json); }
            catch(final JSONException exception) {
                exception.printStackTrace();
                jsonObject = new JSONObject();
            }
        }
        else {
            try (final InputStream certificateStream = context.getApplicationContext().getResources().openRawResource(certificateRawRes)) {
                jsonObject = new JSONObject(json);
                final String requestorId = jsonObject.optString(KEY_REQUESTOR_ID, "");
                final SignatureGenerator signatureGenerator = SignatureGenerator.getInstance(certificateStream, certificatePassword);
                // Any failure in this block, including a bad certificate, replaces the whole
                // object with an empty one rather than keeping the unsigned data.
                jsonObject.put(KEY_REQUESTOR_ID_SIGNED, signatureGenerator.generateSignature(requestorId));
            }
            catch(final Exception e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        }

        return new Details(jsonObject.toString());
    }

    private final JSONObject json;
    private static Executor newMainExecutor() {
        return new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            @Override public void execute(final Runnable command) { handler.post(command); }
        };
    }

    /**
     * Parsing the text gives each Details its own JSONObject, separate from any object the
     * factories built.
     */
    protected Details(final String json) {
        JSONObject jsonObject;
        try { jsonObject = new JSONObject(json); }
        catch(final Exception e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        this.json = jsonObject;
    }

    /**
     * Works from getChannels(), whose entries are already fresh copies, and copies each again
     * before clearing its enabled flag, so the returned list starts with every channel disabled.
     */
    public List<Channel> copyChannels() {
        final List<Channel> channels = getChannels();
        final List<Channel> copy = new ArrayList<>(channels.size());
        for (final Channel channel : channels) {
            JSONObject jsonObject = new JSONObject();
            try { jsonObject = new JSONObject(channel.json.toString()); }
            catch(final Exception e) {}
            final Channel channelCopy = new Channel(jsonObject);
            channelCopy.setEnabled(false);
            copy.add(channelCopy);
        }
        return copy;
    }

    public Provider findProviderById(final String id) {
        final List<Provider> providers = getProviders();
        // A null or empty id skips the search and returns Provider.EMPTY. Otherwise the first
        // provider whose id matches exactly wins.
        if (!TextUtils.isEmpty(id)) {
            for (final Provider provider : providers) {
                if (provider.id.equals(id)) return provider;
            }
        }
        return Provider.EMPTY;
    }
    public Channel findChannel(final String title) {
        if (title != null) {
            for (final Channel channel : getChannels()) {
                // Case-sensitive substring match on id or name, taking the first hit in array
                // order. For example, "News" finds a channel named "World News".
                if (channel.id.contains(title) || channel.name.contains(title)) return channel;
            }
        }
        return Channel.EMPTY;
    }

    public JSONObject getJson() { return json; }

    public String getRequestorId() { return json.optString(KEY_REQUESTOR_ID, ""); }
    public String getSignedRequestorId() { return json.optString(KEY_REQUESTOR_ID_SIGNED, ""); }

    public List<Channel> getChannels() {
        final List<Channel> channels = new ArrayList<>();
        // A missing or non-array channels value gives a length of zero and an empty list.
        final JSONArray channelsJson = json.optJSONArray(KEY_CHANNELS);
        final int length = channelsJson != null ? channelsJson.length() : 0;
        for (int i = 0; i < length; i++) {
            final JSONObject channelJson = channelsJson.optJSONObject(i);
            JSONObject jsonObject = new JSONObject();
            // A non-object entry makes channelJson null, so toString() throws, the empty object is
            // kept and the resulting empty channel is dropped. Copying the JSON stops setEnabled()
            // on a returned channel from changing this object.
            try { jsonObject = new JSONObject(channelJson.toString()); }
            catch(final Exception e) {}
            final Channel channel = new Channel(jsonObject);
            if (!channel.isEmpty()) channels.add(channel);
        }
        return channels;
    }
    public List<String> getChannelIds() {
        final List<Channel> channels = getChannels();
        final List<String> channelIds = new ArrayList<>(channels.size());
        for (final Channel channel : channels) channelIds.add(channel.id);
        return channelIds;
    }

    public List<Provider> getProviders() {
        // Channels are parsed once here and handed to each provider, which keeps only those listed
        // in its channel_ids.
        final List<Channel> channels = getChannels();
        final List<Provider> providers = new ArrayList<>();
        final JSONArray providersJson = json.optJSONArray(KEY_PROVIDERS);
        final int length = providersJson != null ? providersJson.length() : 0;
        for (int i = 0; i < length; i++) {
            try {
                final JSONObject providerJson = new JSONObject(providersJson.optJSONObject(i).toString());
                final Provider provider = new Provider(providerJson, channels);
                // Entries that are not objects throw and are skipped, and so are providers without
                // an id.
                if (!provider.isEmpty) providers.add(provider);
            }
            catch(final Exception e) { }
        }
        return providers;
    }

    public boolean isEmpty() {
        // True when any of the four parts is missing, including the signature, so an unsigned
        // Details counts as empty. getChannels() runs twice here because getProviders() calls it
        // too.
        return getRequestorId().isEmpty() || getSignedRequestorId().isEmpty() || getChannels().isEmpty() || getProviders().isEmpty();
    }

}

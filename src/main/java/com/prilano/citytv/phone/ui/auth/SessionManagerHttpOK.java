/*
 * Opens, keeps alive and ends a server-side playback session over HTTP for a provider and user.
 * initSession posts to the sessions endpoint. On a 202 it takes the session id from the Location
 * header, stores it in the shared static sessionId and hands it to the activity. It then starts a
 * heartbeat chain on the main looper that posts to the session URL every timeVal seconds.
 * sessionTerminate sends a DELETE and, when it names the current session, clears sessionId, which
 * is what stops that session's heartbeat. All requests are asynchronous, and their callbacks run
 * on OkHttp worker threads, not the main thread.
 */
package com.prilano.citytv.phone.ui.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.model.DeviceModelJava;
import com.prilano.library.network.OkHttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SessionManagerHttpOK {

    /**
     * Id of the current session, shared by every heartbeat chain: a chain keeps running only while
     * its own id equals this value.
     */
    static String sessionId= "";
    /**
     * Heartbeat interval in seconds; 40 gives a delay of 40000 ms between posts.
     */
    static int timeVal=40;
    /**
     * Read once when the class is initialized, so later changes to the current device model's
     * endpoint or app id are not seen here.
     */
    static String baseUrl = DeviceModelJava.currentDeviceModel.endpoint;
    static String applicationId =DeviceModelJava.currentDeviceModel.app_id;

    public static void initSession(final ApplicationActivity activity,final Bundle args,final String cnId,final String provider,final String userId)
    {
        // For provider "p" and user "u" the URL is baseUrl + "/sessions/p/u"; every call in this
        // class authenticates with Basic credentials that use the application id as the user name.
        String url= baseUrl+"/sessions/"+provider+"/"+userId;
        String authValue = Credentials.basic(applicationId,"");
        Request request = new Request.Builder().url(url).addHeader("Authorization",authValue).post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "")).build();

        // Only one init request may be outstanding. A failure or any answer but 202 clears the flag
        // here; after a 202 the player clears it when it is left.
        if(!ApplicationActivity.isThreadRunning)
        {
            ApplicationActivity.isThreadRunning= true;
            OkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    Log.d("Error","Response Failure");
                    ApplicationActivity.isThreadRunning = false;
                }
                // Runs on an OkHttp worker thread, so onVideoAuthZ and sessionExceedPopup are
                // called off the main thread.
                @Override public void onResponse(Call call, Response response) {
                    Headers responseHeaders = response.headers();
                    if(response.code()==202)
                    {

                        // Header names are compared upper-cased, so "Location" and "location" both
                        // match; if no such header exists, sessionId keeps whatever value it held
                        // before.
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            if(responseHeaders.name(i).toUpperCase().equals("LOCATION"))
                            {
                                sessionId=responseHeaders.value(i);
                                break;
                            }
                        }
                        activity.onVideoAuthZ(args,false, cnId, provider, sessionId, userId);


                        // No heartbeat starts when no session id has been found.
                        if(!sessionId.isEmpty()) {
                            heartbeatCall(provider, userId, sessionId);
                        }
                    }
                    else if(response.code()==409)
                    {
                        // A 409 shows the session-limit popup and frees the flag so a later init
                        // can be tried.
                        activity.sessionExceedPopup();
                        ApplicationActivity.isThreadRunning=false;
                    }
                    else
                    {
                        ApplicationActivity.isThreadRunning=false;
                    }
                    // Closed on every branch so the response's connection is released.
                    response.close();
                }
            });
        }
    }

    /**
     * Schedules a POST to the session URL on the main looper every delay ms. The chain reschedules
     * itself until its session is no longer the current one, once terminated or replaced.
     */
    private static void heartbeatCall(final String provider,final String userID, final String sessionId)
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int delay = 1000 * timeVal; //milliseconds
        handler.postDelayed(new Runnable(){
            public void run(){
                // Returning without rescheduling is what ends the chain, once sessionTerminate has
                // cleared sessionId or a later 202 has replaced it.
                if (!sessionId.equals(SessionManagerHttpOK.sessionId)) return;
                try {
                    String url = baseUrl+"/sessions/"+provider+"/"+userID+"/"+sessionId;
                    String authValue = Credentials.basic(applicationId, "");
                    Request request = new Request.Builder().url(url).addHeader("Authorization", authValue).post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "")).build();
                    // Enqueued, so the network call leaves the main thread; its outcome is only
                    // printed and never stops the chain.
                    OkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            System.out.println("Failure Response");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            System.out.println("Success Response");
                            response.close();
                        }
                    });
                }catch (Exception e) {e.printStackTrace();}
                // Reached even when building or enqueuing the request threw, so one failure does
                // not end the chain.
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * Sends a DELETE for the session. Its heartbeat chain stops; the running flag is not reset.
     */
    public static  void sessionTerminate(String provider, String userId, String sessionId)
    {
        // Clearing only on a match means terminating an older session leaves the current session's
        // heartbeat running.
        if (sessionId.equals(SessionManagerHttpOK.sessionId)) SessionManagerHttpOK.sessionId = "";
        try {
            String url = baseUrl + "/sessions/" + provider + "/" + userId + "/"+ sessionId;
            String authValue = Credentials.basic(applicationId, "");
            Request request = new Request.Builder().url(url).addHeader("Authorization", authValue).delete(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "")).build();
            OkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("Failure Response");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    System.out.println("Success Response");
                    response.close();
                }
            });
        }catch (Exception e) {e.printStackTrace();}
    }
}

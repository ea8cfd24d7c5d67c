/*
 * Fetches ad settings JSON for one package from a settings endpoint, caches the parsed
 * JsonResponse in static state, and hands out ads grouped by screen name as RxJava Singles. setup
 * must run first, because it stores the package name used in the request path and builds the HTTP
 * client. getScreenAds decides between the cache and a network fetch, and getJson refreshes the
 * shared jsonResponse that every reader then reads. The same cached settings also decide whether
 * rciOblenoInitialize starts the Obleno SDK.
 */
package com.prilano.library.ad;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.debug.LoggingBehavior;
import com.prilano.library.ad.adsmanager.Ad;
import com.prilano.library.ad.adsmanager.JsonResponse;
import com.prilano.library.ad.adsmanager.SetupParameters;
import com.prilano.library.network.OkHttp;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import java9.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AdsManager {

  public static final String TAG = AdsManager.class.getSimpleName();

  /**
   * Defaults to the production endpoint; call setURL before the first fetch to use staging.
   */
  private static String URL = PathType.PRODUCTION.getPath();
  private static OkHttpClient client;
  /**
   * Epoch millis of the last fetch start; starting at 0 makes the first call fetch.
   */
  private static long lastUpdate;
  /**
   * Placeholders so getters return objects, not null, before setup and before any fetch.
   */
  private static SetupParameters setupParameters = new SetupParameters("");
  private static JsonResponse jsonResponse = JsonResponse.empty();

  private AdsManager(SetupParameters setupParameters) {
    AdsManager.setupParameters = setupParameters;
  }

  /**
   * Replaces the parameters with fresh ones for packageName, lets the caller adjust them through
   * the consumer, then derives a client from the shared OkHttp client with 30-second connect, read
   * and write timeouts.
   */
  public static void setup(String packageName, Consumer<SetupParameters> setupParameters) {
    AdsManager.setupParameters = new SetupParameters(packageName);
    setupParameters.accept(AdsManager.setupParameters);

    client = OkHttp.getOkHttpClient().newBuilder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  /**
   * A null or empty screen name gives an empty SparseArray without touching the cache or network;
   * an unknown screen name also gives an empty one.
   */
  public static Single<SparseArray<Ad>> getScreenAds(String screenName) {
    return TextUtils.isEmpty(screenName)
        ? Single.fromCallable(() -> new SparseArray<>(0))
        : getScreenAds()
            .map(screenAds -> screenAds.containsKey(screenName)
                ? screenAds.get(screenName)
                : new SparseArray<>(0));
  }

  /**
   * Fetches when the cached map is empty or its age reaches cacheInMinutes; with cacheInMinutes 5
   * the limit is 300000 ms, so a call 299999 ms after the last fetch gets the cache and one at
   * 300000 ms refetches.
   */
  public static Single<Map<String, SparseArray<Ad>>> getScreenAds() throws NullPointerException {
    long currentTimeMillis = System.currentTimeMillis();
    Map<String, SparseArray<Ad>> screenAds = jsonResponse.getArrangedScreenAds();
    // Cache expired or screenAds is empty
    if (screenAds.isEmpty() || (currentTimeMillis - lastUpdate) >= (setupParameters.getCacheInMinutes() * 60 * 1000L)) {
      // Set before the fetch runs, so a failed fetch still restarts the cache timer; only an empty
      // map forces another try sooner.
      lastUpdate = currentTimeMillis;
      // getJson's Boolean is ignored; the result is reread from the static jsonResponse, which
      // keeps its previous value when the fetch fails.
      return getJson()
          .flatMap(new Function<Boolean, SingleSource<? extends Map<String, SparseArray<Ad>>>>() {
            @Override
            public SingleSource<? extends Map<String, SparseArray<Ad>>> apply(Boolean aBoolean) throws Exception {
              return Single.fromCallable(new Callable<Map<String, SparseArray<Ad>>>() {
                @Override
                public Map<String, SparseArray<Ad>> call() throws Exception {
                  return jsonResponse.getArrangedScreenAds();
                }
              });
            }
          })
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread());
    }
    // The cached path is wrapped with the same schedulers, so callers always receive results on
    // the main thread.
    return Single.fromCallable(() -> screenAds)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread());
  }

  public static SetupParameters getSetupParameters() {
    return setupParameters;
  }

  private static Single<Boolean> getJson() {
    return Single.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // An empty URL is only logged; the request is still attempted.
        if (URL.length() == 0) Log.e(TAG, "getJson: bad adsutil path");

        // The package name is appended as a path segment, e.g. ".../app_settings/" plus
        // "com.example.app" gives ".../app_settings/com.example.app".
        Uri uri = Uri.parse(URL).buildUpon()
            .appendPath(setupParameters.getPackageName())
            .build();

        final Request request = new Request.Builder()
            .url(uri.toString())
            .build();

        // try-with-resources closes the response; any failure, whether network, missing body or
        // bad JSON, is logged and leaves the previous jsonResponse in place.
        try (Response response = client.newCall(request).execute()) {
          JSONObject jsonObject = new JSONObject(response.body().string());
          jsonResponse = new JsonResponse(jsonObject);
        } catch (Exception e) {
          Log.e(TAG, "getJson: request failed");
        }

        if (jsonResponse.isEmpty()) Log.e(TAG, "getJson: empty response");

        // Always true; whether the fetch worked is seen only through jsonResponse.
        return true;
      }
    });
  }

  public static void setURL(PathType path) {
    URL = path.getPath();
    Log.d(TAG, "setURL : " + URL);
  }

  /**
   * Reads the most recently fetched settings; before any fetch it reflects JsonResponse.empty().
   */
  public static boolean isOblenoEnabled()
  {
    return !jsonResponse.getSettings().isOblenoDisabled();
  }

  /**
   * Reads the enabled flag at call time, so calling it before settings are fetched decides from
   * the empty response.
   */
  public static void rciOblenoInitialize(Application app) {
    if (isOblenoEnabled()) {
      OblenoSDK.addLoggingBehavior(LoggingBehavior.ERRORS);
      OblenoSDKConfig config = new OblenoSDKConfig();
      OblenoSDK.init(app, "OBLENO_APP_ID", "OBLENO_PLAYER_ID",
              OblenoSDKServer.createOblenoServer(OblenoSDKServer.ServerProtocol.HTTP,
                      "adserver.example"), config);

      CompanionViewRequestParameters companionViewRequestParameters = new CompanionViewRequestParameters();
      companionViewRequestParameters.zoneId = "OBLENO_ZONE_ID";
      companionViewRequestParameters.fallbackZoneId = "OBLENO_FALLBACK_ZONE_ID";
      companionViewRequestParameters.alwaysDisplayAds = true;
      OblenoSDK.setCompanionViewRequestParameters(companionViewRequestParameters);
    }
  }

  public static String rciDecorateUrl(String url)
  {
    return OblenoSDK.decorateURL(url);
  }

  /**
   * Base settings endpoints; the package name is appended to the chosen one in getJson.
   */
  public enum PathType {
    STAGING("https://staging-settings.example/api/v1/app_settings/"),
    PRODUCTION("https://settings.example/api/v1/app_settings/");

    private final String url;

    PathType(String url) {
      this.url = url;
    }

    public String getPath() {
      return url;
    }
  }
}

/*
 * Runs a GET on the shared OkHttp client on a background thread and passes a non-empty successful
 * body to the subclass's onJsonReady. It returns a Pair holding either the parsed value or the
 * exception. As with any AsyncTask, that pair then reaches onPostExecute on the main thread, where
 * callers read it.
 */
package com.prilano.citytv.phone.library;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.prilano.library.network.OkHttp;
import com.prilano.library.util.Logs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpTask<T> extends AsyncTask<Object, Void, Pair<T, Exception>> {
    /*** SDK log name. */
    public static final String NAME = HttpTask.class.getSimpleName();

    protected final String url;

    public HttpTask(String url) {
        // A null url is stored as "", so the url field is never null.
        url = url == null ? "" : url;

        this.url = url;
    }

    @Override
    protected Pair<T, Exception> doInBackground(Object... objects) {
        T result = null;
        Exception exception = null;

        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            final Call call = OkHttp.getOkHttpClient().newCall(request);
            final Response response = call.execute();

            // A non-2xx reply yields a null result and an IOException carrying the code and
            // message. An empty body yields the same pair with a different message.
            if (response.isSuccessful()) {
                final String jsonResult = response.body() != null ? response.body().string() : "";

                if (!TextUtils.isEmpty(jsonResult)) {
                    result = onJsonReady(jsonResult);
                } else {
                    exception = new IOException(NAME + ".doInBackground() :: JSON result is null or empty");
                }
            } else {
                exception = new IOException(NAME + ".doInBackground() :: code=" + response.code()
                        + " : message=" + response.message());
            }

            response.close();
        } catch (IOException | NullPointerException e) {
            result = null;
            exception = e;
            Logs.printStackTrace(e);
        }

        return new Pair<>(result, exception);
    }

    @Override
    protected void onPostExecute(Pair<T, Exception> pair) {
        super.onPostExecute(pair);
    }

    /**
     * Template method executed as soon as JSON string received from HTTP reply.
     * Returns the {@code T} instance passed on to {@link #onPostExecute(Pair)}.
     */
    protected abstract T onJsonReady(String json);
}

/* Stand-in for the okhttp-utils library (com.zhy.http.okhttp): runs a request on the shared OkHttpClient and delivers the result on the main thread, written for this project from its callers. */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final PostFormRequest request;

    RequestCall(PostFormRequest request) {
        this.request = request;
    }

    /** Enqueues the request; the callback's onResponse / onError run on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        // Unlike okhttp-utils, which also calls the callback's onBefore before sending and its
        // onAfter once the result is delivered, this stub delivers only onResponse or onError, so
        // code placed in those hooks never runs here.
        final int id = request.getId();
        final Call call;
        try {
            call = CLIENT.newCall(request.generateRequest());
        } catch (final RuntimeException e) {
            deliverError(callback, null, e, id);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, c, e, id);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, c, new IOException("HTTP status " + response.code()), id);
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, c, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Callback<?> callback, final Call call, final Exception e, final int id) {
        if (callback == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

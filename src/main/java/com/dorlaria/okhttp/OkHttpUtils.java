/*
 * Wraps OkHttp for plain GET requests whose body is streamed to a file. get().url(...).build()
 * yields a RequestCall; execute enqueues it on OkHttp's dispatcher. FileCallBack.saveFile then
 * writes the body on that background thread, and onResponse or onError is posted to the main
 * looper. The client and the main-thread Handler are lazily created singletons shared by every
 * request.
 */
package com.dorlaria.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp3 的简单封装：OkHttpUtils.get().url(url).build().execute(callback)，回调在主线程
 */
public class OkHttpUtils {

    private static OkHttpClient client;
    private static Handler mainHandler;

    /**
     * One client is reused for all calls, so connections and threads are pooled.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Bound to the main looper; FileCallBack posts progress through it too, so all callbacks run
     * on the main thread in the order they were posted.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            // A null or malformed url makes Request.Builder.url throw here, before any callback
            // exists.
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {
        private final Request request;
        private Call call;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Each execute creates a new Call and overwrites the stored one, so cancel reaches only
         * the latest.
         */
        public void execute(final FileCallBack callback) {
            call = getClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // id is always 0 in every callback from this class.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // A non-2xx status goes through the catch block as an IOException carrying
                        // the code, e.g. 404 gives "request failed, response code is 404".
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code is " + response.code());
                        }
                        // Blocks this OkHttp thread until the whole body is written; progress is
                        // posted from inside saveFile before onResponse is posted, so progress
                        // arrives first.
                        final java.io.File file = callback.saveFile(response, 0);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file, 0);
                            }
                        });
                    } catch (final Exception e) {
                        // Any exception, including write errors or a cancel while reading, reaches
                        // onError on the main thread.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, e, 0);
                            }
                        });
                    } finally {
                        // Runs on every path, after saveFile has finished or thrown.
                        response.close();
                    }
                }
            });
        }

        /**
         * Before execute, call is null and this does nothing; a cancel makes OkHttp fail the
         * request or abort the read.
         */
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }
}

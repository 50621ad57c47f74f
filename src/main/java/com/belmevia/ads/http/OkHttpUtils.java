/*
 * Sends JSON POST requests asynchronously through one shared client whose SecurityInterceptor sees
 * every call. post and postEncrypted differ only in the X-Sxwl-Enc header. Both hand off to
 * enqueue, which serializes the params with SxwlHttp's Gson, posts them, and routes the outcome to
 * the Callback.
 */
package com.belmevia.ads.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** JSON POSTs of the ad wrapper; requests marked X-Sxwl-Enc: 1 are encrypted by SecurityInterceptor. */
public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    /**
     * One client for the singleton, so every request shares its connection pool and passes through
     * the interceptor.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new SecurityInterceptor())
            .build();

    /** Runs on OkHttp's thread: the callers only parse and store the answer. */
    public interface Callback {
        void onError(Call call, int code, String msg);

        void onSuccess(Call call, String response);
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        enqueue(new Request.Builder().url(url), params, callback);
    }

    public void postEncrypted(String url, Map<String, Object> params, Callback callback) {
        enqueue(new Request.Builder().url(url).header("X-Sxwl-Enc", "1"), params, callback);
    }

    private void enqueue(Request.Builder builder, Map<String, Object> params, Callback callback) {
        String json = SxwlHttp.getGson().toJson(params);
        Request request = builder.post(RequestBody.create(SecurityInterceptor.JSON_MEDIA_TYPE, json)).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures carry no HTTP status, so they reach onError with code -1 and
                // the exception message.
                callback.onError(call, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed after reading. A non-2xx status still hands the body text to
                // onError, and a missing body reads as an empty string.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) callback.onSuccess(call, text);
                    else callback.onError(call, response.code(), text);
                }
            }
        });
    }
}

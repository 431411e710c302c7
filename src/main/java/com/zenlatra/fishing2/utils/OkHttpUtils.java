/*
 * A shared OkHttp and Gson helper for the game server's requests. enqueue rewrites the url through
 * url(), runs the call, and turns the body into the callback's own type parameter: the raw string
 * for String, and Gson parsing otherwise. Every outcome, whether success, HTTP error, parse error
 * or network failure, is posted to the main thread, so callbacks may touch views.
 */
package com.zenlatra.fishing2.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    // The game server's urls start with https://game.example/; the system property fishing.server
    // (e.g. http://127.0.0.1:8080) sends them to that server instead.
    static String url(String url) {
        String server = System.getProperty("fishing.server");
        if (server != null && !server.isEmpty() && url.startsWith("https://game.example/")) {
            // Trailing slashes on the server value are stripped, and the path after the default
            // host, with its leading slash, is appended, so the joined url has exactly one slash
            // there.
            return server.replaceAll("/+$", "") + url.substring("https://game.example".length());
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    public <T> void enqueue(ResultCallback<T> callback, Request request) {
        // The rewrite happens here rather than at each caller, so every request through enqueue,
        // post included, follows the override.
        client.newCall(request.newBuilder().url(url(request.url().toString())).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.request().url());
                    }
                    String body = r.body().string();
                    Type type = typeOf(callback);
                    // The unchecked cast holds only because type is String here; for any other T,
                    // Gson builds the object from the body.
                    T result = type == String.class ? (T) body : gson.fromJson(body, type);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }
            }
        });
    }

    public static void post(String url, List<Param> params, ResultCallback<String> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Param param : params) {
            // Params are added in list order, and a repeated name is sent twice.
            form.add(param.name, param.value);
        }
        getInstance().enqueue(callback, new Request.Builder().url(url).post(form.build()).build());
    }

    // The T of the callback's class, e.g. ConfigBean for new ResultCallback<ConfigBean>() {...}.
    private static Type typeOf(ResultCallback<?> callback) {
        // Only interfaces that the callback's own class declares are checked. A lambda, or a class
        // that gets ResultCallback through a superclass, yields no parameterized entry, so it
        // falls back to String and gets the body unparsed.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResultCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }

    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    public static class Param {
        String name;
        String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}

/*
 * Sends GET and POST requests through one OkHttp client and reports each outcome to a
 * RequestCallback as a success flag plus the raw response body. resolve() first turns relative
 * paths into full URLs against the base set with setBaseUrl. RequestInterceptor then adds
 * client-type, package-name and key headers to every outgoing request. Calls are enqueued, so
 * results arrive later on an OkHttp worker thread. Each failure path, whether building the
 * request, the network or reading the body, ends in onResult(false, null).
 */
package com.welnodor.Appin.server;

import android.content.Context;

import com.welnodor.taflib.helpers.LogHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {
    public static String TAG = "HttpClient";
    static String HEADER_CLIENT_TYPE_ANDROID = "Android";

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient mClient;
    private String mApiKey;
    private Context mContext;
    private RequestInterceptor mRequestInterceptor;
    private String mBaseUrl;

    public interface JsonKey{
        String apiKey = "api_key";
    }

    public HttpClient(Context context, String apiKey) {
        mContext = context;
        mRequestInterceptor = new RequestInterceptor(mContext, apiKey);
        // One client is built per HttpClient and reused for all calls, and the interceptor runs on
        // each of them. It allows 15 s to connect and 40 s for each read or write.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(mRequestInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The server's address, against which the controllers' relative paths (e.g. "/settings") are
     * resolved. Without it such a path does not parse and the request ends in onResult(false, null).
     */
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Returns url unchanged when no base is set, when the base does not parse, or when resolution
     * yields null. A path starting with a slash replaces the base's whole path and keeps only its
     * scheme, host and port.
     */
    private String resolve(String url) {
        HttpUrl base = mBaseUrl == null ? null : HttpUrl.parse(mBaseUrl);
        HttpUrl resolved = base == null ? null : base.resolve(url);
        return resolved == null ? url : resolved.toString();
    }

    public interface RequestCallback<T>{
        void onResult(boolean success, T data);
    }

    public void runGetRequest(String url, RequestCallback<String> requestCallback){
        runGetRequest(url, null, requestCallback);
    }

    public void runGetRequest(String url, JSONObject jsonObject, final RequestCallback<String> requestCallback){
        LogHelper.log(TAG, "runGetRequest ");

        try {
            Request.Builder builder = new Request.Builder();

            // A null result here surfaces as an exception below and lands in the outer catch.
            HttpUrl httpUrl = HttpUrl.parse(resolve(url));

            if (jsonObject != null){
                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                    String k = iter.next();
                    Object v = jsonObject.get(k);

                    // Each key becomes one encoded query parameter valued by toString(), e.g.
                    // {"page":2} adds page=2. The URL is rebuilt once per key, and JSONObject key
                    // order sets parameter order.
                    httpUrl = httpUrl.newBuilder().addQueryParameter(k, v.toString()).build();
                    LogHelper.log(TAG, "get url  "+ httpUrl.toString());
                }
            }

            builder. url(httpUrl);

            Request request = builder.build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.log(TAG, "onFailure");
                    LogHelper.logx(e);

                    if(requestCallback != null){
                        requestCallback.onResult(false, null);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A true result only means a body was read. The HTTP status is not checked, so
                    // an error response's body is also delivered with true. string() reads the
                    // whole body and closes it.
                    try {
                        String body = response.body().string();

                        LogHelper.log(TAG, "onResponse " + body);

                        if(requestCallback != null){
                            requestCallback.onResult(true, body);
                        }

                    } catch (Exception e) {
                        LogHelper.logx(e);
                        if(requestCallback != null){
                            requestCallback.onResult(false, null);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Reached on the caller's own thread, before anything is enqueued, when the request
            // cannot be built.
            if(requestCallback != null){
                requestCallback.onResult(false, null);
            }
            LogHelper.logx(e);
        }
    }

    public void runPostRequest(String url, JSONObject jsonObject, final RequestCallback<String> requestCallback) {
        // jsonObject must be non-null: this line runs outside the try, so a null throws
        // NullPointerException to the caller instead of reaching the callback.
        LogHelper.log(TAG, "runPostRequest " + jsonObject.toString());

        try {
            Request request = new Request.Builder()
                    .url(resolve(url))
                    .post(RequestBody.create(JSON_TYPE,jsonObject.toString()))
                    .build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.log(TAG, "runPostRequest onFailure");
                    LogHelper.logx(e);

                    if(requestCallback != null){
                        requestCallback.onResult(false, null);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();

                        LogHelper.log(TAG, "runPostRequest onResponse " + body);

                        if(requestCallback != null){
                            requestCallback.onResult(true, body);
                        }

                    } catch (Exception e) {
                        LogHelper.logx(e);
                        if(requestCallback != null){
                            requestCallback.onResult(false, null);
                        }
                    }
                }
            });

        } catch (Exception e) {
            if(requestCallback != null){
                requestCallback.onResult(false, null);
            }
            LogHelper.logx(e);
        }
    }

    private static class RequestInterceptor implements Interceptor {
        private String mApiKey;
        private Context mContext;

        public RequestInterceptor(Context context, String apiKey) {
            mApiKey = apiKey;
            mContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // header() replaces any existing value under these names rather than adding a second
            // one. The key is the constructor argument and stays fixed for the client's lifetime.
            Request newRequest  = chain.request().newBuilder()
                    .header("X-Client-Type",HEADER_CLIENT_TYPE_ANDROID)
                    .header("X-Client-App", mContext.getPackageName())
                    .header("X-Authorization-Key", mApiKey)
                    .build();

            LogHelper.log("RequestInterceptor url : " + newRequest.url().toString());

            return chain.proceed(newRequest);
        }
    }
}

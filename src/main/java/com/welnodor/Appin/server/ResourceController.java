/*
 * Base for server resource controllers: it holds the context and the shared HttpClient, which
 * subclasses reach through httpClient() to send requests.
 */
package com.welnodor.Appin.server;

import android.content.Context;

public class ResourceController {
    public static String TAG = "ResourceController";
    protected Context mContext;
    protected HttpClient mHttpClient;

    public ResourceController(Context context, HttpClient httpClient){
        mContext = context;
        mHttpClient = httpClient;
    }
    public HttpClient httpClient(){
        return mHttpClient;
    }
}

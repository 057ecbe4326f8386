/* Stand-in for the okhttp-utils library (com.zhy.http.okhttp): entry point for POST form requests, written for this project from its callers. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    /** Starts a POST form request: {@code OkHttpUtils.post().url(u).addParams(k, v).build().execute(cb)}. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}

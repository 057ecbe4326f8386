/* Stand-in for the okhttp-utils library (com.zhy.http.okhttp): callback that reads the response body as a String, written for this project from its callers. */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

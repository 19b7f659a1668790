// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp.callback.StringCallback): receives, on the main
// thread, a request's body as a String or the error that ended it.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}

// Stand-in for OkGo (not served): a small GET over HttpURLConnection.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}

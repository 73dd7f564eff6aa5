// Stand-in for OkGo (not served): a small GET over HttpURLConnection.
// execute() sends it on its own thread and answers the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetRequest<T> {
    private final StringBuilder url;
    private char separator;

    public GetRequest(String url) {
        this.url = new StringBuilder(url);
        separator = url.contains("?") ? '&' : '?';
    }

    public GetRequest<T> params(String key, String value, boolean... isReplace) {
        try {
            // isReplace is ignored, so a repeated key is sent twice; OkGo replaces the earlier
            // value by default.
            url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        separator = '&';
        return this;
    }

    public GetRequest<T> params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                connection.setConnectTimeout(8000);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                    }
                }
                Response<String> response = new Response<>(body.toString("UTF-8"));
                main.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                // The failed response carries only a null body, with no status code or exception
                // as OkGo's has.
                main.post(() -> callback.onError(new Response<>(null)));
            }
        }).start();
    }
}

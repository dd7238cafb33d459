/*
 * Sends form fields as a URL-encoded POST on a new thread and reports to an IWebClientListener.
 * execute calls onWebClientStarted on the calling thread. The worker runs download, then posts to
 * a Handler bound to the main looper, so onWebClientProgressChanged (always 100) and then
 * onWebClientCompleted run on the main thread. Fields must be added with addPostData before
 * execute to be sent. Any failure reaches the listener only as a null result.
 */
package com.alsator.webclient;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form fields to a URL on a background thread and tells its listener on the main thread.
 */
public class WebClient {
    /**
     * A null mode fails the check in execute, so the client completes with a null result and sends
     * nothing.
     */
    public enum Modes {
        Download
    }

    private final String _url;
    private final Modes _mode;
    private final IWebClientListener _listener;
    /**
     * Insertion order gives the field order in the body; adding a key again replaces its value but
     * keeps its first place.
     */
    private final Map<String, String> _postData = new LinkedHashMap<>();
    /**
     * Bound to the main looper when the client is built, so the callbacks reach the main thread
     * whichever thread created the client.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private Object _tag;

    public WebClient(String url, Modes mode, IWebClientListener listener) {
        _url = url;
        _mode = mode;
        _listener = listener;
    }

    public void addPostData(String key, String value) {
        _postData.put(key, value);
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    /**
     * Starts the request; the listener hears of the start, the progress and the response body (null on failure).
     */
    public void execute() {
        _listener.onWebClientStarted(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, which keeps the network call off the main thread.
                final String result = _mode == Modes.Download ? download() : null;

                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.onWebClientProgressChanged(WebClient.this, 100);
                        _listener.onWebClientCompleted(WebClient.this, result);
                    }
                });
            }
        }).start();
    }

    private String download() {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Joins percent-encoded key=value pairs with '&'; fields a="x y" and b="1" give
            // "a=x+y&b=1". With no fields the body is empty and zero bytes are sent.
            for (Map.Entry<String, String> field : _postData.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the count of UTF-8 bytes, not characters, so it matches exactly what
            // is written.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream output = connection.getOutputStream();
            output.write(bytes);
            output.close();

            // Any status but 200, other 2xx codes included, gives a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) != -1)
                buffer.write(chunk, 0, read);
            input.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return null;
        } finally {
            // Runs on every path, the early return and the catch included.
            if (connection != null)
                connection.disconnect();
        }
    }
}

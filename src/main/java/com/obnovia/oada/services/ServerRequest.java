/*
 * Builds a URL-encoded form body from the map, POSTs it on a new thread and reads the whole reply
 * as one JSON object. It then switches to the activity's main thread to call the listener. A
 * network or parse failure leaves no answer, which becomes the fixed unreachable-server error.
 */
package com.obnovia.oada.services;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts form fields to the sign-in server off the main thread and hands its JSON answer back on
 * the main thread: onSuccess when its error flag is false, else onError with its message.
 */
public class ServerRequest {

    public interface Listener {
        void onSuccess(JSONObject answer);

        void onError(String message);
    }

    public static void post(final Activity activity, final String url, final Map<String, String> params,
                            final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    answer = send(url, params);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final variables, and answer is assigned inside the try.
                final JSONObject result = answer;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError("Could not reach the server");
                        } else if (result.optBoolean("error", true)) {
                            listener.onError(result.optString("message"));
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject send(String url, Map<String, String> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Turning on output and then writing to getOutputStream makes HttpURLConnection send a
            // POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(body.toString().getBytes("UTF-8"));
            output.close();
            // The \A delimiter makes next() return the whole stream as one token. An empty body
            // gives "", which JSONObject rejects. An HTTP error status makes getInputStream throw.
            // Both cases end as "Could not reach the server".
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}

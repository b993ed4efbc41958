/*
 * Sends a JSON body to the account server on a new thread, then hands the parsed envelope back to
 * an HttpCallback on the main thread. The answer arrives once per post. Any connection, HTTP or
 * parse failure is reported as code -1 with the exception text as msg. The data field is turned
 * into the callback's resultClass, so the caller picks the result type through the callback.
 */
package account.sdk.internal.core.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tech.palm.lib.net.UrlHost;

/** POSTs a JSON request to the account server off the main thread; the envelope is {code, msg, until, data}. */
public class AccountHttpClient {
    private static final Gson GSON = new Gson();
    /**
     * The context is not kept; the host comes from UrlHost.
     */
    public AccountHttpClient(Context context) {
    }

    /**
     * Each call starts its own thread, so calls are neither queued nor ordered against each other.
     */
    public <T> void post(String path, Object req, HttpCallback<T> callback) {
        // The handler is bound to the main looper, whichever thread calls post.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // These defaults are what the callback receives when the request throws before the
            // envelope is read.
            int code = -1;
            String msg = null;
            long until = 0;
            T data = null;
            try {
                // path is appended to the host exactly as given.
                HttpURLConnection c = (HttpURLConnection) new URL(UrlHost.getHost() + path).openConnection();
                // The connect and read steps each have a 10-second limit, so a dead server ends as
                // code -1 after at most that long per step.
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // Closing the stream finishes the request body before the response code is read.
                try (OutputStream out = c.getOutputStream()) {
                    out.write(GSON.toJson(req).getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 is thrown here, so the caller sees it the same way as
                // a lost connection.
                if (c.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + c.getResponseCode());
                }
                JsonObject res;
                try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                    res = JsonParser.parseReader(in).getAsJsonObject();
                }
                // An envelope without "code" throws here and is reported as -1.
                code = res.get("code").getAsInt();
                msg = res.has("msg") ? res.get("msg").getAsString() : null;
                until = res.has("until") ? res.get("until").getAsLong() : 0;
                if (res.has("data")) {
                    // When the result class is Map, Gson parses every JSON number in it as a
                    // Double.
                    data = GSON.fromJson(res.get("data"), callback.resultClass);
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", path + ": " + e);
                code = -1;
                msg = String.valueOf(e);
            }
            // The lambda needs effectively final copies of the values.
            final int fCode = code;
            final String fMsg = msg;
            final long fUntil = until;
            final T fData = data;
            main.post(() -> callback.onResult(fCode, fMsg, fUntil, fData));
        }).start();
    }
}

// Stand-in for the login SDK's registry of pending login requests from other apps.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PalmAuthManager {
    private static final PalmAuthManager INSTANCE = new PalmAuthManager();
    private final Map<String, PalmAuthRequest> requests = new ConcurrentHashMap<>();

    public static PalmAuthManager getInstance(Context context) { return INSTANCE; }

    /** Registers a caller's request; its id goes into the login screen's auth_request extra. */
    public String addAuthRequest(PalmAuthRequest request) {
        requests.put(request.getAuthRequestId(), request);
        return request.getAuthRequestId();
    }

    public PalmAuthRequest getAuthRequest(String id) {
        return id == null ? null : requests.get(id);
    }

    public void remove(String id) { requests.remove(id); }
}

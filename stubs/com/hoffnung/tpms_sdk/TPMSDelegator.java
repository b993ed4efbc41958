// Stand-in for the settings sync service: keeps each handed-over setting in memory and answers
// the callback at once.
package com.hoffnung.tpms_sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TPMSDelegator {
    public interface SyncCallback {
        void onResult(int code, String key, String value);
    }

    private static TPMSDelegator instance;
    public final Map<String, String> settings = new ConcurrentHashMap<>();

    public static void init(Context context) { instance = new TPMSDelegator(); }

    public static TPMSDelegator getInstance() { return instance; }

    public void synchronizeSetting(int type, String key, String value, SyncCallback callback) {
        settings.put(type + "/" + key, value);
        callback.onResult(0, key, value);
    }
}

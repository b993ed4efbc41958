// Stand-in for the login SDK's login request: answers reach the calling app's callback.
package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;

import java.util.UUID;

public class PalmAuthRequest {
    public interface Callback {
        void onResult(Bundle result);

        void onCancel();
    }

    private final String id = UUID.randomUUID().toString();
    private final PalmAuthParam authParam;
    private final Callback callback;

    public PalmAuthRequest(PalmAuthParam authParam, Callback callback) {
        this.authParam = authParam;
        this.callback = callback;
    }

    public String getAuthRequestId() { return id; }

    public PalmAuthParam getAuthParam() { return authParam; }

    public void setResult(Bundle result) {
        PalmAuthManager.getInstance(null).remove(id);
        callback.onResult(result);
    }

    public void onCancel() {
        PalmAuthManager.getInstance(null).remove(id);
        callback.onCancel();
    }
}

// Stand-in for the login SDK's entry point: holds the calling app's global auth parameters.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {
    private static final PalmID INSTANCE = new PalmID();
    private PalmAuthParam authParam;

    public static PalmID instance(Context context) { return INSTANCE; }

    public PalmAuthParam getAuthParam() { return authParam; }

    public void setAuthParam(PalmAuthParam authParam) { this.authParam = authParam; }
}

package account.sdk.internal.core.common.net;

import android.content.Context;

/** Answer of an AccountHttpClient request, on the main thread. code 0 is success, -1 no connection. */
public abstract class HttpCallback<T> {
    public final Context context;
    public final Class<T> resultClass;

    /**
     * resultClass tells AccountHttpClient what type to parse "data" into.
     */
    public HttpCallback(Context context, Class<T> resultClass) {
        this.context = context;
        this.resultClass = resultClass;
    }

    /** until: the end time of a limit the server reports, or 0. */
    public abstract void onResult(int code, String msg, long until, T data);
}

package account.sdk.internal.core.common.widget;

import android.os.SystemClock;
import android.view.View;

/** onEveryClick gets every tap; onSingleClick only the first of taps less than 500 ms apart. */
public abstract class SingleClickListener implements View.OnClickListener {
    /**
     * -1 means no tap has been accepted yet; elapsedRealtime is never negative.
     */
    private long last = -1;

    @Override
    public final void onClick(View v) {
        onEveryClick(v);
        long now = SystemClock.elapsedRealtime();
        // Example: taps at 0, 300 and 600 ms fire onSingleClick at 0 and 600; the tap at 300 does
        // not move the window.
        if (last < 0 || now - last >= 500) {
            last = now;
            onSingleClick(v);
        }
    }

    public void onEveryClick(View v) {
    }

    public abstract void onSingleClick(View v);
}

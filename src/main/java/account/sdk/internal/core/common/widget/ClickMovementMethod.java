/*
 * Supplies one shared LinkMovementMethod so TextViews pass taps on to their clickable spans.
 */
package account.sdk.internal.core.common.widget;

import android.text.method.LinkMovementMethod;

public class ClickMovementMethod extends LinkMovementMethod {
    private static final ClickMovementMethod INSTANCE = new ClickMovementMethod();

    public static ClickMovementMethod getInstance() {
        return INSTANCE;
    }
}

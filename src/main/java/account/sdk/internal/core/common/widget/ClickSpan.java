/*
 * A clickable text span that hands taps to a listener. It draws its text in the platform dark holo
 * blue without an underline.
 */
package account.sdk.internal.core.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class ClickSpan extends ClickableSpan {
    public interface OnSpanClickListener {
        void onClick(@NonNull View widget);
    }

    private final int color;
    private final OnSpanClickListener listener;

    public ClickSpan(Context context, OnSpanClickListener listener) {
        // The colour is resolved once, from the context given to the constructor.
        this.color = context.getColor(android.R.color.holo_blue_dark);
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        // The underline that ClickableSpan draws by default is turned off.
        ds.setUnderlineText(false);
    }
}

/*
 * Captcha row made of a weighted text field and a fixed-size image. The image shows a placeholder
 * drawable until setImageBitmap supplies a captcha, and taps on it are forwarded to the refresh
 * listener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.transsion.xuanniao.account.R;

/** Captcha field with its image; a tap on the image asks for a new one. */
public class CaptchaCodeInput extends LinearLayout {
    public interface CaptchaListener {
        void onRefresh();
    }

    public final EditText captchaEdit;
    private final ImageView image;
    private CaptchaListener listener;

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        captchaEdit = new EditText(context);
        captchaEdit.setSingleLine();
        captchaEdit.setHint(R.string.xn_captcha_hint);
        addView(captchaEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        image = new ImageView(context);
        image.setImageResource(R.drawable.xn_reduction);
        image.setOnClickListener(v -> {
            // Taps made before a listener is set are ignored.
            if (listener != null) {
                listener.onRefresh();
            }
        });
        float dp = getResources().getDisplayMetrics().density;
        // 100 by 40 dp converted to pixels and truncated toward zero. For example, at density 2.0
        // the image is 200 by 80 px.
        addView(image, new LayoutParams((int) (100 * dp), (int) (40 * dp)));
    }

    public EditText getEdit() {
        return captchaEdit;
    }

    public String getText() {
        // Unlike the account field, the text is not trimmed.
        return captchaEdit.getText().toString();
    }

    public void setText(String text) {
        // Sets only the field, so the image is left as it is.
        captchaEdit.setText(text);
    }

    public void setImageBitmap(Bitmap bmp) {
        image.setImageBitmap(bmp);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }
}

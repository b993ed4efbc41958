/*
 * SMS code row made of a number-only field and a Get code button that starts disabled until
 * setGetCodeEnable turns it on. startCountDown and restoreCountDown disable the button and show
 * the seconds left on each tick. When the 60 s window ends, stopCountDown resets the label and the
 * listener hears onCountDownEnd. Re-enabling the button is left to the caller.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.transsion.xuanniao.account.R;

/** Code field with its Get code button, which waits 60 s after each send. */
public class SmsCodeInput extends LinearLayout {
    public interface SmsCodeListener {
        void onGetCode();

        void onCountDownEnd();
    }

    private static final long COUNT_DOWN_MILLIS = 60_000;
    public final EditText codeEdit;
    public final Button getCode;
    /**
     * True only between a started countdown and its finish or a stopCountDown call.
     */
    public boolean counting;
    private CountDownTimer timer;
    private SmsCodeListener listener;

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeEdit = new EditText(context);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint(R.string.xn_code_hint);
        addView(codeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        getCode = new Button(context);
        getCode.setText(R.string.xn_get_code);
        getCode.setEnabled(false);
        getCode.setOnClickListener(v -> listener.onGetCode());
        addView(getCode);
    }

    public EditText getEdit() {
        return codeEdit;
    }

    public String getText() {
        return codeEdit.getText().toString();
    }

    public void setText(String text) {
        codeEdit.setText(text);
    }

    public void setSmsCodeListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    public void setEditFocus(OnFocusChangeListener focusListener) {
        codeEdit.setOnFocusChangeListener(focusListener);
    }

    public void setGetCodeEnable(boolean enable) {
        getCode.setEnabled(enable);
    }

    public void startCountDown() {
        // A wait started now runs the full 60 s.
        restoreCountDown(System.currentTimeMillis());
    }

    /** Resumes the wait that started when a code was sent at sentTime, if any of it is left. */
    public void restoreCountDown(long sentTime) {
        // Example: a code sent 45 s ago leaves 15,000 ms, so the timer runs 15 s. A code sent 70 s
        // ago leaves a negative value, and nothing starts.
        long left = sentTime + COUNT_DOWN_MILLIS - System.currentTimeMillis();
        // A zero or negative sentTime means no code was sent, so nothing is restored.
        if (sentTime <= 0 || left <= 0) {
            return;
        }
        counting = true;
        getCode.setEnabled(false);
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millis) {
                // Rounds up, so 14,200 ms left shows 15 rather than 14.
                getCode.setText(getContext().getString(R.string.xn_resend, (millis + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // The label resets before the listener runs, so onCountDownEnd already sees
                // counting as false.
                stopCountDown();
                if (listener != null) {
                    listener.onCountDownEnd();
                }
            }
        }.start();
    }

    public void stopCountDown() {
        // timer is null before the first countdown.
        if (timer != null) {
            timer.cancel();
        }
        counting = false;
        getCode.setText(R.string.xn_get_code);
    }
}

/*
 * Wraps one password-masked EditText in a FrameLayout and exposes its text. The text is returned
 * untrimmed, so leading and trailing spaces stay part of the password.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.transsion.xuanniao.account.R;

public class PasswordInput extends FrameLayout {
    public final EditText passwordEdit;

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        passwordEdit = new EditText(context);
        // Text class plus the password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(R.string.xn_pwd_hint);
        addView(passwordEdit);
    }

    public EditText getEdit() {
        return passwordEdit;
    }

    public String getText() {
        // No trimming, unlike the account field.
        return passwordEdit.getText().toString();
    }

    public void setText(String text) {
        passwordEdit.setText(text);
    }
}

/*
 * TextView used as an error line. setErrorText only sets its text, so clearing it takes an empty
 * string.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** An error row under the inputs. */
public class ErrorView extends TextView {
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorText(String text) {
        setText(text);
    }
}

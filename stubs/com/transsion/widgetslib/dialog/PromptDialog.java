// Stand-in for the widget library's prompt dialog: a plain AlertDialog with title, message, view
// and buttons.
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

public class PromptDialog extends AlertDialog {
    protected PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final PromptDialog dialog;

        public Builder(Context context, int theme) {
            dialog = new PromptDialog(context, theme);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(int layout) {
            dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(layout, null));
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public PromptDialog show() {
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Compound account field made of a calling-code label followed by a weighted EditText. After each
 * edit, getType classifies the trimmed text. The calling code is shown only for the phone type.
 * The e-mail type rebuilds the domain suggestion popup, and any other type dismisses it. The flags
 * set by setOnlyPhoneNum, setSupportUserName and setCanShowPopView change that classification and
 * whether the popup may appear.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Account field: a phone number (with its calling code, a tap on which tells the input listener),
 * an e-mail address (with a popup of domain suggestions) or a user name.
 */
public class AccountInput extends LinearLayout {
    public interface InputListener {
        void onCcClick();
    }

    /**
     * Candidates for completing the domain part; their order is the order of the suggestions.
     */
    private static final String[] DOMAINS = {"gmail.com", "yahoo.com", "outlook.com", "hotmail.com"};
    public final EditText accountEdit;
    public final TextView ccView;
    public PopupWindow popupWindow;
    /**
     * supportUserName starts true, so text without "@" that is not all digits counts as a user
     * name until it is switched off. canShowPopView also starts true.
     */
    private boolean onlyPhoneNum, supportUserName = true, canShowPopView = true;
    private InputListener inputListener;

    public AccountInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        ccView = new TextView(context);
        // Right padding of 24 pixels separates the code from the text.
        ccView.setPadding(0, 0, 24, 0);
        ccView.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onCcClick();
            }
        });
        addView(ccView);
        accountEdit = new EditText(context);
        accountEdit.setSingleLine();
        accountEdit.setHint(R.string.xn_email_phone_hint);
        // Width 0 with weight 1 lets the edit take all the space the code label leaves.
        addView(accountEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int type = getType();
                // Empty text counts as a phone number, so the calling code is visible on an empty
                // field.
                ccView.setVisibility(type == 3 ? VISIBLE : GONE);
                if (type == 2) {
                    showPopup();
                } else {
                    dismissPopup();
                }
            }
        });
        setLogoColor(false);
    }

    public EditText getEdit() {
        return accountEdit;
    }

    public String getText() {
        // Trimmed, so surrounding spaces never affect classification or suggestions.
        return accountEdit.getText().toString().trim();
    }

    public void setText(String text) {
        accountEdit.setText(text);
        // The cursor moves to the end, for example after picking a suggestion.
        accountEdit.setSelection(accountEdit.length());
    }

    /** 3 phone number, 2 e-mail, 1 user name. */
    public int getType() {
        String text = getText();
        // onlyPhoneNum and empty text decide before any pattern check. For example, "12345" gives
        // 3, "bob@ya" gives 2, and "bob" gives 1, or 2 when user names are off.
        if (onlyPhoneNum || text.isEmpty() || isPhoneNumber(text)) {
            return 3;
        }
        return text.contains("@") || !supportUserName ? 2 : 1;
    }

    public boolean isPhoneNumber(String text) {
        // Digits only, so a leading "+", spaces or dashes make the text not a phone number.
        return text.matches("\\d+");
    }

    public void setOnlyPhoneNum() {
        onlyPhoneNum = true;
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The digits filter drops any non-digit character, including text from setText or a paste.
        accountEdit.setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789")});
        accountEdit.setHint(R.string.xn_phone_hint);
    }

    public void setSupportUserName(boolean support) {
        supportUserName = support;
    }

    public void setHint(String hint) {
        accountEdit.setHint(hint);
    }

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setLogoColor(boolean focused) {
        // ARGB colours: blue when focused and dark grey otherwise.
        ccView.setTextColor(focused ? 0xFF1565C0 : 0xFF424242);
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setEditFocus(OnFocusChangeListener listener) {
        accountEdit.setOnFocusChangeListener(listener);
    }

    public void setCanShowPopView(boolean canShow) {
        canShowPopView = canShow;
        // Turning it off also closes a popup that is already on screen.
        if (!canShow) {
            dismissPopup();
        }
    }

    /** Suggests the known domains that complete what is typed after the "@". */
    public void showPopup() {
        String text = getText();
        int at = text.indexOf('@');
        List<String> items = new ArrayList<>();
        for (String domain : DOMAINS) {
            String typed = text.substring(at + 1);
            if (at > 0 && domain.startsWith(typed) && !domain.equals(typed)) {
                items.add(text.substring(0, at + 1) + domain);
            }
        }
        // The old popup is closed first, so each edit replaces it rather than stacking windows.
        dismissPopup();
        // Without a window token the view is not attached, and showing a popup then would fail.
        if (!canShowPopView || items.isEmpty() || getWindowToken() == null) {
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        // Setting the text fires the watcher again. The full domain now matches exactly, so no
        // items remain and the popup stays closed.
        list.setOnItemClickListener((parent, view, position, id) -> setText(items.get(position)));
        // The popup is as wide as the whole field and drops below it.
        popupWindow = new PopupWindow(list, getWidth(), LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(this);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

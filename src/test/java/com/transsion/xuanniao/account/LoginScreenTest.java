package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;

public class LoginScreenTest extends AppTest {
    @Test
    public void opensInCodeMode() {
        LoginActivity a = open();
        assertEquals("Example Account", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, a.smsCodeInput.getVisibility());
        assertEquals(View.GONE, a.passwordInput.getVisibility());
        assertEquals("+1", a.accountInput.ccView.getText().toString());
        assertFalse(a.loginButton.isEnabled());
    }
}

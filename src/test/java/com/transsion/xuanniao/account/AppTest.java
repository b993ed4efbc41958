package com.transsion.xuanniao.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import accountserver.AccountServer;

import com.transsion.palmsdk.PalmID;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server, points the app at it and opens screens as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AccountServer server;
    protected ActivityController<LoginActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port; its url is then handed to the app.
        server = new AccountServer().start(0);
        // Set before any screen is built, so its requests go to this server.
        System.setProperty("account.host", server.url());
        // Resets the auth parameter so nothing from an earlier test carries over.
        PalmID.instance(null).setAuthParam(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** Opens the login screen and waits until the country list has restored the last login. */
    protected LoginActivity open(Intent intent) {
        // setup() runs create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity a = controller.get();
        // When accountInput is null there is no calling code to wait for.
        if (a.accountInput != null) {
            await(() -> a.accountInput.ccView.getText().length() > 0);
        }
        return a;
    }

    protected LoginActivity open() {
        return open(launcherIntent());
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    protected static void await(BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep give about five seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks posted so far before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep lets the server's threads answer between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
    }

    /** Taps a view a second after the last tap, so that SingleClickListener takes it. */
    protected static void tap(View view) {
        // Advances the clock one second so the click is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in by password on the screen given (switching it to password mode); waits for the answer. */
    protected static LoginActivity loginByPassword(LoginActivity a, String account, String password) {
        // Screens open in code mode by default, so switch only when needed.
        if (a.presenter.loginByCode) {
            tap(a.switchModeButton);
        }
        a.accountInput.setText(account);
        a.passwordInput.setText(password);
        // Login is refused while the agreement is unchecked.
        a.agreementCheck.setChecked(true);
        tap(a.loginButton);
        awaitLoaded();
        return a;
    }

    /** Waits until the loading dialog of a request is gone. */
    protected static void awaitLoaded() {
        // Any showing ProgressDialog counts as a request still in flight.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}

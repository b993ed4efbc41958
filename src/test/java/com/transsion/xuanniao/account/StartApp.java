/*
 * Renders the first screen once for a person to look at, asserting nothing. The server is started
 * and its address published before the launcher activity is built. The main looper is then drained
 * repeatedly so that replies from the server's threads get handled. Only after that is the decor
 * view dumped as an indented text tree and drawn into a PNG.
 */
package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import accountserver.AccountServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (host's part only): the stand-in account server on a free loopback port, the app
 * pointed at it, the manifest's launcher activity started from the launcher intent; prints what
 * the screen shows and saves target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AccountServer server = new AccountServer().start(0);
        // Set before any activity is built, so code reading account.host during startup sees this
        // server.
        System.setProperty("account.host", server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A hundred rounds of idling with 10 ms sleeps, at least one second in all, let work
        // posted from other threads reach the main thread before the screen is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must be laid out
        // by now; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/login.png");
        server.stop();
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children. Ids above zero print by resource name, and each level indents by two more spaces.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        StringBuilder line = new StringBuilder(indent + v.getClass().getSimpleName() + " " + id);
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
            if (v instanceof EditText) {
                line.append(" hint=\"").append(((TextView) v).getHint()).append('"');
            }
            line.append(v.isEnabled() ? "" : " (disabled)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Small static helpers for the account screens: launch extras, window security, phone checks, time
 * formatting and recursive deletion.
 */
package account.sdk.internal.core.common.util;

import android.app.Activity;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

public class CommonUtils {
    /**
     * A missing "enter_from" extra gives "" rather than null.
     */
    public static String getEnterFrom(Activity activity) {
        String s = activity.getIntent().getStringExtra("enter_from");
        return s == null ? "" : s;
    }

    public static String getEnterScene(Activity activity) {
        String s = activity.getIntent().getStringExtra("enter_scene");
        return s == null ? "" : s;
    }

    /** In password mode the window is secure, so the screen can't be captured. */
    public static void setPasswordMode(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean isValidPhone(String phone) {
        // The whole string must be 5 to 15 digits; a plus sign, spaces or dashes fail the check.
        return phone != null && phone.matches("\\d{5,15}");
    }

    /** Milliseconds as mm:ss, rounded up to the second. */
    public static String formatTime(long millis) {
        // Worked example: 61001 ms becomes (61001+999)/1000 = 62 s, which prints "01:02". Negative
        // input prints "00:00". Minutes do not wrap at an hour, so 3661000 ms prints "61:01".
        long s = Math.max(0, (millis + 999) / 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, so recursion stops there and only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

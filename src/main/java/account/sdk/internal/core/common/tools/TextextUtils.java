package account.sdk.internal.core.common.tools;

import android.content.Context;
import android.os.Build;

public class TextextUtils {
    /** The brand name that the "{brand}" token in the strings stands for. */
    public static String brand = "Example";
    public static boolean haveAgreeBrand;

    /**
     * Every "{brand}" occurrence is replaced; null stays null.
     */
    public static String replaceBrand(String text) {
        return text == null ? null : text.replace("{brand}", brand);
    }

    public static String getLinkedBd() {
        return Build.BRAND;
    }

    public static boolean canUseStorage(Context context) {
        // getExternalFilesDir returns null when shared storage is not available.
        return context.getExternalFilesDir(null) != null;
    }
}

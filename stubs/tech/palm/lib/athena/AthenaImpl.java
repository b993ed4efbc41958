// Stand-in for the analytics library: each event is recorded in memory with its arguments.
package tech.palm.lib.athena;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AthenaImpl {
    private static final AthenaImpl INSTANCE = new AthenaImpl();
    public final List<String> events = new ArrayList<>();

    public static AthenaImpl getInstance(Context context) { return INSTANCE; }

    private void record(String event, Object... args) {
        events.add(event + Arrays.toString(args));
    }

    public void palmIdEnter(String source, String from, String scene) { record("palmIdEnter", source, from, scene); }

    public void expiredPopShow() { record("expiredPopShow"); }

    public void reloginBySmsShow() { record("reloginBySmsShow"); }

    public void loginBySmsCl() { record("loginBySmsCl"); }

    public void reloginByPasswordShow() { record("reloginByPasswordShow"); }

    public void loginByPasswordCl() { record("loginByPasswordCl"); }

    public void settingEntranceCl() { record("settingEntranceCl"); }

    public void selectMccCl(String cc) { record("selectMccCl", cc); }

    public void addHeadAccountId(String id) { record("addHeadAccountId", id); }

    public void loginSuccess(String pp, String ua, String extPp, String extUa, String extDp) {
        record("loginSuccess", pp, ua, extPp, extUa, extDp);
    }

    public void loginCl(String type) { record("loginCl", type); }

    public void loginByGoogleCl() { record("loginByGoogleCl"); }

    public void loginByFacebookCl() { record("loginByFacebookCl"); }

    public void loginByLineCl() { record("loginByLineCl"); }

    public void loginByVKCl() { record("loginByVKCl"); }

    public void thirdLoginCancelCl(String app) { record("thirdLoginCancelCl", app); }

    public void oobePalmidCl(String page, String button) { record("oobePalmidCl", page, button); }

    public void forgotPasswordCl() { record("forgotPasswordCl"); }

    public void picVerifyShow() { record("picVerifyShow"); }

    public void loginShow(String source, String label) { record("loginShow", source, label); }
}

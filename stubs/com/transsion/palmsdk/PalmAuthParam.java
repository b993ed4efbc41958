// Stand-in for the login SDK's auth parameters that a calling app hands to this one.
package com.transsion.palmsdk;

public class PalmAuthParam {
    private final String pkgName, appid;
    private final boolean showTPLogin, onlyPhoneNum;

    public PalmAuthParam(String pkgName, String appid, boolean showTPLogin, boolean onlyPhoneNum) {
        this.pkgName = pkgName;
        this.appid = appid;
        this.showTPLogin = showTPLogin;
        this.onlyPhoneNum = onlyPhoneNum;
    }

    public String getPkgName() { return pkgName; }

    public String getAppid() { return appid; }

    public boolean isShowTPLogin() { return showTPLogin; }

    public boolean isOnlyPhoneNum() { return onlyPhoneNum; }
}

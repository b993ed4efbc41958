/*
 * Runs the account sign-in screen. It reads look-and-feel options from a theme style, builds a
 * LoginPresenter and serves as its LoginView, and switches between SMS-code and password login.
 * onCreate either finishes at once, when shared preferences already mark the user as logged in, or
 * calls initViews. initViews wires the inputs, the agreement text, the third-party buttons and the
 * restored limit timers. The presenter reports captcha, limit and error states through the show
 * and on methods, and every text change recomputes error visibility and button enablement. A
 * successful login ends in finishLogin, which either returns a token bundle to a pending
 * PalmAuthRequest or opens UserCenterActivity.
 */
package com.transsion.xuanniao.account.login.view;

import account.sdk.internal.core.common.account.AccountDataManager;
import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.tools.DownloadListener;
import account.sdk.internal.core.common.tools.ImageDownloadTask;
import account.sdk.internal.core.common.tools.TextextUtils;
import account.sdk.internal.core.common.util.CommonUtils;
import account.sdk.internal.core.common.widget.ClickMovementMethod;
import account.sdk.internal.core.common.widget.ClickSpan;
import account.sdk.internal.core.common.widget.SingleClickListener;
import account.sdk.internal.core.config.SdkConfig;
import account.sdk.internal.core.login.listener.AccountFocusListener;
import account.sdk.internal.core.login.listener.AccountInputListener;
import account.sdk.internal.core.login.listener.AgreementCheckListener;
import account.sdk.internal.core.login.listener.BootSkipConfirmListener;
import account.sdk.internal.core.login.listener.CloseClickListener;
import account.sdk.internal.core.login.listener.ExtAgreementClickListener;
import account.sdk.internal.core.login.listener.ExtDeveloperClickListener;
import account.sdk.internal.core.login.listener.ExtPrivacyClickListener;
import account.sdk.internal.core.login.listener.LoginAgainClickListener;
import account.sdk.internal.core.login.listener.LoginCaptchaListener;
import account.sdk.internal.core.login.listener.LoginSmsCodeListener;
import account.sdk.internal.core.login.listener.LogoutClickListener;
import account.sdk.internal.core.login.listener.NotLoginNowClickListener;
import account.sdk.internal.core.login.listener.OpenAppCancelListener;
import account.sdk.internal.core.login.listener.OpenAppConfirmListener;
import account.sdk.internal.core.login.listener.PrivacyPolicyClickListener;
import account.sdk.internal.core.login.listener.QuestionClickListener;
import account.sdk.internal.core.login.listener.SecondAgreementCheckListener;
import account.sdk.internal.core.login.listener.SmsCodeFocusListener;
import account.sdk.internal.core.login.listener.TpmsSyncCallback;
import account.sdk.internal.core.login.listener.UserAgreementClickListener;
import account.sdk.internal.core.login.presenter.CloudConfigCallback;
import account.sdk.internal.core.login.presenter.CountryCallback;
import account.sdk.internal.core.login.presenter.LoginPresenter;
import account.sdk.internal.core.login.presenter.LoginView;
import account.sdk.internal.core.model.request.ConfigModel;
import account.sdk.internal.core.model.request.CountryModel;
import account.sdk.internal.core.sync.SyncService;
import account.sdk.internal.core.sync.SyncTarget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.athenacust.AthenaCust;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThird;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.UrlHost;

/**
 * Shared state with the presenter lives in public fields on both sides, such as
 * presenter.loginByCode, codeNeedCaptcha and cc. This class reads and writes those fields
 * directly, so a change to one side's field usage affects the other.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    public static int countryNameCache = 0;
    /**
     * Request codes matched in onActivityResult; requestFindPwd is the one the forgot-password
     * click starts with.
     */
    public int requestCountry = 1101, requestLogin = 1102, requestFindPwd = 1103, requestFinish = 1104,
            requestRestart = 1105;

    public LoginPresenter presenter;
    public AccountInput accountInput;
    public PasswordInput passwordInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public CheckBox agreementCheck,agreementCheck2;
    public ErrorView codeError;
    public ErrorView pwdError;

    /**
     * True once initViews has built the layout, and false again after finishLogin. onResume,
     * onSaveInstanceState and onRestoreInstanceState touch the input views only while it is true,
     * because those views are null when onCreate went straight to finishLogin.
     */
    public boolean initialized = false;
    public TextView pwdHelpTips, codeHelpTips;
    /**
     * Whether setupHelpText has already filled the matching help view. The help text is built once
     * and afterwards only shown or hidden, and updateErrorVisibility uses these flags to decide
     * that visibility.
     */
    public boolean pwdHelpShown = false, codeHelpShown = false;
    /**
     * Type number for the extra third-party button, set in initViews. It is also the type passed
     * to showOpenAppDialog and is compared with the stored last-login type in restoreLastLogin.
     */
    public int thirdLoginType = 7;
    public Button loginButton, switchModeButton;
    public TextView forgotPwd;

    /**
     * Pending authorization from a calling app, or null when the screen is opened directly. It is
     * cleared after a result is delivered, so finishOrCancel no longer cancels it.
     */
    public PalmAuthRequest authRequest;
    public LoginUiConfig uiConfig;
    public ScrollView scrollView;
    public int shiftX,shiftY,shiftHeight;
    public ViewPropertyAnimator animator;
    public ViewGroup privacyLayout,privacyLayout2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme read is guarded, so any failure falls back to the same defaults the individual
        // attribute reads use.
        try {
            int[] attrIds = {
                    R.attr.actionbar_show_back,
                    R.attr.actionbar_show_faq,
                    R.attr.actionbar_title_res,
                    R.attr.loading_res,
                    R.attr.show_dialog_style,
                    R.attr.ext_agreement_res,
                    R.attr.ext_agreement_url,
                    R.attr.ext_privacy_res,
                    R.attr.ext_privacy_url,
                    R.attr.ext_developer_res,
                    R.attr.ext_developer_url,
            };
            // obtainStyledAttributes expects attribute ids in ascending order. The
            // R.styleable.LoginUI_* indices used below are positions in this sorted array, so they
            // must agree with the sorted order.
            Arrays.sort(attrIds);
            TypedArray a = obtainStyledAttributes(R.style.XNLoginUI, attrIds);
            // A resource id read as 0 means unset, and later code checks for 0 before using each
            // one. For example, dialogLayout 0 keeps the base loading dialog, and a zero agreement
            // or privacy id skips the extra links.
            uiConfig = new LoginUiConfig(
                    a.getBoolean(R.styleable.LoginUI_actionbar_show_back, true),
                    a.getBoolean(R.styleable.LoginUI_actionbar_show_faq, true),
                    a.getResourceId(R.styleable.LoginUI_actionbar_title_res, 0),
                    a.getResourceId(R.styleable.LoginUI_loading_res, 0),
                    a.getBoolean(R.styleable.LoginUI_show_dialog_style, false),
                    a.getResourceId(R.styleable.LoginUI_ext_agreement_res, 0),
                    a.getResourceId(R.styleable.LoginUI_ext_agreement_url, 0),
                    a.getResourceId(R.styleable.LoginUI_ext_privacy_res, 0),
                    a.getResourceId(R.styleable.LoginUI_ext_privacy_url, 0),
                    a.getResourceId(R.styleable.LoginUI_ext_developer_res, 0),
                    a.getResourceId(R.styleable.LoginUI_ext_developer_url, 0)
            );
            a.recycle();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            uiConfig = new LoginUiConfig(true, true, 0, 0, false, 0, 0, 0, 0, 0, 0);
        }
        // uiConfig is assigned before super.onCreate. That way overrides that read it, such as
        // showLoading, already have a value if the base class calls them during its own setup.
        super.onCreate(savedInstanceState);

        // The presenter is wired to this view before anything else uses it. isFinish selects
        // whether finishLogin returns a result to the caller or opens the user center.
        presenter = new LoginPresenter();
        presenter.view = this;
        presenter.isFinish = getExtraBoolean("isFinish");
        SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // A stored time-out flag makes initViews show the sign-in-again dialog and makes
        // setLoginMode and updateTitle refresh the note text. onLoginSuccess writes the flag back
        // to false.
        presenter.loginTimeOut = sp.getBoolean("is_login_time_out", false);
        // Cloud configuration is requested only when CloudConfigRes says it is due and a network
        // is reachable. The reply goes to CloudConfigCallback, built with the presenter and the
        // activity.
        if (CloudConfigRes.needRefresh(this)) {
            if (presenter.isAttached()){
                Context context = presenter.getActivity();
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        // This reachability check appears three times in this class. From API 23
                        // the active network must report Wi-Fi, cellular, VPN or Ethernet
                        // transport; on older versions NetworkInfo.isConnected decides. Any
                        // exception leaves the result false, so no request is sent.
                        boolean available = false;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Network network = connectivityManager.getActiveNetwork();
                                if (network != null) {
                                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                                    if (capabilities != null) {
                                        available = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                    }
                                }
                            } else {
                                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                available = info != null && info.isConnected();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (available) {
                            // Stored on the presenter, so a config model is only created the first
                            // time.
                            if (presenter.configModel == null) {
                                presenter.configModel = new ConfigModel();
                            }
                            LoginActivity activity = presenter.getActivity();
                            CloudConfigCallback callback =
                                    new CloudConfigCallback(presenter, presenter.getActivity(), CloudConfigRes.class);
                            ConfigReq req = ConfigReq.generateReq(activity);
                            new AccountHttpClient(activity).post("/app/cloud/config", req, callback);
                        }
                    }
                }
            }
        }
        // The auth request id comes from the launching intent. The copy written by
        // onSaveInstanceState is used only when the intent carries none, which lets a recreated
        // activity find the same request.
        String ar = getIntent().getStringExtra("auth_request");
        if (savedInstanceState != null && TextUtils.isEmpty(ar)) {
            ar = savedInstanceState.getString("auth_request", null);
        }
        PalmAuthManager palmAuthManager = PalmAuthManager.getInstance(this);
        // The code treats a null result as no pending request, and every later use of authRequest
        // checks for null.
        authRequest = palmAuthManager.getAuthRequest(ar);

        presenter.refreshState();
        AthenaImpl.getInstance(this).palmIdEnter(getSource(),
                CommonUtils.getEnterFrom(this),
                CommonUtils.getEnterScene(this));
        // When preferences already say logged in, no layout is built and initialized stays false;
        // finishLogin then returns the result or opens the user center straight away. Deep links
        // are handled only on the path that builds views.
        if (sp.getBoolean("is_logged_in", false)) {
            finishLogin();
        } else {
            initViews();
            handleDeepLink(getIntent());
        }
    }

    /**
     * Returns the source extra, falling back to ExternalCall when it is absent or empty; used for
     * the entry event and the login-shown event.
     */
    public final String getSource() {
        presenter.refreshState();
        String s = getExtraString("source");
        if (TextUtils.isEmpty(s)) {
            s = "ExternalCall";
        }
        return s;
    }

    /**
     * Builds the whole screen, and can run more than once because a requestRestart result calls it
     * again. Each run attaches new listener instances to the freshly inflated views.
     */
    public final void initViews() {
        setContentView(R.layout.xn_activity_login);
        initialized = true;

        // In dialog style the action bar is left alone; otherwise a custom bar view gets the
        // title, the optional up arrow and the FAQ icon.
        if (!uiConfig.showDialogStyle) {
            ActionBar ab = getActionBar();
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            ab.setCustomView(R.layout.xn_action_bar);
            presenter.refreshState();
            if (uiConfig.showBack) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
            TextView title = ab.getCustomView().findViewById(R.id.title);
            // A configured title resource wins; otherwise the app name string is used with the
            // brand replaced.
            if (uiConfig.titleRes != 0) {
                title.setText(uiConfig.titleRes);
            } else {
                title.setText(TextextUtils.replaceBrand(getString(R.string.xn_app_name)));
            }
            View questionImage = ab.getCustomView().findViewById(R.id.questionImage);
            if (uiConfig.showFaq) {
                questionImage.setOnClickListener(new QuestionClickListener(this));
            } else {
                questionImage.setVisibility(View.INVISIBLE);
            }
        }
        updateTitle();

        // The authorize panel exists only in some layouts. When it is present, a pending auth
        // request shows it with the calling package's label and icon; without a request, the login
        // panel and this app's icon are shown instead.
        View rlAuthorize = findViewById(R.id.rlAuthorize);
        if (rlAuthorize != null) {
            if (authRequest != null) {
                findViewById(R.id.rlLogin).setVisibility(View.INVISIBLE);
                rlAuthorize.setVisibility(View.VISIBLE);
                // 被调起的应用
                String appName = authRequest.getAuthParam().getPkgName();

                PackageManager pm = getPackageManager();
                ApplicationInfo info;
                // A package name that cannot be resolved is only logged, which leaves the name and
                // icon views as laid out.
                try {
                    info = pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
                    TextView tvAppName = findViewById(R.id.tvAppName);
                    tvAppName.setText(TextextUtils.replaceBrand(
                            getString(R.string.sdk_text_login, pm.getApplicationLabel(info))));
                    ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
                    ivAppIcon.setImageDrawable(pm.getApplicationIcon(info));
                } catch (Exception e) {
                    Log.d("com.palm.id.log", e.getMessage() + e);
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.rlLogin).setVisibility(View.VISIBLE);
                rlAuthorize.setVisibility(View.INVISIBLE);
                PackageManager pm = getPackageManager();
                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    ImageView logo = findViewById(R.id.logo);
                    logo.setImageDrawable(pm.getApplicationIcon(info));
                } catch (Exception e) {
                    Log.d("com.palm.id.log", e.getMessage() + e);
                    e.printStackTrace();
                }
            }
        }
        View ivClose = findViewById(R.id.ivClose);
        if (ivClose != null) {
            ivClose.setOnClickListener(new CloseClickListener(this));
        }

        scrollView = findViewById(R.id.scrollView);
        presenter.refreshState();
        loginButton = findViewById(R.id.loginOrRegister);
        // Each button gets its own LoginClickListener; all of them dispatch on the clicked view
        // id.
        if (loginButton != null) {
            loginButton.setOnClickListener(new LoginClickListener());
        }
        switchModeButton = findViewById(R.id.switchLoginMode);
        if (switchModeButton != null) {
            switchModeButton.setOnClickListener(new LoginClickListener());
        }
        View googleLayout = findViewById(R.id.googleLogin);
        if (googleLayout != null) {
            googleLayout.setOnClickListener(new LoginClickListener());
        }
        View facebookLayout = findViewById(R.id.facebookLogin);
        if (facebookLayout != null) {
            // The second third-party button is hidden entirely, not merely left without a
            // listener, when LoginThird reports no support.
            if (LoginThird.isFbSupport(this)) {
                findViewById(R.id.facebookLogin).setOnClickListener(new LoginClickListener());
            } else {
                facebookLayout.setVisibility(View.GONE);
            }
        }
        // Third-party login rows stay visible only when an auth param asks for them. The pending
        // request's param is checked first, then the PalmID default param, and a missing param
        // counts as no.
        boolean isExtern;
        if (authRequest != null) {
            isExtern = authRequest.getAuthParam().isShowTPLogin();
        } else {
            PalmAuthParam authParam = PalmID.instance(this).getAuthParam();
            isExtern = authParam != null && authParam.isShowTPLogin();
        }
        if (!isExtern) {
            View line = findViewById(R.id.partyLoginDivision);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            View partyLoginL = findViewById(R.id.partyLoginL);
            if (partyLoginL != null) {
                partyLoginL.setVisibility(View.GONE);
            }
        }

        // 7: LINE, 8: VK
        if (LoginThird.isVKSupport(this)) {
            thirdLoginType = 8;
        } else {
            thirdLoginType = 7;
        }
        ImageView otherLogin = findViewById(R.id.otherLogin);
        if (otherLogin != null) {
            otherLogin.setOnClickListener(new LoginClickListener());
            if (thirdLoginType == 7) {
                otherLogin.setImageResource(R.drawable.xn_line_bg);
            } else if (thirdLoginType == 8) {
                otherLogin.setImageResource(R.drawable.xn_vk_bg);
            }
        }
        // The boot back and skip buttons exist only in some layouts, so each one is wired only if
        // it is found.
        for (int id : new int[]{R.id.bootBack, R.id.bootSkip}) {
            View boot = findViewById(id);
            if (boot != null) {
                boot.setOnClickListener(new LoginClickListener());
            }
        }
        forgotPwd = findViewById(R.id.forgotPwd);

        // Phone-only mode hides the mode switch and the forgot-password link, and leaves the link
        // without a click listener.
        if (isOnlyPhoneNum()) {
            // 仅支持手机号码登录
            switchModeButton.setVisibility(View.GONE);
            forgotPwd.setVisibility(View.INVISIBLE);
        } else {
            if (forgotPwd != null) {
                forgotPwd.setOnClickListener(new LoginClickListener());
            }
        }
        pwdHelpTips = findViewById(R.id.pwdHelpTips);
        codeHelpTips = findViewById(R.id.codeHelpTips);

        agreementCheck = findViewById(R.id.agreementCheck);
        // Both agreement checkboxes get their own listeners, but only agreementCheck is consulted
        // by checkAgreement before any login.
        agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(this));
        agreementCheck2 = findViewById(R.id.agreementCheck2);
        if (agreementCheck2 != null) {
            agreementCheck2.setOnCheckedChangeListener(new SecondAgreementCheckListener(this));
        }
        presenter.refreshState();
        privacyLayout = findViewById(R.id.privacyL);
        privacyLayout2 = findViewById(R.id.privacyL2);
        if (privacyLayout2 != null) {
            // layoutListener is removed before it is added, so repeated initViews calls leave a
            // single registration on the view tree.
            ViewTreeObserver vto = privacyLayout2.getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(layoutListener);
            vto.addOnGlobalLayoutListener(layoutListener);
        }
        TextView agreement = findViewById(R.id.agreement);
        TextView agreement2 = findViewById(R.id.agreement2);
        String userAgreement = getString(R.string.xn_user_agreement), policy = getString(R.string.xn_privacy_policy),
                and = getString(R.string.xn_and);
        // Builds the agreement sentence from localized parts: prefix, user agreement label, space,
        // and, space, policy label. Extra agreement and privacy links are appended only when all
        // four of their resource ids are set, and a developer link is appended only in that case
        // too.
        String tips = getString(R.string.xn_agreement_privacy) + userAgreement + " " + and + " " + policy;
        String ext_agreement = null, ext_privacy = null, ext_developer = null;
        try {
            if (uiConfig.agreementRes != 0 && uiConfig.agreementUrl != 0 &&
                    uiConfig.privacyRes != 0 && uiConfig.privacyUrl != 0) {
                ext_agreement = getString(uiConfig.agreementRes);
                ext_privacy = getString(uiConfig.privacyRes);
                // With extra labels A, P and D configured, the tail becomes ", A and P and D"
                // after the base sentence.
                tips += ", " + ext_agreement + " " + and + " " + ext_privacy;
                if (uiConfig.developerRes != 0) {
                    ext_developer = getString(uiConfig.developerRes);
                    tips += " " + and + " " + ext_developer;
                }
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        String matchAgreement = userAgreement, matchPolicy = policy;
        // matchConfigUrl is true when both base labels are found in the sentence, ignoring case.
        // Otherwise a fixed English sentence with its own two labels is used, and any configured
        // extra labels are appended to it the same way.
        boolean matchConfigUrl = tips.toLowerCase()
                .indexOf(userAgreement.toLowerCase()) != -1
                && tips.toLowerCase().indexOf(policy.toLowerCase()) != -1;
        if (!matchConfigUrl) {
            tips = "I have read and agreed to the Example Account User Agreement and Privacy Policy";
            matchAgreement = "User Agreement";
            matchPolicy = "Privacy Policy";
            if (ext_agreement != null && ext_privacy != null) {
                tips += ", " + ext_agreement + " " + and + " " + ext_privacy;
            }
            if (ext_developer != null) {
                tips += " " + and + " " + ext_developer;
            }
        }
        // Brand replacement runs after the labels are chosen, and the spans below search this
        // replaced text. A label must therefore survive replaceBrand unchanged to be found.
        tips = TextextUtils.replaceBrand(tips);
        // The span text has one trailing space beyond tips. Span offsets are computed within tips,
        // so they stay valid in the longer string.
        SpannableString agreementSpan = new SpannableString(tips + " ");
        try {
            int start;
            // Each span covers the first case-insensitive match of its label. For example, a
            // 14-character label found at index 40 makes characters 40 to 54 clickable, end
            // exclusive.
            start = tips.toLowerCase().indexOf(matchAgreement.toLowerCase());
            // If a label is not found, indexOf returns -1 and setSpan throws. The throw is logged,
            // and it also skips any span that follows in the same try block.
            agreementSpan.setSpan(new ClickSpan(this, new UserAgreementClickListener(this)), start, start + matchAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = tips.toLowerCase().indexOf(matchPolicy.toLowerCase());
            agreementSpan.setSpan(new ClickSpan(this, new PrivacyPolicyClickListener(this)), start, start + matchPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        // Extra-link spans are added only when both extra labels were read. The developer span is
        // set after this try block and outside it.
        if (ext_agreement != null && ext_privacy != null) {
            try {
                int start;
                start = tips.toLowerCase().indexOf(ext_agreement.toLowerCase());
                agreementSpan.setSpan(new ClickSpan(this, new ExtAgreementClickListener(this)), start, start + ext_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = tips.toLowerCase().indexOf(ext_privacy.toLowerCase());
                agreementSpan.setSpan(new ClickSpan(this, new ExtPrivacyClickListener(this)), start, start + ext_privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            if (ext_developer != null) {
                int start = tips.toLowerCase().indexOf(ext_developer.toLowerCase());
                agreementSpan.setSpan(new ClickSpan(this, new ExtDeveloperClickListener(this)), start, start + ext_developer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Both agreement views share one SpannableString; ClickMovementMethod lets their
        // ClickSpans receive taps.
        if (agreement != null) {
            agreement.setText(agreementSpan);
            agreement.setMovementMethod(ClickMovementMethod.getInstance());
        }
        if (agreement2 != null) {
            agreement2.setText(agreementSpan);
            agreement2.setMovementMethod(ClickMovementMethod.getInstance());
        }
        OverScrollDecorHelper.setUpOverScroll(scrollView);

        accountInput = findViewById(R.id.accountInput);
        passwordInput = findViewById(R.id.passwordInput);
        captchaInput = findViewById(R.id.captchaInput);
        smsCodeInput = findViewById(R.id.codeInput);
        codeError = findViewById(R.id.loginByCodeError);
        pwdError = findViewById(R.id.loginByPwdError);

        if (isOnlyPhoneNum()) {
            accountInput.setOnlyPhoneNum();
        }

        // Every editable field gets a LoginTextWatcher, so any edit re-runs the error, get-code
        // and login button checks.
        accountInput.accountEdit.addTextChangedListener(new LoginTextWatcher());
        captchaInput.captchaEdit.addTextChangedListener(new LoginTextWatcher());
        passwordInput.passwordEdit.addTextChangedListener(new LoginTextWatcher());
        smsCodeInput.codeEdit.addTextChangedListener(new LoginTextWatcher());
        smsCodeInput.setSmsCodeListener(new LoginSmsCodeListener(this));
        smsCodeInput.setEditFocus(new SmsCodeFocusListener(this));
        accountInput.setInputListener(new AccountInputListener(this));
        captchaInput.setCaptchaListener(new LoginCaptchaListener(this));
        accountInput.setEditFocus(new AccountFocusListener(this));

        SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // key_login_count holds the time of the last code send, written by onCodeSent, or 0 when
        // none was sent. That value is handed to restoreCountDown when the views are rebuilt.
        long time = sp.getLong("key_login_count", 0);
        smsCodeInput.restoreCountDown(time);

        // The permission check runs only while presenter.checkResult is still empty and a network
        // is reachable.
        boolean shouldRequestCms = TextUtils.isEmpty(presenter.checkResult);
        if (shouldRequestCms) {
            boolean available = false;
            Context context = getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                available = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        available = info != null && info.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (available) {
                presenter.requestPermissionCheck(null);
            }
        }
        // Limits are refreshed only when the account data manager is initialized but its cache is
        // no longer valid, and only when a network is reachable.
        if (AccountDataManager.Holder.INSTANCE.initialized && !AccountDataManager.Holder.INSTANCE.isCacheValid()) {
            boolean available = false;
            Context context = getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                available = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        available = info != null && info.isConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (available) {
                presenter.requestLimitRefresh("");
            }
        }
        // Stored limit values above 0 restart the presenter's password and captcha limit timers,
        // so both limits are picked up again when the screen is built.
        long pwdLimitTime = sp.getLong("key_login_pwd_limit", 0l);
        if (pwdLimitTime > 0) {
            presenter.startPwdLimitTimer(pwdLimitTime);
        }
        long captchaLimitTime = sp.getLong("key_captcha_limit_login", 0);
        if (captchaLimitTime > 0) {
            presenter.startCaptchaLimitTimer(captchaLimitTime);
        }
        /*当前密码已退出登录提示界面*/
        if(presenter.loginTimeOut){
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            AthenaImpl.getInstance(this).expiredPopShow();
            // The sign-in-again dialog offers login again, not now and logout, and each listener
            // receives this activity and the dialog. Touching outside does not dismiss it.
            final PromptDialog promptDialog = new PromptDialog.Builder(this, R.style.dialog_soft_input)
                    .setTitle(TextextUtils.replaceBrand(getString(R.string.xn_security_note_title)))
                    .setView(R.layout.xn_login_again_note).show();
            promptDialog.findViewById(R.id.loginAgain).setOnClickListener(new LoginAgainClickListener(this,this, promptDialog));
            promptDialog.findViewById(R.id.notLoginNow).setOnClickListener(new NotLoginNowClickListener(this,this, promptDialog));
            TextView delete = promptDialog.findViewById(R.id.deleteData);
            delete.setText(getString(R.string.xn_logout));
            delete.setOnClickListener(new LogoutClickListener(this,this, promptDialog));
            AccountRes account = AccountDataManager.Holder.INSTANCE.getAccount();
            TextView note = promptDialog.findViewById(R.id.note);
            if(note != null){
                String txt;
                // Without a cached account, the username part of the message is empty.
                if(account == null){
                    txt = getString(R.string.xn_logout_tips,"");
                }else{
                    txt = getString(R.string.xn_logout_tips, account.username);
                }
                txt =  TextextUtils.replaceBrand(txt);
                /*设置超时时间*/
                SharedPreferences settings = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // The placeholder YYYY-MM-DD hh:mm:ss in the note is replaced by login_time_out,
                // read as milliseconds and formatted as yyyy-MM-dd HH:mm:ss in the default time
                // zone. A missing value formats as time 0.
                long loginTimeOut = settings.getLong("login_time_out",0);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                txt = txt.replace("YYYY-MM-DD hh:mm:ss",simpleDateFormat.format(new Date(loginTimeOut)));

                note.setText(txt);
            }
            promptDialog.setCanceledOnTouchOutside(false);
        }
        // The country list is requested each time the views are built, and CountryCallback hands
        // the reply to the presenter.
        new CountryModel().requestCountryList(presenter.getActivity(), new CountryCallback(presenter, presenter.getActivity(), CountryData.class));
    }

    /**
     * Depends on the layout from initViews because it looks up noteTitle. In the time-out case the
     * note text is refreshed too.
     */
    public final void updateTitle() {
        TextView title = findViewById(R.id.noteTitle);
        title.setText(TextextUtils.replaceBrand(getString(R.string.xn_login_app)));
        if (presenter.loginTimeOut) {
            updateNoteText();
        }
    }

    /**
     * The note view is optional in the layout. The message names the cached username, or an empty
     * string when no account is cached, and its wording follows the current mode.
     */
    @SuppressLint("StringFormatInvalid")
    public final void updateNoteText() {
        TextView note = findViewById(R.id.note);
        if (note != null) {
            AccountRes accountRes = AccountDataManager.Holder.INSTANCE.getAccount();
            String string = accountRes == null ? "" : accountRes.username;
            if (presenter.loginByCode) {
                note.setText(TextextUtils.replaceBrand(formatString(R.string.xn_login_again_by_code, string)));
            } else {
                note.setText(TextextUtils.replaceBrand(formatString(R.string.xn_login_again_by_pwd, string)));
            }
        }
    }

    /**
     * Applies one mode to every view: it toggles the password and SMS rows, sets the captcha row
     * from the matching need flag, and adjusts hints and labels. It then rechecks the login
     * button, the error views and the get-code button, which all read the visibility set above.
     */
    public final void setLoginMode(boolean isCodeMode) {
        /*需要再次登录*/
        if(presenter.loginTimeOut){
            updateNoteText();
        }

        if (isCodeMode) {
            /*需要再次登录*/
            if(presenter.loginTimeOut){
                AthenaImpl.getInstance(LoginActivity.this).reloginBySmsShow();
            }

            AthenaImpl.getInstance(LoginActivity.this).loginBySmsCl();
            passwordInput.setVisibility(View.GONE);
            // In code mode the captcha row follows codeNeedCaptcha, while password mode uses
            // pwdNeedCaptcha(), so switching modes can show or hide it.
            captchaInput.setVisibility(presenter.codeNeedCaptcha ? View.VISIBLE : View.GONE);
            smsCodeInput.setVisibility(View.VISIBLE);

            // Code mode accepts phone or email accounts but not user names, and only phone numbers
            // when phone-only mode is on.
            if(isOnlyPhoneNum()){
                accountInput.setOnlyPhoneNum();
            }
            else {
                accountInput.setSupportUserName(false);
                accountInput.setHint(getString(R.string.xn_email_phone_hint));
            }
            if (forgotPwd != null) {
                forgotPwd.setVisibility(View.INVISIBLE);
            }

            if (loginButton != null) {
                loginButton.setText(getString(R.string.xn_login_or_register));
            }

            if (switchModeButton != null) {
                switchModeButton.setText(getString(R.string.xn_login_by_pwd));
            }
            CommonUtils.setPasswordMode(this, false);
        } else {
            /*需要再次登录*/
            if(presenter.loginTimeOut){
                AthenaImpl.getInstance(LoginActivity.this).reloginByPasswordShow();
            }

            AthenaImpl.getInstance(LoginActivity.this).loginByPasswordCl();
            passwordInput.setVisibility(View.VISIBLE);
            captchaInput.setVisibility(presenter.pwdNeedCaptcha() ? View.VISIBLE : View.GONE);
            smsCodeInput.setVisibility(View.GONE);

            // Password mode accepts user names again and restores the general account hint.
            accountInput.setSupportUserName(true);
            accountInput.setHint(getString(R.string.xn_account_hint));

            if (forgotPwd != null) {
                forgotPwd.setVisibility(View.VISIBLE);
            }

            if (loginButton != null) {
                loginButton.setText(getString(R.string.xn_login));
            }

            if (switchModeButton != null) {
                switchModeButton.setText(getString(R.string.xn_login_by_code));
            }
            CommonUtils.setPasswordMode(this, true);
        }
        // 重置登录账号区文本框样式
        accountInput.setLogoColor(false);
        updateLoginButton();
        updateErrorVisibility();
        updateGetCodeButton();
    }

    /**
     * Phone-only applies when either the pending auth request or the PalmID default auth param
     * asks for it. The request is checked first, and true there ends the check.
     */
    public final boolean isOnlyPhoneNum(){
        if (authRequest != null && authRequest.getAuthParam().isOnlyPhoneNum()) {
            return true;
        }
        PalmAuthParam authParam = PalmID.instance(this).getAuthParam();
        return authParam != null && authParam.isOnlyPhoneNum();
    }
    /**
     * Ends the screen after login. With isFinish, the caller gets RESULT_OK plus a result bundle
     * for any pending auth request; without it, the user center is opened with CLEAR_TOP. finish
     * runs in both cases.
     */
    public final void finishLogin() {
        initialized = false;
        if(presenter.isFinish){
            setResult(Activity.RESULT_OK);
            if(authRequest != null){
                AccountRes account = AccountDataManager.Holder.INSTANCE.getAccount();
                Bundle resultData = new Bundle();
                try {
                    if (account != null) {
                        // user_info and the linked fields are written only when an account is
                        // cached. linked_id is the decimal string of the String hashCode of
                        // xuanniaoId, not the id itself.
                        resultData.putString("user_info", new JSONObject()
                                .put("nickName", account.nickname)
                                .put("userName", account.username)
                                .put("avatarUrl", account.avatarUrl)
                                .toString());
                        resultData.putString("linked_id",
                                String.valueOf(account.xuanniaoId.hashCode()));
                        resultData.putString("linked_pkg", getPackageName());
                        resultData.putString("linked_bd", TextextUtils.getLinkedBd());
                    }
                    // With no account, open_id is put as null, which JSONObject treats as removing
                    // the key, so the JSON carries only the two tokens. A JSON failure is logged,
                    // and whatever was already put is still delivered.
                    resultData.putString("token_info", new JSONObject()
                            .put("access_token", AccountDataManager.Holder.INSTANCE.getAccessToken())
                            .put("refresh_token", AccountDataManager.Holder.INSTANCE.getRefreshToken())
                            .put("open_id", account != null ? account.openId : null)
                            .toString());
                }catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                // The event carries the auth app id, a fixed version string and a success result,
                // and it is submitted before the result is set on the request.
                final Bundle params = new Bundle();
                params.putString("appid", authRequest.getAuthParam().getAppid());
                // 版本号
                params.putString("version", "2.0.0.07.1");
                //响应状态
                params.putString("result", "success");

                AthenaCust  athenaCust = new AthenaCust("sdk_auth_result", 7710);
                athenaCust.trackCommon(params, null).submit();

                // Clearing authRequest after setResult keeps finishOrCancel, reached from back or
                // home, from sending onCancel for a request that already has a result.
                authRequest.setResult(resultData);
                authRequest = null;
            }
        }else{
            Intent intent = new Intent(this, UserCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // An entry from Settings also records its own event.
            if ("Settings".equals(getExtraString("source"))) {
                AthenaImpl.getInstance(this).settingEntranceCl();
            }
        }
        finish();
    }

    /**
     * Builds the help line as help text, a space, then a link. For example, with a 10-character
     * help string the link span starts at 11 and ends at 11 plus the link length. Tapping the link
     * opens PrivacyCenterActivity.
     */
    public final void setupHelpText(TextView helpTips) {
        String tips = getString(R.string.xn_login_help) + " ";
        String viewHelp = getString(R.string.xn_view_help);
        SpannableString spannableString = new SpannableString(tips + viewHelp);
        try {
            int start = tips.length();
            spannableString.setSpan(new ClickSpan(this, new ClickSpan.OnSpanClickListener() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(LoginActivity.this, PrivacyCenterActivity.class);
                    startActivity(intent);
                }
            }), start, start + viewHelp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        helpTips.setText(spannableString);
        helpTips.setMovementMethod(ClickMovementMethod.getInstance());
    }

    /**
     * Handles a palmid VIEW link coming back from the browser flow started by openAuthBind. It
     * acts only when that call has stored authToken on this instance.
     */
    public final void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null &&
                TextUtils.equals("palmid", uri.getScheme())) {
            if (authToken != null) {
                try {
                    // status is parsed as an integer. A value of 1 logs in with the stored type
                    // and token, and any other number shows the network toast. A missing or
                    // non-numeric status throws into the catch, which shows the same toast.
                    if (Integer.parseInt(uri.getQueryParameter("status")) == 1) {
                        // 授权成功 自动登录
                        presenter.loginByThird(authType, authToken);
                    } else {
                        Log.d("com.palm.id.log", "uri = " + uri);
                        showToast(getString(R.string.xn_net_unavailable));
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    showToast(getString(R.string.xn_net_unavailable));
                }
            }
        }
    }

    /**
     * Shows the current mode's error and help views and hides the other mode's. An error view
     * stays visible while a field still equals the value stored under its tag, and a missing tag
     * never matches. For example, the password error tag is compared with password followed by
     * account, so changing either one hides the error. A limit state keeps the error visible
     * regardless of text.
     */
    public final void updateErrorVisibility() {
        if (presenter.loginByCode) {
            if (codeError != null) {
                boolean code = captchaInput.getText().equals(codeError.getTag(R.id.captchaInput))
                        || smsCodeInput.getText().equals(codeError.getTag(R.id.codeInput))
                        || (presenter.codeNeedCaptcha && presenter.isLimited());

                codeError.setVisibility(code ? View.VISIBLE : View.GONE);
            }

            if (codeHelpTips != null) {
                codeHelpTips.setVisibility(codeHelpShown ? View.VISIBLE : View.GONE);
            }

            if (pwdError != null) {
                pwdError.setVisibility(View.GONE);
            }

            if (pwdHelpTips != null) {
                pwdHelpTips.setVisibility(View.GONE);
            }
        } else {
            if (pwdError != null) {
                boolean code = captchaInput.getText().equals(pwdError.getTag(R.id.captchaInput))
                        || (passwordInput.getText() + accountInput.getText()).equals(pwdError.getTag(R.id.passwordInput))
                        || presenter.isPwdLimited()
                        || (presenter.pwdNeedCaptcha() && presenter.isLimited());

                pwdError.setVisibility(code ? View.VISIBLE : View.GONE);
            }

            if (pwdHelpTips != null) {
                pwdHelpTips.setVisibility(pwdHelpShown ? View.VISIBLE : View.GONE);
            }

            if (codeError != null) {
                codeError.setVisibility(View.GONE);
            }

            if (codeHelpTips != null) {
                codeHelpTips.setVisibility(View.GONE);
            }
        }
    }

    public final void updateGetCodeButton() {
        if (smsCodeInput.counting || presenter.isLimited()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            boolean enable = accountInput.getType() == 3 ?
                    CommonUtils.isValidPhone(accountInput.getText()) : accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
            // A visible captcha row adds the rule that at least 4 captcha characters are entered.
            if (captchaInput.getVisibility() == View.VISIBLE) {
                enable = captchaInput.getText().length() >= 4 && enable;
            }
            smsCodeInput.setGetCodeEnable(enable);
        }
    }

    /**
     * Code mode needs a valid account and at least 4 code characters. Password mode needs a
     * non-empty password, no password limit, and an account valid for its type: phone for 3, email
     * pattern for 2, more than 3 characters otherwise, so abcd passes and abc does not. In both
     * modes a captcha limit, or a visible captcha shorter than 4, keeps the button off.
     */
    public final void updateLoginButton() {
        boolean enable;
        if (presenter.loginByCode) {
            enable = accountInput.getType() == 3 ?
                    CommonUtils.isValidPhone(accountInput.getText()) && smsCodeInput.getText().length() >= 4 :
                    accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") && smsCodeInput.getText().length() >= 4;

            enable = enable && !(presenter.codeNeedCaptcha && presenter.isLimited());
        } else {
            enable = accountInput.getType() == 3 ?
                    CommonUtils.isValidPhone(accountInput.getText()) && passwordInput.getText().length() > 0 && !presenter.isPwdLimited() :
                    accountInput.getType() == 2 ?
                            accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$") && passwordInput.getText().length() > 0 && !presenter.isPwdLimited() :
                            accountInput.getText().length() > 3 && passwordInput.getText().length() > 0 && !presenter.isPwdLimited();

            enable = enable && !(presenter.pwdNeedCaptcha() && presenter.isLimited());
        }
        if (captchaInput.getVisibility() == View.VISIBLE) {
            enable = enable && captchaInput.getText().length() >= 4;
        }
        if (loginButton != null) {
            loginButton.setEnabled(enable);
        }
    }

    /**
     * Only deep links are handled here. The new intent is not stored with setIntent, so getIntent
     * still returns the launching intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        handleDeepLink(intent);
    }

    @Override
    public void onResume() {
        // If preferences say logged in when the screen resumes, finishLogin runs.
        if (initialized) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
            boolean loggedIn = sp.getBoolean("is_logged_in", false);
            if (loggedIn) {
                finishLogin();
            }
            // The account popup is reopened only when onStop closed it, the account field still
            // has focus and its type is 2.
            if (accountInput != null && accountInput.getEdit().hasFocus() &&
                    accountInput.getType() == 2 &&
                    popupWasShowing) {
                popupWasShowing = false;
                accountInput.showPopup();
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A country pick stores cc from the result and maps the returned name through the loaded
        // country list when there is one. It then sets the account input's cc and persists both
        // values in AccountPrefs.
        if (requestCode == requestCountry) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.cc = data.getStringExtra("key_cc");
                if (presenter.countryRes != null) {
                    presenter.countryName = CountryData.getEnName(this, data.getStringExtra("key_name"), presenter.countryRes.countries);
                }
                AthenaImpl.getInstance(LoginActivity.this).selectMccCl(presenter.getCountryCode());
                accountInput.setCc(presenter.getCc());

                SharedPreferences.Editor editorSP = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE).edit();
                editorSP.putString("country_code", presenter.getCountryCode());
                editorSP.putString("country_name", presenter.countryName);
                editorSP.apply();
            }
        } else if (requestCode == 9001) {

        } else if (requestCode == requestLogin) {
            // A return from requestLogin finishes login whatever the result code; requestFinish
            // only closes the screen, and requestRestart rebuilds the views.
            finishLogin();
        } else if (requestCode == requestFinish) {
            finish();
        } else if (requestCode == requestRestart) {
            initViews();
        } else if (requestFindPwd == requestCode) {
            // After a password reset the account field is filled from the result. When both phone
            // and email are present, the email is set last and wins.
            if (resultCode == Activity.RESULT_OK) {
                showToast(getString(R.string.xn_find_pwd_success));
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    String email = data.getStringExtra("email");
                    if (!TextUtils.isEmpty(phone)) {
                        accountInput.setText(phone);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        accountInput.setText(email);
                    }
                }
            }
        } else if (requestCode == 60001) {
            // Only RESULT_OK refreshes the title and note.
            if (resultCode == Activity.RESULT_OK) {
                updateTitle();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home cancels any pending auth request and finishes, then still passes the item to the
        // base class.
        if (item.getItemId() == android.R.id.home){
            finishOrCancel(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a built screen is saved. The auth request id saved here is read back in onCreate
        // when the relaunch intent carries none.
        if (initialized) {
            outState.putString("account", accountInput.getText());
            outState.putString("verificationCode", smsCodeInput.getText());
            outState.putString("pwd", passwordInput.getText());
            outState.putBoolean("isCodeNeedCaptcha", presenter.codeNeedCaptcha);
            outState.putBoolean("isLoginByCode", presenter.loginByCode);
            outState.putString("imageCaptcha", captchaInput.getText());
            outState.putBoolean("isChecked", agreementCheck.isChecked());
            if (authRequest != null) {
                outState.putString("auth_request", authRequest.getAuthRequestId());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 界面被销毁后重建
        if (initialized) {
            // Restore runs after onCreate, so initialized shows whether the views exist. The
            // fields are set before setLoginMode, so its visibility and button checks use the
            // restored mode and captcha need.
            accountInput.setText(savedInstanceState.getString("account"));
            smsCodeInput.setText(savedInstanceState.getString("verificationCode"));
            passwordInput.setText(savedInstanceState.getString("pwd"));
            presenter.codeNeedCaptcha = savedInstanceState.getBoolean("isCodeNeedCaptcha");
            presenter.loginByCode = savedInstanceState.getBoolean("isLoginByCode");
            captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
            agreementCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
            setLoginMode(presenter.loginByCode);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the presenter's view reference, which onCreate set, and stops the code countdown.
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
            presenter.view = null;
        }
        if (smsCodeInput != null) {
            smsCodeInput.stopCountDown();
        }
    }

    @Override
    public boolean shouldHideInput(View view, MotionEvent event) {
        // Returns true only when the touch is outside every listed view: both checkboxes, the four
        // edit fields and both privacy layouts. A null input widget counts as outside.
        return !isTouchInView(agreementCheck, event) && !isTouchInView(agreementCheck2, event) &&
                (captchaInput == null || !isTouchInView(captchaInput.getEdit(), event)) &&
                (accountInput == null || !isTouchInView(accountInput.getEdit(), event)) &&
                (passwordInput == null || !isTouchInView(passwordInput.getEdit(), event)) &&
                (smsCodeInput == null || !isTouchInView(smsCodeInput.getEdit(), event)) &&
                !isTouchInView(privacyLayout, event) && !isTouchInView(privacyLayout2, event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCaptchaLoaded(String uuid, Bitmap bmp) {
        // After the image is set, both buttons are rechecked because their rules read the captcha
        // row's visibility. The picture-verify event fires only in code mode with a needed
        // captcha.
        captchaInput.setImageBitmap(bmp);
        // The captcha row is shown once a captcha with a uuid has arrived.
        captchaInput.setVisibility(TextUtils.isEmpty(uuid) ? View.GONE : View.VISIBLE);
        if(presenter.codeNeedCaptcha){
            AthenaImpl.getInstance(LoginActivity.this).picVerifyShow();
        }

        updateGetCodeButton();
        updateLoginButton();
    }

    @Override
    public void resetCaptchaImage() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getAccountText() {
        return accountInput.getText();
    }

    @Override
    public String getCaptchaText() {
        return captchaInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override
    public int getAccountType() {
        return accountInput.getType();
    }

    /**
     * Stops any running countdown first so a new one starts from the beginning, then stores the
     * send time in key_login_count, which initViews passes to restoreCountDown.
     */
    @Override
    public void onCodeSent() {
        showToast(getString(R.string.xn_sent));
        smsCodeInput.stopCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
        SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("key_login_count", time);
        if (editor != null) {
            editor.apply();
        }
    }


    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    /**
     * finishLogin is called first. finish only schedules teardown, so the sync, preference writes,
     * events and TPMS sync below still run on this instance.
     */
    @Override
    public void onLoginSuccess(String type, LoginRes data) {
        AccountRes account = AccountDataManager.Holder.INSTANCE.getAccount();
        String uid = (account != null ? account.nickname : "");
        if (TextUtils.isEmpty(uid)) {
            account = AccountDataManager.Holder.INSTANCE.getAccount();
        } else {
            account = AccountDataManager.Holder.INSTANCE.getAccount();
        }
        AccountDataManager.Holder.INSTANCE.getAccessToken();
        presenter.refreshState();
        ArrayList thirdBinds = data.loginedThird;
        if (thirdBinds != null && thirdBinds.size() > 0) {
            // 已绑定三方账号
            finishLogin();
        } else {
            finishLogin();
        }
        // Starts a sync with notify and is_login set.
        Bundle syncData = new Bundle();
        syncData.putBoolean("notify", true);
        syncData.putBoolean("is_login", true);
        SyncService.start(this, SyncTarget.current(), syncData);

        Context context = getApplicationContext();
        // Clears the time-out flag, saves the chosen country, and sets have_agree_brand only when
        // it is not yet set.
        SharedPreferences.Editor editor = context.getSharedPreferences("AccountPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("is_login_time_out", false);
        editor.putString("country_code", presenter.getCountryCode());
        editor.putString("country_name", presenter.countryName);
        if(!TextextUtils.haveAgreeBrand){
            editor.putBoolean("have_agree_brand",true);
        }
        editor.apply();

        AthenaImpl.getInstance(LoginActivity.this).addHeadAccountId(data.account.xuanniaoId);
        // The extra policy versions come from the package-named preferences with empty defaults.
        // The main privacy and agreement versions come from AccountPrefs with resource defaults.
        String ppVersion = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getString("ext_privacy_policy_version", "");
        String uaVersion = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getString("ext_user_agreement_version", "");
        String dpVersion = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getString("ext_developer_policy_version", "");
        AthenaImpl.getInstance(LoginActivity.this).loginSuccess(
                context.getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                        .getString("privacy_version", context.getString(R.string.xn_privacy_version)),
                context.getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                        .getString("user_agreement_version", context.getString(R.string.xn_user_agreement_version)),
                ppVersion, uaVersion, dpVersion);

        Context appContext = this.getApplicationContext();
        // TPMSDelegator is initialized only when no instance exists. Any failure in init or sync
        // is logged and does not change the login outcome.
        try {
            if (TPMSDelegator.getInstance() == null) {
                TPMSDelegator.init(appContext);
            }
            TPMSDelegator.getInstance().synchronizeSetting(2, "host_palm_app", appContext.getPackageName(), new TpmsSyncCallback(this));
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Cancels a still-pending auth request; finish decides whether this call also closes the
     * screen.
     */
    public void finishOrCancel(boolean finish) {
        if (authRequest != null) {
            authRequest.onCancel();
        }
        if (finish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the pending request is cancelled without a
        // second finish.
        super.onBackPressed();
        presenter.refreshState();
        finishOrCancel(false);
    }

    @Override
    public void showLoading(String msg) {
        // A configured layout replaces the base loading dialog. One AlertDialog is reused across
        // calls, dismissed and shown again if already up, and cannot be cancelled by back or by a
        // touch outside.
        if (uiConfig.dialogLayout == 0) {
            super.showLoading(msg);
        } else {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            if (customDialog == null) {
                customDialog = new AlertDialog.Builder(this).create();
                // Created first, so that the alert's own layout does not replace this one on show.
                customDialog.create();
                customDialog.setContentView(uiConfig.dialogLayout);
                customDialog.setCancelable(false);
                customDialog.setCanceledOnTouchOutside(false);
            }
            customDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (uiConfig.dialogLayout == 0) {
            super.hideLoading();
        } else {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
    }

    /**
     * Loading dialog built lazily in showLoading when a custom layout is configured.
     */
    public AlertDialog customDialog;

    @Override
    public void showCaptchaInput() {
        // Forces the captcha row visible, so both buttons now also require 4 captcha characters.
        captchaInput.setVisibility(View.VISIBLE);
        updateGetCodeButton();
        updateLoginButton();
    }

    @Override
    public void showDayLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void showMonthLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void showCodeError() {
        // Code errors show only in code mode and password errors only in password mode, so a call
        // made while the other mode is active changes nothing.
        if (codeError != null && presenter.loginByCode) {
            codeError.setVisibility(View.VISIBLE);
            codeError.setErrorText(getString(R.string.xn_code_error));
        }
    }

    @Override
    public void showCodeCaptchaError() {
        if (codeError != null && presenter.loginByCode) {
            codeError.setVisibility(View.VISIBLE);
            codeError.setErrorText(getString(R.string.xn_captcha_error));
        }
    }

    @Override
    public void showPwdCaptchaError() {
        if (!presenter.loginByCode && pwdError != null) {
            pwdError.setVisibility(View.VISIBLE);
            pwdError.setErrorText(getString(R.string.xn_captcha_error));
        }
    }

    @Override
    public void showAccountPwdError() {
        if (!presenter.loginByCode && pwdError != null) {
            pwdError.setVisibility(View.VISIBLE);
            pwdError.setErrorText(getString(R.string.xn_account_pwd_error));
        }
    }

    @Override
    public boolean isCaptchaVisible() {
        return captchaInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public void openPolicy(PolicyRes policyRes, String type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Only usage selects the user agreement; any other type opens the privacy URL. The title
        // is passed as a string resource id.
        if ("usage".equals(type)) {
            intent.putExtra("title", R.string.xn_user_agreement);
            intent.putExtra("url", policyRes.usageUrl);
        } else {
            intent.putExtra("title", R.string.xn_privacy_policy);
            intent.putExtra("url", policyRes.privacyUrl);
        }
        startActivity(intent);
    }

    @Override
    public void onAccountInfo(AccountRes res) {
        // A null response does nothing. Otherwise the account is saved, the cached avatar folder
        // is deleted when storage can be used, and the new avatar is downloaded on a new thread.
        if (res != null) {
            AccountDataManager.Holder.INSTANCE.saveAccount(res);
            if (TextextUtils.canUseStorage(LoginActivity.this)) {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + "/OriPicture/avatar/");
                if (file.exists()) {
                    CommonUtils.deleteFile(file);
                }
            }
            // The sync with notify false runs once the download completes, or at once when no
            // download is started.
            String avatarUrl = res.avatarUrl;
            DownloadListener listener = new DownloadListener() {
                @Override
                public void onComplete(String path) {
                    Bundle data = new Bundle();
                    data.putBoolean("notify", false);
                    SyncService.start(getApplicationContext(), SyncTarget.current(), data);
                }
            };
            if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1
                    && TextextUtils.canUseStorage(this)) {
                // The file name keeps the leading slash; for a URL ending in /img/p.png it is
                // /p.png.
                String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
                File avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + "/OriPicture/avatar/" + fileName);
                if (!avatarFile.exists()) {
                    // Parent folders are created when the file does not yet exist, since the
                    // folder may have been deleted above.
                    avatarFile.getParentFile().mkdirs();
                }
                String path = avatarFile.getPath();
                new Thread(new ImageDownloadTask(avatarUrl, path, listener)).start();
            } else {
                listener.onComplete(null);
            }
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onPwdLimit(boolean needWarn, long time) {
        // needWarn makes the error and help visible only in password mode, builds the help link
        // once and puts the formatted time into the error text. Clearing hides the error and
        // rechecks the login button, which stays off while the password limit holds.
        if (needWarn) {
            if (!presenter.loginByCode) {
                if (pwdError != null) {
                    pwdError.setVisibility(View.VISIBLE);
                }
                if (pwdHelpTips != null) {
                    pwdHelpTips.setVisibility(View.VISIBLE);
                }
            }
            if (pwdHelpTips != null && !pwdHelpShown) {
                setupHelpText(pwdHelpTips);
                pwdHelpShown = true;
            }
            if (pwdError != null) {
                pwdError.setErrorText(formatString(R.string.xn_pwd_limit, CommonUtils.formatTime(time)));
            }
        } else {
            if (pwdError != null) {
                pwdError.setErrorText("");
                pwdError.setVisibility(View.GONE);
            }
            updateLoginButton();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onFrequentLimit(boolean show, long time) {
        // A frequency limit is shown only for the mode in view, and only when that mode needs a
        // captcha. Clearing empties and hides both error views. The get-code button is rechecked
        // in every case.
        if (show) {
            if (presenter.loginByCode) {
                if (presenter.codeNeedCaptcha && codeError != null) {
                    codeError.setErrorText(formatString(R.string.xn_frequent_count, CommonUtils.formatTime(time)));
                    codeError.setVisibility(View.VISIBLE);
                }
            } else if (presenter.pwdNeedCaptcha() && pwdError != null) {
                pwdError.setErrorText(formatString(R.string.xn_frequent_count, CommonUtils.formatTime(time)));
                pwdError.setVisibility(View.VISIBLE);
            }
        } else {
            if (pwdError != null) {
                pwdError.setErrorText("");
                pwdError.setVisibility(View.GONE);
            }
            if (codeError != null) {
                codeError.setErrorText("");
                codeError.setVisibility(View.GONE);
            }
        }
        updateGetCodeButton();
    }

    @Override
    public void showFrozenDialog(long time) {
        // time is an absolute end time in milliseconds. For example, 125000 ms from now gives 125
        // s, shown as 2 minutes 5 seconds, and a time already passed shows 0 and 0.
        long duration = (time - System.currentTimeMillis()) / 1000;
        int minutes = 0, seconds = 0;
        if (duration > 0) {
            minutes = (int) (duration / 60);
            seconds = (int) (duration % 60);
        }
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setMessage(getString(R.string.xn_frozen_tips, minutes, seconds))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
        // After the dialog, the password error and help are shown, and the help link is built
        // once.
        showAccountPwdError();
        if (pwdHelpTips != null) {
            if (!pwdHelpShown) {
                setupHelpText(pwdHelpTips);
                pwdHelpShown = true;
            }
            pwdHelpTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCodeHelpTips() {
        // The help link is built on the first call only; later calls just show it.
        if (codeHelpTips != null) {
            if (!codeHelpShown) {
                setupHelpText(codeHelpTips);
                codeHelpShown = true;
            }
            codeHelpTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void restoreLastLogin() {
        // Prefills the screen from last_login_req and reports the login-shown event with a label
        // derived from it; an empty stored value reports null.
        accountInput.setCc(presenter.getCc());
        {
            // lt: 0 account login, 1 Facebook, 2 Google; ct: 0 code, otherwise password
            int type = -1;
            String account = "";
            int mode = 0;
            try {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
                String infoJSON = sp.getString("last_login_req", "");
                if (infoJSON.length() > 0) {
                    JSONObject info = new JSONObject(infoJSON);
                    type = info.getInt("lt");
                    if (type == 0) {
                        account = info.getString("ac");
                        mode = info.getInt("ct");
                    }
                    String text = "";
                    // For account logins the label depends on the mode and on whether the account
                    // contains @ or -; for example lt 0, ac 12-3456 and ct 1 give PP. Types 1 and
                    // 2 get their own labels, and any other type an empty one.
                    if (type == 0) {
                        if (mode == 0) {
                            if (account.contains("@")) {
                                text = "EV";
                            } else if (account.contains("-")) {
                                text = "PV";
                            }
                        } else {
                            if (account.contains("@")) {
                                text = "EP";
                            } else if (account.contains("-")) {
                                text = "PP";
                            } else {
                                text = "IP";
                            }
                        }
                    } else if (type == 1) {
                        text = "FB";
                    } else if (type == 2) {
                        text = "GO";
                    }

                    AthenaImpl.getInstance(LoginActivity.this).loginShow(getSource(), text);
                } else {
                    AthenaImpl.getInstance(LoginActivity.this).loginShow(getSource(), null);
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key ends the method here, so nothing is highlighted
                // or prefilled.
                return;
            }

            // For a third-party last login, each button's highlight is shown only for the matching
            // type; INVISIBLE keeps the others' space.
            if (type > 0) {
                View googleH = findViewById(R.id.googleH);
                if (googleH != null) {
                    googleH.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
                }
                View facebookH = findViewById(R.id.facebookH);
                if (facebookH != null) {
                    if (LoginThird.isFbSupport(this)) {
                        facebookH.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        facebookH.setVisibility(View.GONE);
                    }
                }
                View otherH = findViewById(R.id.otherH);
                if (otherH != null) {
                    otherH.setVisibility(type == thirdLoginType ? View.VISIBLE : View.INVISIBLE);
                }
            }
            if (type == 0 && account.length() > 0) {
                // A dash without @ is read as cc-number, so 12-3456 sets cc 12 and field text
                // 3456. Other accounts are filled only when phone-only mode is off.
                if (account.contains("-") && !account.contains("@")) {
                    String cc = account.split("-")[0];
                    String number = account.split("-")[1];
                    presenter.cc = cc;
                    accountInput.setCc(presenter.getCc());
                    accountInput.setText(number);
                } else if (!isOnlyPhoneNum()) {
                    accountInput.setText(account);
                }
                // ct 1 flips the presenter's mode once and reapplies it, unless only phone numbers
                // are allowed.
                if (mode == 1 && !isOnlyPhoneNum()) {
                    presenter.loginByCode = !presenter.loginByCode;
                    setLoginMode(presenter.loginByCode);
                }
            }
        }
    }

    /**
     * Set by openAuthBind and read by handleDeepLink when the palmid link comes back.
     */
    public String authToken;
    public int authType;

    @Override
    public void openAuthBind(int type, String authToken) {
        // Stores the type and token first so the returning link can complete the login. A
        // hard-coded browser package is preferred only when it is installed and enabled; otherwise
        // the system picks a handler. A SecurityException shows a toast, and any other failure is
        // only logged.
        this.authType = type;
        this.authToken = authToken;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = "com.android.chrome";
            if (packageIsExist(getPackageManager(), packageName)) {
                intent.setPackage(packageName);
            }
            intent.setData(Uri.parse(UrlHost.getH5LoginHost() + "/auth-page/authBind" +
                    "?actionType=0" +
                    "&authType=" + type +
                    "&authToken=" + authToken +
                    "&clientId=" + SdkConfig.Holder.INSTANCE.clientId +
                    "&pkgName=" + getPackageName()));
            startActivity(intent);
        }catch (Exception e) {
            if(e instanceof SecurityException){
                showToast(getString(R.string.xn_browser_unavailable));
            }
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
    /**
     * True only when the package is found and its application is enabled; lookup failures return
     * false.
     */
    private boolean packageIsExist(PackageManager packageManager,String packageName){
        try {
            if (packageManager.getPackageInfo(packageName,0) != null){
                return packageManager.getApplicationInfo(packageName,0).enabled;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Set in onStop when the account popup was open, and consumed in onResume to reopen it.
     */
    public boolean popupWasShowing = false;
    @Override
    public void onStop() {
        super.onStop();
        // Compares the visible window height with the decor height, and a ratio of at least 0.7
        // clears the scroll view's focus. For example, 1800 of 2000 pixels gives 0.9 and clears
        // it, while 1200 of 2000 gives 0.6 and keeps it.
        Rect r = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        // 获取正在显示可视屏幕的高度
        int visibleHeight = r.bottom - r.top;
        if (((double) visibleHeight / decorView.getHeight() < 0.7) == false) {
           if(scrollView != null){
               scrollView.clearFocus();
           }
        }

        // An open popup is closed before the activity stops and remembered for onResume.
        if (accountInput != null && accountInput.popupWindow != null && accountInput.popupWindow.isShowing()) {
            popupWasShowing = true;
            accountInput.dismissPopup();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (accountInput!=null) {
            // The account popup may be shown only while the window has focus.
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    /**
     * Instance field initializers run before onCreate, so this listener already exists when
     * initViews registers it.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PrivacyLayoutListener(this);

    /**
     * Immutable snapshot of the theme options read in onCreate; 0 in a resource field means not
     * configured.
     */
    public static class LoginUiConfig {
        public final boolean showBack;
        public final boolean showFaq;
        public final int titleRes;
        public final int dialogLayout;
        public final boolean showDialogStyle;
        public final int agreementRes;
        public final int agreementUrl;
        public final int privacyRes;
        public final int privacyUrl;
        public final int developerRes;
        public final int developerUrl;

        public LoginUiConfig(boolean showBack, boolean showFaq, int titleRes,
                      int dialogLayout, boolean showDialogStyle,
                      int agreementRes, int agreementUrl, int privacyRes,
                      int privacyUrl, int developerRes, int developerUrl) {
            this.showBack = showBack;
            this.showFaq = showFaq;
            this.titleRes = titleRes;
            this.dialogLayout = dialogLayout;
            this.showDialogStyle = showDialogStyle;
            this.agreementRes = agreementRes;
            this.agreementUrl = agreementUrl;
            this.privacyRes = privacyRes;
            this.privacyUrl = privacyUrl;
            this.developerRes = developerRes;
            this.developerUrl = developerUrl;
        }
    }

    /**
     * Handles every button wired in initViews by view id. switchLoginMode is handled in
     * onEveryClick and all other ids in onSingleClick.
     */
    public class LoginClickListener extends SingleClickListener {

        public final LoginActivity owner = LoginActivity.this;

        @Override
        public void onEveryClick(View v) {
            if (v.getId() == R.id.switchLoginMode) {
                // Flips the presenter's mode and reapplies it to the views.
                owner.presenter.loginByCode = !owner.presenter.loginByCode;
                owner.setLoginMode(owner.presenter.loginByCode);
            }
        }

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.loginOrRegister) {
                // The login event fires in code mode, with Phone or Mail, before the agreement
                // check, so it is sent even when login is then blocked.
                if (owner.presenter.loginByCode) {
                    AthenaImpl.getInstance(owner).loginCl(owner.accountInput.isPhoneNumber(owner.accountInput.getText()) ?
                            "Phone" : "Mail");
                }
                if (checkAgreement(owner)) {
                    owner.presenter.login();
                }
            } else if (v.getId() == R.id.googleLogin) {
                AthenaImpl.getInstance(owner).loginByGoogleCl();
                // The third-party start time is recorded before the agreement check, even if the
                // check then stops the flow.
                owner.presenter.thirdLoginTime = System.currentTimeMillis();
                if (checkAgreement(owner)) {
                    showOpenAppDialog(owner, 2);
                }
            } else if (v.getId() == R.id.facebookLogin) {
                AthenaImpl.getInstance(owner).loginByFacebookCl();
                owner.presenter.thirdLoginTime = System.currentTimeMillis();
                if (checkAgreement(owner)) {
                    showOpenAppDialog(owner, 1);
                }
            } else if (v.getId() == R.id.otherLogin) {
                if (owner.thirdLoginType == 7) {
                    AthenaImpl.getInstance(owner).loginByLineCl();
                } else if (owner.thirdLoginType == 8) {
                    AthenaImpl.getInstance(owner).loginByVKCl();
                }
                owner.presenter.thirdLoginTime = System.currentTimeMillis();
                if (checkAgreement(owner)) {
                    showOpenAppDialog(owner, owner.thirdLoginType);
                    // 显示dialog
                }
            } else if (v.getId() == R.id.bootBack) {
                AthenaImpl.getInstance(owner).oobePalmidCl("login", "back");
                // Back in the boot flow closes this screen.
                finish();
            } else if (v.getId() == R.id.bootSkip) {
                AthenaImpl.getInstance(owner).oobePalmidCl("login", "skip");
                // Skip asks for confirmation, and BootSkipConfirmListener acts on the positive
                // button.
                new PromptDialog.Builder(owner, R.style.dialog_soft_input)
                        .setTitle(getString(R.string.xn_login_note))
                        .setMessage(getString(R.string.xn_boot_success_tips))
                        .setPositiveButton(getString(R.string.xn_got_it), new BootSkipConfirmListener(owner)).show();
            } else if (v.getId() == R.id.forgotPwd) {
                AthenaImpl.getInstance(owner).forgotPasswordCl();
                Intent intent = new Intent(owner, SelectResetMethodActivity.class);
                owner.presenter.refreshState();
                // Started for a result so onActivityResult can show the success toast and prefill
                // the account after a reset.
                owner.startActivityForResult(intent, owner.requestFindPwd);
            }
        }
    }

    /**
     * 校验用户是否已同意协议
     *
     * @return 若已同意则返回true，否则返回false
     */
    public static boolean checkAgreement(final LoginActivity activity) {
        // Only the first checkbox is checked; when it is not ticked, a toast asks the user to read
        // the agreement.
        if (!activity.agreementCheck.isChecked()) {
            activity.showToast(activity.getString(R.string.xn_read_agreement));
            return false;
        }
        return true;
    }

    /**
     * 显示"需要打开APP"提示框
     */
    public static void showOpenAppDialog(final LoginActivity activity, final int type) {
        // Maps the login type to an app label; 2, 1, 7 and 8 are the only types with one. The
        // confirm listener receives that label and the type.
        @StringRes int strRes = 0;
        switch (type) {
            case 2:
                strRes = R.string.xn_google;
                break;
            case 1:
                strRes = R.string.xn_facebook;
                break;
            case 7:
                strRes = R.string.xn_line_app;
                break;
            case 8:
                strRes = R.string.xn_vk_app;
                break;
        }
        final String appName = activity.getString(strRes);
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_login_note))
                .setMessage(TextextUtils.replaceBrand(activity.formatString(R.string.xn_need_open, activity.getString(strRes))))
                .setPositiveButton(activity.getString(R.string.xn_confirm),
                        new OpenAppConfirmListener(activity, appName, type))
                .setNegativeButton(activity.getString(R.string.xn_cancel),
                        new OpenAppCancelListener(activity, appName)).show();
    }

    /**
     * Recomputes error visibility, then the get-code button, then the login button after each
     * edit; the before and during hooks do nothing.
     */
    public class LoginTextWatcher implements TextWatcher {

        public final LoginActivity activity = LoginActivity.this;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.updateErrorVisibility();
            activity.updateGetCodeButton();
            activity.updateLoginButton();
        }
    }

}

/*
 * Signs a user in by phone and password, or hands off to an SMS-code page, WeChat, QQ or Weibo
 * authorization. Password and QQ/Weibo logins run a UserUtils call on a background thread and post
 * the result to handler. The handler treats a null result as a network failure and a ZheStatus as
 * a server error. Any other result is an AppUserInfo, which goes to saveUser and then
 * loginSuccess. The SMS page and the WeChat entry page store the user themselves, and this page
 * notices that in onActivityResult and in onResume.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.jsoup.internal.StringUtil;

/**
 * 登录：手机号+密码，或转手机验证码、微信、QQ、微博登录；可去注册、找回密码。
 * 登录成功后以 LOGIN_RESULT_CODE 结束，等待结果的页面据此继续。
 */
public class LoginActivityOther extends BaseActivity {

    /**
     * Request code for the SMS login page; onActivityResult uses it to tell that page's result
     * apart from the QQ and Weibo results.
     */
    private static final int REQUEST_CODE_SMS = 1;

    private EditText etPhone, etPassword;
    /**
     * true 登录 false 绑定手机，转给手机验证码登录页
     */
    private boolean isLogin;
    private Dialog dialog;
    private Tencent mTencent;
    private SsoHandler ssoHandler;
    /**
     * 发出微信授权时的用户；回到本页时用户已换，说明 WXEntryActivity 已登录成功
     */
    private User userBeforeWX;

    /**
     * Runs on the main thread for password and QQ/Weibo logins alike. The dialog is dismissed
     * before the isFinishing check, so it closes even when the page is closing. msg.obj must be
     * null, a ZheStatus or an AppUserInfo, because anything else fails the cast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (isFinishing()) {
                return;
            }
            if (msg.obj == null) {
                showToast(R.string.error_not_network);
            } else if (msg.obj instanceof ZheStatus) {
                showToast(((ZheStatus) msg.obj).getErrorMessage());
            } else {
                saveUser((AppUserInfo) msg.obj);
                loginSuccess();
            }
        }
    };

    /**
     * Receives QQ authorization results; the same listener is passed to mTencent.login and to
     * Tencent.onActivityResultData in onActivityResult.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // 返回 openid、access_token、expires_in
            JSONObject jo = (JSONObject) response;
            // optString gives an empty string for a missing field, so an incomplete response still
            // reaches thirdLogin instead of throwing.
            thirdLogin(true, jo.optString("openid"), jo.optString("access_token"), jo.optString("expires_in"));
        }

        @Override
        public void onError(UiError e) {
            showToast(e.errorMessage);
        }

        // Cancelling QQ authorization shows nothing and leaves the page as it is.
        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_other);
        // Turns on BaseActivity's swipe-right-to-close gesture anywhere on the screen.
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        ((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.login_other_title));
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(getString(R.string.login_other_register));
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivityOther.this, UserRegister.class));
            }
        });
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Defaults to true when the extra is absent; this page only passes the value on to the SMS
        // page in loginBySms.
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        // Created once here because every login path shows it before its background call and
        // handler dismisses it.
        dialog = new LoadDialog(this, R.style.dialog);
    }

    // 手机号+密码登录
    public void loginByPass(View view) {
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        // Blank or whitespace-only input is rejected before any length or network check.
        if (StringUtil.isBlank(phone)) {
            showToast(R.string.input_phone);
            return;
        }
        // Length is measured after trim, so surrounding spaces neither count nor get hashed; both
        // bounds are inclusive.
        if (password.length() < MyConstant.PASSWORD_MINIMUM || password.length() > MyConstant.PASSWORD_MAXIMUM) {
            showToast(R.string.check_password);
            return;
        }
        dialog.show();
        // Device identifier sent with the login, read on the main thread before the worker starts.
        final String mCode = CFun.getUUID(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the MD5 of the trimmed password is passed, and the last argument is an
                // empty string.
                Object ret = UserUtils.login(phone, CFun.MD5(password), mCode, "");
                // handler never reads msg.what, so the code 1 is not checked.
                handler.sendMessage(handler.obtainMessage(1, ret));
            }
        }).start();
    }

    // 手机验证码登录
    public void loginBySms(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Forwards the login-or-bind mode so the SMS page runs in the same mode this page was
        // opened with.
        intent.putExtra("isLogin", isLogin);
        // Started for a result so that a successful SMS login also closes this page with
        // LOGIN_RESULT_CODE.
        startActivityForResult(intent, REQUEST_CODE_SMS);
    }

    public void loginWX(View view) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, MApplication.WXAppId, true);
        // Registers the app id with WeChat before the auth request is sent.
        api.registerApp(MApplication.WXAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // 授权结果回到 wxapi.WXEntryActivity，由它登录
        if (api.isWXAppInstalled() && api.sendReq(req)) {
            // The current user is remembered only when WeChat is installed and the request was
            // sent; onResume compares against it to detect a newly stored user.
            userBeforeWX = UserLocal.getInstance().getUser();
        } else {
            showToast(R.string.login_other_wx_not_installed);
        }
    }

    public void loginQQ(View view) {
        // The Tencent instance is created on first use and reused for later attempts.
        if (mTencent == null)
            mTencent = Tencent.createInstance(MApplication.QQAppKey, this);
        mTencent.login(this, "all", qqListener);
    }

    public void loginWB(View view) {
        // Kept in a field because onActivityResult forwards results to this same SsoHandler.
        if (ssoHandler == null)
            ssoHandler = new SsoHandler(this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // Weibo's uid takes the place of the QQ openid, and the expiry time is sent as a
                // decimal string.
                thirdLogin(false, token.getUid(), token.getToken(), String.valueOf(token.getExpiresTime()));
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                showToast(errorMessage.getErrorMessage());
            }
        });
    }

    public void getPass(View view) {
        startActivity(new Intent(this, UserGetPass.class));
    }

    // QQ、微博授权后用 openid 登录；昵称、头像由服务端按账号给出
    private void thirdLogin(final boolean isQQ, final String openId, final String token, final String exp) {
        // Shares handler with loginByPass, so a success is saved and closes the page, and an error
        // is shown as a toast.
        dialog.show();
        final String mCode = CFun.getUUID(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only mCode, exp, token and openId carry values; every other argument is an empty
                // string.
                Object ret = isQQ ? UserUtils.loginQQ("", mCode, "", "", "", exp, token, openId)
                        : UserUtils.loginWeiBo("", mCode, "", "", "", exp, token, openId);
                handler.sendMessage(handler.obtainMessage(1, ret));
            }
        }).start();
    }

    /**
     * Builds the local User from the server reply and stores balance, gift balance and expiry
     * separately through CFun.saveMoney. It then marks the user as logged in through UserLocal.
     */
    private void saveUser(AppUserInfo info) {
        User user = new User();
        user.setId(info.getuId());
        user.setUsername(info.getuName());
        user.setNickname(info.getniceName());
        user.setHeadportraitUrl(info.getLogoUrl());
        user.setPhone(info.getuPhone());
        user.setuFrom(info.getuFrom());
        CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(), info.getExpireDate());
        UserLocal.getInstance().login(user);
    }

    private void loginSuccess() {
        setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SMS results stop here and are not forwarded to the Weibo handler.
        if (requestCode == REQUEST_CODE_SMS) {
            // 验证码登录页已保存用户
            if (resultCode == StatusCodeConstant.LOGIN_RESULT_CODE)
                loginSuccess();
        } else if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Runs for every request code, including the SMS one, with qqListener as the target for QQ
        // results.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // The comparison is by object identity, so any User object stored while WeChat was in
        // front counts as a new login, and the page closes instead of redrawing.
        if (userBeforeWX != null && UserLocal.getInstance().getUser() != userBeforeWX) {
            loginSuccess();
            return;
        }
        // Night mode is checked on each resume, so a change made on another page shows when
        // returning here.
        ReadSettingEntity rs = new ReadSettingEntity(this);
        RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
        if (rs.GetNightStatus()) {
            dayNightCover.setVisibility(View.VISIBLE);
        } else {
            dayNightCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
        // Drops queued login results so handler does not run once the page is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Drives the account screens under Robolectric against the server that AppTest starts. Each test
 * builds the activities, fills fields with type, presses buttons by id or by visible text through
 * click, and uses waitFor until a toast, a finish or a server answer appears. Before each test a
 * placeholder user is stored; tests that need a real account register and log in through direct
 * UserUtils calls and store the result locally. Results are checked both in UserLocal and in the
 * server record from UserUtils.getUserInfo. Tests that point MApplication.WebUrl at DEAD restore
 * it before going on.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.AppWXToken;
import com.ixrevex.entities.AppWXUser;
import com.ixrevex.entities.User;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J39-J50: the login hub, phone login and binding, register, password, profile, nickname, avatar, log out, close account. */
public class AccountTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** A server address where nothing answers. */
    private static final String DEAD = "http://127.0.0.1:1/";

    /** A device as the app leaves it on first start: the placeholder user (LoginHistory). */
    @Before
    public void device() {
        // A fixed ANDROID_ID, so whatever the app reads from it, such as CFun.getUUID later, is
        // the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        UserLocal.getInstance().init(app);
        CommonLocal.getInstance().init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // The user every test starts from: empty name and phone, uFrom 10, stored as logged in.
        User user = new User();
        user.setUsername("");
        user.setPhone("");
        user.setuFrom(10);
        UserLocal.getInstance().login(user);
    }

    @Test
    public void passwordLoginFromHub() {
        // Three attempts in order. A three-character password is refused on the device with
        // check_password, so no wait is needed. A wrong password goes to the server and comes back
        // as an error toast. The right one finishes the hub with result 102.
        LoginActivityOther hub = hub(true);
        type(hub, R.id.etPhone, "13800000000");
        type(hub, R.id.etPassword, "abc");
        click(hub, "登录");
        assertEquals(app.getString(R.string.check_password), ShadowToast.getTextOfLatestToast());
        type(hub, R.id.etPassword, "abc124");
        click(hub, "登录");
        waitFor(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(hub, R.id.etPassword, "abc123");
        click(hub, "登录");
        waitFor(hub::isFinishing);
        assertEquals(102, shadowOf(hub).getResultCode());
        User user = UserLocal.getInstance().getUser();
        assertEquals("13800000000", user.getPhone());
        // The login stores the account's money total locally; the server has 500 for this seeded
        // phone.
        assertEquals(500, UserLocal.getInstance().getMoneyTotal());
        // The local nickname must match the server record for the same id.
        assertEquals(user.getNickname(), ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getniceName());
    }

    @Test
    public void smsLoginFromHub() {
        // Clears the placeholder user before the SMS login.
        UserLocal.getInstance().logout();
        LoginActivityOther hub = hub(false);
        click(hub, "手机验证码登录");
        // The hub starts LoginActivity for a result. Robolectric does not launch it, so the test
        // builds it from that same intent.
        ShadowActivity.IntentForResult sms = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), sms.intent.getComponent().getClassName());
        assertTrue(sms.intent.getBooleanExtra("isLogin", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, sms.intent).setup().get();
        String code = sendCode(login, "13900004001");
        assertEachStepCoversTheLast(login);
        // Only the first digit is changed, 9 to 0 and any other digit to 9, so the length is right
        // but the code is wrong; e.g. 48213 becomes 98213.
        type(login, R.id.etCaptcha, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "验证码错误。".equals(ShadowToast.getTextOfLatestToast()));
        // An empty code and then a code with its first digit dropped are both rejected on the
        // device, with input_captcha and check_captcha, and no wait is needed.
        type(login, R.id.etCaptcha, "");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.input_captcha), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etCaptcha, code.substring(1));
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.check_captcha), ShadowToast.getTextOfLatestToast());
        // the countdown goes on after a wrong, empty or short code; at its end a new code can be sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TextView resend = login.findViewById(R.id.tvReceiveSmsTime);
        assertTrue(resend.isClickable());
        resend.performClick();
        // sendCode already removed the first code from the map, so this waits for the one the
        // resend made the server print.
        code = smsCode("13900004001");
        type(login, R.id.etCaptcha, code);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(102, shadowOf(login).getResultCode());
        // Robolectric does not pass results between activities, so LoginActivity's 102 is given to
        // the hub by hand, and the hub must then finish with the same code.
        shadowOf(hub).receiveResult(sms.intent, 102, null);
        assertTrue(hub.isFinishing());
        assertEquals(102, shadowOf(hub).getResultCode());
        User user = UserLocal.getInstance().getUser();
        assertEquals("13900004001", user.getPhone());
        assertEquals("13900004001", ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getuPhone());
    }

    @Test
    public void bindPhoneFromMyWelfare() {
        // A server account is created for the device id, and its id is put on the placeholder
        // user. This gives a logged-in user with no phone.
        int id = UserUtils.createUser(CFun.getUUID(app)).getObjCode();
        User device = UserLocal.getInstance().getUser();
        device.setId(id);
        UserLocal.getInstance().login(device);
        MyWelfareActivity welfare = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();
        // Waits for the screen's asynchronous setup to show btnCanFirstCZ before anything is
        // clicked.
        waitFor(() -> welfare.findViewById(R.id.btnCanFirstCZ).isShown());
        welfare.findViewById(R.id.rlFirstLogin).performClick();   // no phone yet: bind one first
        assertEquals("开始绑定手机", ShadowToast.getTextOfLatestToast());
        Intent sms = shadowOf(welfare).getNextStartedActivity();
        // Reading with a default of true means this passes only if the intent explicitly carries
        // isLogin false.
        assertFalse(sms.getBooleanExtra("isLogin", true));
        LoginActivity bind = Robolectric.buildActivity(LoginActivity.class, sms).setup().get();
        type(bind, R.id.etCaptcha, sendCode(bind, "13900004002"));
        bind.findViewById(R.id.btnLogin).performClick();
        waitFor(bind::isFinishing);
        assertEquals(102, shadowOf(bind).getResultCode());
        assertEquals("13900004002", UserLocal.getInstance().getUser().getPhone());
        assertEquals("13900004002", ((AppUserInfo) UserUtils.getUserInfo(id)).getuPhone());
    }

    @Test
    public void thirdPartyLoginsWithoutTheirApps() {
        LoginActivityOther hub = hub(false);
        click(hub, "微信");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        click(hub, "QQ");
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
        click(hub, "微博");
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        assertFalse(hub.isFinishing());
    }

    /** WeChat's answer comes to WXEntryActivity; its token and user-info requests go to WeChat, so
     *  the test gives it their answers and runs it on from there. */
    @Test
    public void weChatLoginInEntryActivity() {
        // A user-cancelled answer comes first: a failure toast, and the entry activity closes.
        WXEntryActivity refused = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        refused.onResp(resp);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // Stand for what WeChat's token and user-info answers would have returned; the same two
        // objects feed the failing run and the succeeding run.
        AppWXToken token = new AppWXToken();
        token.openid = "wxopen4005";
        token.unionid = "wxunion4005";
        token.access_token = "token";
        token.refresh_token = "refresh";
        token.expires_in = 7200;
        AppWXUser wxUser = new AppWXUser();
        wxUser.nickname = "微信书友4005";
        wxUser.headimgurl = "";
        String server = MApplication.WebUrl;
        // With the address dead the login request fails, and the activity must still close with a
        // generic error. The real address is put back before the next run.
        MApplication.WebUrl = DEAD;
        WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        ReflectionHelpers.setField(failed, "contToken", token);
        ReflectionHelpers.setField(failed, "contUser", wxUser);
        // Message 300 is sent to the activity's own handler only after both fields are set, so the
        // run starts from the answers above.
        ReflectionHelpers.<Handler>getField(failed, "handler").sendEmptyMessage(300);
        waitFor(failed::isFinishing);   // the blank screen closes on a failed login
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        MApplication.WebUrl = server;

        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        ReflectionHelpers.setField(wx, "contToken", token);
        ReflectionHelpers.setField(wx, "contUser", wxUser);
        ReflectionHelpers.<Handler>getField(wx, "handler").sendEmptyMessage(300);
        waitFor(wx::isFinishing);
        User user = UserLocal.getInstance().getUser();
        assertEquals("微信书友4005", user.getNickname());
        // The stored user takes WeChat's nickname and uFrom 2, and the server record gets the same
        // nickname.
        assertEquals(2, user.getuFrom());
        assertEquals("微信书友4005", ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getniceName());
    }

    @Test
    public void registerFromHub() {
        LoginActivityOther hub = hub(false);
        // btnRight opens UserRegister, and the intent it started is used to build that screen.
        hub.findViewById(R.id.btnRight).performClick();
        UserRegister reg = Robolectric.buildActivity(UserRegister.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        type(reg, R.id.etPhone, "13900004003");
        // A four-character password breaks the 6-20 rule, and then mismatched confirmations are
        // tried. Both are checked on the device before any request.
        type(reg, R.id.etPass1, "ab12");
        type(reg, R.id.etPass2, "ab12");
        click(reg, "注册");
        assertEquals("密码须为6-20位字母与数字组合", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPass1, "abc123");
        type(reg, R.id.etPass2, "abc124");
        click(reg, "注册");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPass2, "abc123");
        click(reg, "注册");
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Logs in straight against the server with the new password to show the account exists.
        assertTrue(UserUtils.login("13900004003", "abc123", "m", "") instanceof AppUserInfo);

        // 13800000000 already exists on the server (passwordLoginFromHub logs in with it), so
        // registering it again must fail and keep the screen open.
        UserRegister again = Robolectric.buildActivity(UserRegister.class).setup().get();
        type(again, R.id.etPhone, "13800000000");
        type(again, R.id.etPass1, "abc123");
        type(again, R.id.etPass2, "abc123");
        click(again, "注册");
        waitFor(() -> "手机号已被注册！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void recoverPasswordFromHub() {
        // The account is made directly on the server, so only the recovery screen is exercised.
        UserUtils.registerUser("13900004004", "abc123", "m");
        LoginActivityOther hub = hub(false);
        click(hub, "忘记密码");
        UserGetPass get = Robolectric.buildActivity(UserGetPass.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        type(get, R.id.etPhone, "13900004044");   // not registered
        get.findViewById(R.id.tvGetChkCode).performClick();
        waitFor(() -> "用户不存在。".equals(ShadowToast.getTextOfLatestToast()));
        type(get, R.id.etPhone, "13900004004");
        get.findViewById(R.id.tvGetChkCode).performClick();
        String code = smsCode("13900004004");
        type(get, R.id.etPass1, "new456");
        // A four-digit code is refused by the device's length check before any request.
        type(get, R.id.etCode, "1234");
        click(get, "重置密码");
        assertEquals("请输入5位验证码", ShadowToast.getTextOfLatestToast());
        type(get, R.id.etCode, code);
        click(get, "重置密码");
        waitFor(get::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The new password must work against the server.
        assertTrue(UserUtils.login("13900004004", "new456", "m", "") instanceof AppUserInfo);
    }

    /** Register and password recovery with the server out of reach: an error, and the screen stays usable. */
    @Test
    public void registerAndRecoverWithoutTheServer() {
        String server = MApplication.WebUrl;
        MApplication.WebUrl = DEAD;
        UserRegister reg = Robolectric.buildActivity(UserRegister.class).setup().get();
        type(reg, R.id.etPhone, "13900004011");
        type(reg, R.id.etPass1, "abc123");
        type(reg, R.id.etPass2, "abc123");
        click(reg, "注册");
        waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());

        UserGetPass get = Robolectric.buildActivity(UserGetPass.class).setup().get();
        type(get, R.id.etPhone, "13900004011");
        // Reset so the wait can only pass on a toast raised by this click, not on the register
        // screen's identical one.
        ShadowToast.reset();
        get.findViewById(R.id.tvGetChkCode).performClick();
        waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        MApplication.WebUrl = server;
        // With the real server back, the phone is registered, so the second request succeeds and
        // prints a code.
        UserUtils.registerUser("13900004011", "abc123", "m");
        get.findViewById(R.id.tvGetChkCode).performClick();   // a code can be asked for again
        String code = smsCode("13900004011");
        // The server is cut again after the code is sent, so only the reset request fails.
        MApplication.WebUrl = DEAD;
        type(get, R.id.etPass1, "new456");
        type(get, R.id.etCode, code);
        ShadowToast.reset();
        click(get, "重置密码");
        waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get.isFinishing());
    }

    @Test
    public void profileAndSwitchAccount() {
        // A phone-registered account, made and logged in by loginWithPassword, so the profile has
        // a phone, a nickname and a password row to show.
        User user = loginWithPassword("13900004005");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("账号：13900004005", text(info, R.id.tvAccount));
        assertEquals("手机：13900004005", text(info, R.id.tvPhone));
        assertEquals("昵称：" + user.getNickname(), text(info, R.id.tvNickname));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlPassword).getVisibility());
        click(info, "切换账号");
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivityOther.class.getName(), next.getComponent().getClassName());
        // Switching account opens the hub with isLogin true, the same mode passwordLoginFromHub
        // uses.
        assertTrue(next.getBooleanExtra("isLogin", false));
    }

    @Test
    public void changePassword() {
        User user = loginWithPassword("13900004006");
        UpdatePasswordActivity upd = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // Mismatched new passwords are caught on the device. A wrong old password goes to the
        // server and comes back as an error toast.
        type(upd, R.id.etOldPassword, "abc999");
        type(upd, R.id.etNewPassword, "xyz789");
        type(upd, R.id.etAffirmPassword, "xyz788");
        upd.findViewById(R.id.btnUpdate).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(upd, R.id.etAffirmPassword, "xyz789");
        upd.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(upd, R.id.etOldPassword, "abc123");
        upd.findViewById(R.id.btnUpdate).performClick();
        waitFor(upd::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // Unlike the other logins, this one sends CFun.MD5 of the new password. The test passes
        // only if the server accepts that form after the change.
        assertTrue(UserUtils.login(user.getPhone(), CFun.MD5("xyz789"), "m", "") instanceof AppUserInfo);
    }

    @Test
    public void changeNickname() {
        User user = loginWithPassword("13900004007");
        // Takes the nickname of the seeded 13800000000 account, so the next save hits a name that
        // is already used.
        String taken = ((AppUserInfo) UserUtils.login("13800000000", "abc123", "m", "")).getniceName();
        NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class).setup().get();
        // A blank nickname is tried first, with nothing asserted about it.
        type(nick, R.id.etContent, "  ");
        click(nick, "保存");
        type(nick, R.id.etContent, taken);
        click(nick, "保存");
        waitFor(() -> "该昵称已存在".equals(ShadowToast.getTextOfLatestToast()));
        type(nick, R.id.etContent, "新昵称4007");
        click(nick, "保存");
        waitFor(nick::isFinishing);
        assertEquals("新昵称4007", UserLocal.getInstance().getUser().getNickname());
        assertEquals("新昵称4007", ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getniceName());
    }

    @Test
    public void changeAvatar() throws Exception {
        User user = loginWithPassword("13900004008");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The avatar row asks for camera permissions. The test grants them in the shadow app and
        // then calls the result callback itself. A new int array is all zeros, which is
        // PERMISSION_GRANTED for each entry.
        click(info, "头像");
        // the camera permission request, answered "allow"
        String[] asked = MApplication.mPermissionListCam.toArray(new String[0]);
        shadowOf(app).grantPermissions(asked);
        info.onRequestPermissionsResult(UserInfoActivity.REQUEST_PERMISSIONCODE, asked, new int[asked.length]);
        // tvPick in the dialog that opens next starts the gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 60x60 PNG in the cache dir is returned as the picked image, and its Uri must then be
        // the data of the crop intent.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png.toByteArray());
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // the crop app writes its 100x100 result to the Uri it was given
        Uri cropped = crop.intent.getParcelableExtra("output");
        // Robolectric's content resolver serves these same PNG bytes when the app opens the output
        // Uri.
        shadowOf(app.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server record now points at an uploaded file under upload/user/.
        assertTrue(((AppUserInfo) UserUtils.getUserInfo(user.getId())).getLogoUrl().contains("upload/user/"));
    }

    @Test
    public void logOut() {
        loginWithPassword("13900004009");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logging out closes the screen at once and leaves a local user with id 0.
        click(info, "退出登录");
        assertTrue(info.isFinishing());
        assertEquals(0, UserLocal.getInstance().getUser().getId());
    }

    @Test
    public void closeAccountAndWithdraw() {
        User user = loginWithPassword("13900004010");
        UserDestory destroy = Robolectric.buildActivity(UserDestory.class).setup().get();
        // Waits for the latest dialog to close before reading which panel is shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, destroy.findViewById(R.id.panelShowPost).getVisibility());
        // Ticks option destory01 and submits the request.
        destroy.findViewById(R.id.destory01).performClick();
        destroy.findViewById(R.id.btnDestory).performClick();
        waitFor(destroy::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注销申请已提交"));

        // A second screen for the same account shows panelShowNote. Direct UserDestory calls
        // return 51 while the request is pending and 200 once btnCancel has withdrawn it.
        UserDestory pending = Robolectric.buildActivity(UserDestory.class).setup().get();
        waitFor(() -> pending.findViewById(R.id.panelShowNote).getVisibility() == View.VISIBLE);
        assertEquals(51, UserUtils.UserDestory(user.getId(), "").getErrStatus());
        pending.findViewById(R.id.btnCancel).performClick();
        waitFor(pending::isFinishing);
        assertEquals(200, UserUtils.UserDestory(user.getId(), "").getErrStatus());
    }

    /**
     * isLogin is added only when true, so false opens the hub with no such extra at all.
     */
    private LoginActivityOther hub(boolean isLogin) {
        Intent open = new Intent(app, LoginActivityOther.class);
        if (isLogin) open.putExtra("isLogin", true);
        return Robolectric.buildActivity(LoginActivityOther.class, open).setup().get();
    }

    /** Phone entry, then the code the server sent. */
    private static String sendCode(LoginActivity activity, String phone) {
        type(activity, R.id.etPhone, phone);
        activity.findViewById(R.id.btnNext).performClick();
        String code = smsCode(phone);
        // etCaptcha appears only after btnNext has moved to the code step, so the looper runs
        // until it does.
        waitFor(() -> activity.findViewById(R.id.etCaptcha) != null);
        return code;
    }

    /** A registered user, logged in as the hub stores one. */
    private User loginWithPassword(String phone) {
        // abc123 is the password the callers later type as the current one.
        UserUtils.registerUser(phone, "abc123", "m");
        AppUserInfo info = (AppUserInfo) UserUtils.login(phone, "abc123", "m", "");
        User user = new User();
        user.setId(info.getuId());
        user.setUsername(info.getuName());
        user.setNickname(info.getniceName());
        user.setPhone(info.getuPhone());
        user.setuFrom(info.getuFrom());
        UserLocal.getInstance().login(user);
        return user;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing the text, or the clickable row holding it. */
    private static void click(Activity activity, String text) {
        // Collects the views whose text contains the string. It keeps the first exact match unless
        // a later exact match is clickable, then walks up to the nearest clickable ancestor; e.g.
        // a label inside a clickable row clicks the row.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = null;
        for (View v : found)
            if (((TextView) v).getText().toString().equals(text) && (view == null || v.isClickable())) view = v;
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }
}

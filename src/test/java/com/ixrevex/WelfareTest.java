/*
 * Robolectric tests of the welfare page (MyWelfareActivity) and the daily sign-in (SignActivity).
 * Each test logs a user in through BookDetailTest's helpers, builds activities, clicks their views
 * and waits on background results with waitFor before asserting on view texts, shown dialogs,
 * started intents and the server's answers. init runs before every test and prepares the device ID
 * and the local singletons that the activities use.
 */
package com.ixrevex;

import static com.ixrevex.BookDetailTest.login;
import static com.ixrevex.BookDetailTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Sharemore;
import com.ixrevex.widget.Dialog_welfare;
import com.ixrevex.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.text.SimpleDateFormat;
import java.util.Date;
import okhttp3.FormBody;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J57 my welfare and J58 the daily sign-in. */
public class WelfareTest extends AppTest {
    /**
     * Static because JUnit 4 makes a new instance for each test, so the count runs across the
     * whole class.
     */
    private static int device;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // Pre-increment, so the first test gets "welfare1", the next "welfare2", and no two tests
        // share an ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "welfare" + ++device);
        // These singletons are set up against the application before any test builds an activity.
        UserLocal.getInstance().init(app);
        CommonLocal.getInstance().init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    @Test
    public void eachRewardIsClaimedOnce() {
        login(1);   // the demo user: a phone, 7 days signed, 100 gift coins
        ActivityController<MyWelfareActivity> welfare = Robolectric.buildActivity(MyWelfareActivity.class).setup();
        MyWelfareActivity w = welfare.get();
        // The claim button appearing is the sign that the page has loaded, so the row texts are
        // checked only after it.
        waitFor(() -> w.findViewById(R.id.btnCanFirstLogin).isShown());
        assertEquals("[已签7天]", text(w, R.id.txtSevenDayDays));
        assertEquals("去充值", text(w, R.id.btnCanFirstCZ));
        w.findViewById(R.id.btnCanFirstLogin).performClick();
        waitFor(() -> w.findViewById(R.id.btnOverFirstLogin).isShown());
        // The same dialog object is read again after the seven-day and share claims, so those
        // checks expect the page to reuse one Dialog_welfare for every reward.
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof Dialog_welfare);
        assertEquals("恭喜获得100代金券", text(reward, R.id.tvMessage));
        reward.findViewById(R.id.btn_ok).performClick();   // the voucher history page
        // Extra 3 is the voucher history; 4 is the welfare notes, checked at the end.
        assertEquals(3, shadowOf(w).getNextStartedActivity().getIntExtra("showinfo", 0));
        w.findViewById(R.id.btnCanSevenDay).performClick();
        waitFor(() -> w.findViewById(R.id.btnOverSevenDay).isShown());
        assertEquals("恭喜获得50代金券", text(reward, R.id.tvMessage));
        // the daily share: pick a book, share it, then claim
        w.findViewById(R.id.btnCanShareDay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Sharemore);
        Dialog books = ShadowDialog.getLatestDialog();
        ListView list = books.findViewById(R.id.lvEditorRecommended);
        // The first page lists two books and the next page one.
        assertEquals(2, list.getAdapter().getCount());
        books.findViewById(R.id.btnNext).performClick();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof Dialog_Share);
        share.findViewById(R.id.imgShareWX).performClick();
        // No WeChat app answers here, so a WXEntryActivity is built and given a successful
        // response by hand.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();   // WeChat's answer: shared
        shared.errCode = SendMessageToWX.Resp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(shared);
        // Pausing and resuming makes the page read the recorded share again, which turns the share
        // row into its claim button.
        welfare.pause().resume();
        waitFor(() -> w.findViewById(R.id.btnGetShareDay).isShown());
        w.findViewById(R.id.btnGetShareDay).performClick();
        waitFor(() -> w.findViewById(R.id.btnOverShareDay).isShown());
        assertEquals("恭喜获得5代金券", text(reward, R.id.tvMessage));
        // each once, on the server too
        String mc = CFun.getUUID(app);
        // A repeat claim of each of the three codes must answer status 36, proving the server
        // grants each reward once.
        for (int sc : new int[] {10, 5, 3}) assertEquals(36, UserUtils.GiveWelfareMoney(1, sc, mc).getErrStatus());
        // 255 is the demo user's 100 starting coins plus the 100, 50 and 5 just claimed.
        assertEquals(100 + 100 + 50 + 5, ((AppUserInfo) UserUtils.getUserInfo(1)).getTotalGiveMoney());
        w.findViewById(R.id.btnRight).performClick();   // 福利说明
        assertEquals(4, shadowOf(w).getNextStartedActivity().getIntExtra("showinfo", 0));
    }

    @Test
    public void signInOncePerDayCountsTowardTheSevenDayReward() throws Exception {
        int user = newUser();
        login(user);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.btnSign).performClick();
        waitFor(() -> "签到成功，已签到1天".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("今日已签到", text(sign, R.id.btnSign));
        assertFalse(sign.findViewById(R.id.btnSign).isEnabled());
        // A second SignActivity for the same day toasts that today is already signed, and its
        // button stays enabled; only the instance that signed disables it.
        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        again.findViewById(R.id.btnSign).performClick();
        waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.btnSign).isEnabled());
        // the sign list page lists today's sign-in
        sign.findViewById(R.id.btnRight).performClick();
        assertEquals(3, shadowOf(sign).getNextStartedActivity().getIntExtra("showinfo", 0));
        // Fetches the server's sign list with an empty form body; the page is passed as the assert
        // message so a failure prints it.
        String page = CommonHttpTools.GetDownload(MApplication.WebMUrl + "sign/SignList.aspx?uid=" + user,
                new FormBody.Builder().build());
        // Expects today's date in yyyy-MM-dd followed by " 签到".
        assertTrue(page, page.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 签到"));
        // the welfare seven-day row counts it and leads back to signing
        MyWelfareActivity w = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();
        waitFor(() -> w.findViewById(R.id.btnCanSignDay).isShown());
        assertEquals("[已签1天]", text(w, R.id.txtSevenDayDays));
        w.findViewById(R.id.btnCanSignDay).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staysUsableWithoutAUserOrANetwork() {
        UserLocal.getInstance().logout();
        MyWelfareActivity guest = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // With no user logged in, no loading dialog may stay on screen.
        assertTrue(loading == null || !loading.isShowing());
        // Each row is clicked only to show that doing so throws nothing without a user.
        for (int row : new int[] {R.id.rlFirstLogin, R.id.rlFirstCZ, R.id.rlSevenDay}) guest.findViewById(row).performClick();
        // the share reward claimed while the network is down
        login(newUser());
        new UserSettingEntity(app).setMyShareWx(2);   // as WXEntryActivity records a WeChat share
        MyWelfareActivity w = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();
        waitFor(() -> w.findViewById(R.id.btnGetShareDay).isShown());
        // Port 1 on loopback refuses the connection, so the claim request fails.
        MApplication.WebUrl = "http://127.0.0.1:1/";
        w.findViewById(R.id.btnGetShareDay).performClick();
        // Waits a second of wall time for the failed request to finish, then the claim button must
        // still be there to try again.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(w.findViewById(R.id.btnGetShareDay).isShown());
    }

    /**
     * Two overloads because Activity and Dialog share no findViewById supertype; the cast throws
     * if the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the recharge screen, the recharge history and the order history through Robolectric,
 * checking titles, toasts, list rows and the balance the server reports. Each test logs in its own
 * phone number through the same two SMS login calls the app makes, so no test sees another's
 * payments. A paid recharge is completed by posting its order number to the server's payment
 * notify page. That number is taken either from the log line the app writes when it hands the
 * order to the plugin, or from an order created directly through UserUtils. Screens that load in
 * the background are awaited with waitFor until a condition holds.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppExchangeLog;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.lornenor.PullToRefreshListView;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.FormBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J51 recharge, J52 recharge history, J53 order history. */
public class RechargeTest extends AppTest {

    @Test
    public void weiXinRechargeShowsServerBalanceAfterNotify() throws Exception {
        User user = login("13900005101");
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        click(activity, R.id.rbXianZaiWeiXin);
        assertEquals("微信充值", text(activity, R.id.tvTitle));
        ResponseParams paid = new ResponseParams();
        paid.respCode = "00";
        // The plugin's answer is queued before the click, so it is already set when the app hands
        // over the order.
        IpaynowPlugin.setNextResponse(paid);
        activity.findViewById(R.id.money_30).performClick();
        // One main-loop task at a time until the app hands its signed order to the plugin; the
        // payment provider notifies the server before the plugin's answer reaches the app.
        String order;
        long end = System.currentTimeMillis() + 10000;
        while ((order = sentOrder()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // With nothing queued, a short sleep lets the background order request finish and post
            // its result to the main loop.
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        // The server acknowledges the notify with "success=Y" only after it has credited the
        // order.
        assertEquals("success=Y", notifyPaid(order));
        // The balance view appears only on the success page, so the null check keeps text() from
        // failing while the page is still loading.
        waitFor(() -> activity.findViewById(R.id.balance) != null
                && text(activity, R.id.balance).equals("余额：3000书币，0代金券"));
        assertEquals("充值成功", text(activity, R.id.tvTitle));
        assertEachStepCoversTheLast(activity);
        // 30 yuan becomes 3000 书币 on the server as well as on screen, the same 100-to-1 rate seen
        // in the history test.
        assertEquals(3000, ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getTotalMoney());
    }

    @Test
    public void unpaidRechargeShowsNotPaidAndCreditsNothing() {
        User user = login("13900005102");
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        click(activity, R.id.rbZhiFuBao);
        assertEquals("支付宝充值", text(activity, R.id.tvTitle));
        assertEachStepCoversTheLast(activity);
        activity.findViewById(R.id.money_50).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.btnLeft);
        click(activity, R.id.rbXianZaiWeiXin);
        activity.findViewById(R.id.money_50).performClick();
        // No plugin answer is queued in this test, and the WeChat attempt ends with a
        // cancelled-trade toast.
        waitFor(() -> "交易状态:取消".equals(ShadowToast.getTextOfLatestToast()));
        // The success page never opened, so there is no balance view and the server total stays at
        // 0.
        assertNull(activity.findViewById(R.id.balance));
        assertEquals(0, ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getTotalMoney());
    }

    @Test
    public void successPageOpenedAfterAPaidChapterClosesOnBack() {
        login("13900005103");
        MApplication.WebUrl = "http://127.0.0.1:1/";   // the balance can't be fetched
        // With fromchannel 1, back must finish the activity even though the balance request fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("fromchannel", 1);
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        click(activity, R.id.btnLeft);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payHistoryListsRechargesAndOpensVoucherPage() throws Exception {
        User user = login("13900005201");
        // Opened before any payment, so the list is empty and the no-data hint shows.
        PayHistoryActivity empty = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无充值记录", text(empty, R.id.tvHint));

        // 50 yuan gives the single history row: 5000 书币 plus 500 代金券.
        pay(user, 50);
        PayHistoryActivity activity = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();
        // The adapter is fetched once and fills in the background, so the test waits for its count
        // rather than reading rows at once.
        ListAdapter list = rows(activity);
        waitFor(() -> list.getCount() == 1);
        assertEquals("微信支付：充值5000书币，赠送500代金券", row(list, 0, R.id.tvInfo));

        // The right button starts browserActivity, and its intent is replayed here to build that
        // page.
        click(activity, R.id.btnRight);
        Intent next = shadowOf(activity).getNextStartedActivity();
        browserActivity page = Robolectric.buildActivity(browserActivity.class, next).setup().get();
        assertEquals("代金券获取历史", text(page, R.id.tvTitle));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // Only the prefix up to "uid=<id>&" is checked, so the query parameters that follow may
        // vary.
        assertTrue(url, url.startsWith(MApplication.WebMUrl + "sign/SignList.aspx?uid=" + user.getId() + "&"));
    }

    @Test
    public void orderHistoryListsPurchasesByRange() throws Exception {
        User user = login("13900005301");
        // The 3000 书币 recharge funds the chapter purchase that becomes the only order row, priced
        // at 12书币.
        pay(user, 30);
        BookDetailUtils.BookingChapter(1, 1003, user.getId(), 0);
        OrderHistoryActivity activity = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListAdapter list = rows(activity);
        waitFor(() -> list.getCount() == 1);
        assertEquals("《星河剑主》", row(list, 0, R.id.bookName));
        assertEquals("章节订阅", row(list, 0, R.id.type));
        assertEquals("第三章 星河初现", row(list, 0, R.id.chapterName));
        assertEquals("12书币", row(list, 0, R.id.money));
        // A row that last showed a record without a book (book id 0) is reused for the order.
        ((CommonAdapter<AppExchangeLog>) list).append(Collections.singletonList(new AppExchangeLog()));
        FrameLayout parent = new FrameLayout(activity);
        // getView(1) builds a row for the book-less record; passing it back as convertView for
        // position 0 forces reuse, and the type label must become visible again.
        View reused = list.getView(0, list.getView(1, null, parent), parent);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.type).getVisibility());

        // Older range: the drop-down under the range box; nothing was bought two months ago.
        click(activity, R.id.tv_value);
        // The range box opens its drop-down as a PopupWindow, found through the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView ranges = popup.getContentView().findViewById(R.id.lvSpiner);
        // Item 1 is the "2个月之前" range; picking it must close the popup and reload the list for
        // that range.
        ranges.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("2个月之前", text(activity, R.id.tv_value));
        waitFor(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无订阅记录", text(activity, R.id.tvHint));
    }

    /** Logs a new phone user in as InputCaptchaFragment does: SMS code, then the local user and balance. */
    private User login(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        // Each phone number gets its own ANDROID_ID, set before CFun.getUUID is called.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + phone);
        UserLocal.getInstance().init(app);
        String mc = CFun.getUUID(app);
        // The call without a code comes first; smsCode(phone) then supplies the code for the
        // second call, which returns the user info.
        UserUtils.login(phone, mc, 0);
        AppUserInfo info = (AppUserInfo) UserUtils.login(phone, mc, smsCode(phone), 0);
        User user = new User();
        user.setId(info.getuId());
        user.setUsername(CFun.makeUserName(info.getuId()));
        user.setPhone(phone);
        UserLocal.getInstance().login(user);
        // Stores the server's balance locally, as the app does after a login.
        CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(), info.getExpireDate());
        return user;
    }

    /** A paid recharge: the app's order, then the payment provider's notify. */
    private static void pay(User user, int rmb) throws Exception {
        // The "sc" prefix gives the same order-number form that sentOrder extracts from the log.
        assertEquals("success=Y", notifyPaid("sc" + UserUtils.createNewPay(user.getId(), 4, rmb).getObjCode()));
    }

    /** The order number in the pay request the app logged when handing it to the plugin. */
    private static String sentOrder() {
        // Scans every "TAG" log line and returns the first order number found; it stays null until
        // the app has logged the request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            Matcher m = Pattern.compile("mhtOrderNo=(sc\\d+)").matcher(item.msg);
            if (m.find()) return m.group(1);
        }
        return null;
    }

    private static String notifyPaid(String order) throws Exception {
        // Posts mhtOrderNo as a form field and returns the response body, which callers compare
        // with "success=Y".
        return CommonHttpTools.GetDownload(MApplication.WebUrl + "payment/xzweixinreturn.aspx",
                new FormBody.Builder().add("mhtOrderNo", order).build());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work posted by the click before the caller asserts on the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the screen's pull-to-refresh list (without its loading footer). */
    private static ListAdapter rows(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.container);
        // The list is the container's first child; its loading footer makes ListView wrap the
        // adapter in a HeaderViewListAdapter, so the real adapter is unwrapped.
        ListView list = ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(ListAdapter rows, int position, int id) {
        // A null convertView makes the adapter build a fresh row for each lookup.
        View row = rows.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

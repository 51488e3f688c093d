/*
 * Exercises the book detail screen and the screens it opens under Robolectric: the comment list,
 * comment detail, comment writing, support, share and my comments. Each test builds its activities
 * through small helpers. detail() starts BookDetailActivity for a "bid" and returns its controller
 * once the scroll panel shows, while comments(), write() and listView() reach the other screens
 * and their PullToRefreshListView. Who is logged in lives in the UserLocal singleton: login()
 * stores a User carrying only an id, and newUser() creates a fresh server account with no coins
 * and no comments. init() gives each test its own ANDROID_ID and logs out, so every test starts as
 * a guest with an empty shelf.
 */
package com.ixrevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Support;
import com.lornenor.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J20 detail, J21 shelf, J24-J27 comments and likes, J28 support, J29 share, J54 my comments. */
public class BookDetailTest extends AppTest {
    /**
     * Shared by all tests of the class and incremented before use, so the first test runs as
     * device "detail1", the next as "detail2", and so on.
     */
    private static int device;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // A new ANDROID_ID per test keeps any per-device server state of one test out of the next.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "detail" + ++device);
        UserLocal.getInstance().init(app);
        CommonLocal.getInstance().init(app);
        CatalogLocal.getInstance().init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Tests that need a user call login() themselves after this.
        UserLocal.getInstance().logout();
        DbHelper.Instance(app).deleteShelfBook();   // an empty shelf
    }

    /** The database outlives each test's app: leave the shelf empty. */
    @After
    public void emptyShelf() {
        DbHelper.Instance(app).deleteShelfBook();
    }

    @Test
    public void detailShowsTheBookAndGetsTheFirstChapterForAUser() {
        // Book 5 is opened as a guest and priced for the whole book, whereas book 4 below is
        // priced per thousand characters.
        BookDetailActivity guest = detail(5).get();
        assertEquals("全本：30书币", text(guest, R.id.bookPrice));
        // Logging in before opening book 4 is what makes the detail screen fetch its first
        // chapter.
        login(newUser());
        BookDetailActivity d = detail(4).get();
        assertEquals("晚风知我意", text(d, R.id.bookName));
        assertEquals("作者：" + BookDetailUtils.getBookDetail(4).Author, text(d, R.id.bookAuthor));
        assertEquals("价格：5书币/千字", text(d, R.id.bookPrice));
        GridView related = d.findViewById(R.id.relateBookList);
        List<String> names = new ArrayList<>();
        // Each adapter item is an AppBookDetail, so its name is read from the item rather than
        // from a row view.
        for (int i = 0; i < related.getAdapter().getCount(); i++) names.add(((AppBookDetail) related.getAdapter().getItem(i)).getName());
        // Sorted, because the test does not fix the order in which related books arrive.
        assertEquals(List.of("凤鸣长安", "星光与你"), names.stream().sorted().toList());
        FileHelper files = new FileHelper(app);
        // Chapter 4001 reaches FileHelper's store for the user, while 5001 of book 5, opened as a
        // guest above, never does.
        waitFor(() -> files.isExist(4, 4001));
        assertFalse(files.isExist(5, 5001));   // only for a logged-in user
        // The fetched chapter is also written to DbHelper together with its link to the following
        // chapter.
        assertEquals("4002", DbHelper.Instance(app).selectChapter(4001).NextChapterId);
        d.findViewById(R.id.btnFreeRead).performClick();
        // getNextStartedActivity removes the intent it returns, so the shelf-button check below
        // sees only the intent started after it.
        Intent read = shadowOf(d).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(4001, read.getIntExtra("cid", 0));
        assertEquals("晚风知我意", read.getStringExtra("bname"));
        d.findViewById(R.id.btnRight).performClick();   // 书架
        assertTrue(shadowOf(d).getNextStartedActivity().getBooleanExtra("toBookshelf", false));
    }

    @Test
    public void shelfAddAndRemoveFromDetailAndTheReadersBackDialog() {
        // Opened as a guest, since init() logged out.
        BookDetailActivity d = detail(6).get();
        DbHelper db = DbHelper.Instance(app);
        TextView fav = d.findViewById(R.id.btnAddBookshelf);
        fav.performClick();
        assertEquals("已加入书架", fav.getText().toString());
        assertEquals("星光与你", db.getBookShelf(6).getBookname());
        // The same button toggles, so a second click removes the row that the first click added.
        fav.performClick();
        assertEquals("成功从书架上删除", ShadowToast.getTextOfLatestToast());
        assertEquals("加入书架", fav.getText().toString());
        assertNull(db.getBookShelf(6));
        // read it, then Back: the reader offers to shelve the book
        d.findViewById(R.id.btnFreeRead).performClick();
        // The reader is built from the exact intent the detail screen started, so it gets the
        // detail screen's extras.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // Back is pressed only once the reader's private entity field holds a chapter, so the row
        // that gets shelved can carry that chapter's id.
        waitFor(() -> ReflectionHelpers.getField(reader, "entity") != null);
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(reader.isFinishing());
        // The shelf row keeps 6001, the chapter the reader had open when Back was pressed.
        assertEquals(6001, db.getBookShelf(6).getChapterid());
    }

    @Test
    public void detailShowsEachCommentRowOrTheHintThatThereIsNone() {
        // Book 6 has no comments, so the hint view appears instead of rows.
        View hint = detail(6).get().findViewById(R.id.noComment);
        waitFor(hint::isShown);
        // getGlobalVisibleRect returns true only when some part of the view lies within the
        // visible window.
        assertTrue(hint.getGlobalVisibleRect(new Rect()));   // on screen, not below an empty box
        int user = newUser();
        // Saved straight through UserUtils on the server, not through the writing screen.
        for (String c : new String[] {"第一条书评写得很长", "第二条书评也不短"}) UserUtils.saveComment(c, user, 3);
        ListView list = detail(3).get().findViewById(R.id.commentList);
        // At least two, because book 3 may hold comments besides these two.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // Every adapter row must be laid out as a child, so the list is not cut off at fewer rows
        // than it holds.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
    }

    @Test
    public void commentListShowsTheBooksCommentsAndOpensOne() {
        // Book 6 has no comments: the list shows its no_data view with the tvHint text.
        BookCommentListActivity empty = comments(6);
        waitFor(() -> empty.findViewById(R.id.no_data).isShown());
        assertEquals("暂无书评", ((TextView) empty.findViewById(R.id.no_data).findViewById(R.id.tvHint)).getText().toString());
        // comments() always passes "星河剑主" as bname, so the title comes from that extra and not
        // from book 1's data.
        BookCommentListActivity list = comments(1);
        assertEquals("《星河剑主》书评", text(list, R.id.tvTitle));
        ListView lv = listView(list);
        waitFor(() -> lv.getChildCount() > 0);
        // Footers are subtracted, so the count is one comment row.
        assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        assertTrue(text(lv.getChildAt(0), R.id.commentDetail).startsWith("开篇很吸引人"));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(BookCommentDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row's AppCommentDetail travels as the Serializable "data" extra.
        assertEquals("书友小明", ((AppCommentDetail) open.getSerializableExtra("data")).author);
        list.findViewById(R.id.btnWriteComment).performClick();
        // The write button passes the list's book id on as "bookId".
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("bookId", 0));
    }

    @Test
    public void writingACommentAsksToLogInFirstAndKeepsTheFiveCharacterRule() {
        // a comment sent without a user is refused by the server: to the login hub
        WriteCommentActivity guest = write(new Intent().putExtra("bookId", 2), "没登录时写的评论");
        waitFor(() -> "登录后即可评论".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivityOther.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // from the detail page the login hub comes first; its 102 answer opens the comment screen
        ActivityController<BookDetailActivity> controller = detail(2);
        // The controller is kept so the activity can be paused and resumed around the login below.
        BookDetailActivity d = controller.get();
        d.findViewById(R.id.writeComment).performClick();
        // This intent, sent with request code 101, is what receiveResult answers below.
        ShadowActivity.IntentForResult hub = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(LoginActivityOther.class.getName(), hub.intent.getComponent().getClassName());
        assertEquals(101, hub.requestCode);
        // The same hub intent is also taken off the plain started-activity queue, so the peek
        // below waits for the comment screen alone.
        shadowOf(d).getNextStartedActivity();
        int user = newUser();
        // Pause, log in, deliver the result, then resume: the user is stored before the detail
        // screen handles the 102 result, just as when the login hub returns.
        controller.pause();
        login(user);
        shadowOf(d).receiveResult(hub.intent, 102, null);
        controller.resume();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), open.getComponent().getClassName());
        // "好看" is two characters, under the five required, so the screen rejects it and stays open
        // for the retry on the same activity.
        WriteCommentActivity w = write(open, "好看");
        assertEquals("书评内容不能少于5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.etContent)).setText("人物写得很鲜活，推荐");
        submit(w);
        waitFor(w::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The server's first comment for book 2 is the one just written, and a totalCount of 1
        // shows the guest attempt saved nothing.
        AppCommentDetail saved = ((AppComment) BookDetailUtils.getComment(2, 1, 10)).commentList.get(0);
        assertEquals("人物写得很鲜活，推荐", saved.content);
        assertEquals(1, ((AppComment) BookDetailUtils.getComment(2, 1, 10)).totalCount);
    }

    @Test
    public void replyToACommentNeedsALoginThenAddsTheReply() {
        // The first comment of book 1 on the server, the same one the comment list shows.
        AppCommentDetail comment = ((AppComment) BookDetailUtils.getComment(1, 1, 10)).commentList.get(0);
        BookCommentDetailActivity a = Robolectric.buildActivity(BookCommentDetailActivity.class,
                new Intent().putExtra("data", comment)).setup().get();
        EditText reply = a.findViewById(R.id.etContent);
        reply.setText("同感，设定很妙");
        // Sent as a guest, so the reply is refused and the plain LoginActivity opens rather than
        // LoginActivityOther.
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "登录后即可回复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login(newUser());
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply counter shown is the comment's earlier CommentTotal plus the new reply.
        assertEquals(String.valueOf(comment.CommentTotal + 1), text(a, R.id.tvComments));
        ListView lv = listView(a);
        // Headers and footers are subtracted, leaving exactly one reply row.
        waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
        // Reading position 1 relies on a single header at position 0, with the reply right after
        // it.
        assertEquals("同感，设定很妙", ((AppCommentDetail) lv.getAdapter().getItem(1)).content);
    }

    @Test
    public void aCommentIsLikedOnce() {
        login(newUser());
        BookCommentListActivity list = comments(1);
        ListView lv = listView(list);
        waitFor(() -> lv.getChildCount() > 0);
        TextView likes = lv.getChildAt(0).findViewById(R.id.tvCommends);
        // The count before the click is read from the row itself, so the test does not depend on
        // how many likes earlier runs left.
        int before = Integer.parseInt(likes.getText().toString());
        likes.performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first child is looked up again after the click to read its current count.
        assertEquals(String.valueOf(before + 1), ((TextView) lv.getChildAt(0).findViewById(R.id.tvCommends)).getText().toString());
        lv.getChildAt(0).findViewById(R.id.tvCommends).performClick();
        // A second like by the same user is refused, and the server total below still counts just
        // one.
        waitFor(() -> "您已赞过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, ((AppComment) BookDetailUtils.getComment(1, 1, 10)).commentList.get(0).AgreeTotal);
    }

    @Test
    public void supportDebitsTheCoinsAndAddsASupportComment() {
        login(1);   // the demo user: 500 书币
        // Stores 500 paid and 100 gift coins locally, mirroring the demo user's account; after the
        // 500 support the paid total is 0 and the 100 gift stays, as asserted below.
        CFun.saveMoney(500, 100, "");
        BookDetailActivity d = detail(3).get();
        Dialog_Support support = openSupport(d);
        assertEquals("余额：500书币", text(support, R.id.txtSupportBalance));
        assertTrue(support.findViewById(R.id.rbtTwo).isEnabled());
        // With 500 available, the 500 option rbtTwo is enabled and the 2000 option rbtThree is
        // not.
        assertFalse(support.findViewById(R.id.rbtThree).isEnabled());   // 2000 is more than the balance
        support.findViewById(R.id.rbtTwo).performClick();
        ((EditText) support.findViewById(R.id.txtSupportComment)).setText("好书");
        support.findViewById(R.id.btnSubmit).performClick();
        // "好书" is two characters, so the dialog refuses it and keeps nothing.
        assertEquals("评论内容必须大于5个字符！", ShadowToast.getTextOfLatestToast());
        ((EditText) support.findViewById(R.id.txtSupportComment)).setText("写得真好，期待更新");
        support.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "捧场成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success closes the dialog; the refusals above leave it open.
        assertFalse(support.isShowing());
        assertEquals(0, UserLocal.getInstance().getMoneyTotal());
        assertEquals(0, ((AppUserInfo) UserUtils.getUserInfo(1)).getTotalMoney());
        assertEquals(100, ((AppUserInfo) UserUtils.getUserInfo(1)).getTotalGiveMoney());
        ListView lv = d.findViewById(R.id.commentList);
        // The support comment comes first in the list, with a title built from the amount given.
        waitFor(() -> lv.getAdapter().getCount() > 0 && "捧场500书橱币！".equals(((AppCommentDetail) lv.getAdapter().getItem(0)).title));
        assertEquals("写得真好，期待更新", ((AppCommentDetail) lv.getAdapter().getItem(0)).content);
    }

    @Test
    public void supportNeedsALoginAndEnoughCoins() throws Exception {
        // Started as a guest, so the support button opens the login hub instead of the dialog.
        ActivityController<BookDetailActivity> controller = detail(3);
        BookDetailActivity d = controller.get();
        d.findViewById(R.id.btn_support).performClick();
        ShadowActivity.IntentForResult hub = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(LoginActivityOther.class.getName(), hub.intent.getComponent().getClassName());
        int user = newUser();   // no coins
        controller.pause();
        login(user);
        shadowOf(d).receiveResult(hub.intent, 102, null);   // logged in: the support dialog opens
        controller.resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Support);
        Dialog_Support support = (Dialog_Support) ShadowDialog.getLatestDialog();
        // With no coins, every amount option is disabled.
        for (int id : new int[] {R.id.rbtOne, R.id.rbtTwo, R.id.rbtAll}) assertFalse(support.findViewById(id).isEnabled());
        ((EditText) support.findViewById(R.id.txtSupportComment)).setText("写得真好，期待更新");
        support.findViewById(R.id.btnSubmit).performClick();
        // Submitting anyway gives the balance toast and the dialog stays open.
        waitFor(() -> "余额不足。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(support.isShowing());
        // to recharge and back, paid: the dialog shows the new balance
        support.findViewById(R.id.btnGoPay).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // An order is created on the server for the new user, then reported paid to the payment
        // return page with its "sc"-prefixed number; the reply "success=Y" confirms it.
        String order = "sc" + UserUtils.createNewPay(user, 4, 30).getObjCode();
        assertEquals("success=Y", CommonHttpTools.GetDownload(MApplication.WebUrl + "payment/xzweixinreturn.aspx",
                new FormBody.Builder().add("mhtOrderNo", order).build()));
        // Even a cancelled recharge result makes the dialog read the balance again, which now
        // shows 3000.
        shadowOf(d).receiveResult(recharge.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "余额：3000书币".equals(text(support, R.id.txtSupportBalance)));
        assertTrue(support.findViewById(R.id.rbtTwo).isEnabled());
        // no network when sending: a toast, and the dialog stays
        MApplication.WebUrl = "http://127.0.0.1:9/";   // nothing answers there
        support.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(support.isShowing());
    }

    @Test
    public void shareSendsTheBookToWeChatAndTheStandIns() throws Exception {
        // Book 1, titled 星河剑主, is the book whose pages the share URLs below point to.
        BookDetailActivity d = detail(1).get();
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        // The activity's own IWXAPI is kept so the proxy can forward every call to it.
        IWXAPI api = ReflectionHelpers.getField(d, "shareApi");
        // The proxy replaces the private shareApi field: each call still goes to the real API, and
        // only sendReq requests and their return values are recorded.
        ReflectionHelpers.setField(d, "shareApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    Object answer = method.invoke(api, args);   // the real SDK: no WeChat app here
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                        answers.add(answer);
                    }
                    return answer;
                }));
        d.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof Dialog_Share);
        assertEquals("分享《星河剑主》", text(share, R.id.txtShareBookName));
        share.findViewById(R.id.imgShareWX).performClick();
        waitFor(() -> sent.size() == 1);
        share.findViewById(R.id.imgShareYQ).performClick();
        waitFor(() -> sent.size() == 2);
        // The thumbnail each request carries must match the server's cover image byte for byte.
        byte[] cover = Files.readAllBytes(Paths.get("stubs/server/cover.jpg"));
        for (SendMessageToWX.Req req : sent) {
            assertTrue(req.checkArgs());
            assertArrayEquals(cover, req.message.thumbData);
        }
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        // A chat share links the book page, while the timeline share below links the first
        // chapter, 1001.
        assertEquals(MApplication.WebMUrl + "book/1.html?share=and", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        assertEquals(MApplication.WebMUrl + "book/1/1001.html?share=and", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
        assertEquals(List.of(false, false), answers);
        share.findViewById(R.id.imgShareQQ).performClick();   // QQ is not installed: nothing happens
        assertTrue(share.isShowing());
        share.findViewById(R.id.imgShareWB).performClick();
        // Weibo is handled differently from QQ: a failure toast, and the dialog closes.
        assertEquals("分享失败：未安装微博", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void myCommentsListTheUsersCommentsAndOpenTheBook() {
        int user = newUser();
        login(user);
        // 200 is the server's success status for the saved comment.
        assertEquals(200, UserUtils.saveComment("长安的故事写得真好", user, 5).getErrStatus());
        MyCommentActivity my = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        ListView lv = listView(my);
        waitFor(() -> lv.getChildCount() > 0);
        // Footers are subtracted, leaving one row for the single comment.
        assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        View row = lv.getChildAt(0);
        assertEquals("《凤鸣长安》", text(row, R.id.bookName));
        assertEquals("长安的故事写得真好", text(row, R.id.content));
        row.findViewById(R.id.tvLookBook).performClick();
        Intent open = shadowOf(my).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row opens the detail screen for book 5, the book that was commented on.
        assertEquals(5, open.getIntExtra("bid", 0));
    }

    // ---- helpers ----

    private static ActivityController<BookDetailActivity> detail(int bid) {
        // setup() runs the activity through create, start and resume; the controller is returned
        // so callers can pause and resume it.
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("bid", bid)).setup();
        // The scroll panel showing is taken as the point where the detail screen is ready for
        // clicks.
        waitFor(() -> c.get().findViewById(R.id.scrollPanel).isShown());
        return c;
    }

    private static BookCommentListActivity comments(int bid) {
        // bname is always "星河剑主" whatever the bid, so every list built here carries that title.
        return Robolectric.buildActivity(BookCommentListActivity.class,
                new Intent().putExtra("bid", bid).putExtra("bname", "星河剑主")).setup().get();
    }

    private static WriteCommentActivity write(Intent intent, String text) {
        // Text is entered and sent at once, so the returned activity may already be finishing or
        // showing a refusal toast.
        WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
        ((EditText) w.findViewById(R.id.etContent)).setText(text);
        submit(w);
        return w;
    }

    /** The 发表 button (android:onClick="btnSubmit"). */
    private static void submit(WriteCommentActivity w) {
        // findViewsWithText matches text that contains "发表", ignoring case, and the first match is
        // clicked, so this relies on the screen having a single such view.
        ArrayList<View> found = new ArrayList<>();
        w.getWindow().getDecorView().findViewsWithText(found, "发表", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Dialog_Support openSupport(BookDetailActivity d) {
        // The dialog opens right away only for a logged-in user; for a guest the click starts the
        // login hub, and the cast below fails.
        d.findViewById(R.id.btn_support).performClick();
        return (Dialog_Support) ShadowDialog.getLatestDialog();
    }

    private static ListView listView(Activity a) {
        // Relies on the container's first child being the PullToRefreshListView, whose inner
        // ListView holds the rows.
        return ((PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getRefreshableView();
    }

    private static String text(Activity a, int id) {
        // Activity, View and Dialog each declare their own findViewById, so each gets its own
        // overload.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static int newUser() {
        // The nanoTime suffix gives each call a new user name, and the new user's id comes back in
        // ObjCode.
        return UserUtils.createUser("u" + System.nanoTime()).getObjCode();
    }

    static void login(int id) {
        // Only the id is set, and that is all these screens read from the stored user.
        User user = new User();
        user.setId(id);
        UserLocal.getInstance().login(user);
    }
}

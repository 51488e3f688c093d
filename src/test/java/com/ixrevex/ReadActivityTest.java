/*
 * Drives ReadActivity and the screens around it: the catalogue, the settings screen and the buying
 * and recharge dialogs. Each reader is built from an intent shaped like its caller's, and pages
 * are turned by dispatching touch events to the PageWidget as a finger would. The reader's private
 * state (entity, pagefactory, settingMenu) is read through field() by reflection, which is how
 * tests learn the chapter shown and the page's byte offset. Touches at y 1000 choose the action by
 * x: 650 turns forward, 60 turns back, and the centre 360,640 opens the menu; every gesture idles
 * the main looper before the next assertion. Each test starts logged out with an empty shelf, and
 * tests that buy log in as DEMO_USER or a freshly created account.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.readhelper.PageFactory;
import com.ixrevex.readhelper.PageWidget;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.widget.ChooseDenominationDialog;
import com.ixrevex.widget.OrderAddirmDialog;
import com.ixrevex.widget.OrderBatchDialog;
import com.ixrevex.widget.RechargeWayDialog;
import com.lornenor.PullToRefreshListView;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader: J30–J37, the catalogue J22/J23 and imported TXT books J09/J10. */
public class ReadActivityTest extends AppTest {
    /**
     * The seeded account that has a balance, used wherever chapters are bought.
     */
    private static final int DEMO_USER = 1;
    private Context app;
    private DbHelper db;
    private FileHelper files;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        UserLocal.getInstance().init(app);
        CommonLocal.getInstance().init(app);
        CatalogLocal.getInstance().init(app);
        UserLocal.getInstance().logout();
        db = DbHelper.Instance(app);
        files = new FileHelper(app);
        // DbHelper is a process-wide instance, so its shelf is cleared both here and after each
        // test.
        db.deleteShelfBook();   // an empty shelf
    }

    /** The database outlives each test's app: leave the shelf empty for the next. */
    @After
    public void emptyShelf() {
        db.deleteShelfBook();
    }

    @Test
    public void readsChaptersFromServerAndReopensAtSavedChapter() {
        ReadActivity reader = open(fromDetail(3, 3001));
        waitFor(() -> files.isExist(3, 3001) && files.isExist(3, 3003));   // read-ahead: the next two
        assertEquals("第一章 山门外", chapter(reader).ChapterName);
        turnNext(reader);   // the cover page, then the text
        turnNext(reader);
        // The second turn leaves the first chapter's single text page and loads 3002.
        assertEquals(3002, chapter(reader).ID);
        menu(reader);
        latestPopup().getContentView().findViewById(R.id.btnBookFav).performClick();
        assertEquals("已成功加入书架", ShadowToast.getTextOfLatestToast());

        ShelfEntity shelf = db.getBookShelf(3);
        // The shelf row records 3002, the chapter being read when the book was added.
        assertEquals(3002, shelf.getChapterid());
        ReadActivity again = open(fromShelf(shelf));
        // Reopening from the shelf starts at the saved chapter and not the first one.
        assertEquals("第二章 炼气", chapter(again).ChapterName);
    }

    @Test
    public void pagingForwardThenBackReturnsTheSamePageStarts() {
        StringBuilder text = new StringBuilder();
        // Forty lines run to several pages. Each line is 71 UTF-8 bytes for i 0 to 9 and 72 for 10
        // to 39, giving 710 + 2160 = 2870 bytes in all.
        for (int i = 0; i < 40; i++) text.append("第").append(i).append("段，夜色里的小城安静下来，街灯一盏一盏亮起。\n");
        ReadActivity reader = open(fromShelf(importTxt(120001, text.toString())));
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each start is recorded before the turn, so starts.get(i) is where page i begins.
            starts.add(factory(reader).getBeginPostion());
            turnNext(reader);
        }
        int last = factory(reader).getBeginPostion();
        assertTrue(last > starts.get(3));
        // A turn dragged back the other way is abandoned: the same page stays.
        drag(reader, 600, 700);
        assertEquals(last, factory(reader).getBeginPostion());
        for (int i = 3; i >= 0; i--) {
            turnBack(reader);
            // Paging back has to land on exactly the offsets recorded going forward.
            assertEquals(starts.get(i).intValue(), factory(reader).getBeginPostion());
        }
        // The menu's progress bar jumps within the chapter: to the page that ends at the half.
        menu(reader);
        PopupWindow settingMenu = field(reader, "settingMenu");
        ((SeekBar) settingMenu.getContentView().findViewById(R.id.progressSeekBar)).setProgress(50);
        // Page offsets are compared with a UTF-8 byte count: half of 2870 is 1435, so the page
        // begins between 717 and 1435.
        int half = text.toString().getBytes(StandardCharsets.UTF_8).length / 2;
        assertTrue(factory(reader).getBeginPostion() > half / 2 && factory(reader).getBeginPostion() < half);
    }

    @Test
    public void chapterEdgeLoadsTheNeighbour() {
        ReadActivity reader = open(fromDetail(6, 6002));
        waitFor(() -> chapter(reader) != null);
        turnNext(reader);
        // One turn from 6002 already reaches 6003.
        waitFor(() -> chapter(reader).ID == 6003);
        turnNext(reader);
        // 6003 is the book's last chapter, so a further turn only gives a toast.
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        turnBack(reader);
        assertEquals(6002, chapter(reader).ID);
        turnBack(reader);   // 6001 is not cached: fetched from the server
        waitFor(() -> chapter(reader).ID == 6001);
        assertTrue(files.isExist(6, 6001));
    }

    @Test
    public void appearanceSettingsAreStoredAndRedrawn() {
        ReadActivity reader = open(fromDetail(5, 5001));
        waitFor(() -> chapter(reader) != null);
        menu(reader);
        // Index 1 of the first menu is night mode.
        reader.settingMenuItemClick(1);   // 夜间
        assertTrue(new ReadSettingEntity(app).IsOnNightMode());
        // Night mode repaints the page near-black at once.
        assertColor(0x1e1e1e, pixel(reader));

        reader.settingMenuItemClick(2);   // 设置
        View menuTwo = latestPopup().getContentView();
        assertEquals(15, new ReadSettingEntity(app).getVerticalSpacing());   // opening it changes nothing
        menuTwo.findViewById(R.id.fontSizeAdd).performClick();
        // fontSize shows the step and not the pixel size; one click lands on step 7.
        assertEquals("7", ((TextView) menuTwo.findViewById(R.id.fontSize)).getText().toString());
        menuTwo.findViewById(R.id.rbBg2).performClick();
        menuTwo.findViewById(R.id.rbLine3).performClick();
        ReadSettingEntity stored = new ReadSettingEntity(app);
        // The stored size is 22 plus 5 per step, so step 7 gives 22 + 35 = 57.
        assertEquals(22 + 7 * 5, stored.getFontSize());
        // Choosing a background turns night mode back off.
        assertFalse(stored.IsOnNightMode());
        assertEquals(R.color.read_bg2, stored.getBackgroudImage());
        // The third line-spacing option stores 90, where the value was 15 before.
        assertEquals(90, stored.getVerticalSpacing());
        assertColor(0xcfe6cf, pixel(reader));

        reader.settingMenuTwoItemClick(0);   // 翻页方式
        latestPopup().getContentView().findViewById(R.id.style3).performClick();
        // The third page-turn style is stored as 2.
        assertEquals(2, new ReadSettingEntity(app).getChangePage());
    }

    @Test
    public void autoReadRevealsTheNextPageUntilStopped() {
        ReadActivity reader = open(fromDetail(5, 5001));
        waitFor(() -> chapter(reader) != null);
        menu(reader);
        reader.settingMenuTwoItemClick(1);   // 自动阅读
        assertEquals("自动滚屏开始,开启屏幕常亮", ShadowToast.getTextOfLatestToast());
        // Auto reading also keeps the screen on by setting the window flag.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PageWidget widget = widget(reader);
        waitFor(() -> widget.autoReadHeight > 10);   // the next page slides down over this one

        tap(reader, 360, 640);   // pauses and shows the speed panel
        PopupWindow panel = latestPopup();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(R.id.TextCancelAutoRead).performClick();
        assertFalse(panel.isShowing());
        // After cancelling, autoReadHeight stands at 1280.
        assertEquals(1280, widget.autoReadHeight);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp-xhdpi")
    public void autoReadAtTopSpeedOnATallScreen() {
        new ReadSettingEntity(app).setAutoPlayTime(10);   // under a millisecond a pixel
        ReadActivity reader = open(fromDetail(5, 5001));
        waitFor(() -> chapter(reader) != null);
        tap(reader, 360, 1600);   // the menu
        reader.settingMenuTwoItemClick(1);   // 自动阅读
        PageWidget widget = widget(reader);
        waitFor(() -> widget.autoReadHeight > 10);
        // There is no assertion: the test passes if auto reading at this speed on a tall screen
        // runs and pauses without an exception.
        tap(reader, 360, 1600);   // pauses: the timer stops
    }

    @Test
    public void advancedSettingsApplyWhenTheReaderResumes() {
        // The controller is kept so the reader can be paused while the settings screen is open and
        // then resumed.
        ActivityController<ReadActivity> controller = controller(fromDetail(5, 5001));
        ReadActivity reader = controller.get();
        waitFor(() -> chapter(reader) != null);
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN, notFull = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        // At first only FLAG_FULLSCREEN of the two flags is set.
        assertEquals(fullscreen, reader.getWindow().getAttributes().flags & (fullscreen | notFull));   // no status bar
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));   // as the system does
        // With the volume-key setting on at first, the reader consumes the key and returns true.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        menu(reader);
        reader.settingMenuTwoItemClick(2);   // 更多
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The reader tells the settings screen through "isFull" that it is in full-screen mode.
        assertTrue(next.getBooleanExtra("isFull", false));

        // Paused as when another activity comes in front; resume() below is where the reader
        // applies the changed settings.
        controller.pause();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Each checkbox click flips its setting: the volume keys, full screen and the battery
        // number.
        settings.findViewById(R.id.cbVolumeKey).performClick();
        settings.findViewById(R.id.cbFullScreen).performClick();
        settings.findViewById(R.id.cbBatteryNumber).performClick();
        settings.findViewById(R.id.rbDownLoad5).performClick();
        settings.findViewById(R.id.btnLeft).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(5, new ReadSettingEntity(app).getAutoDownLoadCount());

        controller.resume();
        // Volume-key paging is now off, so the key is no longer consumed.
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, factory(reader).setting.getBatteryDisplay());
        turnNext(reader);   // past the cover: the bottom bar's battery text stands right of the clock
        float[] bar = new float[2];
        // A Canvas subclass records where the clock text ends and where the battery text begins,
        // instead of drawing them.
        factory(reader).onDrawText(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.RGB_565)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The clock's end is its x plus its measured width.
                if (text.matches("\\d\\d:\\d\\d")) bar[0] = x + paint.measureText(text);
                if (text.startsWith("电量:")) bar[1] = x;
            }
        });
        // The battery text has to start right of where the clock text ends.
        assertTrue(bar[0] > 0 && bar[1] > bar[0]);
        assertTrue(statusBarShows(reader));   // 全屏阅读 off

        // A second pass through the settings screen flips full screen back on.
        controller.pause();
        settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settings.findViewById(R.id.cbFullScreen).performClick();
        settings.findViewById(R.id.btnLeft).performClick();
        controller.resume();
        assertFalse(statusBarShows(reader));   // and on again
    }

    private static boolean statusBarShows(ReadActivity reader) {
        // Idled first, so the window insets reflect the flags set on resume.
        shadowOf(Looper.getMainLooper()).idle();
        return reader.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars());
    }

    @Test
    public void likeAChapterCountsOnTheServer() {
        // A freshly created user, so this like is that user's first.
        login(UserUtils.createUser("like" + System.nanoTime()).getObjCode());
        ReadActivity reader = open(fromDetail(2, 2001));
        waitFor(() -> chapter(reader) != null);
        turnNext(reader);   // from the cover to the short first page: the like panel shows under the text
        View panel = latestPopup().getContentView();
        panel.findViewById(R.id.btn_flw).performClick();
        // The panel's fTotal shows the server count once the like is recorded.
        waitFor(() -> ((TextView) panel.findViewById(R.id.fTotal)).getText().toString().equals("1"));
        assertEquals(1, BookDetailUtils.GetZanTotal(2001).getObjCode());
        // The like is also recorded locally through FileHelper.
        assertTrue(files.chapterFllowed(2, 2001));
    }

    @Test
    public void buyingAVipChapterShowsItAndAutoBuysTheNext() {
        login(DEMO_USER);
        // Balance is paid plus gift coins, since a purchase may draw on either.
        int before = balance(DEMO_USER);
        ReadActivity reader = open(fromDetail(4, 4004));
        OrderAddirmDialog confirm = waitForDialog(OrderAddirmDialog.class);
        assertEquals("价格：10书币", text(confirm, R.id.price));
        // autoBuy is set before confirming, which is what lets the next chapter be bought without
        // asking.
        confirm.findViewById(R.id.autoBuy).performClick();
        confirm.findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> chapter(reader) != null && chapter(reader).ID == 4004);
        assertFalse(confirm.isShowing());
        // One 10-coin chapter bought: the balance drops by 10.
        assertEquals(before - 10, balance(DEMO_USER));

        turnNext(reader);   // 4005 is bought without asking again
        waitFor(() -> chapter(reader).ID == 4005);
        assertEquals(before - 20, balance(DEMO_USER));
        // Only one confirm dialog was ever shown, so the purchase of 4005 skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OrderAddirmDialog).count());
    }

    @Test
    public void anUnboughtVipChapterIsNotShown() {
        ReadActivity loggedOut = open(fromDetail(1, 1003));
        // A guest opening VIP chapter 1003 is sent to the login hub for a result, and no chapter
        // is loaded.
        waitFor(() -> shadowOf(loggedOut).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivityOther.class.getName(),
                shadowOf(loggedOut).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(chapter(loggedOut));

        login(DEMO_USER);
        int before = balance(DEMO_USER);
        ReadActivity reader = open(fromDetail(2, 2004));
        OrderAddirmDialog confirm = waitForDialog(OrderAddirmDialog.class);
        // Closing the confirm dialog buys nothing: no chapter is shown, no file is saved and the
        // balance does not change.
        confirm.findViewById(R.id.close).performClick();
        assertNull(chapter(reader));
        assertFalse(files.isExist(2, 2004));
        assertEquals(before, balance(DEMO_USER));
    }

    @Test
    public void tooLittleBalanceOffersRecharge() throws Exception {
        // A brand-new account has no coins, so a paid chapter brings up the recharge-way dialog
        // instead of the confirm dialog.
        int user = UserUtils.createUser("poor" + System.nanoTime()).getObjCode();
        login(user);
        ReadActivity reader = open(fromDetail(2, 2003));
        RechargeWayDialog recharge = waitForDialog(RechargeWayDialog.class);
        assertEquals("价格：10书币", text(recharge, R.id.price));
        recharge.findViewById(R.id.rbZhiFuBao).performClick();
        ChooseDenominationDialog amounts = waitForDialog(ChooseDenominationDialog.class);
        String server = MApplication.WebUrl;
        // The port is bound and then released when the block ends, so when the click comes nothing
        // listens there.
        try (ServerSocket closed = new ServerSocket(0)) {   // a port nothing listens on: no order can be made
            MApplication.WebUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        amounts.findViewById(R.id.money_30).performClick();
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The real server is restored, so the second attempt reaches it.
        MApplication.WebUrl = server;
        amounts.findViewById(R.id.money_30).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));   // the billing stand-in answers unpaid
        // No coins were added and the chapter stays closed.
        assertEquals(0, balance(user));
        assertNull(chapter(reader));
    }

    @Test
    public void batchBuyBuysTheFollowingChapters() {
        login(DEMO_USER);
        ReadActivity reader = open(fromDetail(1, 1002));
        waitFor(() -> chapter(reader) != null);
        menu(reader);
        latestPopup().getContentView().findViewById(R.id.buyMore).performClick();
        OrderBatchDialog batch = waitForDialog(OrderBatchDialog.class);
        // The price is filled in after the dialog opens, hence the wait for 24.
        waitFor(() -> text(batch, R.id.price).equals("价格：24书币"));
        batch.findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> "成功订阅2章".equals(ShadowToast.getTextOfLatestToast()));
        // 1004 is one of the two chapters bought, so the server now returns its detail for the
        // demo user.
        assertTrue(BookDetailUtils.GetChapterDetail(1, 1004, DEMO_USER, 0) instanceof AppChapterDetail);
    }

    @Test
    public void catalogueJumpsToAChapter() {
        ReadActivity reader = open(fromDetail(6, 6001));
        waitFor(() -> chapter(reader) != null);
        BookDetailChapterMoreActivity catalogue = catalogue(reader);
        ListView list = list(catalogue);
        // Book 6 has three chapters, and footers are not counted.
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 3);
        assertEquals("第三章 星光", row(list, 2));
        // performItemClick passes position 2, the third chapter, with no row view.
        list.performItemClick(null, 2, 2);
        Intent read = shadowOf(catalogue).getNextStartedActivity();
        // continueread false makes the reader open the chosen chapter and not a saved one.
        assertFalse(read.getBooleanExtra("continueread", true));
        assertEquals(6003, chapter(open(read)).ID);
    }

    @Test
    public void batchDownloadSavesTheFollowingChapters() {
        new ReadSettingEntity(app).setAutoDownLoadCount(0);   // no read-ahead
        login(UserUtils.createUser("down" + System.nanoTime()).getObjCode());
        ReadActivity reader = open(fromDetail(6, 6001));
        waitFor(() -> chapter(reader) != null);
        BookDetailChapterMoreActivity catalogue = catalogue(reader);
        // With read-ahead set to 0, 6002 is not on disk before the batch download.
        assertFalse(files.isExist(6, 6002));
        View download = catalogue.findViewById(R.id.linearlayoutBatchDownload);
        waitFor(() -> list(catalogue).getCount() - list(catalogue).getFooterViewsCount() == 3);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(files.isExist(6, 6002) && files.isExist(6, 6003));
        // opened at a chapter that the catalogue does not list: from the first chapter on
        BookDetailChapterMoreActivity other = Robolectric.buildActivity(BookDetailChapterMoreActivity.class,
                new Intent().putExtra("bid", 2).putExtra("cid", 2999).putExtra("bname", "书2")).setup().get();
        // Book 2 has four chapters, and 2999 is none of them.
        waitFor(() -> list(other).getCount() - list(other).getFooterViewsCount() == 4);
        assertFalse(files.isExist(2, 2001));
        other.findViewById(R.id.linearlayoutBatchDownload).performClick();
        // 2001 and 2002 are saved, and then the toast reports no more bought chapters; 2003 and
        // 2004 need buying, as the tests above show.
        waitFor(() -> "后续无已购章节可进行下载".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(files.isExist(2, 2001) && files.isExist(2, 2002));
    }

    @Test
    public void anImportedFileSplitsOnItsChapterHeadings() {
        // The preface before the first heading is not listed as a chapter.
        ShelfEntity shelf = importTxt(130001, "序言\n第一章 开端\n他出门了。\n第二章 转折\n雨下了起来。\n第三章 结局\n天晴了。\n");
        ReadActivity reader = open(fromShelf(shelf));
        // The reader opens at 99999, the import's placeholder row, before the file is split.
        assertEquals(99999, chapter(reader).ID);
        BookDetailChapterMoreActivity catalogue = catalogue(reader);
        ListView list = list(catalogue);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 3);
        // Headings are renumbered by position, in the form "第1章" with two spaces before the title.
        assertEquals("第1章  开端", row(list, 0));
        assertEquals("第3章  结局", row(list, 2));
        // The split chapters are stored as rows 1 to 3 and linked, so chapter 2's next is "3".
        assertEquals("3", db.selectChapter(2).NextChapterId);

        catalogue.findViewById(R.id.btnLeft).performClick();   // back: read from chapter 1
        ReadActivity split = open(shadowOf(catalogue).getNextStartedActivity());
        assertEquals("第1章  开端", chapter(split).ChapterName);
        turnNext(split);   // the cover page, then the text
        turnNext(split);
        // As with server chapters, two turns go from the cover through the short first chapter
        // into the second.
        assertEquals("第2章  转折", chapter(split).ChapterName);
    }

    // ---- starting the reader with its callers' extras ----

    /** BookDetailActivity's 免费阅读 button. */
    private Intent fromDetail(int bid, int cid) {
        // The cover URL is built from the bid, and FLAG_ACTIVITY_CLEAR_TOP is added as by the
        // detail screen's button.
        return new Intent(app, ReadActivity.class).putExtra("cid", cid).putExtra("bid", bid)
                .putExtra("cover", MApplication.WebImgUrl + "upload/book/" + bid + "/smlcover.jpg")
                .putExtra("bname", "书" + bid).putExtra("bintroduce", "简介").putExtra("bookingclass", 0)
                .putExtra("author", "作者").putExtra("lastChapterId", 0).putExtra("bookStatus", 0)
                .putExtra("continueread", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** BookshelfFragment: a shelf book with a chapter. */
    private Intent fromShelf(ShelfEntity entity) {
        // Every value comes from the shelf row, so the reader opens at the saved chapter id.
        return new Intent(app, ReadActivity.class).putExtra("bid", entity.getBookid())
                .putExtra("cid", entity.getChapterid()).putExtra("cover", entity.getImageurl())
                .putExtra("author", entity.getAuthor()).putExtra("bname", entity.getBookname())
                .putExtra("lastChapterId", entity.getNewChapterId()).putExtra("continueread", true)
                .putExtra("bookStatus", entity.getBookStatus());
    }

    /** What MainActivity's TXT import leaves: chapter row 99999, the copied file and a shelf row. */
    private ShelfEntity importTxt(int bookId, String text) {
        IChapterEntity entity = new IChapterEntity();
        // The file and its shelf row are stored under chapter id 99999.
        entity.ID = 99999;
        entity.BookID = bookId;
        entity.NextChapterId = "-1";
        entity.PreviousChapterId = "0";
        entity.ChapterName = "本地.txt";
        db.insertChapter(entity);
        files.createLocalChapter(bookId, 99999, text);
        db.setBookShelf(bookId, "网络", "本地.txt", 99999, 0, "本地.txt", "", 0.1f, new Date(), true);
        return db.getBookShelf(bookId);
    }

    private ActivityController<ReadActivity> controller(Intent intent) {
        // setup() runs create, start and resume; idling afterwards lets work the activity posted
        // in those steps run before callers look.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ReadActivity open(Intent intent) {
        return controller(intent).get();
    }

    /** The reader's menu 目录 opens the catalogue with the reader's extras. */
    private BookDetailChapterMoreActivity catalogue(ReadActivity reader) {
        menu(reader);
        // Index 0 of the first menu starts the catalogue.
        reader.settingMenuItemClick(0);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        return Robolectric.buildActivity(BookDetailChapterMoreActivity.class, intent).setup().get();
    }

    // ---- driving the page widget as a finger does ----

    private static PageWidget widget(ReadActivity reader) {
        // The PageWidget is the first child of the content frame.
        return (PageWidget) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(ReadActivity reader, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the same down time and event time and no meta state.
        widget(reader).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(ReadActivity reader, float x, float y) {
        touch(reader, MotionEvent.ACTION_DOWN, x, y);
        touch(reader, MotionEvent.ACTION_UP, x, y);
        // Idling after UP lets whatever the tap posted (a page turn, a menu, a toast) run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(ReadActivity reader, float fromX, float toX) {
        // The finger goes down at 600 and moves right to 700, against a forward turn.
        touch(reader, MotionEvent.ACTION_DOWN, fromX, 1000);
        touch(reader, MotionEvent.ACTION_MOVE, toX, 1000);
        touch(reader, MotionEvent.ACTION_UP, toX, 1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void turnNext(ReadActivity reader) {
        tap(reader, 650, 1000);
    }

    private static void turnBack(ReadActivity reader) {
        tap(reader, 60, 1000);
    }

    /** A tap in the middle third opens the menu. */
    private static void menu(ReadActivity reader) {
        tap(reader, 360, 640);
    }

    /** The colour the user sees near the page's top left corner. */
    private static int pixel(ReadActivity reader) {
        PageWidget widget = widget(reader);
        // The whole widget is drawn into a bitmap the size of the view.
        Bitmap shot = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(shot));
        // Pixel 4,4 is read as the background colour.
        return shot.getPixel(4, 4);
    }

    private static void assertColor(int rgb, int pixel) {
        // Each channel may differ by up to 8, and on failure the message is the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - (rgb >> 16 & 0xff)) < 9
                && Math.abs(Color.green(pixel) - (rgb >> 8 & 0xff)) < 9 && Math.abs(Color.blue(pixel) - (rgb & 0xff)) < 9);
    }

    // ---- what the reader shows ----

    private static IChapterEntity chapter(ReadActivity reader) {
        return field(reader, "entity");
    }

    private static PageFactory factory(ReadActivity reader) {
        return field(reader, "pagefactory");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and the test fails with an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The dialog of that type the reader shows now. */
    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Every scan adds every showing dialog of the type, and the last one added is returned.
        List<T> shown = new ArrayList<>();
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) shown.add(type.cast(d));
            }
            return !shown.isEmpty();
        });
        return shown.get(shown.size() - 1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ListView list(BookDetailChapterMoreActivity catalogue) {
        // The catalogue's list is the inner ListView of the container's first child.
        FrameLayout container = catalogue.findViewById(R.id.container);
        return ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
    }

    private static String row(ListView list, int position) {
        // getView with no convertView builds the row even when it is not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.chapterName)).getText().toString();
    }

    private static void login(int uid) {
        User user = new User();
        // Only the id is stored, as in the other tests.
        user.setId(uid);
        UserLocal.getInstance().login(user);
    }

    private static int balance(int uid) {
        AppUserInfo info = (AppUserInfo) UserUtils.getUserInfo(uid);
        return info.getTotalMoney() + info.getTotalGiveMoney();
    }
}

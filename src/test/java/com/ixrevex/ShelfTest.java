/*
 * Drives the main screen's bookshelf end to end under Robolectric, and every test here begins with
 * launchToShelf. launchToShelf accepts the splash agreement, picks the male channel in the guide
 * and builds MainActivity, then waits until the shelf grid has more than three cells. The helpers
 * grid, find and position locate the GridView inside the container and a book's adapter index;
 * StoreTest reuses launchToShelf and find. Tests act through grid clicks, dialogs or the "more"
 * panel via clickHandler. They check the outcome in DbHelper's shelf rows, CatalogLocal,
 * ReadSettingEntity, toasts and started intents. login registers a phone user with the server and
 * stores it in UserLocal for the cloud test.
 */
package com.ixrevex;

import static com.ixrevex.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.lornenor.PullToRefreshGridView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's shelf: J06 browse/open, J07 new chapters, J08 delete, J09 import, J11/J12 cloud, J13 night, J14 exit. */
public class ShelfTest extends AppTest {

    /** From the launcher as a first-time user who picks the male channel, to the filled shelf. */
    static MainActivity launchToShelf() {
        // An empty Runnable routes the plain launch through the single two-step path below.
        return launchToShelf(() -> {});
    }

    /** The same, running beforeMain once the guide has filled the shelf. */
    static MainActivity launchToShelf(Runnable beforeMain) {
        Activity splash = Robolectric.buildActivity(MainLoading.class).setup().get();
        // Building the splash shows the agreement dialog; accepting it with btnOk is what lets the
        // splash start the guide, whose intent next waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent guide = next(splash);
        // Waits until the male hot list has been fetched before the guide is built, just as
        // StartTest waits for the female list.
        waitFor(() -> MApplication.maleList != null);
        Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.ivMale).performClick();
        Intent next = next(g);
        // Runs after the guide's choice and before MainActivity is built, so a test can change
        // stored shelf rows that the main screen then loads.
        beforeMain.run();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The grid fills asynchronously; the launch counts as done only once more than three cells
        // are laid out.
        waitFor(() -> grid(main).getChildCount() > 3);
        return main;
    }

    static GridView grid(Activity main) {
        return find(main.findViewById(R.id.container), GridView.class);
    }

    /**
     * Depth-first search in child order that returns the first view of the type, the starting view
     * included; it returns null when nothing matches, and callers use the result directly.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searches adapter items by name rather than laid-out children; callers reuse the index for
     * getChildAt, which matches only while the grid shows item 0 first.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ShelfEntity) grid.getAdapter().getItem(i)).getBookname())) return i;
        }
        // A name that is not on the shelf fails the test with its name rather than returning -1.
        throw new AssertionError(name + " not on the shelf");
    }

    /**
     * Reads names straight from the database, so assertions do not depend on what the grid has
     * redrawn.
     */
    private static List<String> shelf() {
        return DbHelper.Instance(RuntimeEnvironment.getApplication()).getShelfListFav().stream()
                .map(ShelfEntity::getBookname).toList();
    }

    @Test
    public void shelfBooksTickerAndPlaceholderOpenTheirScreens() {
        MainActivity main = launchToShelf();
        GridView grid = grid(main);
        int book = position(grid, "星河剑主");
        // Position and id are both the adapter index.
        grid.performItemClick(grid.getChildAt(book), book, book);
        // a book from the server starts at its first chapter in the reader
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("bid", 0));
        // The reader gets the chapter stored in the shelf entry, and that chapter must be a real
        // one, greater than 0.
        assertEquals(((ShelfEntity) grid.getAdapter().getItem(book)).getChapterid(), read.getIntExtra("cid", 0));
        assertTrue(read.getIntExtra("cid", 0) > 0);
        // the ticker cycles through the server's notices; tapping one opens that book
        ViewGroup ticker = main.findViewById(R.id.viewfli);
        // The ticker holds exactly the two server notices in order, and the second one refers to
        // book 1, so tapping it opens the detail screen with bid 1.
        assertEquals(2, ticker.getChildCount());
        assertEquals("新书推荐：晚风知我意", ((TextView) ticker.getChildAt(0)).getText().toString());
        TextView notice = (TextView) ticker.getChildAt(1);
        assertEquals("热门连载：星河剑主", notice.getText().toString());
        notice.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("bid", 0));
        // The last adapter item is the placeholder cell; its tap opens the side menu instead of
        // starting an activity.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        assertTrue(main.isMenuShowing());
    }

    @Test
    public void firstShelfHintComesAlsoWhenACoverFailsToLoad() {
        // Points book 1's cover at a local port where nothing answers, so that image load fails
        // before the shelf is drawn.
        launchToShelf(() -> DbHelper.Instance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update bookfav set imageurl = ? where bookid = 1", new Object[]{"http://127.0.0.1:9/cover.jpg"}));
        // The test passes once isFirstBookshelf turns false, which means the first-shelf hint was
        // still handled after the failed cover.
        waitFor(() -> !CommonLocal.getInstance().isFirstBookshelf());
    }

    @Test
    public void pullingTheShelfMarksBooksWithNewChapters() {
        MainActivity main = launchToShelf();
        DbHelper db = DbHelper.Instance(main);
        db.updateBookShelfNeedUpdate(1, 0, 1001); // an earlier check saw chapter 1001 as the last
        // The pull refresh compares the stored last chapter with the server's, which is 1004 as
        // asserted below, and should mark book 1 as having new chapters.
        find(main.findViewById(R.id.container), PullToRefreshGridView.class).doPullRefreshing(false, 0);
        waitFor(() -> db.getBookShelf(1).getShowNewStatus() == 1);
        GridView grid = grid(main);
        // The badge shows only after the adapter redraws the cell, so a second wait follows the
        // database one.
        waitFor(() -> grid.getChildAt(position(grid, "星河剑主")).findViewById(R.id.newChapterHave).isShown());
        assertEquals(1004, db.getBookShelf(1).getNewChapterId());
        // Book 3 must stay unmarked, which shows the mark is set per book.
        assertEquals(0, db.getBookShelf(3).getShowNewStatus());
    }

    @Test
    public void deletingABookRemovesItFromTheShelf() {
        MainActivity main = launchToShelf();
        GridView grid = grid(main);
        int book = position(grid, "青云问道"), count = grid.getAdapter().getCount();
        CatalogLocal catalogues = CatalogLocal.getInstance();
        // Every shelf book first gets an empty cached catalogue, so the check after deletion can
        // tell that only the deleted book's entry went away.
        for (ShelfEntity e : DbHelper.Instance(main).getShelfListFav()) catalogues.setCatalog(e.getBookid(), new ArrayList<>());
        // The long-click listener is called directly on the book's cell; btnDelete and then the
        // dialog's btn_ok confirm the deletion.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(book), book, book);
        main.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(shelf().contains("青云问道"));
        assertTrue(shelf().contains("星河剑主"));
        assertEquals(count - 1, grid.getAdapter().getCount());
        // its cached catalogue goes with it, the others stay
        for (ShelfEntity e : DbHelper.Instance(main).getShelfListFav()) assertTrue(catalogues.isExist(e.getBookid()));
        // Id 3 is expected to be the deleted book's id, and its catalogue must be gone.
        assertFalse(catalogues.isExist(3));
    }

    @Test
    public void importingATextFilePutsItOnTheShelf() throws Exception {
        MainActivity main = launchToShelf();
        // The file sits in the app cache dir so a file URI can point at it; its full name,
        // extension included, becomes the book name on the shelf.
        File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "我的小说.txt");
        Files.write(txt.toPath(), "第一章 开始\n很久以前。".getBytes(StandardCharsets.UTF_8));
        clickHandler(main, "导入本地书");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker result is fed back as if this file were chosen; the app copies its content
        // and reports the outcome by toast.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        assertEquals("传书成功", ShadowToast.getTextOfLatestToast());
        ShelfEntity imported = DbHelper.Instance(main).getShelfListFav().stream()
                .filter(b -> b.getBookname().equals("我的小说.txt")).findFirst().get();
        // FileHelper gives the local path for the imported book id with the chapter argument
        // 99999, and the file there must hold exactly the UTF-8 text written above.
        String copy = new FileHelper(main).getFilePath(imported.getBookid(), 99999);
        assertEquals("第一章 开始\n很久以前。", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
        // the grown shelf draws every cell as its entry: books with their names, the add cell and covers with a picture
        GridView grid = grid(main);
        // Waits until every adapter item has a laid-out cell, so the loop can index children by
        // adapter position.
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ShelfEntity e = (ShelfEntity) grid.getAdapter().getItem(i);
            assertEquals(e.getBookid() != 0, grid.getChildAt(i).findViewById(R.id.bookname).isShown());
            // Picture visibility: shown for the add cell (bookid 0) or an entry with a non-empty
            // image URL; an imported book with an empty URL shows its name but no picture.
            assertEquals(e.getBookid() == 0 || !e.getImageurl().isEmpty(), grid.getChildAt(i).findViewById(R.id.bImg).isShown());
        }
        // a file that is gone by the time it is copied is refused and leaves nothing on the shelf
        clickHandler(main, "导入本地书");
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The URI names a file that was never written, so the copy fails.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(txt.getParent(), "不见了.txt"))));
        assertEquals("传书失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shelf().contains("不见了.txt"));
    }

    @Test
    public void shelfIsBackedUpToTheCloudAndRestored() {
        MainActivity main = launchToShelf();
        clickHandler(main, "云书架");
        ShadowDialog.getLatestDialog().findViewById(R.id.TextBackUp).performClick();
        // Without a logged-in user, the backup is refused at once with a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        User user = login("13900007011");
        MApplication.WebUrl = "http://127.0.0.1:9/";   // nothing answers there: the upload fails and says so
        clickHandler(main, "云书架");
        ShadowDialog.getLatestDialog().findViewById(R.id.TextBackUp).performClick();
        // The upload runs off the main thread, so the test waits until the toast is no longer the
        // login prompt before checking the network-failure text.
        waitFor(() -> !"请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("访问网络失败，请检查设置或重试", ShadowToast.getTextOfLatestToast());
        // Points back at the test server so that the third backup can succeed.
        pointAtServer();
        clickHandler(main, "云书架");
        ShadowDialog.getLatestDialog().findViewById(R.id.TextBackUp).performClick();
        waitFor(() -> "书架上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        List<String> local = DbHelper.Instance(main).getShelfListFav().stream()
                .filter(b -> !b.getImageurl().isEmpty()).map(ShelfEntity::getBookname).toList(); // imported books stay local
        List<String> cloud = UserUtils.CloundFavGet(String.valueOf(user.getId())).stream().map(HotImgFav::getName).toList();
        // Equal size plus containment means the cloud holds exactly the books that have cover
        // URLs, as long as names are distinct.
        assertEquals(local.size(), cloud.size());
        assertTrue(cloud.containsAll(local));
        // Empties the local shelf so that the restore must rebuild it from the cloud.
        DbHelper.Instance(main).deleteShelfBook();
        clickHandler(main, "云书架");
        ShadowDialog.getLatestDialog().findViewById(R.id.TextRecover).performClick();
        // Recover opens a second dialog only after the cloud list arrives, so the test waits for
        // its TextDelFav button before confirming.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TextDelFav) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.TextDelFav).performClick();
        assertEquals("书架恢复完成", ShadowToast.getTextOfLatestToast());
        assertEquals(local.size(), shelf().size());
        assertTrue(shelf().containsAll(local));
    }

    @Test
    public void nightModeCoversTheScreensAndIsKept() {
        MainActivity main = launchToShelf();
        clickHandler(main, "夜间模式");
        // The panel entry's label switches between the two modes; the cover view toggles and the
        // flag is read back from a new ReadSettingEntity, so it must be stored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dayNightCover).getVisibility());
        assertTrue(new ReadSettingEntity(main).GetNightStatus());
        clickHandler(main, "日间模式");
        assertEquals(View.GONE, main.findViewById(R.id.dayNightCover).getVisibility());
        assertFalse(new ReadSettingEntity(main).GetNightStatus());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = launchToShelf();
        // onKeyDown is called directly with a back key-down event; confirming the exit dialog must
        // finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }

    /** Taps the entry of the "more" panel with this label (its android:onClick handler). */
    private static void clickHandler(MainActivity main, String label) {
        // The panel is opened first so its entries can be found; the first view whose text
        // contains the label is used, and its parent takes the click when that view has no
        // listener itself.
        main.findViewById(R.id.top_more).performClick();
        View panel = main.findViewById(R.id.moreDetail);
        ArrayList<View> views = new ArrayList<>();
        panel.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        View v = views.get(0);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
    }

    /** A new phone user, logged in as the login screen does. */
    private static User login(String phone) {
        // Sets ANDROID_ID per phone before CFun.getUUID is called, and that result is passed as
        // the device code to both login calls.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d" + phone);
        String mc = CFun.getUUID(RuntimeEnvironment.getApplication());
        // The three-argument call requests the SMS code; the four-argument call logs in with the
        // code smsCode returns, and its result carries the server's user id.
        UserUtils.login(phone, mc, 0);
        AppUserInfo info = (AppUserInfo) UserUtils.login(phone, mc, smsCode(phone), 0);
        User user = new User();
        user.setId(info.getuId());
        user.setPhone(phone);
        UserLocal.getInstance().login(user);
        return user;
    }
}

/*
 * Exercises the store side of the main screen and the screens it opens, against the shared test
 * server. tab clicks a bottom-bar or top button and waits until container_bookstore holds a
 * different fragment with a view. names and collect gather the visible bookName texts under a
 * view, and most assertions compare those lists. launchToShelfAndStore also waits for the store's
 * editor list to hold three items, and start builds whatever activity an intent names. One test
 * points the first request at a local socket that only answers after a newer list is shown, to
 * check that a late answer leaves that list unchanged.
 */
package com.ixrevex;

import static com.ixrevex.ShelfTest.find;
import static com.ixrevex.ShelfTest.launchToShelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.SlideShowAdView;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The store side of the main screen: J15 store, J16 free books, J17 categories, J18 ranks, J19 search, J38 "Me". */
public class StoreTest extends AppTest {

    /** Taps a tab of the main screen's bottom bar and returns the page the menu then shows. */
    private static View tab(MainActivity main, int id) {
        // The current fragment is recorded so the wait can tell a new page, compared by reference,
        // from the one already shown.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore);
        main.findViewById(id).performClick();
        Fragment[] page = new Fragment[1];
        waitFor(() -> (page[0] = main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore)) != before
                && page[0].getView() != null);
        return page[0].getView();
    }

    /** The book names a screen shows (rows laid out in its lists). */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        collect(root, names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        // Only visible bookName views count, so hidden views drop out; names come out in
        // depth-first child order.
        if (v.getId() == R.id.bookName && v.isShown()) names.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
        }
    }

    /** The shelf once the store that the app opens behind it on its own (its first-run hint) has loaded batch 1. */
    private static MainActivity launchToShelfAndStore() {
        MainActivity main = launchToShelf();
        waitFor(() -> {
            Fragment store = main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore);
            // getCount is the adapter's item count, which must be three for the first batch.
            return store != null && store.getView() != null
                    && ((ListView) store.getView().findViewById(R.id.lvEditorRecommended)).getCount() == 3;
        });
        return main;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Resolves the class named in the intent's component and builds it with that intent; an
        // intent with no component would throw a NullPointerException here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    @Test
    public void storeShowsTheChannelsSectionsAndBanner() {
        MainActivity main = launchToShelfAndStore();
        View store = tab(main, R.id.main_radio_bookstore);
        ListView editor = store.findViewById(R.id.lvEditorRecommended);
        // every editor pick of the next batch is shown, not just the first row
        waitFor(() -> editor.getChildCount() == 3);
        assertEquals(List.of("青云问道", "都市小神医", "星河剑主"), names(editor));
        SlideShowAdView banner = store.findViewById(R.id.slideshowView);
        // The banner's first TextView carries the notice caption once the slideshow has loaded.
        waitFor(() -> find(banner, TextView.class).getText().toString().equals("热门连载：星河剑主"));
        editor.performItemClick(editor.getChildAt(1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Position 1 is the second editor pick, which must open the detail screen with bid 2.
        assertEquals(2, detail.getIntExtra("bid", 0));
    }

    @Test
    public void aLaterStartLoadsTheStoredBatchFromTheServer() {
        MainActivity main = launchToShelfAndStore();
        // as after a restart: the last run's batch number is stored, its batch list is not in memory
        MainPreferences.getInstance().setBatchNo2(2);   // the male channel
        // With no batch list in memory, the store has to fetch batch 2 from the server, and that
        // batch must hold the same three picks.
        MApplication.CommendBatch = null;
        View store = tab(main, R.id.main_radio_bookstore);
        ListView editor = store.findViewById(R.id.lvEditorRecommended);
        waitFor(() -> editor.getChildCount() == 3);
        assertEquals(List.of("青云问道", "都市小神医", "星河剑主"), names(editor));
    }

    @Test
    public void freeBooksListShowsTheFreeBooks() throws Exception {
        MainActivity main = launchToShelf();
        View store = tab(main, R.id.main_radio_bookstore);
        waitFor(() -> store.findViewById(R.id.gvfreeRecommended).isShown()
                && names(store.findViewById(R.id.gvfreeRecommended)).contains("青云问道"));
        store.findViewById(R.id.moreFree).performClick();
        Activity free = start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> names(free.findViewById(R.id.listView)).contains("青云问道"));
        assertEquals(List.of("青云问道"), names(free.findViewById(R.id.listView)));
    }

    @Test
    public void categoryOpensItsBookList() throws Exception {
        MainActivity main = launchToShelf();
        View classes = tab(main, R.id.main_radio_classify);
        ListView list = classes.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0);
        TextView first = find(list.getChildAt(0), TextView.class);
        assertEquals("玄幻", first.getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The first category passes its id as the string extra bc, "1" here; its list must include
        // 星河剑主 and leave out 凤鸣长安.
        assertEquals("1", intent.getStringExtra("bc"));
        Activity books = start(intent);
        waitFor(() -> names(books.findViewById(R.id.container)).contains("星河剑主"));
        assertTrue(names(books.findViewById(R.id.container)).stream().noneMatch(n -> n.equals("凤鸣长安")));
    }

    @Test
    public void rankTabShowsTheRanksAndOpensARankList() throws Exception {
        MainActivity main = launchToShelf();
        View ranks = tab(main, R.id.main_radio_ranking);
        waitFor(() -> !((TextView) ranks.findViewById(R.id.commendRank1)).getText().toString().isEmpty());
        ranks.findViewById(R.id.pHotMan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // pHotMan passes to = 2 to the rank list, which must show exactly three books.
        assertEquals(2, intent.getIntExtra("to", 0));
        Activity list = start(intent);
        waitFor(() -> names(list.findViewById(R.id.container)).size() == 3);
        assertTrue(names(list.findViewById(R.id.container)).containsAll(List.of("星河剑主", "都市小神医", "青云问道")));
    }

    @Test
    public void aLateAnswerForAnEarlierTabOrFilterIsNotShown() throws Exception {
        // The rank and category screens are built directly rather than from the main screen, so
        // the image loader is set up here first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Intent rank = new Intent(RuntimeEnvironment.getApplication(), BookRankActivity.class).putExtra("sex", 1);
        Intent category = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class).putExtra("bc", "1");
        int[] next = {R.id.radio_1, R.id.radio_w_1};
        Intent[] screens = {rank, category};
        for (int i = 0; i < 2; i++) {
            ServerSocket slow = new ServerSocket(0);
            // Port 0 lets the system pick a free port; the socket accepts a connection but never
            // replies, and accept gives up after 10 seconds.
            slow.setSoTimeout(10000);
            MApplication.WebUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/";   // the first page hangs on a slow network
            Activity screen = start(screens[i]);
            // Blocks until the screen's first request has connected, so that request is still
            // pending when the view is switched.
            Socket first = slow.accept();
            pointAtServer();
            // With the server reachable again, switching the tab (rank) or the filter (category)
            // loads a second list.
            screen.findViewById(next[i]).performClick();
            View list = screen.findViewById(R.id.container);
            waitFor(() -> !names(list).isEmpty());
            List<String> shown = names(list);
            // Closing both sockets makes the first request fail only now, after the second list is
            // on screen.
            slow.close();
            first.close();   // the first page's answer (a failure) comes last
            // One second for that failure to be handled, after which the shown list must not have
            // changed.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(shown, names(list));
        }
    }

    @Test
    public void searchFindsBooksByKeyword() {
        MainActivity main = launchToShelf();
        View search = tab(main, R.id.top_search);
        // the channel's hot keywords and hot books are offered at once
        GridView hot = search.findViewById(R.id.hotTxt);
        // Three hot keywords and the hot books appear before anything is typed.
        waitFor(() -> hot.isShown() && hot.getChildCount() == 3 && names(search.findViewById(R.id.hotImg)).contains("星河剑主"));
        ((EditText) search.findViewById(R.id.searchKey)).setText("星河");
        search.findViewById(R.id.buttonsearch).performClick();
        View result = search.findViewById(R.id.result);
        waitFor(() -> names(result).contains("星河剑主"));
        // The keyword matches only that one book.
        assertEquals(List.of("星河剑主"), names(result));
    }

    @Test
    public void searchWithoutKeywordOrNetworkSaysSo() {
        MainActivity main = launchToShelf();
        View search = tab(main, R.id.top_search);
        // An empty keyword is refused with a toast.
        search.findViewById(R.id.buttonsearch).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        MApplication.WebUrl = "http://127.0.0.1:9/"; // nothing answers there
        ((EditText) search.findViewById(R.id.searchKey)).setText("星河");
        search.findViewById(R.id.buttonsearch).performClick();
        // With no server answering, the search shows its error view.
        waitFor(() -> search.findViewById(R.id.error).isShown());
    }

    @Test
    public void myPageShowsTheAccountAndOpensItsRows() {
        MainActivity main = launchToShelf();
        View my = tab(main, R.id.main_radio_my);
        // Logged out, the header shows the login prompt and tapping it opens LoginActivityOther.
        assertEquals("点击登录", ((TextView) my.findViewById(R.id.tvUsername)).getText().toString());
        my.findViewById(R.id.userSign).performClick();
        assertEquals(LoginActivityOther.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the demo user logs in with the password
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "store-device");
        // This login call takes the password and the device code computed after ANDROID_ID is set;
        // the returned id becomes the locally logged-in user.
        AppUserInfo info = (AppUserInfo) UserUtils.login("13800000000", "abc123", CFun.getUUID(main), "");
        User user = new User();
        user.setId(info.getuId());
        UserLocal.getInstance().login(user);
        // The tab is opened again so the page shows the logged-in user; the coin text loads
        // asynchronously and must start with 500.
        my = tab(main, R.id.main_radio_my);
        TextView coin = my.findViewById(R.id.tvCoin);
        waitFor(() -> coin.getText().toString().startsWith("书币：500"));
        // Logged in, the same header opens SignActivity instead.
        my.findViewById(R.id.userSign).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Covers the app's start under Robolectric. It tests the splash agreement dialog (accept, decline,
 * its links, leaving during the delay), the guide's channel choice that seeds the shelf, the
 * version prompt on the main screen, and a second launch that goes straight to MainActivity and
 * starts the cache service. The static helper next returns the intent an activity starts;
 * ShelfTest reuses it to chain splash, guide and main screen. The tests rely on the server behind
 * MApplication.WebUrl and on the app-wide stores MApplication, CommonLocal and UserSettingEntity.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.readhelper.DbHelper;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J01 accept the agreement, J02 decline it, J03 its links, J04 the guide, J60 the cache service on a plain launch. */
public class StartTest extends AppTest {

    /** Runs the main looper until the activity has started the next one, and returns that intent. */
    static Intent next(Activity a) {
        // A one-element array lets the lambda keep the intent it found; each poll takes the next
        // started activity off the shadow's queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void acceptedAgreementLeadsThroughTheGuideToASeededShelf() {
        Activity splash = Robolectric.buildActivity(MainLoading.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btnOk).performClick();
        // The acceptance is stored and is read back through a new UserSettingEntity.
        assertTrue(new UserSettingEntity(splash).myAgreement);
        Intent guideIntent = next(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // the splash fetched the server's hot lists while it waited
        waitFor(() -> MApplication.femaleList != null);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // Choosing female passes isMale false to the main screen and seeds the shelf with that
        // channel's books.
        guide.findViewById(R.id.ivFemale).performClick();
        Intent main = next(guide);
        assertFalse(main.getBooleanExtra("isMale", true));
        List<String> shelf = DbHelper.Instance(guide).getShelfListFav().stream().map(ShelfEntity::getBookname).toList();
        assertTrue(shelf.toString(), shelf.containsAll(List.of("晚风知我意", "凤鸣长安", "星光与你")));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Building MainActivity stores the channel; female is sex 2, matching the value the
        // preference screen stores.
        assertEquals(2, CommonLocal.getInstance().getSex());
    }

    @Test
    public void declinedAgreementClosesTheApp() {
        Activity splash = Robolectric.buildActivity(MainLoading.class).setup().get();
        // btnNext declines: the splash finishes, stores no agreement and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNext).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(new UserSettingEntity(splash).myAgreement);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensNothing() {
        ActivityController<MainLoading> splash = Robolectric.buildActivity(MainLoading.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Back press and full teardown come before any delayed start; running the main looper
        // three seconds further must still launch nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenThePrivacyAndAgreementPages() {
        Activity splash = Robolectric.buildActivity(MainLoading.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txtAgreement1);
        // The agreement text's clickable spans, read in text order; the first is expected to open
        // the privacy page and the second the agreement page.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"隐私政策", "用户协议"};
        String[] pages = {"apptools/appprivacy.aspx", "apptools/appagreement.aspx"};
        for (int i = 0; i < 2; i++) {
            // The span's onClick is called directly, as a tap would call it.
            links[i].onClick(text);
            Intent page = shadowOf(splash).getNextStartedActivity();
            Activity browser = Robolectric.buildActivity(browserActivity.class, page).setup().get();
            assertEquals(titles[i], ((TextView) browser.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(MApplication.WebUrl + pages[i],
                    shadowOf((android.webkit.WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void theMainScreenOffersANewerVersionOnly() {
        ShelfTest.launchToShelf();   // the server's version is this one
        // Lets 1.5 seconds of wall time pass, so a late version dialog would have appeared before
        // the test asserts there is none.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(update());
        int installed = MApplication.currentVesionNumber;
        // Lowering the installed number by one makes the server's version count as newer; the
        // finally block puts the static value back for later tests.
        MApplication.currentVesionNumber = installed - 1;   // an older install: the server's is newer
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> update() != null);
            assertEquals("阅读设置可调行距，书架更流畅。", ((TextView) update().findViewById(R.id.tvMessage)).getText().toString());
            update().findViewById(R.id.btn_ok).performClick();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // Accepting the offer opens a VIEW intent on the download page under WebUrl.
            assertEquals(MApplication.WebUrl + "app/download.html", download.getDataString());
        } finally {
            MApplication.currentVesionNumber = installed;
        }
    }

    /** The shown dialog that offers a new version, if any. */
    private static Dialog update() {
        // Only dialogs still showing count, matched by their exact title text; null when no such
        // dialog is open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tvTitle);
            if (d.isShowing() && title != null && title.getText().toString().equals("发现新版本 3.3.2")) return d;
        }
        return null;
    }

    @Test
    public void returningUserGoesStraightToTheShelfAndCachesIt() {
        Activity first = Robolectric.buildActivity(MainLoading.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Robolectric.buildActivity(GuideActivity.class, next(first)).setup().get()
                .findViewById(R.id.ivMale).performClick();
        Intent firstMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, firstMain).setup(); // the first start sets the install code
        // Clears the recorded dialogs, so the null check below sees only what the second splash
        // shows: no agreement dialog once it has been accepted.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(MainLoading.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // The returning launch skips the guide and opens the main screen directly.
        Intent main = next(again);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The service is identified only by its action string.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.ixrevex.service.action.CACHEBOOK_SERVICE", service.getAction());
    }
}

/*
 * Checks three settings screens. The push checkbox of UserSetting keeps its state in
 * UserSettingEntity, and a rebuilt activity reads that state back. Tapping a sex icon in
 * UserBookPreference stores the choice in CommonLocal and closes the screen. browserActivity takes
 * its title and loaded URL from the integer showinfo extra, and each loaded page is then fetched
 * through CommonHttpTools.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.local.CommonLocal;
import okhttp3.FormBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J59 push setting, J05 reading preference, J03 agreement and privacy pages. */
public class SettingPagesTest extends AppTest {

    @Test
    public void pushSettingIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        UserSetting activity = Robolectric.buildActivity(UserSetting.class).setup().get();
        CheckBox push = activity.findViewById(R.id.checkboxpush);
        // A fresh settings store starts unchecked, so the first click sets the disable flag to
        // true and the second click clears it; the toast checked below is the latest one after
        // re-enabling.
        assertFalse(push.isChecked());
        push.performClick();
        assertTrue(new UserSettingEntity(app).getMiPushDisable());
        push.performClick();
        assertFalse(new UserSettingEntity(app).getMiPushDisable());
        assertEquals("程序重启后可继续接收推送的消息", ShadowToast.getTextOfLatestToast());

        // A third click leaves push disabled, and a newly built activity must show a checked box,
        // so the value has to come from the stored setting and not from the old activity.
        push.performClick();
        UserSetting again = Robolectric.buildActivity(UserSetting.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxpush)).isChecked());
    }

    @Test
    public void readingPreferenceIsSaved() {
        // The CommonLocal singleton is given the application before use; sex 1 makes the male icon
        // show its "on" drawable, and the female tap must then store 2.
        CommonLocal.getInstance().init(RuntimeEnvironment.getApplication());
        CommonLocal.getInstance().setSex(1);
        UserBookPreference activity = Robolectric.buildActivity(UserBookPreference.class).setup().get();
        ImageView male = activity.findViewById(R.id.ivMale);
        assertEquals(R.drawable.sex_gg_on, shadowOf(male.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.ivFemale).performClick();
        assertEquals(2, CommonLocal.getInstance().getSex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementAndPrivacyPages() throws Exception {
        // Each row holds the showinfo value as text, the expected title and the path appended to
        // MApplication.WebUrl; for example "1" parses to 1 and must load WebUrl +
        // apptools/appagreement.aspx.
        String[][] pages = {{"1", "用户协议", "apptools/appagreement.aspx"}, {"2", "隐私政策", "apptools/appprivacy.aspx"}};
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), browserActivity.class)
                    .putExtra("showinfo", Integer.parseInt(page[0]));
            browserActivity activity = Robolectric.buildActivity(browserActivity.class, intent).setup().get();
            assertEquals(page[1], ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
            String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(MApplication.WebUrl + page[2], url);
            // The downloaded page is requested with an empty form body, and its text must contain
            // the same title the activity shows.
            assertTrue(CommonHttpTools.GetDownload(url, new FormBody.Builder().build()).contains(page[1]));
        }
    }
}

/*
 * Covers the feedback screens as the seeded demo user, who is logged in by password through
 * loginDemo(). The first test checks that opening the feedback list shows the answered question
 * and brings the server's unread count from 1 down to 0. The second checks the empty-text guard
 * and that a sent item comes back first from the reply list. Each test calls loginDemo() before
 * building its activity, so the user and balance are already in UserLocal when the screen reads
 * them.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.lornenor.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J55 feedback replies and the unread count, J56 writing feedback (the seed's demo user). */
public class FeedBackTest extends AppTest {

    @Test
    public void feedbackListShowsReplyAndClearsUnreadCount() {
        User user = loginDemo();
        // Before the list is opened, the server reports one unread reply.
        assertEquals(1, ((AppNoteTotal) UserUtils.GetNoteInfo(user.getId())).getCmd());
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        FrameLayout container = activity.findViewById(R.id.container);
        // The wrapped adapter holds only the feedback rows, without the list's header and footer
        // views.
        ListAdapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) container.getChildAt(0))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);
        // The seed's answered question is the oldest, so the last row.
        View row = rows.getView(rows.getCount() - 1, null, container);
        assertEquals("希望阅读页能调节行距。", text(row, R.id.txtDetail));
        assertEquals("感谢建议，阅读设置里已经可以调节行距了。", text(row, R.id.txtConfirm));
        // Opening the list marks the reply as read on the server.
        waitFor(() -> ((AppNoteTotal) UserUtils.GetNoteInfo(user.getId())).getCmd() == 0);

        activity.findViewById(R.id.btnWriteFeedBack).performClick();
        assertEquals(FeedBackWriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writeFeedbackNeedsTextAndReachesServer() {
        User user = loginDemo();
        FeedBackWriteActivity activity = Robolectric.buildActivity(FeedBackWriteActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.etContent);
        // The 提交 button (android:onClick btnSubmit) follows the text box.
        ViewGroup form = (ViewGroup) content.getParent();
        // The button has no id used here, so it is found as the text box's next sibling.
        View submit = form.getChildAt(form.indexOfChild(content) + 1);
        // Blank text counts as empty and is refused before anything is sent.
        content.setText("  ");
        submit.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        content.setText("书架能否按更新时间排序？");
        submit.performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        AppFeedBack list = (AppFeedBack) UserUtils.getReplyMessage(user.getId(), 1, 10);
        // The newest item comes first in page 1 of the reply list.
        assertEquals("书架能否按更新时间排序？", list.FeedBackList.get(0).Detail);
    }

    /** Logs the demo user in by password (UserUtils.login, act loginbypass) and stores it as the app does. */
    private User loginDemo() {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, used by CFun.getUUID below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-feedback");
        UserLocal.getInstance().init(app);
        AppUserInfo info = (AppUserInfo) UserUtils.login("13800000000", "abc123", CFun.getUUID(app), "");
        User user = new User();
        user.setId(info.getuId());
        // The username is derived from the id with CFun.makeUserName, as it is for the app's
        // stored user.
        user.setUsername(CFun.makeUserName(info.getuId()));
        user.setPhone(info.getuPhone());
        UserLocal.getInstance().login(user);
        // The money fields are copied from the login answer, so screens that read the local
        // balance see the account's values.
        CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(), info.getExpireDate());
        return user;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

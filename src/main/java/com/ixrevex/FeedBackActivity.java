/*
 * Shows the user's feedback replies in a pull-to-refresh list ten at a time, with a loading
 * dialog, an empty view and an error view. loadFeedBack makes the request on a background thread
 * and posts the result to the main-thread handler. The handler sends a first page to parseData,
 * which replaces the list, and a later page to parseMoreData, which appends to it. A result is
 * null, an AppFeedBack, or else cast to ZheStatus; error status 101 is treated as "no data". Each
 * AppFeedBack also updates canFeedBack, which decides whether the write button opens
 * FeedBackWriteActivity.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.FeedBackAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

/**
 * 问题反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private static final int HANDLER_INIT_LIST = 1; // 加载评论
	private static final int HANDLER_LOAD_MORE = 2; // 加载更多评论
	private static final int HANDLER_PARSE_COMMEND = 3; // 处理评论数据

	private PullToRefreshListView pullToRefreshListView;
	private View noDataView;
	private View errorView;
	private FeedBackAdapter adapter;

	private Dialog dialog;

	/**
	 * Starts true, so the write button works before the first response arrives. After that, each
	 * AppFeedBack overwrites it.
	 */
	private boolean canFeedBack = true; // 是否可以提交问题反馈
	/**
	 * Used both as the request size and as the test for more pages: only a full page of 10 leaves
	 * paging on.
	 */
	private final int pageSize = 10;

	private int position = -1; // 位置

	/**
	 * Sent after ClearNoteInfo finishes. The handler takes no action on it.
	 */
	private static final int HANDLER_CLEARNOTE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		setSwipeAnyWhere(true);

        ((TextView) findViewById(R.id.tvTitle)).setText("问题反馈");
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnWriteFeedBack).setOnClickListener(this);

		pullToRefreshListView = new PullToRefreshListView(FeedBackActivity.this);
		// Pull-up loading is off and scroll loading is on. The next page is fetched through
		// onPullUpToRefresh below.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		adapter = new FeedBackAdapter(this, this);
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);

		noDataView = findViewById(R.id.no_data);
		// Only the hint text is kept in the empty view.
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		((TextView) noDataView.findViewById(R.id.tvHint)).setText(R.string.no_FeedBack);
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				errorView.setVisibility(View.GONE);
				// The dialog is assigned further down in onCreate, which finishes before any click
				// can reach this listener.
				dialog.show();
				loadFeedBack(false);
			}
		});
		dialog = new UserLoadDialog(this, R.style.loading_dialog);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFeedBack(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFeedBack(true);
			}
		});
		// Kept hidden until the first result decides which of the three views to show.
		pullToRefreshListView.setVisibility(View.GONE);

		dialog.show();
		loadFeedBack(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive while the activity is finishing are dropped; only the dialog is
			// closed.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_LIST:
				parseData(msg.obj);
				break;

			case HANDLER_LOAD_MORE:
				parseMoreData(msg.obj);
				break;

			case HANDLER_PARSE_COMMEND:
				break;

			case HANDLER_CLEARNOTE:
				break;
			}

		}

	};

	/**
	 * 加载意见反馈
	 *
	 * @param isMore
	 */
	private void loadFeedBack(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int page = 1;
				if (isMore) {
					// Requests the page after the one GetPageCount reports for the rows already in
					// the adapter.
					page = CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1;
				}
				// Runs on the background thread. The handler then works out the result's type:
				// null, AppFeedBack or ZheStatus.
				Object object = UserUtils.getReplyMessage(UserLocal.getInstance().getUser().getId(), page, pageSize);
				// The message type alone decides whether the result replaces the list or is
				// appended to it.
				if (isMore)
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, object));
				else
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, object));

			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void parseData(Object object) {
		if (object == null) {
			// 显示加载错误视图
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else if (object instanceof AppFeedBack) {
			AppFeedBack appFeedBack = (AppFeedBack) object;
			// Only a flag of exactly 1 allows new feedback. Any other value blocks it.
			canFeedBack = appFeedBack.canFeedBack == 1;
			if (appFeedBack.FeedBackList == null) {
				// 显示加载错误视图
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else if (appFeedBack.FeedBackList.isEmpty()) {// 没有数据
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {// 有数据
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				adapter.setData(appFeedBack.FeedBackList);
				// With 10 rows, paging stays on; with 7, it stops. Exactly 10 total rows cost one
				// more request, which comes back empty.
				pullToRefreshListView.setHasMoreData(appFeedBack.FeedBackList.size() == pageSize);
				// Reached only after a non-empty first page.
				ClearNoteInfo();
			}
		} else {// 加载失败
			final ZheStatus status = (ZheStatus) object;
			// Status 101 shows the empty view without a toast. Any other status shows the error
			// view and the server's message.
			if (status.getErrStatus() == 101) {
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				// 显示加载错误视图
				noDataView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				showToast(status.getErrorMessage());
			}
		}
		// Runs for every outcome, so the dialog and the pull-down indicator always stop, and the
		// refresh time is updated.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * 解析抓取的评论更新列表
	 *
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	private void parseMoreData(Object object) {
		if (object == null) {
			// Rows already shown stay in place; only further paging stops.
			pullToRefreshListView.setHasMoreData(false);
		} else if (object instanceof AppFeedBack) {
			AppFeedBack appFeedBack = (AppFeedBack) object;
			canFeedBack = appFeedBack.canFeedBack == 1;
			if (appFeedBack.FeedBackList == null || appFeedBack.FeedBackList.isEmpty()) {
				pullToRefreshListView.setHasMoreData(false);
			} else {
				pullToRefreshListView.setHasMoreData(appFeedBack.FeedBackList.size() == pageSize);
				// Rows are appended, so the next page number grows with the adapter count.
				adapter.append(appFeedBack.FeedBackList);
			}
		} else {
			pullToRefreshListView.setHasMoreData(false);
			ZheStatus status = (ZheStatus) object;
			// Status 101 only ends paging, without a toast.
			if (status.getErrStatus() != 101) {
				showToast(status.getErrorMessage());
			}
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
        dialog.dismiss();
		// Removes results still queued, so none of them reach views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnWriteFeedBack:
			// Uses the flag from the most recent response.
			if (canFeedBack) {
				Intent intent = new Intent(this, FeedBackWriteActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.feedbackDeny), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reloads the first page on every resume, so the list is current after returning from
		// FeedBackWriteActivity.
		loadFeedBack(false);
		super.onResume();
        ReadSettingEntity entity = new ReadSettingEntity(this);
        RelativeLayout dayNight = (RelativeLayout) findViewById(R.id.dayNightCover);
        // The night-mode overlay is shown or hidden from the stored reading setting.
        if (entity.GetNightStatus()){
            dayNight.setVisibility(View.VISIBLE);
        }else {
            dayNight.setVisibility(View.GONE);
        }
	}

	private void ClearNoteInfo() {
		new Thread(new Runnable() {
			public void run() {
				int userId = UserLocal.getInstance().getUser().getId();
				// The clear call is made only for a positive user id. The message is sent only
				// after the clear call returns.
				if (userId > 0) {
					UserUtils.ClearNoteInfo(userId, 1);
					handler.sendMessage(handler.obtainMessage(HANDLER_CLEARNOTE));
				}

			}
		}).start();
	}

}

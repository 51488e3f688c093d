/*
 * Shows a paged list of comments for one book in a pull-to-refresh list. Each page is fetched on a
 * background thread, and the result is posted to a main-thread Handler under a message code. A
 * fresh load (on open, on pull-down, or on tapping the error view) requests page 1 and replaces
 * the adapter's rows. A scroll load derives the next page from the rows already shown and appends
 * to them. Each result switches between the list, the empty view and the error view. A like
 * request remembers the tapped row in position until its reply is handled, and blocks further
 * likes until then.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.BookCommentAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.LoadDialog;

import java.io.Serializable;

/**
 * 书评列表
 * 
 */
public class BookCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Serves as both the request size and the full-page test: a page of exactly 10 rows means more
	 * may follow, and a shorter page ends loading.
	 */
	private final int pageSize = 10;
	/**
	 * Message codes that route a background result to parseData, parseMoreData or
	 * parseCommendData.
	 */
	private static final int HANDLER_INIT_LIST = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int HANDLER_PARSE_COMMEND = 3;
	/**
	 * Book id from the "bid" extra; it is 0 when the extra is absent and is sent as is with every
	 * request.
	 */
	private int bId;
	private PullToRefreshListView pullToRefreshListView;
	private BookCommentAdapter adapter;
	/**
	 * Created on the first like only, so every dismiss of it checks for null.
	 */
	private Dialog loadDialog;
	/**
	 * Shown before each fresh load from onCreate or the error view, and dismissed only in
	 * parseData.
	 */
	private Dialog dialog;
	private View errorView;
	private View noDataView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_list);
		setSwipeAnyWhere(true);
		Intent intent = getIntent();
		bId = intent.getIntExtra("bid", 0);
		String name = intent.getStringExtra("bname");

		((TextView) findViewById(R.id.tvTitle)).setText(String.format(
				getString(R.string.comment_title), name));
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnWriteComment).setOnClickListener(this);

		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView lv = pullToRefreshListView.getRefreshableView();
		adapter = new BookCommentAdapter(this, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
					long itemId) {
				Intent intent = new Intent(BookCommentListActivity.this,
						BookCommentDetailActivity.class);
				// The cast throws at run time if the adapter's item is not Serializable.
				intent.putExtra("data",
						(Serializable) adapter.getItem(itemPosition));
				startActivity(intent);
			}
		});

		// 加载没数据时候的页面
		noDataView = findViewById(R.id.no_data);
		noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
		TextView tvHint = (TextView) noDataView.findViewById(R.id.tvHint);
		tvHint.setText(R.string.no_comment);

		// 加载出错的视图
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				// The retry shows the dialog first because parseData dismisses it when the result
				// arrives.
				dialog.show();
				loadComment(false);
			}
		});

		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadComment(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadComment(true);
			}
		});

		// Hidden until the first result picks one of list, empty or error view.
		pullToRefreshListView.setVisibility(View.GONE);
		dialog.show();
		loadComment(false);
	}

	private void loadComment(final boolean isPull) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh load always asks for page 1; a scroll load asks for the page after the
				// count GetPageCount derives from the adapter's rows and pageSize.
				int pageIndex = 1;
				if (isPull) {
					pageIndex = CommonHttpTools.GetPageCount(adapter
							.getCount(), pageSize);
					pageIndex++;
				}

				// The result may be null, an AppComment or a ZheStatus, and the parse methods
				// handle each of these.
				Object obj = BookDetailUtils.getComment(
						bId, pageIndex, pageSize);
				// The code picks between replacing the rows and appending to them.
				if (isPull) {
					handler.sendMessage(handler.obtainMessage(
							HANDLER_LOAD_MORE, obj));
				} else {
					handler.sendMessage(handler.obtainMessage(
							HANDLER_INIT_LIST, obj));
				}
			}

		}).start();
	}

	/**
	 * Created on the main thread with the activity, so every result is handled there. If the
	 * activity is finishing, the dialogs are closed and the result is dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
				if (loadDialog != null)
					loadDialog.dismiss();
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
				parseCommendData(msg.obj);
				break;
			}
		}
	};

	/**
	 * Null or a null list gives the error view. An empty list or status 101 gives the empty view.
	 * Any other status gives the error view and a toast. A non-empty list replaces the rows. The
	 * dialog, the pull-down state and the time label are reset in every case.
	 */
	private void parseData(Object obj) {
		if (obj == null) {
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			if (obj instanceof AppComment) {
				AppComment response = (AppComment) obj;
				if (response.commentList == null) {
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					if (response.commentList.isEmpty()) {
						pullToRefreshListView.setVisibility(View.GONE);
						errorView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					} else {
						errorView.setVisibility(View.GONE);
						noDataView.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
						adapter.setData(response.commentList);
						// For example, 10 rows keep scroll loading on, while 7 rows turn it off.
						pullToRefreshListView
								.setHasMoreData(response.commentList.size() == pageSize);
					}
				}
			} else {
				// Any non-null result that is not an AppComment is taken to be a ZheStatus; any
				// other type would throw ClassCastException.
				ZheStatus zs = (ZheStatus) obj;
				if (zs.getErrStatus() == 101) {
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					showToast(zs.getErrorMessage());
				}
			}
		}
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Any failed or empty page stops further scroll loads and keeps the rows already shown; status
	 * 101 ends loading without a toast.
	 */
	private void parseMoreData(Object obj) {
		if (obj == null) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if (obj instanceof AppComment) {
				AppComment response = (AppComment) obj;
				if (response.commentList == null
						|| response.commentList.isEmpty()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView
							.setHasMoreData(response.commentList.size() == pageSize);
					adapter.append(response.commentList);
				}
			} else {
				pullToRefreshListView.setHasMoreData(false);
				ZheStatus zs = (ZheStatus) obj;
				if (zs.getErrStatus() != 101) {
					showToast(zs.getErrorMessage());
				}
			}
		}
		// Runs on every outcome so that the list leaves its loading state.
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		if (loadDialog != null)
			loadDialog.dismiss();
		// Drops results still queued so that none of them reach the handler after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnWriteComment:
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("bookId", bId);
			startActivity(intent);
			break;
		case R.id.tvCommends:
			// A value above -1 means a like is in flight, so the tap is ignored until
			// parseCommendData resets it.
			if (position > -1)
				return;
			// The view's tag carries the row index, which parseCommendData reads again on success.
			position = (Integer) v.getTag();
			AppCommentDetail comment = (AppCommentDetail) adapter
					.getItem(position);
			commend(comment.id);
			break;
		}
	}
	
	/**
	 * Sends a user id of 0 when no user is stored locally.
	 */
	private void commend(final int cId) {
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this, R.style.dialog);
		}
		loadDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				ZheStatus zs = UserUtils.commend(
						UserLocal.getInstance().getUser() != null ? UserLocal
								.getInstance().getUser().getId() : 0,
						cId);
				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND,
						zs));
			}
		}).start();
	}
	
	/**
	 * Index of the row whose like is pending, or -1 when none is pending.
	 */
	private int position = -1;
	/**
	 * Null means the request failed and leads to a network toast. A non-success status shows the
	 * server's message. Success raises the like count of the row at position.
	 */
	private void parseCommendData(Object object) {
		if (object == null) {
			showToast(R.string.error_network);
		} else {
			ZheStatus zs = (ZheStatus) object;
			if (zs.getErrStatus() != StatusCodeConstant.CODE_SUCCESS) {
				showToast(zs.getErrorMessage());
			} else {
				AppCommentDetail comment = (AppCommentDetail) adapter
						.getItem(position);
				// The count is raised locally and the row redrawn, with no reload.
				++(comment.AgreeTotal);
				adapter.notifyDataSetChanged();
				showToast("点赞成功");
			}
		}
		// Runs on every outcome, which closes the dialog and allows likes again.
		loadDialog.dismiss();
		position = -1;
	}

	/**
	 * Checked on every resume so that a night setting changed elsewhere shows on return.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ReadSettingEntity setting = new ReadSettingEntity(this);
		RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (setting.GetNightStatus()) {
			dayNightCover.setVisibility(View.VISIBLE);
		} else {
			dayNightCover.setVisibility(View.GONE);
		}
	}
}

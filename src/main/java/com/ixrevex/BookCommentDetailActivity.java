/*
 * Shows one comment, taken from the intent extra "data", as a list header, with its replies paged
 * below in a pull-to-refresh list, and lets the user reply to it or commend it. Each network call
 * runs on a new thread and posts its result to handler as a Message. On the main thread, handler
 * routes the result by its what code to a parse method, which updates the adapter, the list's
 * more-data state, the counters and the dialogs. dialog covers the loads started from onCreate;
 * loadDialog covers replying and commending. commentDetail must be set before the header is built
 * or any request is made, because both read it.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

public class BookCommentDetailActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private BookCommentAdapter adapter;
	private Dialog dialog;
	private Dialog loadDialog;
	private AppCommentDetail commentDetail;
	/**
	 * These message codes tell handler which parse method gets a background result: 1 for a fresh
	 * load, 2 for the next page, 3 for a commend, 4 for a reply.
	 */
	private final static int HANDLER_INIT_LIST = 1;
	private final static int HANDLER_LOAD_MORE = 2;
	private final static int HANDLER_PARSE_COMMEND = 3;
	private final static int HANDLER_PARSE_COMMENT = 4;
	private TextView cCommends;
	private TextView cComments;
	private EditText etContent;
	/**
	 * This is the number of replies requested per page. A page that comes back with exactly this
	 * many rows is taken to mean more rows may follow.
	 */
	private final int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment_detail);
		setSwipeAnyWhere(true);
		// The "data" extra must be present, because its author field is read two lines below.
		commentDetail = (AppCommentDetail) getIntent().getSerializableExtra("data");

		((TextView) findViewById(R.id.tvTitle)).setText("评论详情");
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.etContent);
		etContent.setHint(String.format(getString(R.string.comment_detail_hint), commentDetail.author));
		pullToRefreshListView = new PullToRefreshListView(this);
		pullToRefreshListView.setPullLoadEnabled(false); // 禁止在底部"上拉"加载更多
		// Pages after the first are requested through onPullUpToRefresh below, which calls
		// loadComment(true).
		pullToRefreshListView.setScrollLoadEnabled(true);
		adapter = new BookCommentAdapter(this, null);
		adapter.setShowCommend(false);
		ListView listView = pullToRefreshListView.getRefreshableView();

		// The header is added before setAdapter, because ListView on older Android versions
		// rejects a header added after an adapter is set.
		initListHeaderView(listView);
		listView.setAdapter(adapter);
		dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
		loadDialog = new LoadDialog(this, R.style.dialog);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComment(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComment(true);
			}
		});
		// The first load's dialog is dismissed in parseData, whether the load succeeds or fails.
		dialog.show();
		loadComment(false);

	}

	private void initListHeaderView(ListView listView) {		
		LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = lInflater.inflate(R.layout.book_comment_detail_list_header, null);
		ImageView headportrait = (ImageView) header.findViewById(R.id.headportrait);
		int width = getResources().getDimensionPixelSize(R.dimen.comment_list_headportrait_width_height);
		// Halving the side length gives the corner radius that turns the portrait into a circle;
		// for example, an 80 px portrait gets a 40 px radius.
		width = width >> 1;
		ImageLoader.getInstance().displayImage(commentDetail.logoUrl,
				headportrait, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_img_gg)
						.showImageForEmptyUri(R.drawable.user_img_gg).showImageOnFail(R.drawable.user_img_gg)
						.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(width)).build());
		TextView commentAuthor = (TextView) header.findViewById(R.id.commentAuthor);
		TextView commentDate = (TextView) header.findViewById(R.id.commentDate);
		// This local view shadows the field of the same name, so the comment data below is read
		// through this.commentDetail.
		TextView commentDetail = (TextView) header.findViewById(R.id.commentDetail);
		cCommends = (TextView) header.findViewById(R.id.tvCommends);
		cComments = (TextView) header.findViewById(R.id.tvComments);
		commentAuthor.setText(this.commentDetail.author);
		commentDate.setText(this.commentDetail.date);
		commentDetail.setMaxLines(100);
		commentDetail.setText(this.commentDetail.content);
		cComments.setText(String.valueOf(this.commentDetail.CommentTotal));
		cCommends.setText(String.valueOf(this.commentDetail.AgreeTotal));
		cCommends.setOnClickListener(this);
		// Passing false for isSelectable keeps the header from reacting to clicks as a list item.
		listView.addHeaderView(header, null, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result that arrives while the activity is finishing is dropped, and both dialogs
			// are closed.
			if (BookCommentDetailActivity.this.isFinishing()) {
				dialog.dismiss();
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
			case HANDLER_PARSE_COMMENT:
				parseCommentData(msg.obj);
				break;

			default:
				break;
			}
		}
	};

	private void loadComment(final boolean isMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int pageIndex;
				if (isMore) {
					// A refresh always restarts at page 1. Loading more asks for the page after
					// the one CommonHttpTools.GetPageCount gives for the adapter's current row
					// count and pageSize. The header is not counted, because it is not part of the
					// adapter.
					pageIndex = CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1;
				} else {
					pageIndex = 1;
				}
				// The result can be an AppComment, a ZheStatus or null, and both parse methods
				// handle each of these.
				Object result = BookDetailUtils.getComment(commentDetail.bookId, commentDetail.id, pageIndex, pageSize);
				if (isMore) {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, result));
				} else {
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, result));
				}
			}
		}).start();
	}

	/**
	 * Replaces the adapter's rows with page 1. More data is allowed only when the page is full: 10
	 * rows keep scroll loading on, 7 rows turn it off. A null or empty list turns paging off and
	 * leaves the adapter's current rows in place.
	 */
	private void parseData(Object result) {
		if (result == null) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if (result instanceof AppComment) {
				AppComment appComment = (AppComment) result;
				if (appComment.commentList == null || appComment.commentList.isEmpty()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					adapter.setData(appComment.commentList);
					pullToRefreshListView.setHasMoreData(appComment.commentList.size() == pageSize);
				}
			} else {
				pullToRefreshListView.setHasMoreData(false);
				ZheStatus status = (ZheStatus) result;
				// Any status other than 101 shows its error message; 101 only ends paging, without
				// a message.
				if (status.getErrStatus() != 101)
					showToast(status.getErrorMessage());
			}

		}
		// The loading dialog and the pull-down indicator are ended on every outcome, and the
		// last-updated label is stamped with CFun.getCurrentDate.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * Adds the next page after the existing rows, using the same full-page rule and status
	 * handling as parseData, then ends only the pull-up indicator.
	 */
	private void parseMoreData(Object result) {
		if (result == null) {
			pullToRefreshListView.setHasMoreData(false);
		} else {
			if (result instanceof AppComment) {
				AppComment appComment = (AppComment) result;
				if (appComment.commentList == null || appComment.commentList.isEmpty()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(appComment.commentList.size() == pageSize);
					adapter.append(appComment.commentList);
				}
			} else {
				pullToRefreshListView.setHasMoreData(false);
				ZheStatus status = (ZheStatus) result;
				if (status.getErrStatus() != 101)
					showToast(status.getErrorMessage());
			}

		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		loadDialog.dismiss();
		// Messages still queued are removed. A thread that finishes later can still post, and the
		// isFinishing check in handler then discards its result.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnSubmit:
			writeComment();
			break;
		case R.id.tvCommends:// 点赞
			commend();
			break;
		}
	}

	private void writeComment() {
		final String content = etContent.getText().toString();
		// Empty input is rejected before any dialog appears or any request is made.
		if (TextUtils.isEmpty(content)) {
			showToast("回复内容不能为空");
			return;
		}
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int userId;
				// The user id is sent as 0 when no user is stored locally, and the server's status
				// decides the outcome.
				if (UserLocal.getInstance().getUser() != null) {
					userId = UserLocal.getInstance().getUser().getId();
				} else {
					userId = 0;
				}
				ZheStatus result = UserUtils.saveComment("", content, userId, commentDetail.bookId, commentDetail.id);
				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMENT, result));
			}
		}).start();
	}

	private void commend() {
		loadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int userId;
				if (UserLocal.getInstance().getUser() != null) {
					userId = UserLocal.getInstance().getUser().getId();
				} else {
					userId = 0;
				}
				ZheStatus result = UserUtils.commend(userId, commentDetail.id);
				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND, result));
			}
		}).start();
	}

	private void parseCommendData(Object result) {
		if (result == null) {
			showToast(R.string.error_network);
		} else {
			ZheStatus status = (ZheStatus) result;
			if (status.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
				// The count shown is the original AgreeTotal from the extra plus one, so 5 is
				// displayed as 6.
				cCommends.setText(String.valueOf(commentDetail.AgreeTotal + 1));
				showToast("点赞成功");
			} else {
				showToast(status.getErrorMessage());
			}
		}
		loadDialog.dismiss();
	}

	private void parseCommentData(Object result) {
		if (result == null) {
			showToast(R.string.error_network);
		} else {
			ZheStatus status = (ZheStatus) result;
			switch (status.getErrStatus()) {
			case StatusCodeConstant.CODE_SUCCESS:
				// The reply counter is read back from its own text and increased by one. The input
				// is then cleared, and a pull refresh is started so the list reloads from page 1.
				int comments = Integer.parseInt(cComments.getText().toString().trim());
				cComments.setText(String.valueOf(comments + 1));
				etContent.setText(null);
				pullToRefreshListView.doPullRefreshing(true, 200);
				showToast("回复成功");
				break;
			// Status 2 shows a prompt and opens LoginActivity.
			case 2:
				showToast("登录后即可回复");
				startActivity(new Intent(this, LoginActivity.class));
				break;
			default:
				showToast(status.getErrorMessage());
				break;
			}
		}

		// loadDialog is dismissed after every branch, including a null result.
		loadDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The night-mode cover is checked again on every resume so it matches the current reading
		// setting.
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dayNight = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (settingEntity.GetNightStatus()) {
			dayNight.setVisibility(View.VISIBLE);
		} else {
			dayNight.setVisibility(View.GONE);
		}
	}
}

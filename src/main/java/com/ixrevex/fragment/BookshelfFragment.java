/*
 * Shows the user's saved books in a pull-to-refresh grid. It also adds server-recommended books on
 * first use, refreshes update status from the server, and runs a flipping strip of promoted
 * category links above the grid. Each network or database step runs on its own thread and posts a
 * message to the handler, which does the UI work on the main thread and stops once the fragment is
 * finishing. The grid is only filled after the posted layout runnable sets isInit, so earlier
 * calls to initBookshelf only start the recommendation load. A long press enters a multi-select
 * delete mode, which isEditor leaves again.
 */
package com.ixrevex.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshGridView;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.MApplication;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.BookshelfAdapter;
import com.ixrevex.comp.AdUtils;
import com.ixrevex.comp.BookUpdateUtil;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.entities.AppBookUpdateInfo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.HintDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookshelfFragment extends StatefulFragment implements View.OnClickListener,
		BookshelfAdapter.DeletedListener, BookshelfAdapter.ImageLoaderListener {

	/**
	 * Receives this fragment as its delete listener; update(int) is the callback that keeps the
	 * delete button's count current.
	 */
	private BookshelfAdapter adapter;
	private View delView;
	private Button btnDelete;

	private ViewFlipper viewfli;
	private CommonDialog dialogBox;
	private View topLayout;
	private PullToRefreshGridView pullToRefreshGridView;
	private DbHelper dbhelper;
	/**
	 * Set by the runnable posted to the grid, so the shelf is not filled before the grid has been
	 * attached and laid out.
	 */
	private boolean isInit;
	/**
	 * Persisted flag meaning recommended books still have to be fetched; it is cleared only after
	 * a fetch returns a non-empty list.
	 */
	private boolean isGetCommend;
	private final static int HANDLER_LOAD_BOOK = 1;
	private final static int HANDLER_LOAD_TEXT = 2;
	private final static int HANDLER_RELOAD = 3;
	/**
	 * Persisted first-visit flag; while set, prepareData hands this fragment to the adapter
	 * instead of loading updates, and show() clears it.
	 */
	private boolean isFirst;
	/**
	 * Main-thread receiver for the results posted by the worker threads below; messages arriving
	 * after the fragment is finishing are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			case HANDLER_LOAD_BOOK:
				initBookshelf();
				// After recommended books are written to the database, the shelf is redrawn and
				// their update status is fetched.
				loadUpdateinfo();
				break;
			case HANDLER_LOAD_TEXT:
				parseText((List<AdInfo>) msg.obj);
				break;
			case HANDLER_RELOAD:
				pullToRefreshGridView.onPullDownRefreshComplete();
				pullToRefreshGridView.setLastUpdatedLabel(CFun.getCurrentDate());
				// msg.obj is the Boolean posted by loadUpdateinfo; the shelf is only re-read when
				// at least one book's update info was stored.
				if (Boolean.parseBoolean(msg.obj.toString())) {
					initBookshelf();
				}
				break;
			}
		}
	};
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		dbhelper = DbHelper.Instance(getActivity());
		isGetCommend = CommonLocal.getInstance().isGetComment();
		isFirst = CommonLocal.getInstance().isFirstBookshelf();
		pullToRefreshGridView = new PullToRefreshGridView(getActivity());
		pullToRefreshGridView.setPullRefreshEnabled(true);
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(false);
		GridView grid = pullToRefreshGridView.getRefreshableView();
		adapter = new BookshelfAdapter(getActivity());
		adapter.setDeletedListener(this);
		grid.setAdapter(adapter);
		// Converts 12 dp to pixels for the current screen, e.g. 12 dp at density 2.0 gives 24 px
		// of side padding.
		final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		grid.setPadding(padding, 0, padding, 0);
		grid.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) getActivity()).hideTopMore();
				// Returning false lets the grid still handle the touch for scrolling and clicks.
				return false;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				ShelfEntity entity = adapter.getItem(position);
				// A book id of 0 marks the placeholder cell that initBookshelf appends at the end,
				// which opens the book store instead of a book.
				if (entity.getBookid() == 0) {
					((MainActivity) getActivity()).showBookStore();
				} else {
					Intent intent = new Intent();
					intent.putExtra("bid", entity.getBookid());
					// A positive chapter id means reading has a saved position, so the reader
					// opens at that chapter; otherwise the book's detail page opens.
					if (entity.getChapterid() > 0) {
						intent.putExtra("cid", entity.getChapterid());
						intent.putExtra("cover", entity.getImageurl());
						intent.putExtra("author", entity.getAuthor());
						intent.putExtra("bname", entity.getBookname());
						intent.putExtra("lastChapterId", entity.getNewChapterId());
						intent.putExtra("continueread", true);
						intent.putExtra("bookStatus", entity.getBookStatus());
						intent.setClass(getActivity(), ReadActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(getActivity(), BookDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShelfEntity book = adapter.getItem(position);
				// The placeholder cell (record id 0) cannot be selected, and a long press while
				// already in multi-select mode is ignored.
				if (book.getId() == 0 || adapter.isMul()) {
					return false;
				}
				// Pull-to-refresh is switched off while selecting, so a refresh cannot reload the
				// list under the selection; isEditor switches it back on.
				pullToRefreshGridView.setPullRefreshEnabled(false);
				adapter.setMul(true, position);
				btnDelete.setText(String.format(getString(R.string.delete),
						String.valueOf(adapter.getDeleteArray().size())));
				adapter.notifyDataSetChanged();
				topLayout.setVisibility(View.GONE);
				delView.setVisibility(View.VISIBLE);
				// 进入编辑模式
				((MainActivity) getActivity()).toEditorModel(true);
				return true;
			}
		});
		grid.post(new Runnable() {
			@Override
			public void run() {
				isInit = true;
				initBookshelf();
			}
		});
		delView = view.findViewById(R.id.delLayout);
		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		viewfli = (ViewFlipper) view.findViewById(R.id.viewfli);
		topLayout = view.findViewById(R.id.topLayout);
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						// beforeRefreshDate is a field inherited from the base class; it is set
						// before the update request starts.
						beforeRefreshDate = new Date();
						loadUpdateinfo();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					}
				});
		FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
		container.addView(pullToRefreshGridView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MApplication.isBookshelfChange is a global flag; the shelf is reloaded only when it is
		// set and this fragment is visible, initialised and has prepared its data.
		if (MApplication.isBookshelfChange && !isHidden() && isInitViews() && isPreparedData()) {
			MApplication.isBookshelfChange = false;
			MyUtil.log("onResume");
			initBookshelf();
		}
	}
	@Override
	protected void prepareData() {
		super.prepareData();
		// The first full load covers any pending change, so the global flag is cleared here.
		MApplication.isBookshelfChange = false;
		if (isFinishing())
			return;
		if (isFirst) {
			adapter.isFirst(BookshelfFragment.this);
		} else {
			loadUpdateinfo();
		}
		initBookshelf();
		loadText();
	}
	/**
	 * Kicks off the recommendation fetch when it is still pending, then, if the grid is ready,
	 * rebuilds the list from the database.
	 */
	public void initBookshelf() {
		if (isFinishing())
			return;
		if (isGetCommend) {
			loadBookData();
		}
		if (!isInit)
			return;
		MyUtil.log("initBookshelf");
		List<ShelfEntity> result = dbhelper.getShelfListFav();
		// Appends an empty entity as the trailing "add book" cell; its zero ids drive the click
		// and long-press checks above.
		result.add(new ShelfEntity());
		adapter.setData(result);
		
	}
	
	private void loadBookData() {
		MyUtil.log("loadBookData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Recommendations depend on the stored sex preference; an empty or null reply
				// leaves the flag set, so the next initBookshelf tries again.
				List<HotImgFav> result = BookUtils.getHotImgFav(CommonLocal.getInstance().getSex());
				if (result==null || result.isEmpty()) {
					return;
				} 
				isGetCommend = false;
				CommonLocal.getInstance().setGetComment(false);
				for (HotImgFav hotImgFav : result) {
					// Each recommended book is saved at its first chapter, with progress 0.1 and
					// the current time.
					dbhelper.setBookShelf(hotImgFav.getBId(), hotImgFav.getAuthor(), hotImgFav.getName(), hotImgFav.getFirstChapterId(),
							0, "" , hotImgFav.getCover(), 0.1f, new Date(), true);
				}
				handler.sendEmptyMessage(HANDLER_LOAD_BOOK);
			}
		}).start();
		
	}
	private void loadText() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Loads index promotions with arguments 1 and 20; the list is handed to parseText
				// on the main thread.
				List<AdInfo> result = AdUtils.GetIndexAdInfo(1,20);
				handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_TEXT,
						result));
			}
		}).start();
	}
	/**
	 * Rebuilds the flipper with one clickable TextView per promotion, tagged with its class id so
	 * the default branch of onClick can open it.
	 */
	private void parseText(List<AdInfo> result) {
		// With no promotions, the top strip keeps whatever visibility it already had.
		if (result.isEmpty())
			return;
		topLayout.setVisibility(View.VISIBLE);
		viewfli.removeAllViews();
		for (AdInfo ad : result) {
			TextView view = new TextView(getActivity());
			view.setText(ad.className);
			view.setTextSize(15);
			view.setTextColor(getActivity().getResources().getColor(
					R.color.black6));
			view.setTag(ad.ClassId);
			view.setOnClickListener(this);
			viewfli.addView(view);
		}
		viewfli.setInAnimation(getActivity(), R.anim.push_up_in);
		viewfli.setOutAnimation(getActivity(), R.anim.push_up_out);
		viewfli.startFlipping();
	}

	/**
	 * 退出编辑模式
	 */
	public boolean isEditor() {
		if (adapter.isMul()) {
			adapter.setMul(false);
			adapter.notifyDataSetChanged();
			delView.setVisibility(View.GONE);
			((MainActivity) getActivity()).toEditorModel(false);
			pullToRefreshGridView.setPullRefreshEnabled(true);
			// The top strip is only shown again if promotions were loaded into the flipper.
			if (viewfli.getChildCount() > 0) {
				topLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
		case R.id.btnCancel:
			isEditor();
			break;
		case R.id.btnDelete:
			if (adapter.getDeleteArray().size() == 0) {
				showToast("请选择书籍");
				return;
			}
			// The confirmation dialog is created once and reused; its listener reads the selection
			// at the moment OK is pressed.
			if (dialogBox == null) {
				dialogBox = new CommonDialog(getActivity(),
						new View.OnClickListener() {
							@Override
							public void onClick(View button) {
								if (button.getId() == R.id.btn_ok) {
									List<ShelfEntity> items = new ArrayList<ShelfEntity>();
									int key;
									int id;
									// The selection maps grid positions (keys) to shelf record ids
									// (values); each record is deleted from the database and its
									// cached catalog removed by book id.
									SparseIntArray arr = adapter.getDeleteArray();
									int len = arr.size();
									for (int i = 0; i < len; i++) {
										id = arr.valueAt(i);
										key = arr.keyAt(i);
										items.add(adapter.getItem(key));
										dbhelper.deleteShelf(id);
										CatalogLocal.getInstance().remove(items.get(i).getBookid());
									}
									// Entities are collected first and removed from the adapter in
									// one call, so removal cannot shift the positions still being
									// read.
									adapter.removeMul(items);
									isEditor();
									dialogBox.dismiss();
								} else {
									dialogBox.dismiss();
								}
							}
						});
				dialogBox.setMessages(R.string.msg_delete_collect);
			}
			dialogBox.show();
			break;
		default:
			// Any other clicked view is a promotion TextView whose tag is the Integer class id set
			// in parseText.
			int bid = (Integer) clicked.getTag();
			Intent intent = new Intent();
			intent.putExtra("bid", bid);
			intent.setClass(getActivity(), BookDetailActivity.class);
			startActivity(intent);
			break;
		}

	}
	
	/**
	 * Sends the ids of shelf books that need checking to the server, saves each returned status
	 * and last chapter, then posts whether anything was saved.
	 */
	private void loadUpdateinfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String bids = dbhelper.getBookShelfNeedUpdate();
				boolean result = false;
				// With nothing to check, no request is made, but HANDLER_RELOAD is still posted so
				// a running pull-to-refresh is completed.
				if (TextUtils.isEmpty(bids)) {
				} else {
					List<AppBookUpdateInfo> appBookUpdateInfos = BookUpdateUtil.GetBookList(bids);
					if (appBookUpdateInfos != null && !appBookUpdateInfos.isEmpty()) {
						result = true;
						int len = appBookUpdateInfos.size();
						for (int i = 0; i < len; i++) {
							dbhelper.updateBookShelfNeedUpdate(
									appBookUpdateInfos.get(i).getbId(),
									appBookUpdateInfos.get(i).getStatusOver(),
									appBookUpdateInfos.get(i).getLastChapterId());
						}
					}
				}
				handler.sendMessage(handler.obtainMessage(HANDLER_RELOAD, result));
			}
		}).start();
	}

	@Override
	public void onDetach() {
		// Drops pending worker results so none are handled after the fragment leaves its activity.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	@Override
	public void update(int len) {
		btnDelete.setText(String.format(getString(R.string.delete),
				String.valueOf(len)));
	}
	@Override
	public void show() {
		if (isFinishing())
			return;
		if (!((MainActivity) getActivity()).isMenuShowing()) {
			isFirst = false;
			CommonLocal.getInstance().setFirstBookshelf(false);
			new HintDialog(getActivity()).show();
		}
		((MainActivity) getActivity()).initStore();
		Intent serviceIntent = new Intent(
				"com.ixrevex.service.action.CACHEBOOK_SERVICE");
		// Setting the package makes the intent explicit, which Android requires for startService
		// on API 21 and later.
		serviceIntent.setPackage(getActivity().getPackageName());
		getActivity().startService(serviceIntent);
	}
	/**
	 * Enters multi-select mode with the given position selected, like a long press but without its
	 * placeholder and already-selecting checks.
	 */
	public void setModifyStatus(int position){
		pullToRefreshGridView.setPullRefreshEnabled(false);
		adapter.setMul(true, position);
		btnDelete.setText(String.format(getString(R.string.delete),
				String.valueOf(adapter.getDeleteArray().size())));
		adapter.notifyDataSetChanged();
		topLayout.setVisibility(View.GONE);
		delView.setVisibility(View.VISIBLE);
		// 进入编辑模式
		((MainActivity) getActivity()).toEditorModel(true);
	}
	/**
	 * Public entry for a full refresh: fetches update info, and the result decides whether the
	 * shelf is re-read.
	 */
	public void refreshBookShelf() {
		beforeRefreshDate = new Date();
		loadUpdateinfo();
	}
	public void refreshBookShelfLocal() {
		initBookshelf();
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_bookfav;
	}
}

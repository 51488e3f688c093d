/*
 * Shows a book's chapter catalog in a pull-to-refresh list, opens the reader on a tapped chapter,
 * and can download a batch of chapters to local files. initViews reads the fragment arguments,
 * builds the list, adapter and loading dialog, then calls loadData. loadData works on a background
 * thread and posts its result to handler, which updates the views on the handler's thread. The
 * result comes from a cached catalog, from network pages, or from splitting a local text file into
 * chapters with a regex. For batch downloads, DownChapterFile sets the shared fields chapterList,
 * chapterTotal, currentChapterStep and batchDownCount, then DownLoadChapter and the handler's
 * DOWNLOAD_CHAPTER case call each other until the batch ends.
 */
package com.ixrevex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.BookDetailChapterMoreActivity;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.UserLoadDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BookDetailChapterFragment extends StatefulFragment {

	/**
	 * Message codes read by handler; HANDLER_FILL carries a List of chapters, while HANDLER_INIT
	 * and HANDLER_MORE carry an AppChapterList or null.
	 */
	private final static int HANDLER_INIT = 1, HANDLER_MORE = 2, HANDLER_FILL = 3, DOWNLOAD_CHAPTER = 4;

	/**
	 * pageSize starts at 50 and becomes 10000 in initViews when a current chapter is given, so the
	 * whole catalog arrives as one page; only that size causes the result to be stored in
	 * CatalogLocal.
	 */
	private int bId = 0, cId = 0, lastChapterId = 0, bookStatus = 0, pageSize = 50, uId = 0, rankClass = 0 , bookingClass = 0;
	/**
	 * downChapterAvailable is cleared by DownChapterFileStop and checked before each download
	 * step; isFirstSplitChapter is set once SeparateChapter runs and gates goToReadFirst.
	 */
	private boolean downChapterAvailable = true, isBookshelf, isLocalBook, isRead, isFirstSplitChapter;
	private String cover, bName,author;
	private View errorView, noDataView;
	ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	private CommonAdapter<AppChapterItem> adapter;
	private Dialog dialog;
	private FileHelper fileHelper;
	private DbHelper dbHelper;

	@Override
	protected int setContentView() {
		return R.layout.common_refresh_container;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		uId = UserLocal.getInstance().getUser().getId();

		bId = this.getArguments().getInt("bid", 0);
		bookingClass = this.getArguments().getInt("bookingclass");
		cId = this.getArguments().getInt("cid", 0);
		lastChapterId = this.getArguments().getInt("lastChapterId", 0);
		bookStatus = this.getArguments().getInt("bookStatus", 0);
		rankClass = this.getArguments().getInt("rclass", 0);
		cover = this.getArguments().getString("cover");
		bName = this.getArguments().getString("bname");
		author =this.getArguments().getString("author");
		isRead = this.getArguments().getBoolean("isRead", false);

		fileHelper = new FileHelper(getActivity());
		dbHelper = DbHelper.Instance(getActivity());
		isBookshelf = dbHelper.getBookShelf(bId) != null;
		isFirstSplitChapter=false;
		// A bookshelf book whose cover argument is an empty string is treated as a local file that
		// must be split into chapters, not fetched from the network.
		isLocalBook=cover.equals("")&&isBookshelf;
		
		// db and dbHelper are the same DbHelper instance; SeparateChapter writes through db and
		// the download thread through dbHelper.
		db = DbHelper.Instance(getActivity());

		// Example: opened at chapter 120 with rankClass 0, the request uses pageSize 10000, so
		// paging effectively never happens and the list can scroll straight to chapter 120.
		if (cId > 0 && rankClass == 0)
			pageSize = 10000;

		// Local books show a splitting message and ask the host activity to hide batch download,
		// which assumes that activity is a BookDetailChapterMoreActivity.
		if (!isLocalBook) {
			dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		} else {
			dialog = new UserLoadDialog(getActivity(),
					R.style.loading_dialog, "正在智能断章，请稍后...");
			((BookDetailChapterMoreActivity) getActivity())
					.setBatchDownLoadHide();
		}

		pullToRefreshListView = new PullToRefreshListView(getActivity());

		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);

		// The row colour shows the current chapter in bgora; when a current chapter is set,
		// chapters without a local file use nodowncolor; every other row is black3. The VIP label
		// is blank for Vip 1 and shows the free label for any other value.
		adapter = new CommonAdapter<AppChapterItem>(getActivity(),
				R.layout.bookdetail_chapteritem) {
			int bgora = getResources().getColor(R.color.bgora);
			int black3 = getResources().getColor(R.color.black3);
			int black9 = getResources().getColor(R.color.black9);
			int lightgray = getResources().getColor(R.color.lightgray);
			int nodowncolor= getResources().getColor(R.color.chapterlistnodownloadcolor);

			@Override
			public void convert(ViewHolder helper, AppChapterItem item,int position) {
 				if (cId > 0&&item.CId==cId) {
					helper.setText(R.id.chapterName, item.CName).setTextColor(
							bgora);
				}else if(cId>0&&!fileHelper.isExist(bId, item.CId)){
					helper.setText(R.id.chapterName, item.CName).setTextColor(
							nodowncolor);
				}else {
					helper.setText(R.id.chapterName, item.CName).setTextColor(
							black3);
				}

				helper.setText(R.id.chapterVip, item.Vip == 1 ? "" : "免费")
						.setTextColor(lightgray);
			}
		};

		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		int padding = applyDimension(10f);
		listView.setPadding(padding, 0, padding, 0);
		// Tapping a row opens the reader at that row's chapter id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				AppChapterItem appItem = (AppChapterItem) adapter.getItem(position);

				goToRead(appItem.CId);
			}
		});
 
		// 第一次空白页
		noDataView = view.findViewById(R.id.no_data);
		errorView = (View) view.findViewById(R.id.error);
		// Tapping the error view hides it, shows the dialog and reloads from the first page.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE); 
				dialog.show();
				loadData(false);
			}
		});

 		FrameLayout listContainer =  (FrameLayout)view.findViewById(R.id.container);
 		listContainer.addView(pullToRefreshListView);
 		listContainer.setVisibility(View.VISIBLE); 

		// Pulling down reloads from the start; scrolling to the bottom loads the next page,
		// because scroll loading is on and pull-up loading is off.
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(true);
					}
				});

		// Every view stays hidden until the first result arrives; the dialog is shown only when no
		// cached catalog is expected.
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		pullToRefreshListView.setVisibility(View.GONE);
		if (!isBookshelf || !CatalogLocal.getInstance().isExist(bId))
			dialog.show();
		
		loadData(false);
	}

	@Override
	protected void prepareData() {
		super.prepareData();
	}

	private void loadData(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppChapterList result = null;
				try {

					// For a page load, the next page number comes from the number of rows already
					// shown and pageSize.
					int pageIndex = 1;
					if (isMore) {
						pageIndex = CommonHttpTools.GetPageCount(
								adapter.getCount(), pageSize) + 1;
					} else {

						// A cached catalog is shown at once through HANDLER_FILL. For local books
						// or a non-zero rankClass the thread stops there, but the return still
						// runs the finally block. That block posts HANDLER_INIT with a null
						// result, which finds the list already filled and only closes the dialog.
						// For the remaining case the network fetch still runs to refresh the
						// cached list.
						if (isBookshelf) {
							List<AppChapterItem> catalogList = CatalogLocal
									.getInstance().getCatalog(bId);

							if (catalogList != null && !catalogList.isEmpty()) {
								// With a non-zero rankClass the cached list is shown in reverse
								// order.
								if (rankClass != 0)
									Collections.reverse(catalogList);

								handler.sendMessage(handler.obtainMessage(
										HANDLER_FILL, catalogList));
								if (rankClass != 0 || isLocalBook) {
									return;
								}
							}
						}
					}

					if (!isLocalBook) {
						// 网络加载catalog
						result = BookDetailUtils.getChapterList(bId, pageIndex,
								pageSize, rankClass);
					} else {
						// 本地智能断章
						result = SeparateChapter();
					}

					// Only a complete catalog from a bookshelf book is cached; paged results of 50
					// are never stored.
					if (isBookshelf && result != null
							&& !result.ChapterList.isEmpty()
							&& pageSize == 10000) {
						CatalogLocal.getInstance().setCatalog(bId,
								result.ChapterList);
					}

				} catch (Exception e) {
					// A failure leaves result as it was, so a failure before assignment reaches
					// parseData as null and shows the error view when the list is empty.
					e.printStackTrace();
				} finally {
					if (isMore) {
						handler.sendMessage(handler.obtainMessage(HANDLER_MORE,
								result));
					} else {
						handler.sendMessage(handler.obtainMessage(HANDLER_INIT,
								result));
					}
				}
			}
		}).start();
	}

	// 正则分章
	private AppChapterList SeparateChapter() throws IOException {

		// Reads the whole file for bId and cId in its detected charset, then splits it on headings
		// that are "第", one to seven characters, then "章". Text before the first heading is
		// dropped because the loop starts at index 1. Each piece becomes chapter i, numbered from
		// 1, and is saved as a file and as a database row linked to its neighbours. Example: three
		// headings give four pieces and chapters 1 to 3; chapter 3 gets next "-1" and chapter 1
		// gets previous "0".
		isFirstSplitChapter=true;
		String filePath = fileHelper.getFilePath(bId, cId);
		AppChapterList result = new AppChapterList();

		result.BId = bId;
		result.PageCount = 1;
		result.IsLastPage = true;

		List<AppChapterItem> chapterList = new ArrayList<AppChapterItem>();

		String fileCode = FileHelper.getFileIncode(new File(filePath));
		InputStream fis = new FileInputStream(filePath);
		InputStreamReader isr = new InputStreamReader(fis, fileCode);
		BufferedReader br = new BufferedReader(isr);

		String temp = "";
		StringBuilder sb = new StringBuilder();
		try {
			while ((temp = br.readLine()) != null) {
				sb.append(temp + "\r\n");
			}
		} finally {
			// 结束流
			br.close();
			fis.close();
		}

		String content = sb.toString();
		// split removes the matched heading, so the first line of each piece is the rest of the
		// heading line, and the original numbering is replaced by the running index i.
		Pattern pattern = Pattern.compile("第.{1,7}章");
		String[] list = pattern.split(content);
		int count = list.length - 1;
		for (int i = 1; i < list.length; i++) {
			String lines[] = list[i].split("\r\n");
			String cTitle = lines[0];
			// The title text is quoted so regex characters in it are matched literally; removing
			// its first occurrence leaves the chapter body.
			String chapterText = list[i].replaceFirst(Pattern.quote(cTitle), "");
 
			cTitle = "第" + String.valueOf(i) + "章 " + cTitle;

			// 保存文件
			fileHelper.saveChapter(bId, i, chapterText);

			AppChapterItem item = new AppChapterItem();
			item.CId = i;
			item.CName = cTitle;
			item.Vip = 0;
			chapterList.add(item);

			// 加入数据库
			IChapterEntity ie = new IChapterEntity();
			ie.ID = i;
			ie.BookID = bId;
			ie.NextChapterId = i == count ? "-1" : (i + 1)+"";
			ie.PreviousChapterId = (i - 1)+"";
			ie.ChapterName = cTitle;
			ie.IsVipChapter = 0;
			ie.noBooking=0;
			db.insertChapter(ie);
		}
		// 拆出的段数大于5时删除原文件
		if(list.length>5){
			fileHelper.deleteChapter(bId, cId);
		}
		
		result.ChapterList = chapterList;

		return result;
	}

	private DbHelper db;

	/**
	 * A null result means failure and shows the error view only when the list is empty. An empty
	 * list shows the no-data view and ends paging. Otherwise the rows replace the list, and more
	 * pages are allowed only when a full page arrived: 50 rows out of 50 allow more, 37 do not.
	 * The dialog and the pull-down indicator are always closed.
	 */
	private void parseData(AppChapterList result) {
		if (result == null) {
			if (adapter.getCount() == 0) {
				pullToRefreshListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
		} else if (result.ChapterList == null
				|| result.ChapterList.isEmpty()) {
			if (adapter.getCount() == 0) {
				pullToRefreshListView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
			pullToRefreshListView.setHasMoreData(false);
		} else {
			noDataView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
 			pullToRefreshListView.setHasMoreData(result.ChapterList.size() == pageSize);
			adapter.setData(result.ChapterList);
			if (cId > 0 && rankClass == 0)
				listView.setSelection(GetPlace(result.ChapterList, cId));
		}

		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(
				CFun.getCurrentDate());
	}

	// /// 批量下载章节 start

	private List<AppChapterItem> chapterList;
	private int chapterTotal;
 	int batchDownCount = 10;
	private int currentChapterStep;

	/**
	 * count limits new downloads, not chapters visited; the adapter's current data list is used as
	 * the batch source.
	 */
	public void DownChapterFile(int count) {
		batchDownCount = count;
		downChapterAvailable = true;
		chapterList = adapter.getData();
 		chapterTotal = chapterList.size();
		// Downloading starts at the chapter after the current one. GetPlace returns -1 when cId is
		// not in the list, so the batch then starts at the first chapter.
		currentChapterStep = GetPlace(chapterList, cId) + 1;
		DownLoadChapter();
	}

	/**
	 * Reports the end of a batch to the host activity, which must be a
	 * BookDetailChapterMoreActivity.
	 */
	private void DownChapterStop(String msg) {
		((BookDetailChapterMoreActivity) getActivity()).DownChapterStop(msg);
	}

	/**
	 * Stopping takes effect at the next step, so a fetch already running still finishes, and the
	 * handler's following call returns at once without reporting a stop.
	 */
	public void DownChapterFileStop() {
		downChapterAvailable = false;
	}

	/**
	 * Chapters already saved locally are skipped synchronously; each network fetch posts
	 * DOWNLOAD_CHAPTER, and the handler advances the step and calls back here, so only one fetch
	 * runs at a time.
	 */
	private void DownLoadChapter() {

		if (!downChapterAvailable)
			return;

		// Reaching the end of the list before the count runs out ends the batch with the
		// completion message.
		if (currentChapterStep < chapterTotal) {
			final int chapterId = chapterList.get(currentChapterStep).CId;
			if (!fileHelper.isExist(bId, chapterId)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {  
							ZheStatus status = new ZheStatus();

							Object reply = BookDetailUtils.GetChapterDetail(bId,
									chapterId, uId, bookingClass);

							if (reply == null) {
								status.setErrStatus(StatusCodeConstant.NETWORK_ERROR);
							} else {

								if (reply instanceof AppChapterDetail) {

									AppChapterDetail chapterDetail = (AppChapterDetail) reply;

									// A chapter with NoBooking 1 and Vip 1 is not saved and stops
									// the batch with DOWN_ERROR_FREEBOOK.
									if (chapterDetail.NoBooking == 1
											&& chapterDetail.Vip == 1) {
										status.setErrStatus(StatusCodeConstant.DOWN_ERROR_FREEBOOK);
									} else {

										IChapterEntity ie = new IChapterEntity();
										ie.ID = chapterDetail.Id;
										ie.BookID = chapterDetail.BId;
										ie.NextChapterId = String
												.valueOf(chapterDetail.NextChapterId);
										ie.PreviousChapterId = String
												.valueOf(chapterDetail.PreChapterId);
										ie.ChapterName = chapterDetail.Title;
										ie.IsVipChapter = chapterDetail.Vip;
										ie.noBooking=chapterDetail.NoBooking;
										String res = fileHelper.createLocalChapter(
												bId, chapterDetail.Id,
												chapterDetail.Content);
										
										// The chapter is recorded in the database only when the
										// file was written; an empty return means success. A failed
										// write stops the batch with its message.
										if(TextUtils.isEmpty(res)){
											dbHelper.insertChapter(ie); 
											status.setErrStatus(StatusCodeConstant.CODE_SUCCESS);
										}else{
 											MyUtil.log("创建文件失败："); 
											status.setErrRemark(res);
										}
									}

								} else if (reply instanceof ZheStatus) {
									// A status returned by the server is passed through; any other
									// reply type stops the batch as DOWN_ERROR_VIP.
									status = (ZheStatus) reply;
								} else {
									status.setErrStatus(StatusCodeConstant.DOWN_ERROR_VIP);
								}

							}

							Message msg = handler.obtainMessage(
									DOWNLOAD_CHAPTER, status);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// The batch is told it stopped, as for a network failure.
							ZheStatus status = new ZheStatus();
							status.setErrStatus(StatusCodeConstant.NETWORK_ERROR);
							handler.sendMessage(handler.obtainMessage(DOWNLOAD_CHAPTER, status));
						}
					}
				}).start();
			} else {
				// Chapters already on disk advance the step without using up batchDownCount, so a
				// batch of 10 always means 10 new files unless the list ends first.
				currentChapterStep++;
				DownLoadChapter();
			}
		} else {
			DownChapterStop("下载完成");
		}
	}

	// 获得开始位置
	private int GetPlace(List<AppChapterItem> chapterList, int cId) {
		// Default of -1 when the chapter is not found; callers use it both for list selection
		// (where -1 selects nothing) and as the download start point.
		int startIndex = -1;
		int count = chapterList.size();
		for (int i = 0; i < count; i++) {
			if (chapterList.get(i).CId == cId) {
				startIndex = i;
				break;
			}
		}
		return startIndex;
	}
	// /// 批量下载章节 end

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Once isFinishing reports true, queued results are dropped after closing the dialog,
			// so no views are touched.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}

			switch (msg.what) {
			case HANDLER_INIT:
				parseData((AppChapterList) msg.obj);
				break;
			case HANDLER_MORE:
				parseMoreData((AppChapterList) msg.obj);
				break;
			// A cached catalog is always complete, so further paging is turned off.
			case HANDLER_FILL:
				dialog.dismiss();
				pullToRefreshListView.setVisibility(View.VISIBLE);
				List<AppChapterItem> chapterList = (List<AppChapterItem>) msg.obj;
				adapter.setData(chapterList);
				if (cId > 0 && rankClass == 0)
					listView.setSelection(GetPlace(chapterList, cId));
				pullToRefreshListView.setHasMoreData(false);
				break;
			case DOWNLOAD_CHAPTER:
				ZheStatus status = (ZheStatus) msg.obj;
				if (status.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
					adapter.notifyDataSetChanged();
					// Scrolls so the downloaded row stays in view with up to five rows above it:
					// step 12 selects row 7, step 3 selects row 0.
					listView.setSelection(currentChapterStep >= 5 ? currentChapterStep - 5 : 0);
					currentChapterStep++;
					batchDownCount--;
					// The chain continues while the counter is above zero, so a count of 10
					// allows 10 successful downloads before "完成下载".
					if (batchDownCount > 0) {
						DownLoadChapter();
					} else {
						DownChapterStop("完成下载");
					}
				} else {
 					// A failed step ends the batch with the status message, and the step is not
 					// advanced.
 					DownChapterStop(status.getErrorMessage());
				}
				break;
			default:
 				break;
			}
		};
	};

	/**
	 * A null result leaves the list unchanged; a non-empty page is appended, and paging continues
	 * only after a full page.
	 */
	private void parseMoreData(AppChapterList result) {
		if (result != null) {
			if (result.ChapterList.isEmpty()) {
				pullToRefreshListView.setHasMoreData(false);
			} else {
 				pullToRefreshListView.setHasMoreData(result.ChapterList.size() == pageSize);
				adapter.append(result.ChapterList);
			}
		}

		pullToRefreshListView.onPullUpRefreshComplete();
	}

	/**
	 * Opens chapter 1 only after this fragment has split a local file into chapters.
	 */
	public void goToReadFirst() {
		if(isFirstSplitChapter)
			goToRead(1);
	}

	/**
	 * Passes the book arguments on to the reader with continueread false.
	 */
	private void goToRead(int cId) {
		Intent goToReadIntent = new Intent(getActivity(), ReadActivity.class);
		goToReadIntent.putExtra("cid", cId);
		goToReadIntent.putExtra("bid", bId);
		goToReadIntent.putExtra("bookingclass", bookingClass);
		goToReadIntent.putExtra("cover", cover);
		goToReadIntent.putExtra("lastChapterId", lastChapterId);
		goToReadIntent.putExtra("bookStatus", bookStatus);
		goToReadIntent.putExtra("bname", bName);
		goToReadIntent.putExtra("author", author);
		goToReadIntent.putExtra("continueread", false);

		// When isRead is set, CLEAR_TOP brings back an existing reader in the task, if there is
		// one, and the host activity finishes; otherwise a new reader opens on top.
		if (isRead) {
			goToReadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(goToReadIntent);
			getActivity().finish();
		} else {
			getActivity().startActivity(goToReadIntent);
		}
	}

	@Override
	public void onDetach() {
		dialog.dismiss();
		// Clears queued messages so results posted by background threads are not handled after
		// detach.
		handler.removeCallbacksAndMessages(null);

		super.onDetach();
	}
}

/*
 * Shows a ranking page made of two blocks of rank entries (male and female) and a row of three
 * recommended books with covers. initViews inflates both blocks, orders them by the "sex" argument
 * and wires each entry to open a book list. prepareData first shows any cached rank info from
 * CommonLocal, then starts two background threads: one fetches the rank info, the other fetches
 * the recommended books. Each thread posts its result, or null on failure, to the handler, which
 * passes it to parseData or initData. The isFirst flag records whether cached content was shown,
 * and that decides whether a failed rank fetch brings up the error view.
 */
package com.ixrevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.BookListActivity;
import com.ixrevex.R;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookRankInfo;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.local.CommonLocal;

import java.util.List;

public class RankFragment extends StatefulFragment {
	private boolean isFirst = false;
	private TextView hotM, hotG, overM, overG, SearchM, SearchG;
	private TextView hotMDate, hotGDate, OverMDate, OverGDate, SearchMDate, SearchGDate;
	private TextView txt1, txt2, txt3;
	private TextView bookcommentmore;
	private ImageView img1, img2, img3;
	private int sex;

	protected static final int HANDLER_RANKINFO = 0;
	protected static final int HANDLER_CMTINFO = 1;
	private DisplayImageOptions options;
	private View errorView;
	private LinearLayout contentView;

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment,
	 * and all view updates happen there. Results that arrive while isFinishing() returns true are
	 * dropped before any view is touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == HANDLER_RANKINFO) {
				parseData((AppBookRankInfo) msg.obj);
			} else if (msg.what == HANDLER_CMTINFO) {
				initData((List<AppCommendImg>) msg.obj);
			}
		}
	};

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		img1 = (ImageView) view.findViewById(R.id.commendRankImg1);
		img2 = (ImageView) view.findViewById(R.id.commendRankImg2);
		img3 = (ImageView) view.findViewById(R.id.commendRankImg3);
		bookcommentmore = (TextView) view.findViewById(R.id.bookcommentmore);
		txt1 = (TextView) view.findViewById(R.id.commendRank1);
		txt2 = (TextView) view.findViewById(R.id.commendRank2);
		txt3 = (TextView) view.findViewById(R.id.commendRank3);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_img_gg)
				.showImageForEmptyUri(R.drawable.user_img_gg).showImageOnFail(R.drawable.user_img_gg)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		contentView = (LinearLayout) view.findViewById(R.id.container);

		// Inflated without a parent so that either block can be added first below; their layout
		// params are set explicitly afterwards.
		View headMale = inflater.inflate(R.layout.ranking_male, null);
		View headFemale = inflater.inflate(R.layout.ranking_female, null);

		sex = getArguments().getInt("sex");

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ranking_margin);

		// A sex of 1 puts the male block on top; any other value puts the female block on top.
		// Only the top block gets the bottom margin, which separates the two blocks.
		if (sex == 1) {
			headMale.setLayoutParams(layoutParams);
			contentView.addView(headMale);
			contentView.addView(headFemale);
		} else {
			headFemale.setLayoutParams(layoutParams);
			contentView.addView(headFemale);
			contentView.addView(headMale);
		}

		headMale.findViewById(R.id.pHotMan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry passes its own sort code to gotoBookList together with the matching
				// title string, for example 2 with male_hot.
				gotoBookList(2, getString(R.string.male_hot));
			}
		});

		headFemale.findViewById(R.id.pHotGirl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBookList(5, getString(R.string.female_hot));
			}
		});

		headMale.findViewById(R.id.pPopMan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBookList(1, getString(R.string.male_pop));
			}
		});

		headFemale.findViewById(R.id.pPopGirl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBookList(4, getString(R.string.female_pop));
			}
		});

		headMale.findViewById(R.id.pNewMan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBookList(3, getString(R.string.male_finish));
			}
		});

		headFemale.findViewById(R.id.pNewGirl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBookList(6, getString(R.string.female_finish));
			}
		});

		hotM = (TextView) headMale.findViewById(R.id.TxtHotMan);
		hotMDate = (TextView) headMale.findViewById(R.id.TxtHotManLastDate);
		hotG = (TextView) headFemale.findViewById(R.id.TxtHotGirl);
		hotGDate = (TextView) headFemale.findViewById(R.id.TxtHotGirlLastDate);

		SearchM = (TextView) headMale.findViewById(R.id.TxtSearchMan);
		SearchMDate = (TextView) headMale.findViewById(R.id.TxtSearchManLastDate);
		SearchG = (TextView) headFemale.findViewById(R.id.TxtSearchGirl);
		SearchGDate = (TextView) headFemale.findViewById(R.id.TxtSearchGirlLastDate);

		overM = (TextView) headMale.findViewById(R.id.TxtOverMan);
		OverMDate = (TextView) headMale.findViewById(R.id.TxtOverManLastDate);
		overG = (TextView) headFemale.findViewById(R.id.TxtOverGirl);
		OverGDate = (TextView) headFemale.findViewById(R.id.TxtOverGirlLastDate);

		errorView = view.findViewById(R.id.error);
		// A tap on the error view retries only the rank fetch, not the recommended-book fetch.
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				initRankInfo();
			}
		});
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		// With no cache, the content stays hidden until the network result arrives, and isFirst =
		// true makes a failed fetch show the error view. With a cache, the content shows at once,
		// and a later failed fetch leaves it in place.
		errorView.setVisibility(View.GONE);
		AppBookRankInfo rankInfo = CommonLocal.getInstance().getBookRankInfo();
		if (rankInfo == null) {
			contentView.setVisibility(View.GONE);
			isFirst = true;
		} else {
			isFirst = false;
			showRankContent(rankInfo);
		}
		initRankInfo();
		initRankCmtInfo();
	}

	private void gotoBookList(int sort, String cTitle) {
		Intent intent = new Intent();
		// The sort code is sent as a string extra. "to" is 2 here and 3 for the recommendation
		// list opened in initData; both go to BookListActivity.
		intent.putExtra("sc", sort + "");
		intent.putExtra("ctitle", cTitle);
		intent.putExtra("to", 2);
		intent.setClass(getActivity(), BookListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Caches whatever getBookRankInfo returns so that the next prepareData can show it. The
	 * message is posted from finally, so a thrown exception still arrives as a null result.
	 */
	private void initRankInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppBookRankInfo result = null;
				try {
					result = new BookUtils().getBookRankInfo();
					CommonLocal.getInstance().setBookRankInfo(result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_RANKINFO, result));
				}
			}
		}).start();
	}

	private void initRankCmtInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppCommendImg> result = null;
				try {
					// A sex of 1 maps to class 2 and anything else maps to 3. This is the same
					// mapping as the "bc" extra in initData's "more" link.
					int bigClass = 0;
					if (sex == 1)
						bigClass = 2;
					else
						bigClass = 3;
					result = BookUtils.getCommendImg(bigClass, 10, 3);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_CMTINFO, result));
				}
			}
		}).start();
	}

	public void initData(final List<AppCommendImg> bookCmtInfo) {

		// The views are filled only when exactly three items arrive; null or any other count
		// leaves the placeholder images and text. Each title click opens BookDetailActivity with
		// that item's BId. Covers load through ImageLoader with options that show the same
		// drawable while loading, for an empty URI and on failure, and cache in memory and on
		// disc.
		if (null != bookCmtInfo && bookCmtInfo.size() == 3) {

			txt1.setText(bookCmtInfo.get(0).Name);
			txt2.setText(bookCmtInfo.get(1).Name);
			txt3.setText(bookCmtInfo.get(2).Name);

			ImageLoader.getInstance().displayImage(bookCmtInfo.get(0).Cover, img1, options);
			ImageLoader.getInstance().displayImage(bookCmtInfo.get(1).Cover, img2, options);
			ImageLoader.getInstance().displayImage(bookCmtInfo.get(2).Cover, img3, options);

			txt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StartBookDetailActivity(bookCmtInfo.get(0).BId);
				}
			});

			txt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StartBookDetailActivity(bookCmtInfo.get(1).BId);
				}
			});

			txt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StartBookDetailActivity(bookCmtInfo.get(2).BId);
				}
			});

		}
		// Wired even when the list check above fails, so the link to the full recommendation list
		// always works.
		bookcommentmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("ctitle", "主编推荐榜");
				if (sex == 1)
					intent.putExtra("bc", "2");
				else
					intent.putExtra("bc", "3");
				intent.putExtra("to", 3);
				intent.setClass(getActivity(), BookListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	private void StartBookDetailActivity(int bid) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", bid);
		getActivity().startActivity(intent);
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_ranking;
	}

	/**
	 * Three cases. If no cache was shown and the fetch failed, the error view replaces the content
	 * and refreshData is called. If cached content is showing and the fetch failed, the cache
	 * stays. If the fetch succeeded, the fresh data is shown.
	 */
	public void parseData(AppBookRankInfo rankInfo) {
		if (isFirst && rankInfo == null) {
			errorView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			refreshData();
		} else {
			if (rankInfo == null)
				return;
			showRankContent(rankInfo);
		}
	}

	/**
	 * Also hides the error view, so a successful retry after a failure swaps the content back in.
	 * Each section shows its text plus its date behind a fixed prefix.
	 */
	private void showRankContent(AppBookRankInfo rankInfo) {
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		hotM.setText(rankInfo.HotMan);
		hotMDate.setText("最近更新：" + rankInfo.HotManLastDate);
		hotG.setText(rankInfo.HotGirl);
		hotGDate.setText("最近更新：" + rankInfo.HotGirlLastDate);

		SearchM.setText(rankInfo.SearchMan);
		SearchMDate.setText("最近更新：" + rankInfo.SearchManLastDate);
		SearchG.setText(rankInfo.SearchGirl);
		SearchGDate.setText("最近更新：" + rankInfo.SearchGirlLastDate);

		overM.setText(rankInfo.OverMan);
		OverMDate.setText("最近更新：" + rankInfo.OverManLastDate);
		overG.setText(rankInfo.OverGirl);
		OverGDate.setText("最近更新：" + rankInfo.OverGirlLastDate);
	}

	@Override
	public void onDetach() {
		// Clears the messages already queued when the fragment detaches.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}

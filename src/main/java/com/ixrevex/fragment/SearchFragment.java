/*
 * Runs the search screen: a list of hot books with a header of hot search words, and a separate
 * result list filled from book searches. Each network or cache read runs on its own thread and
 * posts its list to the handler, which hands it to a parse method on the handler's thread to
 * update adapters and views. Typing or tapping a hot word fills the query and clicks the search
 * button, which calls searchBook for page one; scrolling the results calls it again for the next
 * page. The loading dialog and background shown before each load are cleared when an answer
 * arrives.
 */
package com.ixrevex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookDetailListImgAdapter;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.KeyValue;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.SearchCommendLocal;
import com.ixrevex.utils.HtmlUtil;

import java.util.List;

import org.jsoup.internal.StringUtil;

public class SearchFragment extends StatefulFragment
{
	/**
	 * Message codes the worker threads post; handleMessage routes each one to its parse method.
	 */
	private static final int HANDLER_HOT_IMG = 1;
	private static final int HANDLER_HOT_TXT = 2;
	private static final int HANDLER_PARSE_DATA = 3;
	private static final int HANDLER_PARSE_MORE_DATA = 4;
	/**
	 * Rows per search page; a page with exactly this many rows means more may follow.
	 */
	private final int pageSize = 20;

	private MainActivity pActivity;
	private EditText etSearch;
	private ImageView clearWord,searchBtn;
	/**
	 * Current query as trimmed on the last search click; searchBook reads it when its thread runs,
	 * and it is set to null whenever the field is emptied.
	 */
	private String key = null;
	/**
	 * Channel value for the hot lists, read from CommonLocal; the toggle switches it between 2 and
	 * 1.
	 */
	private int sex = 2;
	private TextView txtChangeSex;
	
	private View resultLayout,noDataView,errorView;
	private ListView lvImg;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout backPanel;
	private CommonAdapter<HotImg> hotImgadapter;
	private CommonAdapter<KeyValue> txtAdapter;
	private View imgPanel;
	private View txtPanel;
	private GridView gvTxt;
	
	private BookDetailListImgAdapter resultAdapter;

	@Override
	protected int setContentView()
	{
		return R.layout.fragment_search;
	}
	
	@Override
	protected void initViews(View contentView)
	{
		super.initViews(contentView);
		sex = CommonLocal.getInstance().getSex();
		pActivity = (MainActivity) getActivity();
		backPanel = (LinearLayout) contentView.findViewById(R.id.backpanel);
		
		etSearch =  (EditText) contentView.findViewById(R.id.searchKey);
		// The watcher and key listener use fields assigned further down, which is fine because
		// they only fire on later input.
		etSearch.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s != null && !TextUtils.isEmpty(s)){
					clearWord.setVisibility(View.VISIBLE);
				}else{
					key = null;
					clearWord.setVisibility(View.GONE);
				}
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acting only on ACTION_UP gives one search per Enter press, and returning true
				// keeps the key from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
				{
					searchBtn.performClick();
					return true;
				}
				return false;
			}
		});
		clearWord = (ImageView) contentView.findViewById(R.id.clearWord);
		clearWord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				key = null;
				etSearch.setText(null);
				lvImg.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
			}
		});
		searchBtn = (ImageView) contentView.findViewById(R.id.buttonsearch);
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				key = etSearch.getText().toString().trim();
				// A blank query shows a hint and leaves the current screen as it is.
				if (StringUtil.isBlank(key))
				{
					Toast.makeText(getActivity(), getString(R.string.key_is_null_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				lvImg.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				pActivity.DialogShow();
				backPanel.setBackgroundResource(R.drawable.loadingbg);
				searchBook(false);
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The header holds the hot-word grid and both hot panels, so they scroll together with the
		// hot book list it is attached to.
		View headerView = inflater.inflate(R.layout.search_commend,null);
		txtPanel = headerView.findViewById(R.id.txtPanel);
		
		imgPanel = headerView.findViewById(R.id.imgPanel);
		txtChangeSex = (TextView) headerView.findViewById(R.id.btnChangeSex);
		if(sex == 2)
			txtChangeSex.setText("男频热搜");
		else
			txtChangeSex.setText("女频热搜");
		txtChangeSex.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label is set to the channel the next tap will switch to; loadCommend stores
				// the new value in sex before its threads read it.
				if(sex == 2)
				{
					loadCommend(1);
					txtChangeSex.setText("女频热搜");
				}
				else
				{
					loadCommend(2);
					txtChangeSex.setText("男频热搜");
				}
			}
		});
		lvImg = (ListView) contentView.findViewById(R.id.hotImg);
		// Passing false makes the header unselectable, so its taps don't reach the item click
		// listener.
		lvImg.addHeaderView(headerView, null, false);
		hotImgadapter = new CommonAdapter<HotImg>(getActivity(), R.layout.free_book_list_item)
		{
			@Override
			public void convert(ViewHolder helper, HotImg item, int position)
			{
				helper.setText(R.id.bookName, item.getName());
				helper.setText(R.id.bookAuthor, item.getAuthor());
				helper.setText(R.id.bookDesc, item.getDescription());
				helper.setImageByUrl(R.id.bookCover, item.getCover());
				helper.getView(R.id.isFree).setVisibility(View.GONE);
			}
		};
		lvImg.setAdapter(hotImgadapter);
		lvImg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 列表带有一个头部视图
				HotImg img = hotImgadapter.getItem(position - 1);
				goToBookDetail(img.getBId());
			}
		});
		
		gvTxt = (GridView) headerView.findViewById(R.id.hotTxt);
		txtAdapter = new CommonAdapter<KeyValue>(getActivity(), R.layout.fragment_searchhot_itemtxt)
		{

			@Override
			public void convert(ViewHolder helper, KeyValue item, int position)
			{
				// The item layout's root view is itself the TextView, so the row view is cast
				// straight to it.
				TextView txt = (TextView) helper.getConvertView();
				txt.setText(item.getValue());
			}
		};
		gvTxt.setAdapter(txtAdapter);	
		
		gvTxt.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				KeyValue keyValue = txtAdapter.getItem(position);
				etSearch.setText(keyValue.getValue());
				// Goes through the search button so a hot word follows the same path as a typed
				// query.
				searchBtn.performClick();
			}
		});
		
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		final ListView listView = pullToRefreshListView.getRefreshableView();
		resultAdapter = new BookDetailListImgAdapter(getActivity());
		listView.setAdapter(resultAdapter);
		int spacePadding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
		listView.setPadding(spacePadding, 0, spacePadding, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This list has no header view, so the position maps straight to the adapter row.
				AppBookDetail bookDetail = resultAdapter.getItem(position);
				goToBookDetail(bookDetail.getBId());
			}
		});
		
		resultLayout = contentView.findViewById(R.id.result);
		FrameLayout framContainer = (FrameLayout) resultLayout.findViewById(R.id.container);
		framContainer.addView(pullToRefreshListView);
		noDataView = resultLayout.findViewById(R.id.no_data);
		errorView = resultLayout.findViewById(R.id.error);
		// Retrying clicks search again, which re-reads the query from the field.
		errorView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				errorView.setVisibility(View.GONE);
				searchBtn.performClick();
			}});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down restarts at page one and replaces the rows; pull-up asks for the next
				// page and appends.
				searchBook(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				searchBook(true);
			}
		});
	}

	@Override
	protected void prepareData()
	{
		super.prepareData();
		pActivity.DialogShow();
		backPanel.setBackgroundResource(R.drawable.loadingbg);
		// The hot panels of the current channel are loaded at once; their answers clear the loading
		// state.
		loadCommend(0);
	}
	
	private void loadBlank()
	{
		imgPanel.setVisibility(View.GONE);
		txtPanel.setVisibility(View.GONE);
		pActivity.DialogDismiss();
		backPanel.setBackgroundResource(R.drawable.none);
	}
	
	/**
	 * Loads hot words and hot books on two threads, each reading SearchFragment.this.sex, so a
	 * value above zero must be stored first; zero keeps the current channel. If an adapter is
	 * still empty, its cached list is posted first for a quick display. The network result is then
	 * posted in finally, so a failure posts null, and that same result is written back to the
	 * cache.
	 */
	private void loadCommend(int sex)
	{
		if(sex > 0)
			this.sex = sex;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<KeyValue> txtList = null;
				try
				{
					if(txtAdapter.getCount() == 0)
					{
						txtList = SearchCommendLocal.getInstance().getKeyValues();
						if(txtList != null && !txtList.isEmpty())
							handler.sendMessage(handler.obtainMessage(HANDLER_HOT_TXT, txtList));
					}
					
					txtList = BookUtils.getHotText(SearchFragment.this.sex);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					handler.sendMessage(handler.obtainMessage(HANDLER_HOT_TXT, txtList));
					SearchCommendLocal.getInstance().setKeyValues(txtList);
				}
			}
		}).start();
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<HotImg> hotImgs = null;
				try
				{
					if(hotImgadapter.getCount() == 0)
					{
						hotImgs = SearchCommendLocal.getInstance().getHotImgs();
						if(hotImgs != null && !hotImgs.isEmpty())
							handler.sendMessage(handler.obtainMessage(HANDLER_HOT_IMG, hotImgs));
					}
					
					hotImgs = BookUtils.getHotImg(SearchFragment.this.sex);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					handler.sendMessage(handler.obtainMessage(HANDLER_HOT_IMG, hotImgs));
					SearchCommendLocal.getInstance().setHotImgs(hotImgs);
				}
			}
		}).start();
	}

	/**
	 * Page one is requested for a new search; a load-more requests one past the page count
	 * CommonHttpTools reports for the rows already shown (for 40 rows at 20 per page, page 3 if it
	 * reports 2). Introductions are turned from HTML into text before posting, and finally posts
	 * null if the request threw.
	 */
	private void searchBook(final boolean isLoadMore)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<AppBookDetail> list = null;
				try
				{
					int curPage = 1;
					if (isLoadMore)
					{
						int totalPage = CommonHttpTools.GetPageCount(resultAdapter.getCount(), pageSize);
						curPage = 1 + totalPage;
					}
					list = BookUtils.getBookList(curPage, key);
					if(list != null && !list.isEmpty())
					{
						for(AppBookDetail bookDetail : list)
						{
							bookDetail.setIntroduction(HtmlUtil.getTextFromHtml(bookDetail.getIntroduction()));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(isLoadMore)
						handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_MORE_DATA,list));
					else {
						handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_DATA,list));
					}
				}
			}
		}).start();
	}
	
	/**
	 * Shows the result area in one of three states: null means the request failed and shows the
	 * error view, empty shows the no-data view, anything else replaces the rows. The pull-down and
	 * loading states are cleared in every case.
	 */
	private void parseData(List<AppBookDetail> list)
	{
		lvImg.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		if(list == null)
		{
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		else if (list.isEmpty())
		{
			pullToRefreshListView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
		else
		{
			errorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
			resultAdapter.replace(list);
		}
		pullToRefreshListView.onPullDownRefreshComplete();
		pActivity.DialogDismiss();
		backPanel.setBackgroundResource(R.drawable.none);
	}
	
	/**
	 * A failed page leaves the rows and the more-data flag unchanged and shows a toast; an empty
	 * page ends paging; otherwise the rows are appended and a short page such as 13 rows ends
	 * paging.
	 */
	private void parseMoreData(List<AppBookDetail> list) {
		if (list == null)
		{
			showToast("加载数据失败，可能是网络问题");
		}
		else if (list.isEmpty()) {
			pullToRefreshListView.setHasMoreData(false);
		}else {
			pullToRefreshListView.setHasMoreData(list.size() == pageSize);
			resultAdapter.append(list);
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}
	
	private void goToBookDetail(int bId)
	{
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", bId);
		startActivity(intent);
	}

	/**
	 * Returns true after leaving the result view for the hot lists with the query cleared, or
	 * false when results weren't showing so nothing changed.
	 */
	public boolean isBack()
	{
		if (resultLayout.getVisibility() == View.VISIBLE)
		{
			key = null;
			etSearch.setText(null);
			clearWord.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			lvImg.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so the parse methods run there
	 * and not on the worker threads.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A message arriving after the fragment has detached only clears the loading state and
			// touches nothing else.
			if (isFinishing())
			{
				pActivity.DialogDismiss();
				backPanel.setBackgroundResource(R.drawable.none);
				return;
			}
			switch (msg.what)
			{
			case HANDLER_HOT_IMG:
				parseHotImgs((List<HotImg>) msg.obj);
				break;
				
			case HANDLER_HOT_TXT:
				parseKeyValues((List<KeyValue>) msg.obj);
				break;
				
			case HANDLER_PARSE_DATA:
				parseData((List<AppBookDetail>) msg.obj);
				break;
			case HANDLER_PARSE_MORE_DATA:
				parseMoreData((List<AppBookDetail>) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * A non-empty list replaces the hot books and scrolls back to the top; null or empty keeps
	 * what is shown and hides the panel only if nothing was ever loaded. Each hot answer, cached
	 * or fresh, clears the loading state, so the first one to arrive ends it.
	 */
	private void parseHotImgs(List<HotImg> data)
	{
		if(data != null && !data.isEmpty())
		{
			hotImgadapter.setData(data);
			imgPanel.setVisibility(View.VISIBLE);
			lvImg.setVisibility(View.VISIBLE);
			if (lvImg.getScrollY() > 0)
	        {
				lvImg.scrollTo(0, 0);
	        }
		}
		else if(hotImgadapter.getCount() == 0)
		{
			imgPanel.setVisibility(View.GONE);
		}
		pActivity.DialogDismiss();
		backPanel.setBackgroundResource(R.drawable.none);
	}
	
	private void parseKeyValues(List<KeyValue> data)
	{
		// Same rules as parseHotImgs, applied to the hot-word grid and its panel.
		if(data != null && !data.isEmpty())
		{
			txtAdapter.setData(data);
			txtPanel.setVisibility(View.VISIBLE);
			lvImg.setVisibility(View.VISIBLE);
			if (lvImg.getScrollY() > 0)
	        {
				lvImg.scrollTo(0, 0);
	        }
		}
		else if(txtAdapter.getCount() == 0)
		{
			txtPanel.setVisibility(View.GONE);
		}
		
		pActivity.DialogDismiss();
		backPanel.setBackgroundResource(R.drawable.none);
	}

	@Override
	public void onDestroy()
	{
		pActivity.DialogDismiss();
		// Dropping queued messages keeps answers from threads still running out of the parse
		// methods after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

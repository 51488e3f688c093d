/*
 * Shows a ranking screen whose tabs switch between a recommended list and three ranked lists, each
 * of which depends on the "sex" extra. initActivityViews sets the recommended list as the starting
 * source, prepareActivityData starts the first fetch, and loadData runs each fetch on a new thread
 * that posts its result to the handler. parseInitData replaces the rows and parseMoreData appends
 * them. A tab change rewrites the shared source fields, bumps loadId and reloads, so answers from
 * the previous tab are ignored.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.BookDetailListImgAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookRankActivity extends BaseActivity {
    /**
     * Message type for a first page, which replaces the rows; HANDLER_LOAD_MORE marks a page to
     * append.
     */
    private static final int HANDLER_INIT_LIST = 1;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Page size for the ranked and category sources; a result of exactly this size keeps scroll
     * loading on.
     */
    private final int pageSize = 20;
    private BookDetailListImgAdapter adapter;
    private Dialog dialog;

    FrameLayout container;
    private RadioGroup groupClass;
    private View noDataView;
    private View errorView;

    /**
     * At most one flag is set: isRank for a ranked list chosen by sClass, isRankCmt for the
     * recommended list chosen by bClass; with both false, loadData falls to the category list.
     */
    private boolean isRank = false;
    private boolean isRankCmt = false;
    private String sClass = "0";  //小分类
    private String bClass = "0";  //大分类
    /**
     * From the "sex" extra, 1 by default; 1 selects one set of class codes and any other value the
     * other set.
     */
    private int sex;
    private static final int HANDLER_LOAD_MORE = 2;
    // Counts the tab switches; each answer carries the number it was asked under.
    private int loadId = 0;

    /**
     * Receives the results of loadData on the main thread. When the activity is finishing, the
     * result is dropped and only the dialog is closed. An answer asked for under an earlier tab
     * is dropped too.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            if (msg.arg1 != loadId)
                return;
            switch (msg.what) {
                case HANDLER_INIT_LIST:
                    parseInitData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    parseMoreData(msg.obj);
                    break;
            }
        }

    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookrankactivity);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        // button back
        View backBtn = findViewById(R.id.btnLeft);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // title
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(getString(R.string.ranking));
        groupClass = (RadioGroup) findViewById(R.id.groupClass);
        groupClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resets all source fields first, so no value from the previous tab carries into
                // the new one.
                bClass = "0";
                sClass = "0";
                isRank = false;
                isRankCmt = false;

                // With sex 1 the three rank radios map to sClass "1", "2", "3"; otherwise to "4",
                // "5", "6". Any other checked id switches to the recommended list with bClass "2"
                // for sex 1 and "3" otherwise.
                switch (checkedId) {
                    case R.id.radio_1:
                        if (sex == 1) {
                            sClass = "1";
                        } else {
                            sClass = "4";
                        }
                        isRank = true;
                        break;
                    case R.id.radio_2:
                        if (sex == 1) {
                            sClass = "2";
                        } else {
                            sClass = "5";
                        }
                        isRank = true;
                        break;
                    case R.id.radio_3:
                        if (sex == 1) {
                            sClass = "3";
                        } else {
                            sClass = "6";
                        }
                        isRank = true;
                        break;
                    default:
                        sClass = "0";
                        bClass = sex == 1 ? "2" : "3";
                        isRankCmt = true;
                }

                reloadList();
            }
        });

        // 男 女
        sex = getIntent().getIntExtra("sex", 1);
        if (sex == 1) {
            bClass = "2";
        } else {
            bClass = "3";
        }
        // The starting source matches the listener's default branch: the recommended list for the
        // bClass chosen above.
        isRank = false;
        isRankCmt = true;
        noDataView = findViewById(R.id.no_data);
        errorView = findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadData(false);
            }
        });

        adapter = new BookDetailListImgAdapter(this);
        // Every source on this screen is ranked, so rank mode is set once here.
        adapter.showRank();

        pullToRefreshListView = new PullToRefreshListView(this);
        pullToRefreshListView.setPullLoadEnabled(false);
        // Scrolling to the end, not a pull-up gesture, triggers onPullUpToRefresh for the next
        // page.
        pullToRefreshListView.setScrollLoadEnabled(true);

        ListView listView = pullToRefreshListView.getRefreshableView();
        int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        listView.setPadding(padding, 0, padding, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookRankActivity.this, BookDetailActivity.class);
                // Opens the detail screen with the tapped row's book id as "bid".
                intent.putExtra("bid", adapter.getItem(position).getBId());
                startActivity(intent);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

        });

        container = (FrameLayout) findViewById(R.id.container);
        container.addView(pullToRefreshListView);

        // Created last; the retry click and prepareActivityData show it, so they rely on this
        // method having run.
        dialog = new DefaultLoadDialog(this, R.style.loading_dialog);

    }

    /**
     * Clears the adapter before the refetch, so a later load-more counts pages from zero for the
     * new ranking. Loads still running for the old tab are left behind: their answers are dropped.
     */
    private void reloadList() {
        final List<AppBookDetail> datas = new ArrayList<AppBookDetail>();
        dialog.show();
        adapter.setData(datas);
        loadId++;
        // Ends any pending load-more indicator now, since that load's answer now carries an old
        // loadId and will never reach parseMoreData.
        pullToRefreshListView.onPullUpRefreshComplete();
        loadData(false);
    }

    @Override
    protected void prepareActivityData() {
        // Hides the list and both status views, leaving only the dialog visible until
        // parseInitData decides.
        pullToRefreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        dialog.show();
        loadData(false);
    }

    /**
     * Fetches one page on a new thread and always posts one message tagged with the loadId of the
     * call.
     */
    private void loadData(final boolean loadMore) {
        // The load number and the row count are taken on the main thread.
        final int id = loadId;
        final int count = adapter.getCount();
        new Thread(new Runnable() {
            public void run() {
                List<AppBookDetail> data = null;
                try {
                    // Page 1 for a first load; for a load-more, the page after the count
                    // GetPageCount gives for the rows shown and pageSize.
                    int page = 1;
                    if (loadMore) {
                        int loaded = CommonHttpTools.GetPageCount(count, pageSize);
                        page = loaded + 1;
                    }

                    if (isRank) {
                        data = BookUtils.getBookListRank(page, sClass);
                    } else if (isRankCmt) {
                        // the recommended list comes as a single page
                        if (page == 1) {
                            data = ConvertAppBookDetail(BookUtils.getCommendImg(Integer.parseInt(bClass), 10, 100));
                        } else {
                            data = new ArrayList<AppBookDetail>();
                        }
                    } else {
                        // Only reached when neither flag is set; no filter codes are sent from
                        // this screen.
                        data = BookUtils.getBookList(page, bClass, sClass, "", "");
                    }

                    // Each introduction is replaced in place by HtmlUtil's plain-text version of
                    // it.
                    if (data != null && !data.isEmpty()) {
                        for (AppBookDetail item : data) {
                            String desc = item.getIntroduction();
                            desc = HtmlUtil.getTextFromHtml(desc);
                            item.setIntroduction(desc);
                        }
                    }
                } catch (Exception e) {
                    // A failure, including a bClass that Integer.parseInt rejects, leaves data
                    // null: the error view for a first page, the end of the list for a load-more.
                    e.printStackTrace();
                } finally {
                    // Posting from finally means the dialog and the refresh indicators are closed
                    // even after an exception.
                    if (loadMore) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, id, 0, data));
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, id, 0, data));
                    }
                }
            }
        }).start();
    }

    /**
     * Builds one AppBookDetail per recommended entry, in order, with the cover used for both
     * sizes.
     */
    private List<AppBookDetail> ConvertAppBookDetail(List<AppCommendImg> data) {
        List<AppBookDetail> datas = new ArrayList<AppBookDetail>();
        for (int i = 0; i < data.size(); i++) {
            AppBookDetail p = new AppBookDetail();
            p.setName(data.get(i).Name);
            p.setCoverSml(data.get(i).Cover);
            p.setCoverBig(data.get(i).Cover);
            p.setIntroduction(data.get(i).Description);
            p.setBId(data.get(i).BId);
            datas.add(p);
        }

        return datas;
    }

    /**
     * Null shows the error view, an empty list shows the no-data view and stops scroll loading,
     * and any rows replace the adapter's data.
     */
    private void parseInitData(Object obj) {
        List<AppBookDetail> data = (List<AppBookDetail>) obj;
        if (data == null) {
            pullToRefreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else if (data.size() == 0) {
            errorView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setHasMoreData(false);
        } else {
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
            // 20 rows keep scroll loading on; the recommended list with, say, 10 rows ends it at
            // once.
            pullToRefreshListView.setHasMoreData(data.size() == pageSize);
            adapter.setData(data);
        }

        // Closed in every branch, so the dialog shown by reloadList or a retry always goes away.
        dialog.dismiss();

        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    private void parseMoreData(Object obj) {
        List<AppBookDetail> data = (List<AppBookDetail>) obj;
        // An empty or failed page ends scroll loading; a partial page is appended and then ends
        // it.
        if (data == null || data.size() == 0) {
            pullToRefreshListView.setHasMoreData(false);
        } else {
            pullToRefreshListView.setHasMoreData(data.size() == pageSize);
            adapter.append(data);
        }
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check if users choose the night mode
        ReadSettingEntity settingEntity = new ReadSettingEntity(this);
        RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
        // Rechecked on each resume, so a night setting changed elsewhere shows on return.
        if (settingEntity.GetNightStatus()) {
            dayNightCover.setVisibility(View.VISIBLE);
        } else {
            dayNightCover.setVisibility(View.GONE);
        }
        // Paired with MobclickAgent.onPause for the analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // Clears queued results; a later post from a running thread reaches the isFinishing
        // branch, which only dismisses the dialog.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Shows a paged list of books for a category, a ranking or a recommended list, with the source
 * chosen from the launching intent's extras. initActivityViews builds the pull-to-refresh list and
 * the filter radios, and prepareActivityData starts the first fetch. loadData runs each fetch on a
 * new thread and posts the result to the handler, where parseInitData replaces the rows and
 * parseMoreData appends them. The loadId counter is shared by the filter reload path and the
 * handler, so only answers asked for under the current filter reach the adapter.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class BookListActivity extends BaseActivity {
    /**
     * Message type for a first-page result, which replaces the adapter's rows; HANDLER_LOAD_MORE
     * marks a next page to append.
     */
    private static final int HANDLER_INIT_LIST = 1;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Rows per page; a result of exactly this many rows is read as a sign that another page may
     * follow.
     */
    private final int pageSize = 20;
    private BookDetailListImgAdapter adapter;
    private Dialog dialog;

    FrameLayout container;
    /**
     * Shown when a first page comes back empty; errorView is shown when it comes back null, and a
     * tap on it retries.
     */
    private View noDataView;
    private View errorView;

    /**
     * Filter panel, made visible only for the category list; the word-count and progress radios
     * feed GetWords and GetProcess.
     */
    private LinearLayout classFiliterOne, classFiliterSec;
    private RadioGroup groupWords, groupProcess;

    /**
     * Set from the "to" extra in initActivityViews: 2 selects the ranked source, 3 the recommended
     * list, and any other value the filtered category list.
     */
    private boolean isRank = false;
    private boolean isRankCmt = false;
    private String sClass = "0";  //小分类
    private String bClass = "0";  //大分类

    private static final int HANDLER_LOAD_MORE = 2;
    // Counts the filter changes; each answer carries the number it was asked under.
    private int loadId = 0;

    /**
     * Runs on the main thread and receives the results of loadData. If the activity is finishing,
     * it only dismisses the dialog and drops the result, so no views are touched after finish. An
     * answer asked for under an earlier filter is dropped too.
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

    /**
     * Only sets the layout; views are bound in initActivityViews and the first fetch starts in
     * prepareActivityData, both overrides of BaseActivity methods.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        Intent intent = getIntent();
        // Missing extras leave both classes at "0".
        if (intent.hasExtra("sc")) {
            // 小分类
            sClass = intent.getStringExtra("sc");
        }

        if (intent.hasExtra("bc")) {
            // 大分类
            bClass = intent.getStringExtra("bc");
        }

        String fromClass = intent.getStringExtra("ctitle");
        // With "to" absent, from is 0, so neither flag is set and the filtered category list is
        // used.
        int from = intent.getIntExtra("to", 0);
        isRank = from == 2;
        isRankCmt = from == 3;

        classFiliterOne = (LinearLayout) findViewById(R.id.panelClassFliter);
        classFiliterSec = (LinearLayout) findViewById(R.id.panelClassFliterSec);
        groupWords = (RadioGroup) findViewById(R.id.groupWords);
        groupProcess = (RadioGroup) findViewById(R.id.groupProcess);

        // button back
        Button backBtn = (Button) findViewById(R.id.btnLeft);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(fromClass);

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
        // Ranked sources switch the adapter into its showRank mode and keep the filter panel
        // hidden; only the category list listens to the radio groups.
        if (isRank || isRankCmt) {
            adapter.showRank();
        } else {
            classFiliterOne.setVisibility(View.VISIBLE);

            groupWords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    reloadList();
                }
            });

            groupProcess.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    reloadList();
                }
            });
        }


        pullToRefreshListView = new PullToRefreshListView(this);
        pullToRefreshListView.setPullLoadEnabled(false);
        // The next page is requested by scrolling to the end rather than by a pull-up gesture;
        // either way it arrives through onPullUpToRefresh.
        pullToRefreshListView.setScrollLoadEnabled(true);

        ListView listView = pullToRefreshListView.getRefreshableView();
        int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        listView.setPadding(padding, 0, padding, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
                // Opens the detail screen for the tapped row, passing that book's id as "bid".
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

        // Created last in initActivityViews, so the retry click and prepareActivityData, which
        // both show it, rely on this method having run.
        dialog = new DefaultLoadDialog(this, R.style.loading_dialog);

    }

    /**
     * Clears the adapter before refetching, so the list does not show stale rows for the old
     * filter. The cleared count also keeps a later load-more from computing a page past the old
     * results. Loads still running for the old filter are left behind: their answers are dropped.
     */
    private void reloadList() {
        final List<AppBookDetail> datas = new ArrayList<AppBookDetail>();
        dialog.show();
        adapter.setData(datas);
        loadId++;
        // Closes any pending load-more indicator now, because that load's answer carries the old
        // loadId and will be dropped before parseMoreData could close it.
        pullToRefreshListView.onPullUpRefreshComplete();
        loadData(false);
    }

    /**
     * Maps the checked word-count radio to the code sent to getBookList: radio_w_1 to radio_w_3
     * give "1" to "3"; no selection (id -1) or any other id gives "0".
     */
    private String GetWords() {
        String words;
        switch (groupWords.getCheckedRadioButtonId()) {
            case R.id.radio_w_1:
                words = "1";
                break;
            case R.id.radio_w_2:
                words = "2";
                break;
            case R.id.radio_w_3:
                words = "3";
                break;
            default:
                words = "0";
        }
        return words;
    }

    /**
     * Same mapping for the progress radios: radio_p_1 gives "1", radio_p_2 gives "2", anything
     * else "0".
     */
    private String GetProcess() {
        String process;
        switch (groupProcess.getCheckedRadioButtonId()) {
            case R.id.radio_p_1:
                process = "1";
                break;
            case R.id.radio_p_2:
                process = "2";
                break;
            default:
                process = "0";
        }
        return process;
    }

    @Override
    protected void prepareActivityData() {
        // Hides the list and both status views, so only the loading dialog is seen until
        // parseInitData chooses which one to show.
        pullToRefreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        dialog.show();
        loadData(false);
    }

    /**
     * Fetches one page on a new thread and, whatever happens, posts exactly one message tagged
     * with the loadId current at the call.
     */
    private void loadData(final boolean loadMore) {
        // The load number, the radio groups and the row count are read here on the main thread.
        final int id = loadId;
        final String words = GetWords();
        final String process = GetProcess();
        final int count = adapter.getCount();
        new Thread(new Runnable() {
            public void run() {
                List<AppBookDetail> data = null;
                try {
                    // A first-page load asks for page 1; a load-more asks for the page after the
                    // count GetPageCount derives from the rows already shown and pageSize.
                    int page = 1;
                    if (loadMore) {
                        int loaded = CommonHttpTools.GetPageCount(count, pageSize);
                        page = loaded + 1;
                    }

                    // Source choice: the ranked list by sClass, the recommended list by bClass,
                    // otherwise the category list with both classes and the two filter codes.
                    if (isRank) {
                        data = BookUtils.getBookListRank(page, sClass);
                    } else if (isRankCmt) {
                        data = ConvertAppBookDetail(BookUtils.getCommendImg(Integer.parseInt(bClass), 10, 100));
                    } else {
                        data = BookUtils.getBookList(page, bClass, sClass, words, process);
                    }

                    // Each introduction is replaced in place by the plain text
                    // HtmlUtil.getTextFromHtml returns for it.
                    if (data != null && !data.isEmpty()) {
                        for (AppBookDetail item : data) {
                            String desc = item.getIntroduction();
                            desc = HtmlUtil.getTextFromHtml(desc);
                            item.setIntroduction(desc);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a bClass that Integer.parseInt rejects, leaves data
                    // null, which parseInitData shows as the error view and parseMoreData as the
                    // end of the list.
                    e.printStackTrace();
                } finally {
                    // Sending from finally means the handler is reached even after an exception,
                    // so the dialog and the refresh indicators still get closed.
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
     * Copies name, cover (into both the small and big cover), description and id of each
     * recommended entry into a new AppBookDetail, keeping the order; other fields keep their
     * defaults.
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
     * Picks one of three states: null shows the error view, an empty list shows the no-data view
     * and stops scroll loading, and any rows replace the adapter's data.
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
            // A full page of 20 keeps scroll loading on; 13 rows means this was the last page.
            pullToRefreshListView.setHasMoreData(data.size() == pageSize);
            adapter.setData(data);
        }

        // The dialog and the pull-down indicator are closed in every branch, including the error
        // one.
        dialog.dismiss();

        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    /**
     * An empty or failed page ends scroll loading; a partial page, say 7 rows, is still appended
     * and then ends it.
     */
    private void parseMoreData(Object obj) {
        List<AppBookDetail> data = (List<AppBookDetail>) obj;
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
        // Rechecked on every resume, so a night setting changed on another screen shows when the
        // user returns here.
        if (settingEntity.GetNightStatus()) {
            dayNightCover.setVisibility(View.VISIBLE);
        } else {
            dayNightCover.setVisibility(View.GONE);
        }
        // Paired with MobclickAgent.onPause in onPause for the analytics session.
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
        // Drops result messages still queued; a thread that posts later is caught by the
        // isFinishing check, which only dismisses the dialog.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

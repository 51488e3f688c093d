/*
 * Shows the signed-in user's order log one page of 20 rows at a time, for a date range picked from
 * a drop-down. Worker threads fetch pages through UserUtils.getExchangeLog and the range labels
 * through AppTools.GetDB, then post each result to handler, which applies it to the views on the
 * main thread. Two pieces of state decide what the next request asks for: dbSelect picks the
 * range, and the adapter's row count picks the page. initActivityViews must run before
 * prepareActivityData, because the latter uses the list, status views and dialog that the former
 * builds.
 */
package com.ixrevex;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.SpinerAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.AppTools;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.SpinerPopWindow;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppExchangeLog;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements SpinerAdapter.IOnItemSelectListener {
    /**
     * Shown instead of the list when a page-1 request returns an empty list or status CODE_101.
     */
    private View noDataView;
    /**
     * Shown when a page-1 request fails or returns a status other than CODE_101; tapping it
     * retries page 1.
     */
    private View errorView;
    private PullToRefreshListView pullToRefreshListView;
    private CommonAdapter<AppExchangeLog> adapter;
    /**
     * Number of rows asked for per request; a reply with exactly this many rows is taken to mean
     * more pages may follow.
     */
    private final int pageSize = 20;
    private Dialog dialog;

    private final static int HANDLER_INIT = 1;
    private final static int HANDLER_LOAD_MORE = 2;
    private final static int HANDLER_LOAD_DB = 3;
    /**
     * Index of the chosen range in mListType, sent as the last argument of getExchangeLog; 0
     * selects the first entry.
     */
    private int dbSelect = 0;


    private SpinerAdapter mAdapter;
    /**
     * Labels for the range drop-down; the two fixed entries are replaced once the HANDLER_LOAD_DB
     * reply arrives.
     */
    private List<String> mListType = new ArrayList<String>();
    private TextView mTView;
    SpinerPopWindow mSpinerPopWindow;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, a late reply only dismisses the loading dialog and
            // touches no views.
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT:
                    initData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    // A next page of a range that is no longer chosen is dropped.
                    initMoreData(msg.arg1 == dbSelect ? msg.obj : null);
                    break;
                case HANDLER_LOAD_DB:
                    // The new list replaces the field, so onItemClick reads its labels from the
                    // loaded list from then on.
                    mListType = (List<String>) msg.obj;
                    mAdapter.refreshData(mListType, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.my_order));

        noDataView = findViewById(R.id.no_data);
        View imageView = noDataView.findViewById(R.id.ivHint);
        imageView.setVisibility(View.GONE);

        TextView tvHint = (TextView) noDataView.findViewById(R.id.tvHint);
        tvHint.setText(getString(R.string.not_order_history));
        errorView = findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadData(false);
            }
        });

        pullToRefreshListView = new PullToRefreshListView(this);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);

        // Pull-down reloads page 1 and replaces the rows, while pull-up appends the next page;
        // both go through loadData.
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
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgf3)));
        // The same size from applyDimension(10) serves as the divider height and the left and
        // right padding.
        int padding = applyDimension(10);
        listView.setDividerHeight(padding);
        listView.setPadding(padding, 0, padding, 0);
        adapter = new CommonAdapter<AppExchangeLog>(this, R.layout.order_history_item) {
            @Override
            public void convert(ViewHolder helper, AppExchangeLog item,int position) {
                helper.setText(R.id.bookName, String.format(context.getString(R.string.bookname), item.getBookName()));
                TextView tvChapterName = (TextView) helper.getView(R.id.chapterName);
                // Rows with book id 0 hide both the type label and the chapter name.
                if (item.getBookId() == 0) {
                    helper.getView(R.id.type).setVisibility(View.GONE);
                    tvChapterName.setVisibility(View.GONE);
                } else {
                    // Full-book orders show no chapter. The type and chapter views are shown or
                    // hidden on each bind because list rows are reused.
                    helper.getView(R.id.type).setVisibility(View.VISIBLE);
                    if (item.isFull()) {
                        helper.setText(R.id.type, context.getString(R.string.order_type_full));
                        tvChapterName.setVisibility(View.GONE);
                    } else {
                        tvChapterName.setText(item.getChapterName());
                        tvChapterName.setVisibility(View.VISIBLE);
                        helper.setText(R.id.type, context.getString(R.string.order_type_chapter));
                    }
                }
                // A moneyClass of 1 picks the moneyGive format string; any other value uses the
                // money format.
                if (item.getMoneyClass() == 1) {
                    //体验币
                    helper.setText(R.id.money, String.format(context.getString(R.string.moneyGive), item.getBookMoney()));
                } else {
                    helper.setText(R.id.money, String.format(context.getString(R.string.money), item.getBookMoney()));
                }
                helper.setText(R.id.time, item.getCreateDate());
            }
        };
        listView.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.container)).addView(pullToRefreshListView);

        mTView = (TextView) findViewById(R.id.tv_value);
        mTView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow();
            }
        });
        // Placeholder labels shown until GetDB's reply replaces the list.
        mListType.add("最近订阅");
        mListType.add("2个月之前");
        mAdapter = new SpinerAdapter(this, mListType);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(this);
        GetDB();
    }

    /**
     * Reads the range labels off the main thread and hands them to handler as HANDLER_LOAD_DB.
     */
    private void GetDB() {
        //获取数据库时间范围
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_DB, AppTools.GetDB()));
            }
        }).start();
    }

    @Override
    protected void prepareActivityData() {
        super.prepareActivityData();
        // All three content views start hidden, and the dialog stays up; initData leaves exactly
        // one view showing when the first page arrives, then dismisses the dialog.
        pullToRefreshListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        dialog.show();
        loadData(false);
    }

    /**
     * With more=false this asks for page 1, whose reply replaces the rows; with more=true it asks
     * for the page after the rows already shown, whose reply is appended.
     */
    private void loadData(final boolean more) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int page;
                // The range is copied before the request so that the reply can be matched to it.
                // For a next page it travels in arg1 and is compared with dbSelect when the reply
                // lands.
                final int select = dbSelect;
                if (more) {
                    // The page number is one more than CommonHttpTools.GetPageCount returns for
                    // the rows already in the adapter.
                    page = CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1;
                } else {
                    page = 1;
                }
                Object result = UserUtils.getExchangeLog(UserLocal.getInstance().getUser().getId(), page, pageSize,select);
                if (more) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, select, 0, result));
                } else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_INIT, result));
                }
            }
        }).start();
    }

    /**
     * Handles a page-1 reply. A null reply means the request failed, a List holds the rows, and
     * anything else is read as a ZheStatus. The pull-down state ends first, and the dialog is
     * dismissed at the end whichever case applies.
     */
    protected void initData(Object obj) {
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
        if (obj == null) {
            noDataView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

        } else {
            if (obj instanceof List) {
                List<AppExchangeLog> list = (List<AppExchangeLog>) obj;
                if (list.size() == 0) {
                    errorView.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    adapter.setData(list);
                    // A full page of 20 rows leaves next-page loading on; a page of, for example,
                    // 13 rows turns it off.
                    pullToRefreshListView.setHasMoreData(list.size() == pageSize);
                }
            } else {
                pullToRefreshListView.setVisibility(View.GONE);
                ZheStatus zheStatus = (ZheStatus) obj;
                // Status CODE_101 is shown as an empty log, not as an error; any other status
                // shows the error view and a toast with its message.
                if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_101) {
                    errorView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    showToast(zheStatus.getErrorMessage());
                }

            }
        }
        dialog.dismiss();
    }

    /**
     * Handles a next-page reply. The pull-up state ends first, so the footer stops even when the
     * reply is null, either from a failed request or because its range is no longer chosen, and
     * nothing else changes.
     */
    protected void initMoreData(Object obj) {
        pullToRefreshListView.onPullUpRefreshComplete();
        if (obj == null) {
            return;
        }
        if (obj instanceof List) {
            List<AppExchangeLog> list = (List<AppExchangeLog>) obj;
            if (list.size() > 0) {
                // Rows are appended after those already shown, so the next page number computed in
                // loadData grows with them.
                adapter.append(list);
                pullToRefreshListView.setHasMoreData(list.size() == pageSize);
            } else {
                // An empty page ends next-page loading.
                pullToRefreshListView.setHasMoreData(false);
            }
        } else {
            ZheStatus zheStatus = (ZheStatus) obj;
            // CODE_101 on a next page also ends loading; any other status only shows a toast and
            // leaves the rows as they are.
            if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_101) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                showToast(zheStatus.getErrorMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending replies are removed so that none reaches handleMessage after the activity is
        // gone.
        dialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * 显示PopWindow
     */
    private void showSpinWindow(){
        // The pop-up is made as wide as the label it drops from.
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }

    @Override
    public void onItemClick(int pos) {
        // A pick stores the new range and reloads page 1, whose reply replaces all rows.
        if (pos >= 0 && pos <= mListType.size()) {
            String value = mListType.get(pos);
            mTView.setText(value.toString());
            dbSelect = pos;
            loadData(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The night cover is shown or hidden on each resume, so it follows the reading setting as
        // it stands at that moment.
        ReadSettingEntity readSetting = new ReadSettingEntity(this);
        RelativeLayout layout_night = (RelativeLayout) findViewById(R.id.dayNightCover);
        if(readSetting.GetNightStatus()){
            layout_night.setVisibility(View.VISIBLE);
        }else{
            layout_night.setVisibility(View.GONE);
        }
    }

}

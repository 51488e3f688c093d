/*
 * Lists the signed-in user's own comments, twenty per page. Requests run on a worker thread and
 * post the raw response to the handler. Reloads go to parseData, which replaces the list and
 * chooses among the list, empty and error panels; loads of further pages go to parseMoreData,
 * which appends. The loading dialog covers the first load and retries, and parseData always
 * dismisses it. Tapping a row or its book link opens the book detail screen with the "bid" extra.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

public class MyCommentActivity extends BaseActivity implements android.view.View.OnClickListener {

    private static final int HANDLER_INIT_LIST = 1;
    private static final int HANDLER_LOAD_MORE = 2;

    /**
     * A response with exactly this many items is taken to mean more pages may follow.
     */
    private final int pageSize = 20;
    private PullToRefreshListView pullToRefreshListView;
    private CommonAdapter<AppCommentDetail> adapter;
    private FrameLayout container;
    private View noDataView,errorView;
    private Dialog dialog;

    /**
     * If the activity is finishing, only the loading dialog is dismissed and the response is
     * discarded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT_LIST://初始化列表
                    parseData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    parseMoreData(msg.obj);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        this.setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyCommentActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.my_comment));

        dialog = new UserLoadDialog(this, R.style.loading_dialog);

        pullToRefreshListView = new PullToRefreshListView(this);
        // Pull-up loading is off and scroll loading is on, so reaching the end of the list
        // triggers onPullUpToRefresh to fetch the next page.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        adapter = new CommonAdapter<AppCommentDetail>(this, R.layout.my_comment_item) {

            @Override
            public void convert(ViewHolder helper, AppCommentDetail item, int position) {
                helper.setText(R.id.bookName, String.format(context.getString(R.string.bookname), item.bookName));
                helper.setText(R.id.time, item.date);
                helper.setText(R.id.content, item.content);
                // Layer types exist from API 11, so older versions draw the dashed line without a
                // software layer.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    helper.getView(R.id.dashedLine).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                View tvLookBook = helper.getView(R.id.tvLookBook);
                // The tag carries the book id that onClick reads back; it is unboxed there as an
                // int.
                tvLookBook.setTag(item.bookId);
                tvLookBook.setOnClickListener(MyCommentActivity.this);
            }
        };

        ListView listview = pullToRefreshListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.bgf3)));
        // One value sets both the gap between rows and the left and right padding of the list.
        int divider = applyDimension(10);
        listview.setDividerHeight(divider);
        listview.setPadding(divider, 0, divider, 0);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppCommentDetail detail = adapter.getItem(position);
                Intent intent = new Intent(MyCommentActivity.this, BookDetailActivity.class);
                intent.putExtra("bid", detail.bookId);
                startActivity(intent);
            }
        });

        noDataView = findViewById(R.id.no_data);
        TextView noText = (TextView) noDataView.findViewById(R.id.tvHint);
        noText.setText(getString(R.string.no_my_comment));
        View noImg = noDataView.findViewById(R.id.ivHint);
        noImg.setVisibility(View.GONE);
        errorView = findViewById(R.id.error);
        // Tapping the error panel retries page 1 with the loading dialog shown.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadMyComment(false);
            }
        });

        container = (FrameLayout) findViewById(R.id.container);
        container.addView(pullToRefreshListView);
        // Pulling down reloads page 1, replacing the list; scrolling to the end requests the next
        // page and appends it.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyComment(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyComment(true);
            }
        });
    }

    @Override
    protected void prepareActivityData() {
        super.prepareActivityData();
        // All three panels stay hidden until the first response picks one to show.
        container.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        dialog.show();
        loadMyComment(false);
    }

    /**
     * The page is worked out inside the worker thread from the adapter's current size: page 1 for
     * a reload, otherwise one past the page count CommonHttpTools derives from that size and
     * pageSize. The more flag alone decides which handler message, and therefore which parser,
     * gets the response.
     */
    private void loadMyComment(final boolean more){
        new Thread(new Runnable() {

            @Override
            public void run() {
                int page = 1;
                if(more){
                    page = CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1;
                }
                // Both parsers treat the response as null (shown as a failure), as AppComment, or
                // else as ZheStatus.
                Object response = UserUtils.getComment(UserLocal.getInstance().getUser().getId(), page, pageSize);
                if(more){
                    handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, response));
                }else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, response));
                }
            }
        }).start();
    }

    /**
     * A null response or a null commentList shows the error panel, and an empty list shows the
     * empty panel. Any other response that is not an AppComment is cast to ZheStatus: status 101
     * shows the empty panel, and other statuses show the error panel with the server message as a
     * toast. Whatever the branch, the dialog is dismissed and the pull-down state is completed at
     * the end.
     */
    private void parseData(Object response) {
        if (response == null) {
            noDataView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else if (response instanceof AppComment) {
            AppComment data = (AppComment) response;
            if (data.commentList == null) {
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else if (data.commentList.size() == 0) {
                errorView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // For example, 20 returned items leave scroll loading on, while 13 items mark the
                // list as complete.
                pullToRefreshListView.setHasMoreData(data.commentList.size() == pageSize);
                adapter.setData(data.commentList);
            }
        } else {//解析错误操作
            ZheStatus status = (ZheStatus) response;
            if (status.getErrStatus() == 101) {
                errorView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                showToast(status.getErrorMessage());
            }

        }
        dialog.dismiss();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    /**
     * The panels are left untouched here. A null, empty or short page, or status 101, stops
     * further scroll loading. Any other error only shows a toast and keeps the current has-more
     * state, so the next scroll tries the same page again.
     */
    private void parseMoreData(Object response) {
        if (response == null) {
            pullToRefreshListView.setHasMoreData(false);
        } else if (response instanceof AppComment) {
            AppComment data = (AppComment) response;
            if (data.commentList == null || data.commentList.isEmpty()) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                pullToRefreshListView.setHasMoreData(data.commentList.size() == pageSize);
                // Items are appended after the existing ones; the adapter's new size drives the
                // next page number.
                adapter.append(data.commentList);
            }
        } else {//解析错误操作
            ZheStatus status = (ZheStatus) response;
            if (status.getErrStatus() == 101) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                showToast(status.getErrorMessage());
            }
        }
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here and clearing the handler keeps a late response from touching the views
        // or the dialog after destruction.
        dialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the book link is handled; it is registered on every row by the adapter's convert.
        if(id == R.id.tvLookBook){//看本书
            int bookId = (int) v.getTag();
            Intent intent = new Intent(MyCommentActivity.this, BookDetailActivity.class);
            intent.putExtra("bid", bookId);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读取日夜间状态
        ReadSettingEntity settings = new ReadSettingEntity(this);
        RelativeLayout night = (RelativeLayout) this.findViewById(R.id.dayNightCover);
        if (settings.GetNightStatus()) {
            night.setVisibility(View.VISIBLE);
        } else {
            night.setVisibility(View.GONE);
        }
    }
}

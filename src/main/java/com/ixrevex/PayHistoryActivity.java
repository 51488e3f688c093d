/*
 * Shows the signed-in user's top-up log one page of 20 rows at a time. Worker threads fetch pages
 * with UserUtils.getPaymentLog, and handler applies each result on the main thread. A page-1 reply
 * replaces the rows and leaves one of the list, the empty hint or the error view showing; a
 * next-page reply appends rows. The next page number comes from how many rows the adapter already
 * holds. initActivityViews must run before prepareActivityData, which uses the views it builds.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshListView;
import com.ixrevex.adapter.PayHistoryAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import java.util.List;

public class PayHistoryActivity extends BaseActivity {
    private View noDataView;
    private View errorView;
    private PullToRefreshListView pullToRefreshListView;
    private PayHistoryAdapter adapter;
    /**
     * Rows per request; a reply with exactly this many rows keeps next-page loading on.
     */
    private final int pageSize = 20;
    private Dialog dialog;

    private final static int HANDLER_INIT = 1;
    private final static int HANDLER_LOAD_MORE = 2;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the activity is finishing, a late reply only dismisses the dialog.
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT:
                    initData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    initMoreData(msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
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
        tvTitle.setText("充值记录        ");
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.moneyGiveRecord);
        // The right-hand button opens browserActivity and passes showinfo as 3.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, browserActivity.class);
                intent.putExtra("showinfo", 3);
                context.startActivity(intent);
            }
        });


        noDataView = findViewById(R.id.no_data);
        View imageView = noDataView.findViewById(R.id.ivHint);
        imageView.setVisibility(View.GONE);

        TextView tvHint = (TextView) noDataView.findViewById(R.id.tvHint);
        tvHint.setText(getString(R.string.not_pay_history));
        errorView = findViewById(R.id.error);
        // Tapping the error view hides it and retries page 1 behind the loading dialog.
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

        // Pull-down reloads page 1, and pull-up asks for the page after the rows already shown.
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
        // The same size serves as the divider height and as padding on every side of the list.
        int padding = applyDimension(10);
        listView.setDividerHeight(padding);
        listView.setPadding(padding, padding, padding, padding);
        adapter = new PayHistoryAdapter(this);
        listView.setAdapter(adapter);

        ((FrameLayout) findViewById(R.id.container)).addView(pullToRefreshListView);
    }

    @Override
    protected void prepareActivityData() {
        super.prepareActivityData();
        // All three content views start hidden while the dialog shows; initData leaves one of them
        // visible.
        pullToRefreshListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        dialog.show();
        loadData(false);
    }

    /**
     * More=false asks for page 1. More=true asks for the page one higher than
     * CommonHttpTools.GetPageCount returns for the adapter's count. Each call runs on a new thread
     * and posts its reply to handler as HANDLER_INIT or HANDLER_LOAD_MORE.
     */
    private void loadData(final boolean more) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int page;
                if (more) {
                    page = CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1;
                } else {
                    page = 1;
                }
                Object result = UserUtils.getPaymentLog(UserLocal.getInstance().getUser().getId(), page, pageSize);
                if (more) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, result));
                } else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_INIT, result));
                }
            }
        }).start();
    }

    /**
     * Handles a page-1 reply. A null reply is a failed request, a List holds the rows, and
     * anything else is read as a ZheStatus.
     */
    protected void initData(Object obj) {
        if (obj == null) {
            noDataView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

        } else {
            if (obj instanceof List) {
                List list = (List) obj;
                if (list.size() == 0) {
                    errorView.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    adapter.setData(list);
                    // A full page of 20 rows keeps next-page loading on; a page of 7 rows, for
                    // example, turns it off.
                    pullToRefreshListView.setHasMoreData(list.size() == pageSize);
                }
            } else {
                pullToRefreshListView.setVisibility(View.GONE);
                ZheStatus zheStatus = (ZheStatus) obj;
                // CODE_101 is shown as an empty log; any other status shows the error view and a
                // long toast with its message.
                if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_101) {
                    errorView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    Toast.makeText(this, zheStatus.getErrorMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
        // The dialog and the pull-down state end in every case, after the views are set.
        dialog.dismiss();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    /**
     * Handles a next-page reply. The pull-up state ends first, so a null reply from a failed
     * request stops the footer and changes nothing else.
     */
    protected void initMoreData(Object obj) {
        pullToRefreshListView.onPullUpRefreshComplete();
        if (obj == null) {
            return;
        }
        if (obj instanceof List) {
            List list = (List) obj;
            if (list.size() > 0) {
                adapter.append(list);
                pullToRefreshListView.setHasMoreData(list.size() == pageSize);
            } else {
                // An empty page ends next-page loading.
                pullToRefreshListView.setHasMoreData(false);
            }
        } else {
            ZheStatus zheStatus = (ZheStatus) obj;
            // CODE_101 also ends loading; any other status only shows a toast, and loading stays
            // enabled.
            if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_101) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                Toast.makeText(this, zheStatus.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // Pending replies are removed so that none is handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The night cover is re-applied on each resume from the current reading setting.
        ReadSettingEntity readSetting = new ReadSettingEntity(this);
        RelativeLayout layout_night = (RelativeLayout) findViewById(R.id.dayNightCover);
        if(readSetting.GetNightStatus()){
            layout_night.setVisibility(View.VISIBLE);
        }else{
            layout_night.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a list of free recommended books for the sex value passed in the intent, under a header
 * whose text depends on the day of the week. prepareActivityData hides every content view, shows
 * the loading dialog and calls loadData. loadData fetches on a background thread, turns each
 * book's introduction from HTML into text, and always posts the list to the handler. parseData
 * shows the error view for null, the empty view for an empty list, and otherwise fills the
 * adapter. Tapping a row opens BookDetailActivity for that book, after the header's position is
 * allowed for.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 * 限免推荐页
 */
public class FreeBookListActivity extends BaseActivity {
    private static final int HANDLER_PARSE_DATA = 1;    // 数据解析并填充列表
    private int sex;

    private ListView listView;
    private View noDataView;
    private View errorView;

    private CommonAdapter<AppBookDetail> adapter;
    private Dialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_booklist);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        Intent intent = getIntent();
        // Falls back to 1 when the caller sends no "sex" extra.
        sex = intent.getIntExtra("sex", 1);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FreeBookListActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.free_recommeded));

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attached below as a non-selectable list header.
        View headerView = mInflater.inflate(R.layout.free_book_list_header, null);
        initAdv(headerView);
        
        noDataView = findViewById(R.id.no_data);
        errorView = findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadData();
            }
        });

        adapter = new CommonAdapter<AppBookDetail>(this, R.layout.free_book_list_item) {

            @Override
            public void convert(ViewHolder holder, AppBookDetail appBookDetail, int position) {
                holder.setText(R.id.bookName, appBookDetail.getName());
                holder.setText(R.id.bookAuthor, appBookDetail.getAuthor());
                holder.setText(R.id.bookDesc, appBookDetail.getIntroduction());
                holder.setImageByUrl(R.id.bookCover, appBookDetail.getCoverSml());
                // The divider is hidden on the last row only. With 5 books, the row at position 4
                // has no line.
                if (getCount() - 1 == position) {
                    holder.getView(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.line).setVisibility(View.VISIBLE);
                }
            }
        };
        listView = (ListView) findViewById(R.id.listView);
        // The header takes list position 0, so every book sits one position below its adapter
        // index.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the first book gives position 1 and adapter item 0. Position 0, the
                // header, and anything past the last book are ignored.
                if (position > 0 && position <= adapter.getCount()) {
                    AppBookDetail bookDetail = adapter.getItem(position - 1);
                    Intent intent = new Intent(FreeBookListActivity.this, BookDetailActivity.class);
                    intent.putExtra("bid", bookDetail.getBId());
                    startActivity(intent);
                }
            }
        });

        dialog = new DefaultLoadDialog(this, R.style.loading_dialog);
    }

    @Override
    protected void prepareActivityData() {
        super.prepareActivityData();
        // All three content views stay hidden until parseData picks one.
        errorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        dialog.show();
        loadData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()){
                dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_PARSE_DATA:
                    parseData(msg.obj);
                    break;
            }
        }
    };

    private void initAdv(View headerView) {
        TextView tvAdv = (TextView) headerView.findViewById(R.id.tvAdv);
        Calendar calendar = Calendar.getInstance();
        // Monday and Tuesday show text 1, Wednesday and Thursday text 2, and Friday through Sunday
        // text 3.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek){
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
                tvAdv.setText(getString(R.string.free_adv_text1));
                break;
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
                tvAdv.setText(getString(R.string.free_adv_text2));
                break;
            default:
                tvAdv.setText(getString(R.string.free_adv_text3));
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if the fetch throws, which makes parseData show the error view. If
                // the HTML step throws instead, the list already fetched is posted with some
                // introductions still unconverted.
                List<AppBookDetail> list = null;
                try {
                    list = BookUtils.getFreeBookList(sex);
                    if (list != null && !list.isEmpty()) {
                        for(AppBookDetail entity :list){
                            String text = HtmlUtil.getTextFromHtml(entity.getIntroduction());
                            entity.setIntroduction(text);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Posting in finally makes sure the dialog is dismissed even after an
                    // exception.
                    handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_DATA, list));
                }
            }
        }).start();
    }

    private void parseData(Object object) {
        // The handler posts only the object built in loadData, which is a list of books or null.
        List<AppBookDetail> list = (List<AppBookDetail>) object;
        if (list == null) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            // A null list is a failure. The error view lets the user tap to retry.
            errorView.setVisibility(View.VISIBLE);
        } else if (list.isEmpty()) {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setData(list);
        }
        // Runs after every branch, so each load ends with the dialog closed.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Drops a load result still queued, so it never reaches views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

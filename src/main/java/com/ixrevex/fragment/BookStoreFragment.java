/*
 * Builds one channel of a book store page, chosen by sClass 1 to 4, with recommended-book
 * sections, a free-book section for channels 2 and 3, and an optional popup for one commended
 * book. initViews reads the arguments and wires every view. prepareData sets isLoad, so the next
 * onResume runs firstLoad once. firstLoad reads cached lists on a worker thread and posts them to
 * handler. Handler fills the page from the cache, then calls loadData and loadFreeData, which
 * fetch from the network, save to the cache and post the results back. Only handler, on the main
 * thread, touches views; isFirst and isFree carry state between these steps.
 */
package com.ixrevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshScrollView;
import com.ixrevex.BookClassActivity;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.BookListActivity;
import com.ixrevex.BookRankActivity;
import com.ixrevex.FreeBookListActivity;
import com.ixrevex.MApplication;
import com.ixrevex.MainActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookDetailGridImgAdapter;
import com.ixrevex.adapter.BookGridImgAdapter;
import com.ixrevex.adapter.BookListTxtAdapter;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.SlideShowAdView;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.local.BookStoreLocal;
import com.ixrevex.local.MainPreferences;

import java.util.List;

/**
 * One OnItemClickListener serves every grid and list on the page; onItemClick tells them apart by
 * the parent view id.
 */
public class BookStoreFragment extends StatefulFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Values for Message.what: 1 and 2 carry network results, 3 and 4 carry cached results read by
     * firstLoad.
     */
    private static final int HANDLER_FILLING_DATA = 1;
    private static final int HANDLER_PARSE_FREE_DATA = 2;
    private static final int HANDLER_FIRST_LOAD_DATA = 3;
    private static final int HANDLER_FIRST_LOAD_DATA_FREE = 4;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RadioGroup rgMenu;
    private View noDataView;
    private View errorView;
    /**
     * True when the cached main list was null or empty. parseData then treats the network result
     * as the only content and shows the error or no-data view when it fails.
     */
    private boolean isFirst = false;
    /**
     * Set in initViews for channels 2 and 3, which own adapterFree. Every free-section load and
     * parse is gated on it.
     */
    private boolean isFree = false;
    /**
     * One-shot flag: set by prepareData and cleared by firstLoad, so later onResume calls do not
     * reload the page.
     */
    private boolean isLoad = false;
    private boolean isShowDialog = true;
    /**
     * Only initViews changes this: channel 2 keeps 1 and channel 3 sets 2. It is sent to the rank,
     * class and free-list screens and to the free-book fetch.
     */
    private int sex = 1;//主管性别接口; 1:男,2:女

    private CommonAdapter<AppCommendImg> adapterEditor;
    private BookGridImgAdapter adapterHot;
    private BookGridImgAdapter adapterPotentialImg;
    private BookListTxtAdapter adapterPotentialTxt;
    private BookGridImgAdapter adapterSell;
    private BookGridImgAdapter adapterNewImg;
    private BookListTxtAdapter adapterNewTxt;
    private BookDetailGridImgAdapter adapterFree;
    LinearLayout topMenuMenuTop;
    LinearLayout topMenuRank;
    LinearLayout topMenuClass;
    LinearLayout TopMoreXianyan;
    LinearLayout TopMoreGuyan;
    LinearLayout TopMoreXianMian;
    LinearLayout TopMoreDushi;
    LinearLayout TopMoreXuanhuan;

    private View editorPanel;
    private View hotPanel;
    private View newPanel;
    private View freePanel;
    private View moreFree;

    private View potentialPanel;
    private View sellPanel;
    private View linePotential;

    private View lineNew;

    private MainActivity pActivity;
    /**
     * Stays true while checkChannel checks a radio button in code, so the group listener ignores
     * that change instead of switching channels.
     */
    private boolean isAbort = true;
    /**
     * Channel from the arguments. It picks the ad class, the stored batch number, the cache key
     * and which sections and menu items exist.
     */
    private int sClass = 0;

    /**
     * Book id for the popup. A value above 0 shows it, and opening or closing the popup resets it
     * to 0.
     */
    private int cmtBId = 0;
    private String cmtCover = "";
    RelativeLayout cmtBackGroundpanel;
    LinearLayout cmtPanel;
    Button btnGoBookDetail;
    private ImageView imgCmtCover;
    private ImageView commentClosePanel;
    private DisplayImageOptions options;

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        pActivity = ((MainActivity) getActivity());

        // getArguments() must be non-null here. A missing "sclass" reads as 0, which checks no
        // radio button, sets no ad class and hides both the free panel and the more-menu row.
        sClass = getArguments().getInt("sclass");
        isShowDialog = getArguments().getBoolean("isShowDialog", true);
        cmtCover = getArguments().getString("cmtCover", "");
        cmtBId = getArguments().getInt("cmtBId", 0);

        cmtBackGroundpanel = (RelativeLayout)root.findViewById(R.id.cmtBackGroundpanel);
        cmtPanel = (LinearLayout)root.findViewById(R.id.cmtPanel);
        btnGoBookDetail = (Button)root.findViewById(R.id.btnGoBookDetail);
        imgCmtCover = (ImageView)root.findViewById(R.id.cmtCover);
        commentClosePanel = (ImageView)root.findViewById(R.id.commentClosePanel);

        rgMenu = (RadioGroup) root.findViewById(R.id.top_group);

        // Runs before the listener is attached, so this first check only selects this fragment's
        // own channel button.
        checkChannel();

        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                if (isAbort) return;
                int click=1;
                switch (id) {
                    case R.id.radio_s_1:
                        click = 1;
                        break;
                    case R.id.radio_s_2:
                        click = 2;
                        break;
                    case R.id.radio_s_3:
                        click = 3;
                        break;
                    case R.id.radio_s_4:
                        click = 4;
                        break;
                    default:
                        return;
                }

                // Asks the host to switch channels, then checkChannel puts this fragment's radio
                // group back on its own sClass.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.gotoStore(click);
                checkChannel();
            }

        });

        noDataView = root.findViewById(R.id.no_data);
        errorView = root.findViewById(R.id.error);
        // Tapping the error view retries the main network load, and the free load too on channels
        // 2 and 3.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadData();
                if (isFree)
                    loadFreeData();
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The content is inflated without a parent and then placed inside the pull-to-refresh
        // scroll view, so it scrolls with it.
        View content = layoutInflater.inflate(R.layout.fragment_book_store_content, null);

        initAdView(content);

        pullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
        // Only pull-down refresh is enabled; pull-up and scroll loading stay off, so
        // onPullUpToRefresh does nothing.
        pullToRefreshScrollView.setPullRefreshEnabled(true);
        pullToRefreshScrollView.setPullLoadEnabled(false);
        pullToRefreshScrollView.setScrollLoadEnabled(false);
        pullToRefreshScrollView.getRefreshableView().addView(content);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The free list reloads first, then the main list. The main result reaches
                // parseData, which ends the refresh animation and sets the update label.
                if (isFree)
                    loadFreeData();
                loadData();//刷新最新数据

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.container);
        frameLayout.addView(pullToRefreshScrollView);

        /**编辑推荐*/
        editorPanel = content.findViewById(R.id.editorPanel);
        ListView editorListView = (ListView) editorPanel.findViewById(R.id.lvEditorRecommended);
        adapterEditor = new CommonAdapter<AppCommendImg>(getActivity(), R.layout.book_list_img_item) {

            @Override
            public void convert(ViewHolder holder, final AppCommendImg book, int pos) {
                holder.setText(R.id.bookName, book.Name);
                holder.setText(R.id.bookAuthor, book.Author);
                // Line breaks written as CRLF are removed from the description so it reads as one
                // block.
                holder.setText(R.id.bookDesc, book.Description.replace("\r\n", ""));
                holder.setImageByUrl(R.id.bookCover, book.Cover);
            }
        };
        editorListView.setAdapter(adapterEditor);
        editorListView.setOnItemClickListener(this);

        /**热血推荐*/
        hotPanel = content.findViewById(R.id.hotPanel);
        GridView hotGridView = (GridView) hotPanel.findViewById(R.id.gvHotRecommended);
        adapterHot = new BookGridImgAdapter(getActivity());
        hotGridView.setAdapter(adapterHot);
        hotGridView.setOnItemClickListener(this);

        /**潜力推荐*/
        potentialPanel = content.findViewById(R.id.potentialPanel);
        GridView potentialImgGridView = (GridView) potentialPanel.findViewById(R.id.gvPotentialRecommended);
        adapterPotentialImg = new BookGridImgAdapter(getActivity());
        potentialImgGridView.setAdapter(adapterPotentialImg);
        potentialImgGridView.setOnItemClickListener(this);

        ListView potentialTxtListView = (ListView) potentialPanel.findViewById(R.id.lvPotentialRecommendedTxt);
        adapterPotentialTxt = new BookListTxtAdapter(getActivity());
        potentialTxtListView.setAdapter(adapterPotentialTxt);
        potentialTxtListView.setOnItemClickListener(this);

        linePotential = content.findViewById(R.id.linePotential);

        /**本月热销*/
        sellPanel = content.findViewById(R.id.sellPanel);
        GridView sellImgGridView = (GridView) sellPanel.findViewById(R.id.gvSellRecommended);
        adapterSell = new BookGridImgAdapter(getActivity());
        sellImgGridView.setAdapter(adapterSell);
        sellImgGridView.setOnItemClickListener(this);

        /**限时免费*/
        freePanel = content.findViewById(R.id.freePanel);
        // Only channels 2 and 3 get a free section. For example, sClass 3 gives sex 2, which goes
        // to getFreeBookList and to FreeBookListActivity.
        if (sClass == 3 || sClass == 2) {
            if (sClass == 2) {
                sex = 1;
            } else {
                sex = 2;
            }

            isFree = true;
            GridView freeListView = (GridView) freePanel.findViewById(R.id.gvfreeRecommended);
            adapterFree = new BookDetailGridImgAdapter(getActivity());
            adapterFree.showFree();
            freeListView.setAdapter(adapterFree);

            freeListView.setOnItemClickListener(this);

            moreFree = content.findViewById(R.id.moreFree);
            moreFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartXianMian();
                }
            });
        } else {
            // adapterFree and moreFree are created only in the branch above, so every free-section
            // path depends on isFree.
            freePanel.setVisibility(View.GONE);
        }

        /**最新推荐*/
        newPanel = content.findViewById(R.id.newPanel);
        // Channel 4 has no "new" section. The early return skips the more-menu wiring, lineNew and
        // the popup hiding below, so those fields stay unset for channel 4.
        if (sClass == 4) {
            newPanel.setVisibility(View.GONE);
            return;
        } else {
            GridView newImgGridView = (GridView) newPanel.findViewById(R.id.gvNewRecommended);
            adapterNewImg = new BookGridImgAdapter(getActivity());
            newImgGridView.setAdapter(adapterNewImg);
            newImgGridView.setOnItemClickListener(this);

            ListView newTxtListView = (ListView) newPanel.findViewById(R.id.lvNewRecommendedTxt);
            adapterNewTxt = new BookListTxtAdapter(getActivity());
            newTxtListView.setAdapter(adapterNewTxt);
            newTxtListView.setOnItemClickListener(this);
        }

        lineNew = content.findViewById(R.id.lineNew);
        topMenuMenuTop = (LinearLayout) content.findViewById(R.id.moreMenuTop);
        topMenuRank = (LinearLayout) content.findViewById(R.id.moreMenu_Rank);
        topMenuClass = (LinearLayout) content.findViewById(R.id.moreMenu_Class);

        TopMoreXianyan = (LinearLayout) content.findViewById(R.id.moreMenu_Nv_Class_xianyan);
        TopMoreGuyan = (LinearLayout) content.findViewById(R.id.moreMenu_Nv_Class_guanyan);
        TopMoreXianMian = (LinearLayout) content.findViewById(R.id.moreMenu_xianshimianfei);
        TopMoreDushi = (LinearLayout) content.findViewById(R.id.moreMenu_Man_Class_dushi);
        TopMoreXuanhuan = (LinearLayout) content.findViewById(R.id.moreMenu_Man_Class_xuanhuan);


        // Rank and class screens get the same sex value as the free list.
        topMenuRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookRankActivity.class);
                intent.putExtra("sex", sex);
                startActivity(intent);
            }
        });
        topMenuClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookClassActivity.class);
                intent.putExtra("sex", sex);
                startActivity(intent);
            }
        });

        TopMoreXianyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartBookClass(13, 0, "现代言情");
            }
        });
        TopMoreGuyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartBookClass(14, 0, "古代言情");
            }
        });
        TopMoreXianMian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartXianMian();
            }
        });
        TopMoreDushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartBookClass(2, 0, "都市");
            }
        });
        TopMoreXuanhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartBookClass(1, 0, "玄幻");
            }
        });

        // Channel 2 shows the two male categories and channel 3 the two female ones. Every other
        // channel hides the whole more-menu row.
        if (sClass == 2) {
            TopMoreXianyan.setVisibility(View.GONE);
            TopMoreGuyan.setVisibility(View.GONE);
            TopMoreDushi.setVisibility(View.VISIBLE);
            TopMoreXuanhuan.setVisibility(View.VISIBLE);
        } else if (sClass == 3) {
            TopMoreXianyan.setVisibility(View.VISIBLE);
            TopMoreGuyan.setVisibility(View.VISIBLE);
            TopMoreDushi.setVisibility(View.GONE);
            TopMoreXuanhuan.setVisibility(View.GONE);
        } else {
            topMenuMenuTop.setVisibility(View.GONE);
        }

        // The popup stays hidden until ShowCmtBookInfo runs after data is filled.
        cmtBackGroundpanel.setVisibility(View.GONE);
        cmtPanel.setVisibility(View.GONE);
    }

    /**
     * Passes bc and sc as strings, not ints. For example, the 都市 entry sends bc "2", sc "0" and
     * its title.
     */
    private void StartBookClass(int bc, int sc, String ctitle) {
        Intent intent = new Intent(getActivity(), BookListActivity.class);
        intent.putExtra("bc", String.valueOf(bc));
        intent.putExtra("sc", String.valueOf(sc));
        intent.putExtra("ctitle", ctitle);
        startActivity(intent);
    }

    private void StartXianMian() {
        Intent intent = new Intent(getActivity(), FreeBookListActivity.class);
        intent.putExtra("sex", sex);
        startActivity(intent);
    }

    /**
     * Wraps the programmatic check in isAbort so onCheckedChanged returns at once. A sClass
     * outside 1 to 4 checks nothing.
     */
    private void checkChannel() {
        isAbort = true;
        switch (sClass) {
            case 1: {

                rgMenu.check(R.id.radio_s_1);
                break;
            }
            case 2: {
                rgMenu.check(R.id.radio_s_2);
                break;
            }
            case 3: {
                rgMenu.check(R.id.radio_s_3);
                break;
            }
            case 4: {
                rgMenu.check(R.id.radio_s_4);
                break;
            }

        }
        isAbort = false;
    }

    /**
     * Maps the channel to ad class 10 to 13 (1→10, 2→11, 3→12, 4→13) and registers the ad view
     * with the host through addIgnoredView. A sClass outside 1 to 4 sets no ad class.
     */
    private void initAdView(View v) {
        SlideShowAdView ad = (SlideShowAdView) v.findViewById(R.id.slideshowView);
        ((MainActivity) getActivity()).addIgnoredView(ad);
        switch (sClass) {
            case 1:
                ad.setAdClass(10);
                break;
            case 2:
                ad.setAdClass(11);
                break;
            case 3:
                ad.setAdClass(12);
                break;
            case 4:
                ad.setAdClass(13);
                break;
        }

    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_book_store;
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        // Lets the next onResume run firstLoad.
        isLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        firstLoad();
    }

    /**
     * Hides all three content views and shows the loading dialog when isShowDialog is set or the
     * host menu is showing. A worker thread waits 100 ms, then posts the cached main list and, on
     * free channels, the cached free list. Message 3 is always sent before message 4, so isFirst
     * is already set when the free cache arrives.
     */
    private void firstLoad() {
        if (!isLoad)
            return;
        isLoad = false;
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        pullToRefreshScrollView.setVisibility(View.GONE);

        if (isShowDialog || ((MainActivity) getActivity()).isMenuShowing()) {
            pActivity.DialogShow();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                List<AppBookComment> data = BookStoreLocal.getInstance()//读取本地缓存数据
                        .getBookStoreData(sClass);

                Message msg = handler.obtainMessage(
                        HANDLER_FIRST_LOAD_DATA,
                        data);
                handler.sendMessage(msg);

                if (isFree) {
                    List<AppBookDetail> dataFree = BookStoreLocal.getInstance()//读取本地缓存数据
                            .getFreeData(sClass);

                    Message msgFree = handler.obtainMessage(
                            HANDLER_FIRST_LOAD_DATA_FREE,
                            dataFree);
                    handler.sendMessage(msgFree);
                }
            }
        }).start();
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // The finally block always posts a result. An exception in the fetch leaves data null,
        // which parseData reads as a failure. If only the cache save throws, the fetched list is
        // still posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppBookComment> data = null;
                try {
                    // GetBatchNo also advances and stores the batch number, so each call asks for
                    // the next batch.
                    data = BookUtils.getBookCmt(String.valueOf(sClass), GetBatchNo());
                    BookStoreLocal.getInstance()//保存最新数据到本地
                            .setBookStoreData(sClass, data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(handler.obtainMessage(HANDLER_FILLING_DATA,
                            data));
                }
            }
        }).start();
    }

    private void loadFreeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppBookDetail> data = null;
                try {
                    // The free list is fetched by sex but cached under sClass, the key that
                    // firstLoad reads back.
                    data = BookUtils.getFreeBookList(3, sex);
                    //保存最新数据到本地
                    BookStoreLocal.getInstance().setFreeData(sClass, data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = handler.obtainMessage(HANDLER_PARSE_FREE_DATA, data);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void parseFreeData(Object obj) {//加载限时免费
        // An empty or null network result hides the panel only when the adapter is also empty, so
        // cached free books stay on screen after a failed refresh. On free channels the popup is
        // shown from here, not from fillingData.
        List<AppBookDetail> data = (List<AppBookDetail>) obj;
        if (data != null && !data.isEmpty()) {
            freePanel.setVisibility(View.VISIBLE);
            showFree(data);
        } else if (adapterFree.getCount() == 0) {
            freePanel.setVisibility(View.GONE);
        }

        ShowCmtBookInfo();
    }

    private void showFree(List<AppBookDetail> data) {
        // Replaces the free grid's data and scrolls back to the top if the page had been scrolled.
        adapterFree.setData(data);
        if (pullToRefreshScrollView.getRefreshableView().getScrollY() > 0) {
            pullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
        }
    }

    /**
     * 解析数据
     *
     * @param obj
     */

    private void parseData(Object obj) {//加载圖書列表
        // When isFirst is set, the outcome is null → error view plus refreshData, empty → no-data
        // view, otherwise the content. Without isFirst, cached content stays and only a non-empty
        // list replaces it. Either way the dialog is closed and the pull refresh is finished.
        List<AppBookComment> data = (List<AppBookComment>) obj;
        if (isFirst) {
            if (data == null) {
                noDataView.setVisibility(View.GONE);
                pullToRefreshScrollView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                refreshData();
            } else if (data.isEmpty()) {//如若data为空无数据显示
                errorView.setVisibility(View.GONE);
                pullToRefreshScrollView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                pullToRefreshScrollView.setVisibility(View.VISIBLE);
                fillingData(data);
            }
        } else {
            if (data != null && !data.isEmpty()) {
                fillingData(data);
            }
        }

        pActivity.DialogDismiss();
        pullToRefreshScrollView.onPullDownRefreshComplete();
        pullToRefreshScrollView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    /**
     * Each AppBookComment is one section. getImgCommend and getTextCommend must return lists,
     * never null, since size() is called on them.
     */
    private void fillingData(List<AppBookComment> data) {
        int emptySections = 0;
        for (AppBookComment appBookComment : data) {
            // SmlClass 1–5 select the sections: editor, hot, potential, new, sell. Any other value
            // is ignored. An empty section is hidden and counted in emptySections.
            switch (appBookComment.getSmlClass()) {

                case 1: {
                    if (appBookComment.getImgCommend().size() != 0) {
                        editorPanel.setVisibility(View.VISIBLE);
                        adapterEditor.setData(appBookComment.getImgCommend());
                    } else {
                        editorPanel.setVisibility(View.GONE);
                        emptySections++;
                    }

                    break;
                }
                case 2: {
                    if (appBookComment.getImgCommend().size() != 0) {
                        hotPanel.setVisibility(View.VISIBLE);
                        adapterHot.setData(appBookComment.getImgCommend());
                    } else {
                        hotPanel.setVisibility(View.GONE);
                        emptySections++;
                    }

                    break;
                }
                case 3: {
                    // The section shows if either list has items. The image adapter is updated
                    // even with an empty list, while an empty text list only hides the divider and
                    // leaves the old text rows in adapterPotentialTxt.
                    if (appBookComment.getImgCommend().size() != 0 ||
                            appBookComment.getTextCommend().size() != 0) {
                        potentialPanel.setVisibility(View.VISIBLE);
                        adapterPotentialImg.setData(appBookComment.getImgCommend());
                        if (appBookComment.getTextCommend().size() > 0) {
                            linePotential.setVisibility(View.VISIBLE);
                            adapterPotentialTxt.setData(appBookComment.getTextCommend());
                        } else {
                            linePotential.setVisibility(View.GONE);
                        }
                    } else {
                        potentialPanel.setVisibility(View.GONE);
                        emptySections++;
                    }

                    break;
                }
                case 4: {
                    // Breaks without counting, so on channel 4 at most four sections can be empty.
                    // If sections 1, 2, 3 and 5 all arrive empty, emptySections is 4 and the page
                    // switches to the no-data view.
                    if (sClass == 4)
                        break;
                    if (appBookComment.getImgCommend().size() != 0 ||
                            appBookComment.getTextCommend().size() != 0) {
                        newPanel.setVisibility(View.VISIBLE);
                        adapterNewImg.setData(appBookComment.getImgCommend());
                        if (appBookComment.getTextCommend().size() > 0) {
                            lineNew.setVisibility(View.VISIBLE);
                            adapterNewTxt.setData(appBookComment.getTextCommend());
                        } else {
                            lineNew.setVisibility(View.GONE);
                        }
                    } else {
                        newPanel.setVisibility(View.GONE);
                        emptySections++;
                    }
                    break;
                }
                case 5: {
                    if (appBookComment.getImgCommend().size() != 0) {
                        sellPanel.setVisibility(View.VISIBLE);
                        adapterSell.setData(appBookComment.getImgCommend());
                    } else {
                        sellPanel.setVisibility(View.GONE);
                        emptySections++;
                    }

                    break;
                }
            }
        }
        // emptySections counts the sections that arrived empty. Channel 4 has no "new" section, so it checks 4
        // sections instead of 5. Only when every section is empty does the page switch to the
        // no-data view and call refreshData. A section that is missing from data is not counted,
        // so a partial response still shows the content.
        if (emptySections == 5 && sClass != 4 || emptySections == 4 && sClass == 4) {

            pullToRefreshScrollView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            refreshData();
        } else {
            noDataView.setVisibility(View.GONE);
            pullToRefreshScrollView.setVisibility(View.VISIBLE);
            if (pullToRefreshScrollView.getRefreshableView().getScrollY() > 0) {
                pullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
            }
        }
        // Non-free channels show the popup here; free channels show it after the free data in
        // parseFreeData.
        if (!isFree)
            ShowCmtBookInfo();
    }

    /**
     * Runs on the loadData worker thread. It reads the stored batch number for the channel
     * (channel 4 uses BatchNo5); a stored 0 becomes 1. Otherwise it moves to the next BId in
     * MApplication.CommendBatch, wrapping to the first. For example, with BIds 3, 7, 9: stored 7
     * gives 9, stored 9 gives 3, and stored 5, which is not in the list, gives 3. A null list
     * keeps the stored value. The result is saved back, except when sClass is outside 1 to 4.
     */
    private String GetBatchNo() {
        int BatchNo = 0;
        switch (sClass) {

            case 1:
                BatchNo = MainPreferences.getInstance().getBatchNo();
                break;
            case 2:
                BatchNo = MainPreferences.getInstance().getBatchNo2();
                break;
            case 3:
                BatchNo = MainPreferences.getInstance().getBatchNo3();
                break;
            case 4:
                BatchNo = MainPreferences.getInstance().getBatchNo5();
                break;

            default:
                BatchNo = 0;
                break;

        }
        if (BatchNo == 0) {
            BatchNo = 1;
        } else {
            int nextBatchNo = BatchNo;
            if (MApplication.CommendBatch != null) {
                nextBatchNo = MApplication.CommendBatch.get(0).BId;
                for (int i = 0; i < MApplication.CommendBatch.size(); i++) {
                    if (BatchNo == MApplication.CommendBatch.get(i).BId) {
                        if (i < MApplication.CommendBatch.size() - 1) {
                            nextBatchNo = MApplication.CommendBatch.get(i + 1).BId;
                        } else {
                            nextBatchNo = MApplication.CommendBatch.get(0).BId;
                        }
                        break;
                    }
                }
            }
            BatchNo = nextBatchNo;
        }
        switch (sClass) {
            case 1:
                MainPreferences.getInstance().setBatchNo(BatchNo);
                break;
            case 2:
                MainPreferences.getInstance().setBatchNo2(BatchNo);
                break;
            case 3:
                MainPreferences.getInstance().setBatchNo3(BatchNo);
                break;
            case 4:
                MainPreferences.getInstance().setBatchNo5(BatchNo);
                break;
        }
        return String.valueOf(BatchNo);
    }

    @Override
    protected void updateViews() {
        super.updateViews();

        // Hides the new panel again on channel 4, since fillingData skips that section there.
        if (sClass == 4) {
            newPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays -1 when the parent id matches no list, and then nothing opens. Text adapters
        // expose the id through getBId(), while image items use the BId field.
        int bId = -1;
        switch (parent.getId()) {
            case R.id.lvEditorRecommended:
                bId = adapterEditor.getItem(position).BId;
                break;
            case R.id.gvHotRecommended:
                bId = adapterHot.getItem(position).BId;
                break;
            case R.id.lvPotentialRecommendedTxt:
                bId = adapterPotentialTxt.getItem(position).getBId();
                break;
            case R.id.gvPotentialRecommended:
                bId = adapterPotentialImg.getItem(position).BId;
                break;
            case R.id.gvNewRecommended:
                bId = adapterNewImg.getItem(position).BId;
                break;
            case R.id.lvNewRecommendedTxt:
                bId = adapterNewTxt.getItem(position).getBId();
                break;
            case R.id.gvSellRecommended:
                bId = adapterSell.getItem(position).BId;
                break;
            case R.id.gvfreeRecommended:
                // Clicking a free book sets isFree again, though initViews already set it for
                // every channel that has the free grid.
                isFree = true;
                bId = adapterFree.getItem(position).getBId();
                break;

        }

        if (bId != -1) {
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("bid", bId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        // Drops queued messages so no posted result reaches the view code after detach. A worker
        // thread that finishes later can still post, and handleMessage then checks isFinishing.
        this.handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * messages posted from worker threads are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message goes through this check first. Once the host is finishing, no list is
            // parsed and only the loading dialog is closed, so a late result from a worker thread
            // is dropped here.
            if (isFinishing()) {
                pActivity.DialogDismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_FILLING_DATA: {
                    parseData(msg.obj);
                    break;
                }
                case HANDLER_PARSE_FREE_DATA: {
                    parseFreeData(msg.obj);
                    break;
                }
                // Cached main list. If it is empty, isFirst is set, the dialog stays up and the
                // network result decides what shows. Otherwise the cache is shown at once, the
                // dialog closes and free data is fetched. The network main load starts in both
                // cases.
                case HANDLER_FIRST_LOAD_DATA: {
                    List<AppBookComment> data = (List<AppBookComment>) msg.obj;
                    if (data == null || data.isEmpty()) {
                        isFirst = true;
                        pullToRefreshScrollView.setVisibility(View.GONE);
                    } else {
                        isFirst = false;
                        pullToRefreshScrollView.setVisibility(View.VISIBLE);
                        fillingData(data);
                        pActivity.DialogDismiss();
                        if (isFree)
                            loadFreeData();
                    }
                    loadData();
                    break;
                }

                // Cached free list. If it is empty, the network is asked only when isFirst is set,
                // because a filled main cache has already started loadFreeData. A non-empty free
                // cache is shown without a network fetch when the main cache was empty.
                case HANDLER_FIRST_LOAD_DATA_FREE: {
                    List<AppBookDetail> dataFree = (List<AppBookDetail>) msg.obj;
                    if (dataFree == null || dataFree.isEmpty()) {
                        if (isFirst)
                            loadFreeData();
                    } else {
                        showFree(dataFree);
                    }
                    break;
                }

            }
        }
    };

    /**
     * Opens the commended book and tells the host to remove this channel's commendation. Clearing
     * cmtBId stops later fills from showing the popup again.
     */
    private void ShowCmtBookDetail() {
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("bid", cmtBId);
        getActivity().startActivity(intent);

        pActivity.BookStoreCommendDel(sClass);
        cmtBackGroundpanel.setVisibility(View.GONE);
        cmtPanel.setVisibility(View.GONE);

        cmtBId = 0;
    }

    /**
     * While cmtBId is above 0, every fill shows the popup again. The cover loads with disk
     * caching, RGB_565 and corners rounded to 20, and the listeners are reattached on each call.
     * Tapping the button or the cover opens the book.
     */
    private void ShowCmtBookInfo() {
        if (cmtBId > 0) {
            options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();

            ImageLoader.getInstance().displayImage(cmtCover, imgCmtCover, options);
            cmtBackGroundpanel.setVisibility(View.VISIBLE);
            cmtPanel.setVisibility(View.VISIBLE);

            btnGoBookDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowCmtBookDetail();
                }
            });

            imgCmtCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowCmtBookDetail();
                }
            });

            commentClosePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing clears the id and the host's commendation the same way, but opens
                    // nothing.
                    cmtBId = 0;
                    pActivity.BookStoreCommendDel(sClass);
                    cmtBackGroundpanel.setVisibility(View.GONE);
                    cmtPanel.setVisibility(View.GONE);
                }
            });
        } else {
            cmtBackGroundpanel.setVisibility(View.GONE);
            cmtPanel.setVisibility(View.GONE);
        }
    }
}

/*
 * Hosts the app's main screen, with a bookshelf fragment in the content area and a right-side
 * sliding menu for the bookstore. Inside that menu, a radio group swaps store, classify, rank,
 * search and user pages into a second container. The main-screen tab bar and the menu's tab bar
 * are kept in step through currentMenuInt, which remembers the last store tab so the menu reopens
 * on it. Background threads fetch note counts, daily store recommendations and cloud shelf
 * backups; those that report back post to the shared Handler, which updates the UI. The activity
 * also imports a picked text file as a one-chapter local book and toggles a night cover over both
 * screens.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.GetFilePathFromUri;
import com.ixrevex.comp.LoginHistory;
import com.ixrevex.comp.UpdateManager;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.fragment.BookClassFragment;
import com.ixrevex.fragment.BookStoreFragment;
import com.ixrevex.fragment.BookshelfFragment;
import com.ixrevex.fragment.MyFragment;
import com.ixrevex.fragment.RankFragment;
import com.ixrevex.fragment.SearchFragment;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.SettingRepo;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.Dialog_cloundstepone;
import com.ixrevex.widget.Dialog_cloundsteptwo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends StatefulActivity {
    private FileHelper fileHelper;
	private RadioGroup rgBottomMenuFav;
	private RadioButton rblBookStore;
	private SlidingMenu slidingMenu;
	private Button btnTopMore;
	private Button btnSearch;
	private LinearLayout topMorePanel;	
	private BookshelfFragment bookshelfFragment;
	/**
	 * Set by the first initStore call; after that, initStore only restores the remembered tab and
	 * does not load a store page again.
	 */
	private boolean isInitStore = false;
	private TextView tvTitle;
	private RadioGroup rgBottomMenu;	
	private TextView tvMainTitle;
	private LinearLayout SearchKey;
	private TextView daynightNight;
	private TextView daynightDay;	
	private ReadSettingEntity settingEntity;
	private CommonDialog exitDialog;
    private final static int REQUEST_CODE_PICK_TXT = 200;	
	private RelativeLayout dnCover;
    private RelativeLayout dnCover1;
    private DbHelper dbhelper;
    private LinearLayout mainLayout;
    private RelativeLayout usualBars;
    /**
     * Read once from CommonLocal when the menu is built; 1 makes initStore open store class 2 and
     * any other value opens class 3, and it is also passed to RankFragment.
     */
    private int sex ;   
    /**
     * Class handed to gotoStore from the bookstore tab; onResume sets it to the stored sex plus
     * one, so sex 1 gives class 2 and sex 2 gives class 3, matching initStore.
     */
    private int curClass;
    private TextView showMessage;
	private Button topSetting;
	private User localUser;
	private int localUId;
	/**
	 * Written by CloundFavRecover's worker thread before message 2 is posted, and read on the UI
	 * thread by CloundFavCreate.
	 */
	private List<HotImgFav> cloundList;
	private Dialog_cloundsteptwo dialogCloundTwo;
	private Dialog_cloundstepone dialogCloundOne;
    /**
     * Written by GetNoteInfo's worker thread just before message 0 is posted, so the Handler reads
     * the matching value.
     */
    private AppNoteTotal noteTotal = null;
    /**
     * Null until GetMarketCommend's thread finishes; gotoStore and BookStoreCommendDel both check
     * for null before using it.
     */
    private List<AppCommendImg> bookStoreCommendList;
    private Dialog waitDialog;
    /**
     * When true, the note count fetch and the delayed store preload are skipped, so the store
     * first loads when the menu is opened.
     */
    boolean isFirst = false;
    /**
     * Id of the selected tab in the menu's radio group; starts at 0 until initStore or a tab click
     * sets it.
     */
    private int currentMenuInt = 0;
    private Uri txtFileUri = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    //加载白天/夜晚模式
	    daynightNight = (TextView)findViewById(R.id.dayornightnight);
	    daynightDay = (TextView)findViewById(R.id.dayornightday);
	    dnCover = (RelativeLayout)findViewById(R.id.dayNightCover);
		
	    settingEntity = new ReadSettingEntity(MainActivity.this);		       
	    rgBottomMenuFav = (RadioGroup)findViewById(R.id.main_bottom_group);
	    rblBookStore = (RadioButton)findViewById(R.id.main_radio_bookstore);
	    fileHelper = new FileHelper(MainActivity.this);	    
	    waitDialog = new DefaultLoadDialog(this,R.style.loading_dialog);
		
		Intent intent = getIntent();
		
        // A launch carrying isMale stores sex 1 for true and 2 for false; any other launch starts
        // the caching service, but only when the shelf query returns a non-null result.
        if (intent.hasExtra("isMale")) {
            boolean isMale = intent.getBooleanExtra("isMale", true);
            if(isMale){
                CommonLocal.getInstance().setSex(1);
            } else {
                CommonLocal.getInstance().setSex(2);
            }
        } else {
            if(DbHelper.Instance(MainActivity.this).getShelfAndUncache() != null){
             // 缓存自动执行
                Intent iCacheBook = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
                iCacheBook.setPackage(this.getPackageName());
                startService(iCacheBook);
            }
        }
        
        // When the intent has toBookshelf, processExtraData uses slidingMenu, so the menu must
        // already be built by this point.
        processExtraData(intent);
        mainLayout = (LinearLayout) MainActivity.this.findViewById(R.id.mainLinearLayout);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The screen width is kept globally, and onResume later sizes the main bottom bar to it.
		MApplication.mainShowWidth = dm.widthPixels;
		
		UMConfigure.init(this,"YOUR_UMENG_APPKEY","hw",UMConfigure.DEVICE_TYPE_PHONE,"");
	}
	
	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		
		dbhelper = DbHelper.Instance(MainActivity.this);
		
		btnSearch = (Button)findViewById(R.id.top_search);
		btnTopMore = (Button)findViewById(R.id.top_more);
		
		topMorePanel = (LinearLayout)findViewById(R.id.moreDetail);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Clears every selection in the menu's tab group, so no tab looks chosen while
				// search is opened from the top bar; currentMenuInt keeps its old value.
				rgBottomMenu.check(-1);
				showBookStore(false);
				gotoSearch();
			}
		});
		btnTopMore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Each press flips the more panel between shown and hidden.
				if(topMorePanel.getVisibility() == TextView.GONE){
					topMorePanel.setVisibility(TextView.VISIBLE);
				}else{
					topMorePanel.setVisibility(TextView.GONE);
				}				
			}
		});

		tvMainTitle = (TextView)findViewById(R.id.tvTitle);

		if(LoginHistory.updateStatus()){
			isFirst = true;
		}
		//检查更新
	     UpdateManager manager = new UpdateManager(MainActivity.this);
		 manager.CheckVesion(false);		
		
		bookshelfFragment = new BookshelfFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, bookshelfFragment);// 将BookshelfFragment放入相应的FragmentTransaction
		// commitAllowingStateLoss lets the transaction run even after state has been saved; it is
		// then lost on restore instead of throwing.
		transaction.commitAllowingStateLoss();

		initSlidingMenu(isFirst);		
		if(!isFirst) {
			GetNoteInfo();
		}
		GetMarketCommend();		
	}
	
	/**
	 * The menu is attached to the whole content and drags from the right. Its behind view is the
	 * bookstore layout, so the store views are looked up through menuLayout only after setMenu.
	 */
	private void initSlidingMenu(boolean isFirst){
		slidingMenu = new SlidingMenu(MainActivity.this);

		slidingMenu.setMode(SlidingMenu.RIGHT);
		
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setFadeDegree(0.35f);
		
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.activity_book_store);
		
		// Every time the menu opens, initStore runs, which loads the store once and afterwards
		// only restores the tab.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){
			public void onOpened() {
				initStore();
			}
		});	
		
		// Closing the menu puts the main bar back on the bookshelf tab.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
			    rgBottomMenuFav.check(R.id.main_radio_bookfav);
			}
		});
        sex = CommonLocal.getInstance().getSex(); //1男生,2女生
        View menuView = findViewById(R.id.menuLayout);               
        tvTitle = (TextView)menuView.findViewById(R.id.tvTitle); //书侧栏标题
        dnCover1 = (RelativeLayout)menuView.findViewById(R.id.dayNightCover1);
        showMessage = (TextView)menuView.findViewById(R.id.tvFootShowMessage);
        rgBottomMenu = (RadioGroup)menuView.findViewById(R.id.bottom_group);
		topSetting = (Button) menuView.findViewById(R.id.topSetting);
		usualBars = (RelativeLayout)menuView.findViewById(R.id.usualbar);
        SearchKey = (LinearLayout)menuView.findViewById(R.id.searchKey);
        SearchKey.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                bookStoreMenuClickFun(R.id.radio_search);
                rgBottomMenu.check(R.id.radio_search);
            }
        });
        //延迟初始化书城
        if(!isFirst){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){ 	               
                public void run() {
                    initStore();
                }
            }, 500);
        }
	}

	/**
	 * The first call picks the bookstore tab and opens the store page without the recommendation
	 * dialog. For example, sex 2 leads to gotoStore(3, false). Every later call only re-checks
	 * currentMenuInt.
	 */
	public void initStore() {
	    if(isInitStore){
	        rgBottomMenu.check(currentMenuInt);
	        return;
	    }
		isInitStore = true;
		currentMenuInt = R.id.radio_bookstore;
		if(sex == 1){
		    gotoStore(2,false);
		} else {
		    gotoStore(3,false);
		}
        rgBottomMenu.check(currentMenuInt);
	}
	/**
	 * 添加不需要触发拖动的View
	 * @param v
	 */
	public void addIgnoredView(View v) {
		// Earlier ignored views are cleared first, so only the view passed last is excluded from
		// drag detection.
		if(slidingMenu != null){			
			slidingMenu.clearIgnoredViews();
			slidingMenu.addIgnoredView(v);
		}
	}
	
	public boolean isMenuShowing(){
		return slidingMenu.isMenuShowing();
	}
	
	/**
	 * Opens the menu without changing which store page is shown.
	 */
	public void showBookStore(boolean animate){
		slidingMenu.showMenu(animate);
	}
	/**
	 * 显示书城
	 */
	public void showBookStore(){
	    slidingMenu.showMenu(false);
	    rgBottomMenu.check(R.id.radio_bookstore);
        bookStoreMenuClickFun(R.id.radio_bookstore);
	}
	
	public void gotoStore(int sClass) {
	    gotoStore(sClass,true);
	}
	/**
	 * 跳转新书
	 */
	private void gotoStore(int sClass,boolean isShowDialog) {
	    usualBars.setVisibility(TextView.GONE);	
	    SearchKey.setVisibility(TextView.VISIBLE);
		curClass = sClass;
		//first page
		tvTitle.setText(R.string.bookstore);
		Bundle args = new Bundle();
		args.putInt("sclass", sClass);
		args.putBoolean("isShowDialog", isShowDialog);
		
		if(bookStoreCommendList != null && isShowDialog){
	        for (int i = 0; i < bookStoreCommendList.size(); i++) {
	            if(bookStoreCommendList.get(i).BigClass == sClass){
	                args.putString("cmtName", bookStoreCommendList.get(i).Name);
	                args.putInt("cmtBId", bookStoreCommendList.get(i).BId);
	                args.putString("cmtCover", bookStoreCommendList.get(i).Cover);
	                break;
	            }
        	}
		}
		
		BookStoreFragment fragment = new BookStoreFragment();
		fragment.setArguments(args);
		changeFragment(fragment);
	}
	/**
	 * 跳转分类
	 */
	private void gotoClass() {
		//second page
	    usualBars.setVisibility(TextView.VISIBLE);
        SearchKey.setVisibility(TextView.GONE);
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}
	/**
	 * 跳转排行榜
	 */
	private void gotoRank() {
        usualBars.setVisibility(TextView.VISIBLE);
        SearchKey.setVisibility(TextView.GONE);
		//third page
		tvTitle.setText(R.string.ranking);
		RankFragment rankFragment = new RankFragment();
		Bundle args = new Bundle();
		args.putInt("sex", sex);
		rankFragment.setArguments(args);
		changeFragment(rankFragment);
	}
	/**
	 * 跳转搜索
	 */
	private void gotoSearch() {		
		//fouth page
		tvTitle.setText(R.string.search);
        // Only search and the user page change topSetting; the other pages leave it as the last of
        // these two set it.
        topSetting.setVisibility(TextView.GONE);
        usualBars.setVisibility(TextView.VISIBLE);
        SearchKey.setVisibility(TextView.GONE);
		changeFragment(new SearchFragment());
	}
	/**
	 * 跳转用户中心
	 */
	private void gotoMy() {
        usualBars.setVisibility(TextView.VISIBLE);
        SearchKey.setVisibility(TextView.GONE);
        topSetting.setVisibility(TextView.VISIBLE);
		//fifth page
		tvTitle.setText(R.string.my);
		changeFragment(new MyFragment());
	}
	
	/**
	 * Every store page replaces the last one in container_bookstore, which is separate from the
	 * bookshelf container. Nothing is added to the back stack, so Back is handled in onKeyDown.
	 */
	private void changeFragment(Fragment targetFragment) {
		FragmentManager manager = getSupportFragmentManager();
	    FragmentTransaction transaction = manager.beginTransaction();
	    transaction.replace(R.id.container_bookstore, targetFragment);// 将目标Fragment放入书城容器
	    transaction.commitAllowingStateLoss();
	}
	
	/**
	 * True stops the menu from being dragged open over the content and shows the manager title;
	 * false restores dragging and the app title.
	 */
	public void toEditorModel(boolean flag){
		if(flag){
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			tvMainTitle.setText(R.string.bookshelf_manager);
		}else{
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			tvMainTitle.setText(R.string.app_name);
		}
	}
	
	/**
	 * Asks the SearchFragment in the store container whether it used the Back press itself; any
	 * other page, or an empty container, gives false.
	 */
	private boolean isSearchBack(){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_bookstore);
		if(f != null && f instanceof SearchFragment){
			return ((SearchFragment)f).isBack();
		}else{
			return false;
		}		
	}
	
	/**
	 * Built once and reused. The OK button clears the image loader's memory cache and finishes;
	 * any other button cancels.
	 */
	private void showExitDialog() {
		if(exitDialog == null){
			exitDialog = new CommonDialog(MainActivity.this, new View.OnClickListener(){
				public void onClick(View v) {
					if(v.getId() == R.id.btn_ok){
						ImageLoader.getInstance().clearMemoryCache();
						exitDialog.dismiss();
						MainActivity.this.finish();
					}else{
						exitDialog.cancel();
					}
				}});
			exitDialog.setMessages(R.string.msg_exit_app);
		}
		exitDialog.show();
	}
	
	/**
	 * 默认处理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isFinishing())
			return true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
		    // The main bar is reset to the bookshelf tab on each Back press, even when a later
		    // step uses up the press.
		    rgBottomMenuFav.check(R.id.main_radio_bookfav);
			if(isSearchBack()){
				return true;
			}
			if(slidingMenu.isMenuShowing()){
				slidingMenu.showContent();
				return true;
			}else{
				// While the bookshelf is in editor mode, Back stops here without the exit dialog.
				if(bookshelfFragment.isEditor()){
					return true;
				}
				showExitDialog();
			}
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			return true;//重写onKeyDown(keyCode, event)并返回true,表明消耗掉该事件,通知系统不要再做处理
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 新进入处理
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processExtraData(intent);
	}
	
	/**
	 * 参数解析
	 * @param intent
	 */
	private void processExtraData(Intent intent) {		
		if(intent.hasExtra("toBookshelf")){
		    rgBottomMenuFav.check(R.id.main_radio_bookfav);
			slidingMenu.showContent(false);
		}else if(intent.hasExtra("bid")){
			Intent bookDetail = new Intent(MainActivity.this,BookDetailActivity.class);
			bookDetail.putExtra("bid", intent.getIntExtra("bid", 0));		
			startActivity(bookDetail);
		}
	}
	
	/**
	 * A positive count shows the badge with that number; zero or a negative count hides it and
	 * resets its text to 0.
	 */
	public void SetFootShowMessage(int num){
		if(num > 0){
			showMessage.setText(String.valueOf(num));
			showMessage.setVisibility(TextView.VISIBLE);
		}else{
			showMessage.setText(String.valueOf(0));
			showMessage.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * Starts a new thread on each call. Only a logged-in user with id above 0 is queried, and only
	 * an AppNoteTotal reply is kept and posted as message 0; any other reply is dropped.
	 */
	private void GetNoteInfo(){
		new Thread(new Runnable(){
			public void run() {
				User user = UserLocal.getInstance().getUser();
				if (null != user) {
					// This local shadows the localUId field, which this thread leaves unchanged.
					int localUId = user.getId();
					if(localUId > 0){
						Object reply = UserUtils.GetNoteInfo(localUId);
						if(reply instanceof AppNoteTotal){			
							noteTotal = (AppNoteTotal)reply;
							handler.sendMessage(handler.obtainMessage(0));
						}
					}
				}			
			}
		}).start();
	}
	
	public void DialogShow(){
		waitDialog.show();
	}
	
	public void DialogDismiss() {
		waitDialog.dismiss();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isFirst) {
			GetNoteInfo();
		}
		if(rblBookStore.isChecked()){
		    GetMarketCommend();
		}
		
		boolean isDayNight = settingEntity.GetNightStatus();						
		if(isDayNight){
			daynightNight.setVisibility(TextView.GONE);
			daynightDay.setVisibility(TextView.VISIBLE);					
			dnCover.setVisibility(TextView.VISIBLE);
			dnCover1.setVisibility(TextView.VISIBLE);
		}else{
			daynightNight.setVisibility(TextView.VISIBLE);
			daynightDay.setVisibility(TextView.GONE);
			dnCover.setVisibility(TextView.GONE);
			dnCover1.setVisibility(TextView.GONE);
		}
		curClass = CommonLocal.getInstance().getSex();
		curClass = curClass + 1;
		MobclickAgent.onResume(this);

		// After 500 ms the main layout is measured unconstrained and its height is stored
		// globally, and the main bottom bar is set to the screen width stored in onCreate.
		Handler handler = new Handler();  
        handler.postDelayed(new Runnable(){ 	               
            public void run() {
                mainLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                MApplication.mainShowHeight = mainLayout.getMeasuredHeight();
                
                ViewGroup.LayoutParams lp = rgBottomMenuFav.getLayoutParams();               	
                lp.width = MApplication.mainShowWidth;
                rgBottomMenuFav.setLayoutParams(lp);
            }
        }, 500);  		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish(){
		Intent iCacheBook = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
		iCacheBook.setPackage(this.getPackageName());
		stopService(iCacheBook);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {		
	    super.onDestroy();
	    // Ends the app's own process right after the activity is destroyed.
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. Message
	 * 0 means the note count is ready, 1 carries the upload's ZheStatus, and 2 means the cloud
	 * list has been fetched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SetFootShowMessage(noteTotal.getCmd());
				break;
			case 1:
				waitDialog.dismiss();
				ZheStatus zs = (ZheStatus) msg.obj;
				// Only a non-null status equal to CODE_SUCCESS counts as success; a null status
				// gets the network failure text, and any other status shows its own error message.
				if (zs != null && zs.getErrStatus() == StatusCodeConstant.CODE_SUCCESS)
					Toast.makeText(MainActivity.this, "书架上传完毕", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MainActivity.this, zs == null ? "访问网络失败，请检查设置或重试" : zs.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 2:
				CloundFavDelNote();
			default:
				break;
			}
		}
	};
	
	public void hideTopMore(){
		topMorePanel.setVisibility(TextView.GONE);
	}
	//设置选择菜单
	public void setModifyBookSelf(View v){
		hideTopMore();	
        // Hides the more panel first, then passes -1 to the bookshelf fragment.
        bookshelfFragment.setModifyStatus(-1);
	}
	//日夜间模式切换
	public void setDayOrNight(View v){
		if(settingEntity.GetNightStatus()){
			settingEntity.setNightOff(false);
			daynightNight.setVisibility(TextView.VISIBLE);
			daynightDay.setVisibility(TextView.GONE);
			dnCover.setVisibility(TextView.GONE);		
			dnCover1.setVisibility(TextView.GONE);
		}else{
			settingEntity.setNightOn(false);
			daynightNight.setVisibility(TextView.GONE);
			daynightDay.setVisibility(TextView.VISIBLE);
			dnCover.setVisibility(TextView.VISIBLE);	
			dnCover1.setVisibility(TextView.VISIBLE);
		}
		topMorePanel.setVisibility(TextView.GONE);	
	}
	//传书
	public void selectPick(View v){		
		topMorePanel.setVisibility(TextView.GONE);		
        txtFileUri = FileHelper.getOutputMediaFileUri(MainActivity.this);
        if(txtFileUri == null){
            showToast("创建文件失败，请检查SD卡空间是否足够");
            return;
        }
		
        Intent intent = new Intent("android.intent.action.GET_CONTENT",null );
        intent.setType("text/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, txtFileUri);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent,REQUEST_CODE_PICK_TXT);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_TXT:{
                final String filePath = GetFilePathFromUri.getFileAbsolutePath(MainActivity.this, data.getData());
                String fileName = Uri.decode(FileHelper.getFileName(filePath));
                // Math.random() * 99999 rounds to 0 through 99999, so ids fall in 100000 to
                // 199999; for example, 0.5 gives 49999.5, which rounds to 50000, giving id 150000.
                int bookId = (int)Math.round(Math.random() * 99999) + 100000;
                

                try {
                    DbHelper dbh = DbHelper.Instance(MainActivity.this);                    
                    IChapterEntity entity = new IChapterEntity();
                    // Every imported book has one chapter with the fixed id 99999; next -1 and
                    // previous 0 mark it as the only chapter.
                    entity.ID = 99999;
                    entity.BookID = bookId;
                    entity.NextChapterId = "-1";
                    entity.PreviousChapterId = "0";
                    entity.ChapterName = fileName;
                    entity.IsVipChapter = 0;
                    entity.noBooking = 0;
                    // The chapter row, the empty chapter file, the shelf row and the file copy run
                    // in this order inside one try; a failure part way takes the shelf row out
                    // again and says so.
                    dbh.insertChapter(entity);
                    // An empty chapter file is written first, and the copy below then fills the
                    // same path given by getFilePath(bookId, 99999).
                    fileHelper.createLocalChapter(bookId, 99999, "");
                    dbh.setBookShelf(bookId, "网络", fileName, 99999, 0, fileName, "", 0.1f, new Date(), true);
                    FileHelper.copyFile(filePath, fileHelper.getFilePath(bookId, 99999));

                    Toast.makeText(MainActivity.this, "传书成功", Toast.LENGTH_LONG).show();

                    topMorePanel.setVisibility(TextView.GONE);
                    bookshelfFragment.refreshBookShelfLocal();
                    MyUtil.log("保存指针成功");
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtil.log("保存指针失败");
                    // Only the shelf row for this bookId is removed here.
                    DbHelper.Instance(MainActivity.this).deleteShelfBook(bookId);
                    Toast.makeText(MainActivity.this, "传书失败", Toast.LENGTH_LONG).show();
                }	
            } break;
        }
    }
	//设置底部menu
	public void bookStoreMenuClick(View v){
		bookStoreMenuClickFun(v.getId());
	}
	//底部menu具体操作
	private void bookStoreMenuClickFun(int mId){
		switch (mId) {
        case R.id.radio_bookstore:
        	gotoStore(curClass);
            break;
        case R.id.radio_classify:
            gotoClass();
            break;
        case R.id.radio_search:
            gotoSearch();
            break;
        case R.id.radio_ranking:
            gotoRank();
            break;
        case R.id.radio_bookfav:
            slidingMenu.showContent(false);
            break;
        case R.id.radio_my:
            gotoMy();
            break;
        default:
            break;
        }
		if(mId != R.id.radio_bookfav){
			currentMenuInt = mId;
		}else{
		    rgBottomMenu.check(currentMenuInt);
		}
	}
	//设置主底部menu
	public void mainMenuClick(View v){
		int mId = v.getId();
		switch (mId) {
        case R.id.main_radio_bookstore:
        	currentMenuInt = R.id.radio_bookstore;
            break;
        case R.id.main_radio_classify:
        	currentMenuInt = R.id.radio_classify;
            break;
        case R.id.top_search:
        	currentMenuInt = R.id.radio_search;
        	break;
        case R.id.main_radio_ranking:
        	currentMenuInt = R.id.radio_ranking;
            break;
        case R.id.main_radio_my:
        	currentMenuInt = R.id.radio_my;
            break;
        default:
            break;
        }
		if(mId != R.id.main_radio_bookfav){
			slidingMenu.showMenu(false);
			rgBottomMenu.check(currentMenuInt);
			bookStoreMenuClickFun(currentMenuInt);
		}
	}	
	
	public void showBookFav() {
		slidingMenu.showContent(false);
		rgBottomMenuFav.check(R.id.main_radio_bookfav);
	}
	
	/**
	 * Built once and reused. TextBackUp uploads, TextCancel does nothing, and any other id
	 * restores from the cloud.
	 */
	public void loadCloundInfo(View v){
		hideTopMore();	
		if(dialogCloundOne == null){
			dialogCloundOne = new Dialog_cloundstepone(MainActivity.this,new View.OnClickListener(){
				public void onClick(View v) {
					dialogCloundOne.dismiss();
					if(v.getId() == R.id.TextBackUp){
						CloundFavBackUp();
					}else if(v.getId() == R.id.TextCancel){
						//取消时不做处理
					}else{
						CloundFavRecover();
					}					
				}});
		}
		dialogCloundOne.show();
	}
	//上传书架到云端
	private void CloundFavBackUp(){
		localUser = UserLocal.getInstance().getUser();
		if (null != localUser) {
		    localUId = localUser.getId();
		}else{
		    localUId = 0;
		}
		if(localUId > 0){
			List<ShelfEntity> shelfList = dbhelper.getShelfListFav(); 
			String bookIds = "";			
			for(int i = 0;i < shelfList.size();i++)
			{					
				if(!"".equals(shelfList.get(i).getImageurl()))
				{
					bookIds = bookIds + "," + String.valueOf(shelfList.get(i).getBookid());
				}
			}
			if(bookIds != "")
			{
				waitDialog.show();
				final String bookIds1 = bookIds;
				new Thread(new Runnable(){
					public void run() {
						ZheStatus zs = UserUtils.CloundFavUpload(String.valueOf(localUId),bookIds1);
						handler.sendMessage(handler.obtainMessage(1, zs));
					}
				}).start();
			}
		}else
		{
			Toast.makeText(MainActivity.this,  "请先登录", Toast.LENGTH_LONG).show();	
		}
	}
	//从云端获取书架
	private void CloundFavRecover()
	{
		localUser = UserLocal.getInstance().getUser();  //判断是否已经登录
		if (null != localUser) {
		    localUId = localUser.getId();
		}else{
		    localUId = 0;
		}
		if(localUId > 0)
		{
			new Thread(new Runnable(){
				public void run() {
					cloundList = UserUtils.CloundFavGet(String.valueOf(localUId));
					handler.sendMessage(handler.obtainMessage(2));
				}
			}).start();
		}else
		{
			Toast.makeText(MainActivity.this,  "请先登录", Toast.LENGTH_LONG).show();	
		}
	}
	//恢复书架前询问是否删除本地书架
	private void CloundFavDelNote()
	{
		if(dialogCloundTwo == null){
			dialogCloundTwo = new Dialog_cloundsteptwo(MainActivity.this,new View.OnClickListener(){
				public void onClick(View v) {
					dialogCloundTwo.dismiss();
					if(v.getId() == R.id.TextCancel){
						//取消时不做处理
					}else if(v.getId() == R.id.TextDelFav){
						CloundFavCreate(true);
					}else
					{
						CloundFavCreate(false);
					}
				}});
		}
		dialogCloundTwo.show();	
	}
	//删除本地书架数据FavStatus数据
	private void CloundFavDelLocal()
	{
		dbhelper.deleteShelfBook();	
	}
	//向书架表中插入云平台得到的书籍FavStatus数据
	private void CloundFavCreate(boolean isDelLocal)
	{
		if((cloundList == null) || (cloundList.size() <= 0))
		{
			Toast.makeText(MainActivity.this, "之前没有备份书架", Toast.LENGTH_LONG).show();		
		}else
		{
			if(isDelLocal)
			{
				CloundFavDelLocal();		//删除本地书架数据
			} 
			for (HotImgFav hotImgFav : cloundList) {
				dbhelper.setBookShelf(hotImgFav.getBId(),hotImgFav.getAuthor(),hotImgFav.getName(),
						hotImgFav.getFirstChapterId(),0,"",hotImgFav.getCover(),0.1f,new Date(),true);
			}
			bookshelfFragment.initBookshelf();
			Toast.makeText(MainActivity.this, "书架恢复完成", Toast.LENGTH_LONG).show();
		}		
	}

    /**
     * Compares today's day of the month with the one saved under bookmarketcommend. For example,
     * with 5 saved, the 5th fetches nothing and the 6th saves 6 and starts the fetch. The result
     * is written to the field straight from the worker thread.
     */
    private void GetMarketCommend(){
        //每天只获取一次书城推荐
        Calendar todayDate = Calendar.getInstance();
        int dayOfMonth = todayDate.get(Calendar.DAY_OF_MONTH);
        if(dayOfMonth != SettingRepo.getInt(context, "bookmarketcommend", 0)){
            SettingRepo.setInt(context, "bookmarketcommend", dayOfMonth);
            new Thread(new Runnable() {
                public void run() {
                    bookStoreCommendList = BookUtils.getBookStoreCommendImg();
                }
            }).start();
        }
    }
    
    /**
     * Removes every entry of the given class; the i-- after each removal re-checks the element
     * that moved into slot i. For example, classes [2, 2, 3] with bigClass 2 leave [3].
     */
    public void BookStoreCommendDel(int bigClass){
        if (bookStoreCommendList == null)
            return;
        for (int i = 0; i < bookStoreCommendList.size(); i++) {
            if(bookStoreCommendList.get(i).BigClass == bigClass){
                bookStoreCommendList.remove(i--);
            }
        }
    }
	
	public void userSetting(View v){
		Intent iUserSetting = new Intent(MainActivity.this,UserSetting.class);
		startActivity(iUserSetting);
	}

}

/*
 * Shows one chapter of an online or shelved book as turnable pages, and handles buying paid
 * chapters, sharing, tipping and liking around that reader. A chapter is looked up first in the
 * local chapter table plus its text file; if either is missing, a worker thread fetches it and
 * posts the result back to the main-thread handler, and parseChapterData either saves and displays
 * it or starts a purchase. mChapterState records which action asked for the chapter (first open,
 * forward, backward, auto-scroll), and showBookContent uses it to decide which bitmap to draw into
 * and whether to start a turn animation itself. Touches, volume keys and an auto-scroll timer all
 * end in pageNext, pageUp or autoChangePageNextPage. These move the shared PageFactory and paint
 * into two full-screen bitmaps that the PageWidget animates between. Worker threads never touch
 * views directly; they send message codes that the handler dispatches, and it ignores them once
 * the activity is finishing.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.UrlEncodeUtils;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.pay.PayResult;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.readhelper.PageFactory;
import com.ixrevex.readhelper.PageWidget;
import com.ixrevex.readhelper.TxtPageFactory;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.utils.Tools;
import com.ixrevex.widget.ChooseDenominationDialog;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Support;
import com.ixrevex.widget.HintDialog;
import com.ixrevex.widget.LoadDialog;
import com.ixrevex.widget.OrderAddirmDialog;
import com.ixrevex.widget.OrderBatchDialog;
import com.ixrevex.widget.ReadMenuSupportAndFllow;
import com.ixrevex.widget.RechargeWayDialog;
import com.ixrevex.widget.SettingAutoRead;
import com.ixrevex.widget.SettingMenu;
import com.ixrevex.widget.SettingMenuTop;
import com.ixrevex.widget.SettingMenuTwo;
import com.ixrevex.widget.SettingStyle;
import com.sina.weibo.sdk.openapi.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Besides being the reader screen, it is the callback target for the order-confirm, recharge-way,
 * batch and denomination dialogs, for the page widget when a turn is cancelled, and for the
 * Ipaynow payment result.
 */
public class ReadActivity extends BaseActivity implements OrderAddirmDialog.OrderAffirm ,RechargeWayDialog.RechargeWay,OrderBatchDialog.RechargeWay,
		ChooseDenominationDialog.ChooseDenomination, PageWidget.CancelChangePage,ReceivePayResult{
	/**
	 * Parameters of the current Ipaynow order, filled by creatPayMessage and completed and signed
	 * by GetMessage; the map is reused between orders, so keys from an earlier order stay until
	 * they are overwritten.
	 */
	private HashMap<String, String> reqParams = new HashMap<>();
	/**
	 * Window background colour, kept in a field so onDestroy can detach its callback.
	 */
	private Drawable drawable;

	private PageFactory pagefactory;
	private PageWidget mPageWidget;
	/**
	 * Status bar height in pixels, used to place the top menu; 0 in full-screen mode or when the
	 * reflective lookup in getStatusHeight fails.
	 */
	private int sbarHeight;
	private FileHelper fileHelper;
	private Dialog dialog;

	private int bookId;
	private int chapterId;
	private String bookName;
	private String bookIntroduce;
	private String author;
	/**
	 * True only for a shelved book whose cover extra is the empty string; it is set in
	 * firstLoadChapter and passed to the top menu.
	 */
	private boolean isLocationBook;
	private int bookStatus;
	private int lastChapterId;

	/**
	 * System screen-off timeout in milliseconds (600000 if the setting is absent);
	 * setScreenOffTime only logs it.
	 */
	private int SYSTEM_SCREENOFFTIME = 0;
	/**
	 * Argument codes for setScreenOffTime: 0 leaves the system default, -1 keeps the screen on, 2
	 * means use the reader's own setting.
	 */
	private static final int SCREENOFFTIME_SYSTEM_DEFAULT = 0;
	private static final int SCREENOFFTIME_ON = -1;
	private static final int SCREENOFFTIME_READ_PRE = 2;

	/**
	 * When true and the shelf record has a saved chapter, reading resumes there instead of at the
	 * chapter id from the intent.
	 */
	private boolean continueread = true;

	/**
	 * Saved begin position from the shelf record; showBookContent applies it once and then resets
	 * it to 0, so later chapters open normally.
	 */
	private int pos = 0;
	private boolean isBookshelf = false;
	/**
	 * Horizontal and vertical thirds of the screen, set in getStatusHeight; a tap inside the
	 * middle box opens the menu instead of turning the page.
	 */
	private int swMin;
	private int swMax;

	private int shMin;
	private int shMax;

	/**
	 * Two screen-sized RGB_565 bitmaps: the visible page is drawn into the current one and the
	 * page being turned to into the next one, and the pair is handed to the PageWidget for the
	 * turn animation.
	 */
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	protected Canvas mCurPageCanvas = null;
	protected Canvas mNextPageCanvas = null;

	/**
	 * Message codes dispatched by handler; worker threads use them to hand results back to the
	 * main thread.
	 */
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_PARSE_DATA = 2;
	private static final int MSG_PRE_DOWN_LOAD = 3;
	private static final int MSG_STOP_AUTO = 4;
	private static final int MSG_SHOW_BOOK_CONTENT = 5;
	private static final int MSG_DISMISS_DIALOG = 6;
	private static final int MSG_PAY = 7;
	private static final int MSG_PARSE_ALIPAY = 8;
	private static final int MSG_NO_MONEY = 9;
	private static final int MSG_LOAD_DATA = 10;
	private static final int FLLOW_LOAD_SUCCESS = 11;
	
	/**
	 * SUPPORT_START and PAY_SUCCESS are used as request codes for startActivityForResult, not as
	 * handler messages; SUPPORT_COMMENT_SUCCESS is sent but the handler has no case for it, so it
	 * ends in default.
	 */
	private static final int FLOWER_SENDUSERFLOWER = 55;
	private static final int SUPPORT_SEND = 56;
	private static final int SUPPORT_START = 57;
	private static final int SUPPORT_COMMENT_SUCCESS = 58;
	private static final int PAY_SUCCESS = 59;

	/**
	 * Auto-scroll timer and its task; timerIsRuning switches taps and the back key to toggling the
	 * auto-read menu instead of turning pages.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private boolean timerIsRuning = false;

	private DbHelper db = null;

	/**
	 * Chapter currently shown; its NextChapterId and PreviousChapterId strings drive all
	 * navigation, and "0" marks the first or last chapter.
	 */
	private IChapterEntity entity = null;

	/**
	 * Per-book auto-buy tag stored with the shelf record; when nonzero and the balance covers the
	 * price, parseChapterData buys the next paid chapter without asking.
	 */
	private int BookshowViped = 0;
	/**
	 * Cleared by the first battery broadcast, which also does the first redraw; onResume reloads
	 * settings only once it is false.
	 */
	private boolean isFirst = true;// 第一次打开界面

	/**
	 * What started the current chapter load; the *_LOAD variants mean the chapter came from the
	 * network, so showBookContent must start the turn animation itself.
	 */
	private enum ChapterState {
		CHAPTER_NONE, CHAPTER_UP, CHAPTER_UP_LOAD, CHAPTER_NEXT, CHAPTER_NEXT_LOAD, CHAPTER_AUTO
	}

	private ChapterState mChapterState = ChapterState.CHAPTER_NONE;
	private SettingMenu settingMenu;

	private SettingAutoRead settingAutoRead;

	private SettingMenuTop settingMenuTop;

	private SettingStyle settingStyle;
	private SettingMenuTwo settingMenuTwo;
	private ReadSettingEntity settingEntity;
	/**
	 * Last object returned by getFromWeb; kept so pageNext and pageUp can re-parse it at a chapter
	 * edge and onActivityResult can retry after a login.
	 */
	private Object curLoadData = null;

	private RechargeWayDialog rechargeWayDialog;

	/**
	 * Booking data of the chapter waiting to be bought, reused by MSG_NO_MONEY to show the
	 * recharge dialog.
	 */
	private AppBookingInfo bookingInfo;

	private ChooseDenominationDialog chooseDialog;
	/**
	 * In MSG_PAY, 1 routes to Alipay and 4 to Ipaynow; any other value starts no payment.
	 */
	private int type;// 付款方式
	/**
	 * Face value chosen in the denomination dialog; creatPayMessage sends it multiplied by 100.
	 */
	private int money;// 订单面值

	/**
	 * Signing key taken from the order-creation response and appended to the form string in
	 * GetMessage.
	 */
	private static String md5Key = "";// 签名用的key

	/**
	 * Chapter being bought; it is reloaded after a successful payment or purchase.
	 */
	private int orderChapterId;
	private CommonDialog exitDialog ;
	private OrderAddirmDialog orderAddirmDialog;
	
	private Dialog_Share dialogShare;
	
	/**
	 * Cover thumbnail fetched by sendWXHYStart or sendWXHYStartYQ on a worker thread and read by
	 * sendWXHY or sendWXYQ after the handler message arrives.
	 */
	private byte[] shareImgByte ;
	public Tencent mTencent;
	private IWXAPI shareApi ;
	/**
	 * Handler codes for the result of the thumbnail fetch before a WeChat share.
	 */
	private final int SHARE_WX_GETIMGSUCCESS = 301 ;
	private final int SHARE_WX_GETIMGSUCCESS_YQ = 302 ;
	private final int SHARE_WX_GETIMGFALSE = 303 ;
	
	/**
	 * Request codes for the runtime permission prompt and for returning from the app-details
	 * settings screen.
	 */
	public static final int REQUEST_PERMISSIONCODE = 1001;//权限请求码
	public static final int REQUEST_RECORD_PERMISSION_SETTING = 1100;
	private CommonDialog showPermissionNeedDialog; 
	
	/*用户书币总数值*/
	private int userMoneyTotal = 0 ;
	
	/*章节总点赞数*/
	private int chapterFllowTotal = 0 ;
	/*当前章节已经点赞*/
	private boolean chapterFllowed = false ;
	/*是否展示点赞支持面板*/
	private boolean showFllowSupportButton = true ;
	/*最后一页底部高度*/
	private int lastPageBottomHeight = 0 ;
	/*点赞支持控件*/
	private ReadMenuSupportAndFllow menuSupportAndFllow ;
	/*捧场对话框*/
	private Dialog_Support dialogSupport ;
	/*点赞支持币总数*/
	public int supportTotal =100 ;
	
	/**
	 * Id of the logged-in user, 0 when nobody is logged in; refreshed in onResume and
	 * onActivityResult because the user can log in from other screens.
	 */
	private int uId;
	/**
	 * 0 for a free book and 1 for a paid one; taken from the intent and overwritten by
	 * getBookIntroduce when it runs.
	 */
	private int bookingClass = 0;
	
	/**
	 * Ipaynow plugin and its loading dialog, created in creatPayMessage and used again in
	 * GetMessage.onPostExecute, so an order must be created before the task runs.
	 */
	private IpaynowPlugin mIpaynowplugin;
    private IpaynowLoading mLoadingDialog;
    
	/**
	 * Builds the reader, then creates the WeChat and QQ share clients. If
	 * MApplication.mPermissionList still lists permissions, it asks for them; the answer arrives
	 * in onRequestPermissionsResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initBookPage();
		
		shareApi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);//实例化分享到微信的配置
		
		mTencent = Tencent.createInstance(MApplication.QQAppKey, this);//实例化分享到QQ配置
		
		
		if (!MApplication.mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
			//请求授权
			requestPermissions(MApplication.mPermissionList.toArray(new String[MApplication.mPermissionList.size()]),REQUEST_PERMISSIONCODE);//请求授权
		 }
	}

	/**
	 * Order matters here: the settings entity must exist before the background is chosen,
	 * getStatusHeight must run before TxtPageFactory and createBitmap because it sets screenWidth
	 * and screenHeight, and the page widget must be set up before firstLoadChapter, since a cached
	 * chapter is drawn into it at once.
	 */
	private void initBookPage() {
		fileHelper = new FileHelper(this);

		this.settingEntity = new ReadSettingEntity(this);
		int bgImage;
		// Night mode overrides the chosen background with a fixed colour.
		if(this.settingEntity.IsOnNightMode()){
			bgImage = R.color.read_bg5;
		}else{
			bgImage = this.settingEntity.backgroudImage;
		}
		
		drawable = new ColorDrawable(getResources().getColor(bgImage));
		this.getWindow().setBackgroundDrawable(drawable);		
		db = DbHelper.Instance(this);
		isFistRead = CommonLocal.getInstance().isFirstRead(); //是否第一次阅读
		User user =UserLocal.getInstance().getUser();
		if (user!=null) {
			uId =user.getId();
		}
		// The intent must carry extras; getExtras returns null without them, and the next line
		// would then throw.
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getInt("bid");
		chapterId = bundle.getInt("cid");
		bookName = bundle.getString("bname");
		bookIntroduce = bundle.getString("bintroduce", "");
		bookingClass = bundle.getInt("bookingclass");//0免费，1收费
		cover = bundle.getString("cover");
		continueread = bundle.getBoolean("continueread", true);
		lastChapterId = bundle.getInt("lastChapterId",0);
		bookStatus = bundle.getInt("bookStatus",0);
		
		if(bundle.containsKey("author"))
			author = bundle.getString("author");

		dialog = new LoadDialog(this, R.style.dialog2);

		// 获取状态栏高度
		sbarHeight = getStatusHeight(this.settingEntity.getShowfullscreen());

		// The factory lays out text for the screen size that getStatusHeight has just computed.
		pagefactory = new TxtPageFactory(this, screenWidth, screenHeight,
				this.settingEntity, sbarHeight);
		pagefactory.setBookName(bookName);
		pagefactory.setAuthor("");

		// Needs screenWidth and screenHeight, so it must follow getStatusHeight.
		createBitmap();

		mPageWidget = new PageWidget(this, this.settingEntity.getChangePage());
		mPageWidget.setWidthAndHeight(screenWidth, screenHeight);
		mPageWidget.setBg(pagefactory.getBg());
		setContentView(mPageWidget);
		mPageWidget.setOnTouchListener(pageOnTouchListener);
		mPageWidget.setCancelChangePage(this);

		firstLoadChapter(chapterId);

		// Kept only for the log line in setScreenOffTime; the reader never writes this system
		// setting.
		SYSTEM_SCREENOFFTIME = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 600000); // 获取进入休眠时间
		// On a first read the stored brightness is not applied; the guide dialog is shown instead
		// by showBookContent.
		if (!isFistRead) {
			setBrightness(pagefactory.setting.getBrightness());
		}
		
		// && binds tighter than ||, so this is null OR (empty AND not local): an empty intro for a
		// local book takes the else branch and becomes just the prefix.
		if(bookIntroduce == null||bookIntroduce.equals("")&&!isLocationBook){
			getBookIntroduce();
		}else{
			bookIntroduce = bookIntroduce.replace("\r","").replace("\n","");
			bookIntroduce = "内容简介："+bookIntroduce;
			// The cap counts the prefix too, so at most 60 characters remain for share summaries.
			if(bookIntroduce.length()>60){
				bookIntroduce = bookIntroduce.substring(0, 60);
			}
		}
		
		/*章节总点赞数*/
	    loadChapterFllowTotal(LoginChapterId,false);
	}

	/**
	 * A shelf record marks the book as shelved and, when continueread is set, replaces the
	 * requested chapter and position with the saved ones.
	 */
	private void firstLoadChapter(int cid) {
		ShelfEntity bookShelfinfo = db.getBookShelf(bookId);//获取书籍信息，如果已经加入书架，则获取，否则不获取
		int tmpChapterId = cid;
		if (bookShelfinfo != null) {//已经加入书架里面，获取阅读进度
			MApplication.isBookshelfChange = true;
			isBookshelf = true;
			// cover comes from the intent and must be non-null for a shelved book, or equals
			// throws here.
			isLocationBook = cover.equals("");
			BookshowViped = bookShelfinfo.getShowviped();// 订购标志 第一次的时候 必须要到章节取下数据

			// Resume only when the saved chapter id is positive; otherwise the chapter passed in
			// is opened from its start.
			if (continueread
					&& bookShelfinfo.getChapterid() > 0) {// 如果是继续看书 取上次阅读到的位置
				tmpChapterId = bookShelfinfo.getChapterid();
				pos = bookShelfinfo.getPos();
			}
		}
		
		loadChapter(tmpChapterId);
	}

	/**
	 * Returns true only when the chapter was found locally and drawn; false means nothing is shown
	 * yet and a network load has been queued, or opening the file failed. The id is remembered in
	 * LoginChapterId so a login can retry it.
	 */
	private boolean loadChapter(int cid) {
		LoginChapterId = cid;
		// 先从数据库取 没有再到网络取
		IChapterEntity queryEntity = db.selectChapter(cid);
		if (queryEntity != null && fileHelper.isExist(bookId, cid)) {//先从数据中去，然后查看本地是否存在
			
			// A cached chapter whose next link is "0" is fetched again through MSG_LOAD_DATA
			// instead of being shown from cache, so parseChapterData stores a fresh copy with its
			// current links.
			if(queryEntity.NextChapterId.equals("0")){
				handler.sendMessage(handler
						.obtainMessage(MSG_LOAD_DATA, cid));
				return false;
			}
			
			this.entity = queryEntity;
			
			// Read-ahead only follows free chapters and chapters that need no purchase, so the
			// download never runs into a chapter that would need buying.
			if (entity.IsVipChapter == 0  ||(entity.IsVipChapter == 1&&entity.noBooking==1)){// 免费或无需订购的章节
				handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD,
						Integer.parseInt(queryEntity.NextChapterId)));
			}
			// 已订购、预订购
			return showBookContent();// 显示内容
		} else {
			// 到网络下载章节
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, cid));
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 在handler里面处理消息
			if (isFinishing()) {// 如果当前页面退出，不在处理数据
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
			
			switch (msg.what) {
			case MSG_SHOW_TOAST:// 显示toast
				// The payload is either text or a string resource id, so both kinds of toast go
				// through one code.
				if ((msg.obj) instanceof String) {
					showToast((String) msg.obj);
				} else {
					showToast((Integer) msg.obj);
				}
				break;

			case MSG_PARSE_DATA:// 解析数据
				// Stored before parsing so edge navigation and the login retry can reuse the same
				// result.
				curLoadData = msg.obj;
				parseChapterData(curLoadData);
				break;

			case MSG_PRE_DOWN_LOAD:// 下载下一章
				// Read-ahead is skipped while moving backwards, so it only downloads ahead of a
				// reader moving forward.
				if (mChapterState != ChapterState.CHAPTER_UP
						&& mChapterState != ChapterState.CHAPTER_UP_LOAD) {
					preLoadChapter((Integer) msg.obj);
				}
				break;

			case MSG_STOP_AUTO:// 停止滚屏
				stopAutoChange();
				break;

			case MSG_SHOW_BOOK_CONTENT:// 显示章节
				if (orderAddirmDialog != null) {
					orderAddirmDialog.dismiss();
				}
				showBookContent();
				break;

			// For Alipay the server's remark is the signed order string; for Ipaynow the remark is
			// the signing key and the numeric code becomes the order number with the "sc" prefix.
			case MSG_PAY:// 发起支付
				ZheStatus errData = (ZheStatus) msg.obj;
				if (type == 1) {
					alipay(errData.getErrRemark());//支付宝
				} else if(type == 4){
					String mhtOrderNo = "sc"+String.valueOf(errData.getObjCode());
		            int mhtOrderAmt = money ;
		            md5Key = errData.getErrRemark();
		            
		            creatPayMessage(mhtOrderNo,mhtOrderAmt);
		            // creatPayMessage has filled reqParams and created the plugin, and GetMessage
		            // signs them off the main thread before paying.
		            new GetMessage().execute();//微信支付
				}	
				break;
				
			case MSG_PARSE_ALIPAY:// 解析返回

				String result = (String) msg.obj;
				parseAlipayData(result);
				break;

			case MSG_DISMISS_DIALOG:

				dialog.dismiss();
				break;

			// The purchase was refused for lack of funds, so the auto-buy tag is cleared and the
			// recharge dialog opens instead.
			case MSG_NO_MONEY:

				if (BookshowViped != 0) {
					BookshowViped = 0;
					db.setShowviped(bookId, BookshowViped);
				}
				showRechargeWay(bookingInfo);

				break;

			case MSG_LOAD_DATA:// 加载数据
				getFromWeb((Integer) msg.obj);
				break;
				
			// Sent only by loadChapterFllowTotal after a backward move, so the support panel is
			// placed after the like count has arrived.
			case FLLOW_LOAD_SUCCESS:
				lastPageBottomHeight = pagefactory.getlastPageBottomHeight();
				if(lastPageBottomHeight>0){
					showLastSupportAndFllow();
				}else{
					hideLastSupportAndFllow();
				}
				break;
				
			case SUPPORT_SEND:// 捧场
				ZheStatus supportState = (ZheStatus) msg.obj;
				sendSupportStatus(supportState);
				break;
			case FLOWER_SENDUSERFLOWER:// 点赞
				ZheStatus flowerState = (ZheStatus) msg.obj;
				sendFlvStatus(flowerState);
				break;
				
			case SHARE_WX_GETIMGSUCCESS_YQ:
				sendWXYQ();
				break;
				
			case SHARE_WX_GETIMGSUCCESS:
				sendWXHY();
				break;
				
			case SHARE_WX_GETIMGFALSE:
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Switches a navigation state to its *_LOAD form so showBookContent animates the turn when the
	 * data arrives. For example, CHAPTER_NEXT becomes CHAPTER_NEXT_LOAD and the page turns from
	 * 0.9 of the width; CHAPTER_AUTO stops auto-scroll first and is treated as a forward load.
	 * With no network it only shows a toast.
	 */
	private void getFromWeb(final int chapterId) {
		if (!Tools.IsConnectNet(this)) {
			showToast("您的网络连接异常，不能下载下一章节");
			return;
		}
		
		MyUtil.log("下载章节："+chapterId);
		
		switch (mChapterState) {
		case CHAPTER_UP:
			mChapterState = ChapterState.CHAPTER_UP_LOAD;
			break;

		case CHAPTER_NEXT:
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;

		case CHAPTER_AUTO:
			stopAutoChange();
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;

		default:
			break;
		}
		// Dismissed later by parseChapterData, or by the buy thread when an automatic purchase
		// follows.
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// parseChapterData handles the result as chapter content, booking info, an error
				// status, or null when the request failed.
				Object bookDetail = BookDetailUtils.
						GetChapterDetail(bookId, chapterId,uId,bookingClass);//从网络取章节

				handler.sendMessage(handler.obtainMessage(MSG_PARSE_DATA,
						bookDetail));
			}
		}).start();
	}

	// 预下载下一章节
	private void preLoadChapter(final int cid) {
		if(cid<=0) return;
		new Thread(new Runnable() {//异常用子线程去处理
			public void run() {
				try {
					int nid = cid;
					int count = pagefactory.setting.getAutoDownLoadCount();//自动下载章节数量
					
					for (int i = 0; i < count; i++) {
						if (nid<=0||isFinishing()) {// 到最后一章之后 不再下载
							MyUtil.log("预下载章节失败：最后一章了"+nid);
							return;
						}

						IChapterEntity chapter = db.selectChapter(nid);
						// Both the table row and the text file must exist for a chapter to count
						// as cached, the same test loadChapter uses.
						if (chapter != null && fileHelper.isExist(bookId, nid)) {//如果章节存在，直接走下一章
							MyUtil.log("预下载章节失败：已存在"+nid);
							nid = Integer.parseInt(chapter.NextChapterId);
							continue;
						}
						
						Object result = BookDetailUtils.
								GetChapterDetail(bookId, nid,uId,bookingClass);

						if (result == null || isFinishing()) {
							MyUtil.log("预下载章节失败：网络异常"+nid);
							return;
						}
						
						if(!(result instanceof AppChapterDetail)){
							MyUtil.log("预下载章节失败：需订购章节");
							return;
						}

						AppChapterDetail bookDetail = (AppChapterDetail) result;
						IChapterEntity entityLast = new IChapterEntity();
						entityLast.ID = bookDetail.Id;
						entityLast.BookID = bookDetail.BId;
						entityLast.NextChapterId = String
								.valueOf(bookDetail.NextChapterId);
						entityLast.PreviousChapterId = String
								.valueOf(bookDetail.PreChapterId);
						entityLast.ChapterName = bookDetail.Title;
						entityLast.IsVipChapter = bookDetail.Vip;
						entityLast.noBooking = bookDetail.NoBooking;
						// The text file is written before the table row, so a row is only added
						// once its file has been saved.
						String error = fileHelper.createLocalChapter(bookId,
								bookDetail.Id, bookDetail.Content);//小说章节内容保存到本地

						if (!TextUtils.isEmpty(error)) {
							MyUtil.log("预下载章节保存本地文件失败。"+nid);
							return;
						}

						db.insertChapter(entityLast);
						MyUtil.log("预下载章节成功："+nid);
						
						nid = bookDetail.NextChapterId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// 预下载下一章节
	private void preLoadChapter(final int cid,final int totals) {
		if(cid<=0) return;
		new Thread(new Runnable() {//异常用子线程去处理
			public void run() {
				try {
					int nid = cid;
					for (int i = 0; i < totals; i++) {
						if (nid<=0||isFinishing()) {// 到最后一章之后 不再下载
							MyUtil.log("预下载章节失败：最后一章了"+nid);
							return;
						}

						IChapterEntity chapter = db.selectChapter(nid);
						if (chapter != null && fileHelper.isExist(bookId, nid)) {//如果章节存在，直接走下一章
							MyUtil.log("预下载章节失败：已存在"+nid);
							nid = Integer.parseInt(chapter.NextChapterId);
							continue;
						}
						
						Object result = BookDetailUtils.
								GetChapterDetail(bookId, nid,uId,bookingClass);

						if (result == null || isFinishing()) {
							MyUtil.log("预下载章节失败：网络异常"+nid);
							return;
						}
						
						if(!(result instanceof AppChapterDetail)){
							MyUtil.log("预下载章节失败：需订购章节");
							return;
						}

						AppChapterDetail bookDetail = (AppChapterDetail) result;
						IChapterEntity entityLast = new IChapterEntity();
						entityLast.ID = bookDetail.Id;
						entityLast.BookID = bookDetail.BId;
						entityLast.NextChapterId = String
								.valueOf(bookDetail.NextChapterId);
						entityLast.PreviousChapterId = String
								.valueOf(bookDetail.PreChapterId);
						entityLast.ChapterName = bookDetail.Title;
						entityLast.IsVipChapter = bookDetail.Vip;
						entityLast.noBooking = bookDetail.NoBooking;
						
						String error = fileHelper.createLocalChapter(bookId,
								bookDetail.Id, bookDetail.Content);//小说章节内容保存到本地

						if (!TextUtils.isEmpty(error)) {
							MyUtil.log("预下载章节保存本地文件失败。"+nid);
							return;
						}

						db.insertChapter(entityLast);
						MyUtil.log("预下载章节成功："+nid);
						
						nid = bookDetail.NextChapterId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Fills reqParams with the fixed fields and those of this order. The amount goes in the
	 * smallest unit, e.g. money 30 becomes "3000", and the start time uses yyyyMMddHHmmss. The
	 * signature and channel type are added later by GetMessage.
	 */
	private void creatPayMessage(String mhtOrderNo,int moneys){
        mIpaynowplugin = IpaynowPlugin.getInstance().init(context);

        mIpaynowplugin.unCkeckEnvironment();

        //获取默认的加载框
        mLoadingDialog = mIpaynowplugin.getDefaultLoading();

        reqParams.put("funcode", "WP001");//固定值
        reqParams.put("version", "1.0.3");//固定值
        reqParams.put("appId", "YOUR_IPAYNOW_APP_ID");
        reqParams.put("mhtOrderNo", mhtOrderNo);//商户订单号
        reqParams.put("mhtOrderName", getString(R.string.scb));
        reqParams.put("mhtOrderType", "01");//固定值
        reqParams.put("mhtCurrencyType", "156");//固定值 币种
        reqParams.put("mhtOrderAmt", String.valueOf(moneys*100));//交易金额
        reqParams.put("mhtOrderDetail", getString(R.string.scb));
        reqParams.put("mhtOrderTimeOut", "3600");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        reqParams.put("mhtOrderStartTime",
                sdf.format(new Date()));
        reqParams.put("notifyUrl", MApplication.WebUrl+"payment/xzweixinreturn.aspx");//支付回调方法
        reqParams.put("mhtCharset", "UTF-8");
        reqParams.put("deviceType", "01");//固定值
        reqParams.put("mhtSubAppId", "YOUR_WX_APP_ID");
        reqParams.put("mhtLimitPay", "0");
        reqParams.put("mhtSignType","MD5");
	}
	
	 /**
	  * Plugin errors are ignored; only onIpaynowTransResult reports to the user.
	  */
	 @Override
	    public void onPluginError(Throwable tr) {
	    }

	    @Override
	    public void onIpaynowTransResult(ResponseParams responseParams) {
	        String respCode = responseParams.respCode;
	        String errorCode = responseParams.errorCode;
	        String respMsg = responseParams.respMsg;

	        StringBuilder respBuilder = new StringBuilder();

	        if (respCode.equals("00")) {
	        	Toast.makeText(this,"支付成功", Toast.LENGTH_LONG).show();
				if (chooseDialog != null) {
					chooseDialog.dismiss();
				}
				/* 判断是否是手机号码第三方登录用户，true代表是，true弹出绑定手机号码的界面 */
				User user = UserLocal.getInstance().getUser();
				// A user with uFrom 10 and an empty phone number is sent to RechargeActivity with
				// fromchannel 1 after paying.
				if (user != null && user.getuFrom() == 10
						&& user.getPhone().equals("")) {
					Intent intent = new Intent(this,
							RechargeActivity.class);
					intent.putExtra("fromchannel", 1);
					startActivity(intent);

				}
				// The payment has credited the account, so loading the chapter again lets the
				// server return content or booking info with the new balance.
				loadChapter(orderChapterId);// 购买成功去重新加载一次数据
	        }
	        // 支付取消
	        else if (respCode.equals("02")) {
	            respBuilder.append("交易取消");

	        }
	        // 支付失败
	        else if (respCode.equals("01")) {
	            respBuilder.append("交易失败");
	            respBuilder.append("\n");
	            respBuilder.append("错误码:");
	            respBuilder.append(errorCode);
	             respBuilder.append("原因:"+respMsg);

	        }
	        // 未知错误
	        else if (respCode.equals("03")) {
	            respBuilder.append("未知错误");
	            respBuilder.append("\n");
	            respBuilder.append("原因:"+respMsg);
	        }
	        // respCode: 其他错误信息
	        else {
	            respBuilder.append("respCode=");
	            respBuilder.append(respCode);
	            respBuilder.append("\n");
	            respBuilder.append("respMsg=");
	            respBuilder.append(respMsg);
	        }

	        if (!respBuilder.toString().equals("")) {
	        	showToast(respBuilder.toString());
	        }
	    }

	    /**
	     * 将请求参数的map组装为待签名的字符串
	     *
	     * @param request
	     *            请求参数
	     * @param isSort
	     *            是否需要排序
	     * @param isEscape
	     *            是否转换特殊字符
	     * @return 组装后的字符串
	     */
	    private static String createFormString(Map<String, String> request,
	            boolean isSort, boolean isEscape) {
	        List<String> keyList = new ArrayList<String>(request.keySet());
	        if (isSort) {
	            Collections.sort(keyList);
	        }
	        int index = 0;
	        StringBuilder signBuilder = new StringBuilder();
	        for (String key : keyList) {
	            String value = request.get(key);
	            if (isEscape) {
	                value = UrlEncodeUtils.urlEncode(value);
	            }
	            if (index == (keyList.size() - 1)) {
	                signBuilder.append(key).append("=").append(value);
	            } else {
	                signBuilder.append(key).append("=").append(value).append("&");
	            }
	            index++;
	        }
	        return signBuilder.toString();
	    }

	/**
	 * Handles the three kinds of result: booking info starts a purchase, chapter content is saved
	 * and shown, and an error status leads to login or a toast. A null result only means the
	 * network failed.
	 */
	private void parseChapterData(Object curLoadData) {
		
		if (curLoadData instanceof AppBookingInfo) {// 订购书籍
			bookingInfo = (AppBookingInfo) curLoadData;
			orderChapterId = ((AppBookingInfo) curLoadData).CId;
			
			/*书币金额*/
			int takeMoney = bookingInfo.MoneyAvailable+bookingInfo.MoneyGiveAvailable;
			CFun.saveMoney(bookingInfo.MoneyAvailable,
					bookingInfo.MoneyGiveAvailable,"");
			
			// Example: price 20, balance 15 plus gift 10 gives 25, so with an auto-buy tag it buys
			// at once. With no tag it shows the confirm dialog, and at price 30 it clears the tag
			// and shows recharge.
			if (BookshowViped != 0 && bookingInfo.Price <= takeMoney) {
				// The loading dialog stays up here; the buy thread sends MSG_DISMISS_DIALOG when
				// it is done.
				buy(BookshowViped);
			} else {
				
				if (bookingInfo.Price > takeMoney) {
					if (BookshowViped != 0) {
						BookshowViped = 0;
						db.setShowviped(bookId, BookshowViped);
					}
					showRechargeWay(bookingInfo);
				} else {
					showOrderAffirm(bookingInfo);
				}				
				if (dialog != null){
					dialog.dismiss();
				}
			}

		} else {// 章节内容去取
			
			if (dialog != null) {
				dialog.dismiss();
			}
			if (curLoadData == null) {
				showToast("下载章节错误，请检查网络后重试！");
				return;
			}
			if (curLoadData instanceof AppChapterDetail) {// 获取章节内容 
				AppChapterDetail bookDetail = (AppChapterDetail) curLoadData;
				MyUtil.log("获取到章节内容");
				IChapterEntity entityLast = new IChapterEntity();
				entityLast.ID = bookDetail.Id;
				entityLast.BookID = bookDetail.BId;
				entityLast.NextChapterId = String
						.valueOf(bookDetail.NextChapterId);
				entityLast.PreviousChapterId = String
						.valueOf(bookDetail.PreChapterId);
				entityLast.ChapterName = bookDetail.Title;
				entityLast.IsVipChapter = bookDetail.Vip;
				entityLast.noBooking = bookDetail.NoBooking;
				
				// Read-ahead starts from the next chapter, so it never competes with writing this
				// chapter's own file below.
				if (bookDetail.Vip == 0 || (bookDetail.Vip==1&&bookDetail.NoBooking==1)) {//免费的
					handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD,bookDetail.NextChapterId));
				}

				String error = fileHelper.createLocalChapter(bookId,
						entityLast.ID, bookDetail.Content);
				if (TextUtils.isEmpty(error)) {
					db.insertChapter(entityLast);
					this.entity = entityLast;
					showBookContent();// 展示小说
				} else {
					showToast(error);
				}
			} else if (curLoadData instanceof ZheStatus) {
				ZheStatus errData = (ZheStatus) curLoadData;
				int state = errData.getErrStatus();
				switch (state) {
				// Request code 10 is what onActivityResult checks before retrying LoginChapterId.
				case 2:// 登陆过期
					startActivityForResult(new Intent(this,
							LoginActivityOther.class), 10);
					break;
				case 11://请求章节不存在！
					showToast("请求章节不存在！");
					break;	
				default:
					showToast(errData.getErrorMessage());
					break;
				}
			}
		}
	}

	/**
	 * Last chapter passed to loadChapter, kept so the same chapter can be retried after login.
	 */
	private int LoginChapterId;
	/**
	 * Cover extra from the intent; an empty string on a shelved book marks it as local.
	 */
	private String cover;// 封面
	private boolean isFistRead;// 是否第一次阅读

	/**
	 * The dialog is created once and refreshed with the current booking figures each time it is
	 * shown.
	 */
	private void showRechargeWay(AppBookingInfo bookingInfo) {//显示购买界面
		
		if (rechargeWayDialog == null)
			rechargeWayDialog = new RechargeWayDialog(this,R.style.dialog);
		// 书籍订购相关初始化
		rechargeWayDialog.setBookInfo(bookingInfo.Title, bookingInfo.Words,
				bookingInfo.Price, bookingInfo.MoneyAvailable,
				bookingInfo.MoneyGiveAvailable, bookingClass);
		if (!rechargeWayDialog.isShowing())
			rechargeWayDialog.show();
	}

	@Override
	public void showChooseDenomination(int type) {
		if (rechargeWayDialog != null)// 隐藏订单支付页面
			rechargeWayDialog.dismiss();
		if (chooseDialog == null)// 显示面值选择
			chooseDialog = new ChooseDenominationDialog(this, R.style.dialog);
		chooseDialog.setType(type);
		if (!chooseDialog.isShowing())
			chooseDialog.show();
	}

	@Override
	public void goToRecharge(int type, int money) {// 充值
		if (uId == 0)
			return;
		this.type = type;
		this.money = money;
		creatNewOrder();
	}

	// 创建新订单
	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				ZheStatus state = UserUtils.createNewPay(uId, type, money);
				if (state == null) {
					handler.sendMessage(handler.obtainMessage(
							MSG_SHOW_TOAST,
							context.getString(R.string.error_not_network)));
				} else if (state.getErrStatus() == 200) {
					handler.sendMessage(handler.obtainMessage(MSG_PAY, state));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							state.getErrorMessage()));
				}

				handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
			}
		}).start();
	}

	// 支付宝
	private void alipay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			Toast.makeText(this, "创建订单失败", Toast.LENGTH_LONG).show();
			return;
		}
		final String payInfo = orderInfo;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ReadActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = MSG_PARSE_ALIPAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 解析支付宝返回数据
	private void parseAlipayData(String data) {
		chooseDialog.dismiss();
		if (TextUtils.isEmpty(data)) {
			Toast.makeText(this, "支付失败，可能是网络问题。", Toast.LENGTH_LONG).show();
			return;
		}
		String result = new PayResult(data).getResultStatus();
		if (TextUtils.equals(result, "9000")) {// 支付成功，去请求书籍内容
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
			if (chooseDialog != null)
				chooseDialog.dismiss();
			/* 判断是否是手机号码第三方登录用户，true代表是，true弹出绑定手机号码的界面 */
			User user = UserLocal.getInstance().getUser();
			if (user != null && user.getuFrom() == 10
					&& user.getPhone().equals("")) {
				Intent intent = new Intent(ReadActivity.this,
						RechargeActivity.class);
				intent.putExtra("fromchannel", 1);
				startActivity(intent);

			}
			loadChapter(orderChapterId);// 购买成功去重新加载一次数据
		} else if (TextUtils.equals(result, "8000")) {
			Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created once and refreshed with title, word count, price and both balances before being
	 * shown.
	 */
	private void showOrderAffirm(AppBookingInfo bookingInfo) {//书籍价格 ，获得书币，当前用户的书币信息
		
		if (orderAddirmDialog == null)
			orderAddirmDialog = new OrderAddirmDialog(this, R.style.dialog);
		// 书籍订购相关初始化
		orderAddirmDialog.setBookInfo(bookingInfo.Title, bookingInfo.Words,
				bookingInfo.Price, bookingInfo.MoneyAvailable,
				bookingInfo.MoneyGiveAvailable, bookingClass);
		if (!orderAddirmDialog.isShowing())
			orderAddirmDialog.show();

	}

	@Override
	public void buy(final int viptag) {//订购章节
		
		new Thread() {
			public void run() {
				Object detail = null;
				try {
					detail = BookDetailUtils.BookingChapter(bookId,
							orderChapterId,uId,bookingClass);//订阅章节，返回订阅结果
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					handler.sendMessage(handler.obtainMessage(
							MSG_SHOW_TOAST, "订购失败，可能是网络问题！"));
					return;
				}
				
				// The dialog is dismissed before the result is checked; the exception path above
				// sends its own dismiss and returns.
				handler.sendEmptyMessage(MSG_DISMISS_DIALOG);	
				
				if (detail != null && !isFinishing()) {
					if (detail instanceof AppChapterDetail) {							
						
						AppChapterDetail bookDetail = (AppChapterDetail) detail;
						MyUtil.log("获取到章节内容");
						IChapterEntity entityLast = new IChapterEntity();
						entityLast.ID = bookDetail.Id;
						entityLast.BookID = bookDetail.BId;
						entityLast.NextChapterId = String
								.valueOf(bookDetail.NextChapterId);
						entityLast.PreviousChapterId = String
								.valueOf(bookDetail.PreChapterId);
						entityLast.ChapterName = bookDetail.Title;
						entityLast.IsVipChapter = bookDetail.Vip;
						entityLast.noBooking = bookDetail.NoBooking;
						String error = fileHelper.createLocalChapter(
								bookId, entityLast.ID, bookDetail.Content);
						if (TextUtils.isEmpty(error)) {
							db.insertChapter(entityLast);

							db.setShowviped(bookId, viptag);
							BookshowViped = viptag;
							entity = entityLast;
							handler.sendEmptyMessage(MSG_SHOW_BOOK_CONTENT);
						} else {
							handler.sendMessage(handler
									.obtainMessage(MSG_SHOW_TOAST, error));								
						}

					} else if (detail instanceof ZheStatus) {
						ZheStatus status = (ZheStatus) detail;
						if (status.getErrStatus() == 6) {
							handler.sendEmptyMessage(MSG_NO_MONEY);//提示充值
						} else {
							handler.sendMessage(handler.obtainMessage(
									MSG_SHOW_TOAST, "未知错误，稍后重试！"));
						}
					}
				} else {
					handler.sendMessage(handler.obtainMessage(
							MSG_SHOW_TOAST, "订购失败，可能是网络问题！"));
				}
			}

		}.start();
	}

	/**
	 * Opens the current entity's text file, positions it, and draws according to mChapterState.
	 * Returns false if the file cannot be opened or moving to the chapter's end fails, which
	 * callers treat as a refused page turn.
	 */
	private boolean showBookContent() {
		try {
			// On the very first read the loading dialog is closed and the guide appears 500 ms
			// later; the flag is stored so it appears only once.
			if (isFistRead) {// 引导
				isFistRead = false;
				dialog.dismiss();
				CommonLocal.getInstance().setFirstRead(false);// 设置为不是第一次使用
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						HintDialog hintDialog = new HintDialog(ReadActivity.this,false);
						hintDialog.show();						
					}
				}, 500);
				
				MyUtil.log("显示引导框");
			}
			// A previous-chapter id of "0" tells the factory this is the book's first chapter.
			pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));
			pagefactory.openBook(fileHelper.getFilePath(bookId, this.entity.ID));//打开小说书籍，然后在txtPageFactory里面执行填充操作
			
			if(pos>0){//如果是继续阅读，定位到相关位置							
				pagefactory.setBeginPos(pos);
				pos = 0;
			}else{
				// The factory is reset with true only for the initial open; every later chapter
				// change passes false.
				pagefactory.reset(mChapterState == ChapterState.CHAPTER_NONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyUtil.log("pagefactory.openBook() 异常");

			return false;
		}

		pagefactory.setChapterName(this.entity.ChapterName);
		switch (mChapterState) {
		// Initial open: both bitmaps point to the same page, so the widget shows a still page with
		// nothing to animate.
		case CHAPTER_NONE:
			pagefactoryOnDraw(mCurPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
			mPageWidget.postInvalidate();
			break;

		// A forward touch is still in progress: the touch handler sets the bitmaps and animates
		// after pageNext returns true.
		case CHAPTER_NEXT:
			pagefactoryOnDraw(mNextPageCanvas);
			break;

		// Entering a chapter backwards calls preChapter, as loadContent does in its backward
		// branch, and the support panel is placed for the resulting page.
		case CHAPTER_UP:
			try {
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return false;
			}
			
			lastPageBottomHeight = pagefactory.getlastPageBottomHeight();			
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			
			pagefactoryOnDraw(mNextPageCanvas);
			break;

		// Auto-scroll draws the next page itself in autoChangePageNextPage once loadChapter
		// returns true.
		case CHAPTER_AUTO:// 自动滚屏

			break;
		// The chapter came from the network after the touch had ended, so the turn is started here
		// from near the right edge (0.9 of the width is used for both x and y).
		case CHAPTER_NEXT_LOAD:// 预加载下一章
			pagefactoryOnDraw(mNextPageCanvas);

			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.startAction((float) (screenWidth * 0.9),
					(float) (screenWidth * 0.9));
			break;

		// Backward network load: the turn starts from the lower left, at 0.2 of the width and 0.9
		// of the height.
		case CHAPTER_UP_LOAD:// 预加载上一章 改为手动翻页
			try {
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return false;
			}
			
			lastPageBottomHeight = pagefactory.getlastPageBottomHeight();			
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			
			pagefactoryOnDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.startAction((float) (screenWidth * 0.2),
					(float) (screenHeight * 0.9));
			break;
		}

		return true;

	}

	/**
	 * Set by getStatusHeight on every call, including from onResume after a full-screen change.
	 */
	private int screenHeight;
	private int screenWidth;

	/**
	 * -1 leaves the system brightness in place; other values are on a 0–255 scale, e.g. 128
	 * becomes about 0.502 for the window.
	 */
	public void setBrightness(int brightness) {
		if (brightness == -1)
			return;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness / 255.0f;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Besides returning the status bar height, it switches the window's full-screen flag and
	 * recomputes the screen size and the tap thirds, so a settings change takes effect through
	 * this one call.
	 */
	private int getStatusHeight(boolean full) {
		int statusHeight = 0;
		
		if (full) {// 全屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 加上

		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉
		}

		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is the larger of the app's stored main height and the display height.
		screenHeight = MApplication.mainShowHeight>dm.heightPixels?MApplication.mainShowHeight:dm.heightPixels;
		screenWidth = dm.widthPixels;

		

		Log.d("andy", ""+MApplication.mainShowHeight+"|"+dm.heightPixels);

		// / binds tighter than <<, so for a width of 1080 this gives 360 and 720.
		swMin = screenWidth / 3;
		swMax = screenWidth / 3 << 1;

		shMin = screenHeight / 3;
		shMax = screenHeight / 3 << 1;

		
		if (!full) {
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int statusBarResId = 0;
			try {
				// Reads the platform's internal status_bar_height resource by reflection; any
				// failure leaves the height at 0.
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				statusBarResId = Integer.parseInt(field.get(obj).toString());
				statusHeight = getResources().getDimensionPixelSize(statusBarResId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return statusHeight;
	}

	/**
	 * If memory runs out, the bitmap stays null and the canvas has no backing bitmap, so drawing
	 * still runs but shows nothing.
	 */
	private void createBitmap() {
		try {
			mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
			mCurPageCanvas = new Canvas(mCurPageBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			MyUtil.log("创建mCurPageBitmap出现异常");
			mCurPageBitmap = null;
			mCurPageCanvas = new Canvas();
		}

		try {
			mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
			mNextPageCanvas = new Canvas(mNextPageBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			MyUtil.log("创建mNextPageBitmap出现异常");
			mNextPageBitmap = null;
			mNextPageCanvas = new Canvas();
		}
	}

	/**
	 * Also releases and nulls pagefactory, so nothing may draw after this; only onDestroy calls
	 * it, after the handler queue and timers are cleared.
	 */
	private void recycleBitmap() {
		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
		}
		mCurPageBitmap = null;

		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
		}
		mNextPageBitmap = null;
		pagefactory.recycleBitmap();
		pagefactory = null;
	}

	/**
	 * Only ACTION_DOWN decides what a gesture does; every event then goes to doTouchEvent, except
	 * when the menu opens or a page turn is refused.
	 */
	private View.OnTouchListener pageOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				// While auto-scrolling, any tap only shows or hides the auto-read menu; hiding it
				// through autoReadMenuCancel resumes scrolling.
				if (timerIsRuning) {
					if (settingAutoRead != null && settingAutoRead.isShowing()) {
						autoReadMenuCancel(true);
					} else
						autoReadMenu();
				} else {

					// The menu needs a loaded chapter, since showMenu reads entity.ID.
					if (entity != null && x >= swMin && x <= swMax
							&& y >= shMin && y <= shMax) {
						showMenu();
						return false;

					} else {
						// The touch point sets the drag direction, and the current page is painted
						// before the factory moves so the animation starts from what is on screen.
						mPageWidget.calcCornerXY(event.getX(), event.getY());

						pagefactoryOnDraw(mCurPageCanvas);
						// 手动翻页  
						if (mPageWidget.DragToRight()) {							
							
							// Returning false when the turn is refused means the widget gets no
							// events for this gesture, so no half-started animation stays behind.
							if (!pageUp()) {
								return false;
							}
							
						} else {
							
							if (!pageNext()) {
								return false;
							}							
						}
						mPageWidget.abortAnimation();
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);

					}
				}
			}
			return mPageWidget.doTouchEvent(event);
		}

	};

	/**
	 * Called with the turn style from the settings; stopAutoChange restores it the same way after
	 * auto-scroll used its own style.
	 */
	public void setChangePage(int changePage) {
		mPageWidget.setChangePage(changePage);
	}

	/**
	 * Moves the factory one page forward and paints it into the next canvas; at the end of a
	 * chapter it starts loading the next one. Returns true when a page is ready to animate to and
	 * false when the turn must be refused, which includes any network load still in progress.
	 */
	private boolean pageNext() {

		try {
			pagefactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
					R.string.read_file_fail));// 警告
			return false;
		}
		// The check runs after nextPage, so the last page is recognised when moving onto it.
		if (pagefactory.isLastPage()) {
			
			// Hides the support panel, since the view is leaving the chapter's last page.
			hideLastSupportAndFllow();
			
			// With no next link the reader cannot go on: if nothing was loaded from the network it
			// closes, otherwise the last result is parsed again, which can reopen the purchase
			// dialog.
			if (entity == null || TextUtils.isEmpty(entity.NextChapterId)) {

				if (curLoadData == null) {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							R.string.read_file_fail));// 警告
					finish();
				} else {
					parseChapterData(curLoadData);
				}
				return false;
			}
			int nid = Integer.parseInt(entity.NextChapterId.trim());
			if (nid > 0) {
				mChapterState = ChapterState.CHAPTER_NEXT;
				MyUtil.log("下一章节");
				
				// Fetches the like count for the coming chapter without scheduling a panel update,
				// since the reader lands on that chapter's first page.
				loadChapterFllowTotal(nid,false);
				return loadChapter(nid);

			} else {
				handler.sendMessage(handler
						.obtainMessage(MSG_SHOW_TOAST, "已经是最后一页"));// 警告 
				return false;
			}
		} else {
			// A positive height means the page ends with free space below the text, where the
			// support panel is placed.
			lastPageBottomHeight = pagefactory.getlastPageBottomHeight();			
			if(lastPageBottomHeight>0){
				showLastSupportAndFllow();
			}else{
				hideLastSupportAndFllow();
			}
			
			pagefactoryOnDraw(mNextPageCanvas);
		}
		return true;
	}

	/**
	 * Mirror of pageNext: it moves back one page and, at a chapter's first page, loads the
	 * previous chapter. When there is no previous chapter and the factory reports the book's first
	 * page, the turn is refused; otherwise the page just reached is drawn.
	 */
	private boolean pageUp() {

		try {
			pagefactory.prePage();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
					R.string.read_file_fail));// 警告
			return false;
		}

		if (pagefactory.isFirstPage()) {
			if (entity == null || TextUtils.isEmpty(entity.PreviousChapterId)) {
				if (curLoadData == null) {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							R.string.read_file_fail));// 警告
					finish();
				} else {
					parseChapterData(curLoadData);
				}

				return false;
			}
			int pid = Integer.parseInt(entity.PreviousChapterId.trim());
			if (pid > 0) {
				mChapterState = ChapterState.CHAPTER_UP;
				MyUtil.log("上一章节");
				
				// Going back lands on the previous chapter's last page, so the like count is
				// followed by a FLLOW_LOAD_SUCCESS to place the panel.
				loadChapterFllowTotal(pid,true);
				return loadChapter(pid);

			} else if (pagefactory.isBookPage()) {
				handler.sendMessage(handler
						.obtainMessage(MSG_SHOW_TOAST, "已经是第一页"));// 警告
				return false;
			}
		}

		lastPageBottomHeight = pagefactory.getlastPageBottomHeight();
					
		if(lastPageBottomHeight>0){
			showLastSupportAndFllow();
		}else{
			hideLastSupportAndFllow();
		}
		
		pagefactoryOnDraw(mNextPageCanvas);
		
		return true;
	}

	@Override
	public void pageBackOriginal(boolean isNext) {
		try {
			if (isNext) {
				pagefactory.nextPage();
				if (pagefactory.isLastPage()) {
					this.loadContent(Integer.parseInt(entity.NextChapterId),
							isNext);
				}
			} else {
				pagefactory.prePage();
				if (pagefactory.isFirstPage()) {
					this.loadContent(Integer.parseInt(entity.PreviousChapterId),
							isNext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 从本地加载相邻章节
	private void loadContent(int cid, boolean isNext) throws Exception{
		IChapterEntity nextEntity = db.selectChapter(cid);
		if (nextEntity == null)
			return;
		this.entity = nextEntity;
		pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));
		pagefactory.openBook(fileHelper.getFilePath(bookId, this.entity.ID));
		pagefactory.setChapterName(this.entity.ChapterName);
		if (isNext) {
			pagefactory.reset(false);
		} else {
			pagefactory.preChapter();
		}
		return;

	}

	private void pagefactoryOnDraw(Canvas canvas) {
		pagefactory.onDrawText(canvas);
	}

	/**
	 * Pauses scrolling by cancelling the timer and shows or hides the auto-read settings. It
	 * relies on timer and timerTask being set, which holds while timerIsRuning is true.
	 */
	protected void autoReadMenu() {
		timerTask.cancel();
		timer.cancel();
		if (settingAutoRead == null)
			settingAutoRead = new SettingAutoRead(context);

		if (settingAutoRead.isShowing()) {
			settingAutoRead.dismiss();
		} else {
			removeAllSettingWindows();
			settingAutoRead.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Resumes scrolling with a fresh timer, so a speed changed in the menu applies at once;
	 * playheight is kept, so scrolling continues from where it stopped.
	 */
	public void autoReadMenuCancel(boolean isCancel) {
		if (settingAutoRead != null && isCancel)
			settingAutoRead.dismiss();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			// 覆写run()方法，当执行定时器安排的任务时会自动调用该方法
			@Override
			public void run() {
				// 翻页在主线程进行，与触摸和绘制共用页面数据
				handler.post(new Runnable() {
					// Runs on the main thread through the handler, because the page factory and
					// widget are also used by touch and drawing code there; each tick scrolls one
					// pixel and turns the page once the whole screen height is covered.
					public void run() {
						playheight += 1;

						mPageWidget.autoReadHeight = playheight;
						mPageWidget.postInvalidate();
						if (playheight >= screenHeight) {
							autoChangePageNextPage();
						}
					}
				});
			}

		};
		// Milliseconds per pixel so a page takes (11 − speed) × 3 seconds, e.g. speed 5 on a
		// 2000-pixel screen gives 18000 / 2000 = 9 ms. Integer division can reach 0, as with speed
		// 10 on 4000 pixels, and speeds above 11 give negatives, so the delay is raised to 1.
		int delay = ((11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000)
				/ screenHeight;
		if (delay <= 0) {
			delay = 1;
		}

		timer.schedule(timerTask, 1, delay);

	}

	/**
	 * Pixels already scrolled on the current page, from 0 up to screenHeight; the widget reads it
	 * as autoReadHeight.
	 */
	private int playheight;

	// 自动滚屏
	protected void autoChangePage(boolean turnAtOnce) {
		mPageWidget.setChangePage(4);

		if (turnAtOnce)// 立即动作
			autoChangePageNextPage();

		timerIsRuning = true;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timer = new Timer();
		timerTask = new TimerTask() {
			// 覆写run()方法，当执行定时器安排的任务时会自动调用该方法
			@Override
			public void run() {
				// 翻页在主线程进行，与触摸和绘制共用页面数据
				handler.post(new Runnable() {
					public void run() {
						playheight += 1;

						mPageWidget.autoReadHeight = playheight;
						mPageWidget.postInvalidate();
						if (playheight >= screenHeight) {
							autoChangePageNextPage();
						}
					}
				});
			}

		};

		int delay = ((11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000)
				/ screenHeight;
		if (delay <= 0) {
			delay = 1;
		}

		timer.schedule(timerTask, 1, delay);
	}

	/**
	 * Paints the current page, advances the factory and, at a chapter's end, loads the next
	 * chapter. If loadChapter returns false, the chapter is not cached and auto-scroll stops, as
	 * getFromWeb also does for CHAPTER_AUTO. Finally it paints the new page and restarts the
	 * scroll offset at 0.
	 */
	private void autoChangePageNextPage() {
		pagefactoryOnDraw(mCurPageCanvas);
		try {
			pagefactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_STOP_AUTO);
			return;
		}
		if (pagefactory.isLastPage()) {

			if (entity == null || TextUtils.isEmpty(entity.NextChapterId)) {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
						R.string.read_file_fail));// 警告
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}

			int nid = Integer.parseInt(entity.NextChapterId.trim());
			if (nid > 0) {// 加载下一章
				mChapterState = ChapterState.CHAPTER_AUTO;
				if (!loadChapter(nid)) {
					handler.sendEmptyMessage(MSG_STOP_AUTO);
					return;
				}

			} else {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
						"已经是最后一章"));// 警告
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
		}
		pagefactoryOnDraw(mNextPageCanvas);

		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		playheight = 0;
	}

	// 停止自动翻页
	public void stopAutoChange() {
		
		showFllowSupportButton = true;

		if (settingAutoRead != null)
			settingAutoRead.dismiss();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timerIsRuning = false;

		mPageWidget.autoReadHeight = screenHeight;
		mPageWidget.invalidate();
		playheight = 0;
		mPageWidget.setChangePage(pagefactory.setting.getChangePage());
		// 动态设置是否常亮
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
	}

	/**
	 * Any type other than "next" means the previous chapter. mChapterState is left as it is, so
	 * showBookContent draws according to the last navigation.
	 */
	public void goChapter(String type) {
		if (menuSupportAndFllow != null) {
			menuSupportAndFllow.dismiss();
		}

		if (type.equals("next")) {// 下一章
			loadChapter(Integer.parseInt(entity.NextChapterId));
		} else {
			loadChapter(Integer.parseInt(entity.PreviousChapterId));

		}

	}

	/**
	 * -1 returns the button backlight to the system default and 0 turns it off while reading.
	 */
	private void setButtonLight(boolean isReset) {
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

		if (isReset) {
			lp.buttonBrightness = -1;// 重置
		} else {
			lp.buttonBrightness = 0;
		}

		getWindow().setAttributes(lp);
	}

	/**
	 * Creates the bottom and top menus on first use; dismissing the bottom menu also closes the
	 * top one and any sub-menus. The top menu sits below the status bar, and its info uses
	 * entity.ID, so a chapter must be loaded.
	 */
	public void showMenu() {
		if (settingMenu == null) {
			settingMenu = new SettingMenu(this, pagefactory);
			settingMenu
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							settingMenuTop.dismiss();
							removeAllSettingWindows();
						}

					});
		}

		if (settingMenuTop == null)
			settingMenuTop = new SettingMenuTop(this, bookName, bookId,
					chapterId, isBookshelf,bookingClass,isLocationBook);

		if (this.pagefactory.setting.IsOnNightMode())
			this.settingMenu.setMode(true, false);

		settingMenu.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		settingMenuTop.showAtLocation(mPageWidget, Gravity.TOP, 0, sbarHeight);
		settingMenuTop.setInfo(bookId, entity.ID, isBookshelf,bookingClass);
	}

	/**
	 * A forced save creates the shelf record even for a book not on the shelf yet, and clears its
	 * update flag.
	 */
	public void menuSetPos() {
		savePos(true);
		isBookshelf = true;
		settingMenu.dismiss();
		showToast("已成功加入书架");
	}

	/**
	 * The share dialog is built once; each button id goes to its own share routine, and the close
	 * button only dismisses it.
	 */
	public void menuSetShare() {
		settingMenu.dismiss();
		
		if (dialogShare == null)
			dialogShare = new Dialog_Share(this, this.bookName, bookId,new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {					
					case R.id.imgShareQQ:// QQ
						sendQQStart();
						break;
					case R.id.imgShareQQKJ:// 空间
						sendQQStartKJ();
						break;
					case R.id.imgShareWX:// 微信
						sendWXHYStart();
						break;
					case R.id.imgShareWB:// 新浪					
						sendWBStart();
						break;
					case R.id.imgShareYQ:// 微信朋友圈
						sendWXHYStartYQ();
						break;
					case R.id.imgShareClose:// 关闭
						menuSetShareSuccess();
						break;
					}
					
				}
				
			});
		dialogShare.show();
		
		
	}
	
	public void menuSetShareSuccess(){
		if(dialogShare !=null){
			dialogShare.dismiss();
		}
	}

	/**
	 * 0 opens the chapter list with the current book and chapter, 1 toggles night mode and
	 * redraws, 2 opens the style and font sub-menu.
	 */
	public void settingMenuItemClick(int what) {
		switch (what) {
		case 0:

			removeAllSettingWindows();
			settingMenu.dismiss();

			Intent intent = new Intent(this, BookDetailChapterMoreActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRead", true);
			bundle.putBoolean("isFull", this.pagefactory.setting.getShowfullscreen());
			bundle.putString("bname", this.bookName);
			bundle.putString("author", this.author);			
			bundle.putString("cover", this.cover);
			bundle.putInt("bid", bookId);
			bundle.putInt("bookingclass", bookingClass);
			bundle.putInt("lastChapterId", lastChapterId);
			bundle.putInt("bookStatus", bookStatus);
			// Before any chapter is loaded, the list is opened at the chapter id from the intent.
			if(entity == null){
				bundle.putInt("cid", this.chapterId);
			}else{
				bundle.putInt("cid", entity.ID);
			}
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;

		case 1:// 切换日夜模式

			this.settingMenu.setMode(
					!pagefactory.setting.IsOnNightMode(), true);

			reloadPage();
			break;

		case 2:// 设置样式与字体

			this.settingMenu.dismiss();
			if (settingMenuTwo == null) {
				settingMenuTwo = new SettingMenuTwo(this, pagefactory);
				settingMenuTwo
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								removeAllSettingWindows();
							}

						});
			}
			settingMenuTwo.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);

			break;
		}
	}

	/**
	 * 0 shows or hides the style popup just above the sub-menu, 1 starts auto-scroll with the
	 * screen kept on, and 2 opens the settings screen, which onResume applies on return.
	 */
	public void settingMenuTwoItemClick(int what) {
		switch (what) {
		case 0:

			if (this.settingStyle == null)
				this.settingStyle = new SettingStyle(context,
						pagefactory.setting);

			if (settingStyle.isShowing()) {
				settingStyle.dismiss();
			} else {
				settingStyle.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
						settingMenuTwo.getLayoutHeight());
			}

			break;

		case 1:
			
			// Auto-scroll needs a loaded chapter, since it pages through entity's links.
			if(entity == null){
				return;
			}
			
			// Keeps the support panel hidden while auto-scrolling; stopAutoChange allows it again.
			showFllowSupportButton = false;
			removeAllSettingWindows();
			settingMenu.dismiss();
			
			setScreenOffTime(SCREENOFFTIME_ON);
			showToast("自动滚屏开始,开启屏幕常亮");
			autoChangePage(true);
			
			if(menuSupportAndFllow != null){
				menuSupportAndFllow.dismiss();
			}

			break;
		
		case 2:// 设置
			removeAllSettingWindows();
			settingMenu.dismiss();
			Intent intent = new Intent(context, SettingActivity.class);
			intent.putExtra("isFull", this.pagefactory.setting.getShowfullscreen());
			startActivity(intent);
			break;

		}
	}

	private void removeAllSettingWindows() {
		if (settingStyle != null)
			settingStyle.dismiss();

		if (settingMenuTwo != null)
			settingMenuTwo.dismiss();
	}

	/**
	 * Style 4 is the night style, and any other id turns night off. styleId indexes
	 * SettingMenuTwo's background and colour arrays, so it must be within their bounds.
	 */
	public void setStyle(int styleId) {

		if (pagefactory.setting.IsOnNightMode())
			this.settingMenu.setMode(false, false);

		if (styleId == 4) {
			settingEntity.setNightOn(true);
		} else {
			settingEntity.setNightOff(true);
		}
		pagefactory.setting.setBackgroudImage(SettingMenuTwo.backImages[styleId]);
		pagefactory.setting.setTextColor(SettingMenuTwo.fontClolors[styleId]);
		pagefactory.setting.setInfoTextColor(SettingMenuTwo.fontClolors[styleId]);
		
		reloadPage();
	}

	/**
	 * Reapplies the stored settings and redraws the current page as a still picture (both bitmaps
	 * the same), then applies brightness. The support panel is recoloured, using the dark look in
	 * night mode or with the read_bg8 background.
	 */
	public void reloadPage() {

		pagefactory.initSetting();
		pagefactoryOnDraw(mCurPageCanvas);
		mPageWidget.setBg(pagefactory.getBg());
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		setBrightness(pagefactory.setting.getBrightness());
		mPageWidget.invalidate();
		
		if(menuSupportAndFllow !=null){
			menuSupportAndFllow.setInfo(chapterFllowTotal, chapterFllowed, settingEntity.IsOnNightMode()||settingEntity.getBackgroudImage() ==R.color.read_bg8);
		}
	}

	// screenOffTime为0则保持系统默认
	// -1为常亮
	// 2为读书默认时间
	private void setScreenOffTime(int screenOffTime) {
		if (screenOffTime == SCREENOFFTIME_READ_PRE)
			screenOffTime = pagefactory.setting.getScreenOffTime();

		MyUtil.log("delay：" + screenOffTime + " SYSTEM_SCREENOFFTIME："
				+ SYSTEM_SCREENOFFTIME);
		if (screenOffTime == SCREENOFFTIME_ON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (pagefactory.setting.getVolumekey()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				pagefactoryOnDraw(mCurPageCanvas);
				if (pageNext()) {
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction((float) (screenWidth - 10),
							(float) (screenHeight - 10));
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				pagefactoryOnDraw(mCurPageCanvas);
				if (pageUp()) {
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction((float) 10,
							(float) (screenHeight - 10));
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Saves the chapter, position and progress only when a chapter is loaded and the book is
	 * shelved or the save is forced; a failure is only logged.
	 */
	private void savePos(boolean forceSave) {
		if (this.entity != null && (isBookshelf || forceSave)) {
			try {
				db.setBookShelf(bookId, author, bookName, this.entity.ID,
						pagefactory.getBeginPostion(), this.entity.ChapterName,
						cover, pagefactory.nprogress(), new Date(), forceSave);
				if (forceSave)
					db.updateBookShelfClearNeedUpdate(bookId);// 清空是否更新
				MyUtil.log("保存指针成功");
			} catch (Exception e) {
				e.printStackTrace();
				MyUtil.log("保存指针失败");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (pagefactory.setting.getVolumekey()
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timerIsRuning) {
				if (settingAutoRead != null && settingAutoRead.isShowing()) {
					autoReadMenuCancel(true);
				} else
					autoReadMenu();
			} else {
				if(isBookshelf){
					finish();
				}else{
					if(entity !=null){
						exitToShelf();
					}else{
						finish();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OK starts the book-caching service by action within this package, adds the book to the shelf
	 * and saves the position; either button then closes the reader.
	 */
	private void exitToShelf() {
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_ok:
						Intent i = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
						i.setPackage(ReadActivity.this.getPackageName());
						startService(i);
						MApplication.isBookshelfChange = true;
						isBookshelf = true;
						savePos(true);
						break;
					}
					exitDialog.dismiss();
					finish();

				}

			});
			exitDialog.setMsgTitle(R.string.hints_is_add_bookshelf);
			exitDialog.setMessages(R.string.msg_add_bookshelf);
		}
		exitDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(batterChangerReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (!isFirst) {
			this.pagefactory.setting.readSetting();
			sbarHeight = getStatusHeight(this.pagefactory.setting.getShowfullscreen());
			this.pagefactory.setSbarHeight(sbarHeight);
			mPageWidget.setChangePage(pagefactory.setting.getChangePage());

			reloadPage();
		}

		if (this.pagefactory.setting.getDisableLight()) {// 是否禁用按键背光
			setButtonLight(false);
		}
		// 动态设置是否常亮
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
		
		User user =UserLocal.getInstance().getUser();
		if (user!=null) {
			uId =user.getId();
		}		
		/*当前用户书币总数*/
		if (uId > 0) {
			userMoneyTotal = UserLocal.getInstance().getMoneyTotal();//当前用户书币总数
		}
	}

	/**
	 * Keeps the battery level for the page footer. ACTION_BATTERY_CHANGED is a sticky broadcast,
	 * so registering delivers the current level right away, and that first delivery also does the
	 * first redraw and clears isFirst.
	 */
	public BroadcastReceiver batterChangerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// level 当前电量
				pagefactory.level = intent.getIntExtra("level", 0);
				if (isFirst) {
					isFirst = false;
					pagefactoryOnDraw(mCurPageCanvas);
				}

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		User currentUser = UserLocal.getInstance().getUser();
		if (currentUser != null) {
			uId = currentUser.getId();
		}
		if (uId>0) {
			userMoneyTotal = UserLocal.getInstance().getMoneyTotal();//当前用户书币总数
		}

		if (requestCode == 10 && resultCode == StatusCodeConstant.LOGIN_RESULT_CODE
				&& UserLocal.getInstance().getUser() != null) {
			if (curLoadData != null) {
				if (curLoadData instanceof ZheStatus) {
					ZheStatus status = (ZheStatus) curLoadData;
					if (status.getErrStatus() == 2) {// 登录刷新
						curLoadData = null;
						loadChapter(LoginChapterId);
					}
				}
			}
		}

	}

	/**
	 * Signs the order on a background thread: it adds the channel type, builds the sorted form
	 * string, and appends mhtSignature = MD5(form + "&" + key). For example, form "a=1&b=2" with
	 * key K gives "a=1&b=2&mhtSignature=" followed by MD5 of "a=1&b=2&K".
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {   
        @Override    
        protected String doInBackground(String... params) {
        	
        	reqParams.put("payChannelType", "13");
			String str = createFormString(reqParams,true,false);
			StringBuilder sb = new StringBuilder();
            sb.append("mhtSignature");
            sb.append("=");
            sb.append(CFun.MD5(str+"&"+md5Key));
			
			String strData = new StringBuilder().append(str).append("&")
					.append(sb.toString()).toString();
			return strData;
        }  
  
        @Override    
        protected void onPostExecute(String strData) {   
        	// If the parameters hold mhtReserved, its raw text in the already signed string is
        	// replaced by its URL-encoded form before the plugin is called.
        	mLoadingDialog.dismiss();
            String mhtReserved = reqParams.get("mhtReserved");
            if (!TextUtils.isEmpty(mhtReserved) && strData.contains(mhtReserved)) {
                strData = strData.replace(mhtReserved, URLEncoder.encode(mhtReserved));
            }
           
            Log.i("TAG", strData);
            //发起交易
            mIpaynowplugin.setCustomLoading(mLoadingDialog).setCallResultReceiver(ReadActivity.this).pay(strData);
        }  
    }
	
	/**
	 * The preset buttons pick 100, 500, 2000, 5000, 10000 or 100000 coins; selectSupportTotal only
	 * accepts an amount the balance covers.
	 */
	private View.OnClickListener supportListener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.closeSupportPanel:
				dialogSupport.dismiss();
				break;
			case R.id.btnGoPay:
				goPay();
				break;
			case R.id.btnSubmit://请求捧场api
				sendSupport();
				break;
			case R.id.rbtOne:
				selectSupportTotal(100);
				break;
			case R.id.rbtTwo:
				selectSupportTotal(500);
				break;			
			case R.id.rbtThree:
				selectSupportTotal(2000);
				break;
			case R.id.rbtFour:
				selectSupportTotal(5000);
				break;
			case R.id.rbtFive:
				selectSupportTotal(10000);
				break;
			case R.id.rbtAll:
				selectSupportTotal(100000);
				break;
			}			
		}};
		
		/**
		 * Downloads the book's small cover on a worker thread for the WeChat thumbnail; if the
		 * download fails, the failure message does nothing and no share is sent.
		 */
		private void sendWXHYStart() {
			new Thread(new Runnable() {
				public void run() {
					try {
						String imgUrl = MApplication.WebImgUrl+"upload/book/"+String.valueOf(bookId)+"/smlcover.jpg";
						shareImgByte = HttpImage.getImage(imgUrl);
						handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
					} catch (Exception e) {
						handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
					}
				}
			}).start();
		}
		
		private void sendWXHYStartYQ() {
			new Thread(new Runnable() {
				public void run() {
					try {
						String imgUrl = MApplication.WebImgUrl+"upload/book/"+String.valueOf(bookId)+"/smlcover.jpg";
						shareImgByte = HttpImage.getImage(imgUrl);
						handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
					} catch (Exception e) {
						handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
					}
				}
			}).start();
		}
		
		/**
		 * Shares the current chapter's page to a WeChat chat, with title, intro and the fetched
		 * thumbnail.
		 */
		private void sendWXHY() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = MApplication.WebMUrl+"book/"+bookId+"/"+entity.ID+".html?share=and";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = this.bookName;
			msg.description = bookIntroduce;
			msg.thumbData = shareImgByte;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			shareApi.sendReq(req);
		}
		
		/**
		 * Same page to the WeChat timeline, with the title in a share phrase.
		 */
		private void sendWXYQ() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = MApplication.WebMUrl+"book/"+bookId+"/"+entity.ID+".html?share=and";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "分享好书——《"+this.bookName+"》";
			msg.description = bookIntroduce;
			msg.thumbData = shareImgByte;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			shareApi.sendReq(req);
			
		}
		
		/**
		 * Posts a text with the chapter link through the Weibo share manager, then closes the
		 * share dialog without waiting for a result.
		 */
		private void sendWBStart() {
			ShareManager shareManager = new ShareManager();
			shareManager.registSina(ReadActivity.this);
			
			String shareurl = MApplication.WebMUrl+"book/"+bookId+"/"+entity.ID+".html?share=and";
			String content = "一盏清茶，一本好书……与《"+this.bookName+"》相伴，开启读书之旅！好书分享——《"+this.bookName+"》 "
					+ shareurl;
			shareManager.shareBySina(
					shareManager.new ShareContentText(content),
					ReadActivity.this);
			
			
			menuSetShareSuccess();
		}
		
		/**
		 * QQ share of the chapter link with the cover URL; only a non-empty completion closes the
		 * share dialog.
		 */
		private void sendQQStart() {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "分享好书——《"+this.bookName+"》");
			params.putString("summary", bookIntroduce);
			params.putString("targetUrl", MApplication.WebMUrl+"book/"+bookId+"/"+entity.ID+".html?share=and");		
			params.putString("imageUrl", MApplication.WebImgUrl+"upload/book/"+String.valueOf(bookId)+"/smlcover.jpg");
			params.putString("appName", "书橱小说");
			IUiListener listener = new BaseUiListener(){
				@Override
		        protected void doComplete(JSONObject values) {
					menuSetShareSuccess();
		        }
			};
			
			mTencent.shareToQQ(ReadActivity.this,params, listener);		
		}
		
		/**
		 * Qzone takes its image as a list of URLs rather than a single string.
		 */
		private void sendQQStartKJ() {
			final Bundle params = new Bundle();
			ArrayList<String> urlImages = new ArrayList<String>();
			urlImages.add(MApplication.WebImgUrl+"upload/book/"+String.valueOf(bookId)+"/smlcover.jpg");
			
			params.putInt("req_type", 1);
			params.putString("title", this.bookName);
			params.putString("summary", bookIntroduce);
			params.putString("targetUrl", MApplication.WebMUrl+"book/"+bookId+"/"+entity.ID+".html?share=and");			
			params.putStringArrayList("imageUrl",urlImages);			
			params.putString("appName", "书橱小说");
			
			IUiListener listener = new BaseUiListener(){
				@Override
		        protected void doComplete(JSONObject values) {
					menuSetShareSuccess();
		        }
			};
			
			mTencent.shareToQzone(ReadActivity.this, params, listener);
		}
		
		/**
		 * Passes only non-null, non-empty JSON responses on to doComplete; errors and cancels are
		 * ignored, so the share dialog stays open.
		 */
		private class BaseUiListener implements IUiListener {

	        @Override
	        public void onComplete(Object response) {
	            if (null == response) {
	                return;
	            }
	            JSONObject jsonResponse = (JSONObject) response;
	            if (null != jsonResponse && jsonResponse.length() == 0) {
	                return;
	            }
	            
	            doComplete(jsonResponse);
	        }
	        
	        protected void doComplete(JSONObject values){
	        	
	        }

	        @Override
	        public void onError(UiError e) {

	        }

	        @Override
	        public void onCancel() {

	        }
	    }
		
		/**
		 * Unique id for a WeChat request, made of the type followed by the current time in
		 * milliseconds, e.g. "webpage" plus the millisecond count.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}
		
		/**
		 * Fills in a missing intro on a worker thread, with the same line-break removal, prefix
		 * and 60-character cap as initBookPage, and also sets bookingClass to 1 when the book has
		 * a price above 0.
		 */
		private void getBookIntroduce(){
			new Thread(new Runnable() {
				public void run() {
					AppBookDetailMore appBookDetailMore = BookDetailUtils
							.getBookDetail(bookId);

					if (appBookDetailMore != null) {
						bookIntroduce = appBookDetailMore.Introduction;
						
						if(bookIntroduce ==null){
							bookIntroduce ="";
						}
						bookIntroduce = bookIntroduce.replace("\r","").replace("\n","");
						
						bookingClass = appBookDetailMore.BookPrice > 0 ?1:0;
						bookIntroduce = "内容简介："+bookIntroduce;
						
						if(bookIntroduce.length()>60){
							bookIntroduce = bookIntroduce.substring(0, 60);
						}
					}
				}
			}).start();
		}
		
		/**
		 * Not shown during auto-scroll or for book ids of 99999 and above; otherwise it appears at
		 * the free space under the last line, with the current like count and the dark look where
		 * it applies.
		 */
		private void showLastSupportAndFllow(){//阅读到章节最后一页时，显示捧场，点赞
						
			if(showFllowSupportButton == false ||bookId >= 99999) return;			
			
			if(menuSupportAndFllow == null)
				menuSupportAndFllow = new ReadMenuSupportAndFllow(ReadActivity.this);
			
			menuSupportAndFllow.showAtLocation(mPageWidget, Gravity.NO_GRAVITY, 0, lastPageBottomHeight);
			menuSupportAndFllow.setInfo(chapterFllowTotal, chapterFllowed, settingEntity.IsOnNightMode()||settingEntity.getBackgroudImage() ==R.color.read_bg8);
		}
		
		private void hideLastSupportAndFllow(){
			if(menuSupportAndFllow !=null && menuSupportAndFllow.isShowing()){
				menuSupportAndFllow.dismiss();
			}			
		}
		
		/**
		 * Without a logged-in user it opens login with SUPPORT_START as request code; otherwise it
		 * shows the support dialog with 100 coins preselected.
		 */
		public void sendSupportStart(){			
			if (uId <= 0){
				startActivityForResult(new Intent(this,
						LoginActivityOther.class), SUPPORT_START);
			}else{
				if(dialogSupport ==null){			
					dialogSupport = new Dialog_Support(this,supportListener);
				}
				
				dialogSupport.show();
				selectSupportTotal(100);
			}			
		}
		
		private void goPay(){
			Intent intent = new Intent(ReadActivity.this, RechargeActivity.class);
			startActivityForResult(intent,PAY_SUCCESS);
		}
		
		/**
		 * The dialog marks the choice against the balance, but supportTotal changes only when it
		 * is affordable: with 300 coins, picking 500 keeps the previous amount.
		 */
		private void selectSupportTotal(int total){
			dialogSupport.clearFlowerStatus(total,userMoneyTotal);
			
			if(total<=userMoneyTotal)
				supportTotal = total;
		}
		
		// 捧场
		private void sendSupportStatus(ZheStatus supportState) {
			if (supportState.getErrStatus() == 200) {
				dialogSupport.dismiss();
				CFun.showToast(ReadActivity.this,"捧场成功");
				
				userMoneyTotal = userMoneyTotal - (int)supportTotal;
				CFun.saveMoney(userMoneyTotal);
				
				sendComment();

			} else {
				CFun.showToast(ReadActivity.this,supportState.getErrorMessage());
			}
		}
		
		// 发送评论
		private void sendComment() {

			new Thread(new Runnable() {
				@Override
				public void run() {

					String commentContent = dialogSupport.GetSupportComments();
					if(commentContent.equals("")){
						commentContent = "这本书太棒了，犒劳一下，希望后续更加精彩！";
					}
					
					ZheStatus state = UserUtils.saveComment("捧场"+supportTotal+"书橱币！", commentContent, uId, bookId);
					
					handler.sendMessage(handler.obtainMessage(SUPPORT_COMMENT_SUCCESS, state));
				}
			}).start();
		}

		private void sendSupport() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ZheStatus supportState = UserUtils.UserSupportSend(uId, bookId, supportTotal);
					handler.sendMessage(handler.obtainMessage(SUPPORT_SEND, supportState));
				}
			}).start();
		}

		// 点赞
		public void startFlvStatus() {		
			 new Thread(new Runnable() {
				 public void run() {
					 ZheStatus flvState = UserUtils.UserFlowerSendChapter(uId,bookId,entity.ID);				
					 handler.sendMessage(handler.obtainMessage(FLOWER_SENDUSERFLOWER, flvState));
				 }
			 }).start();	
		}

		/**
		 * On success the like is recorded locally for this chapter and the shown count goes up by
		 * one, without fetching the total again.
		 */
		private void sendFlvStatus(ZheStatus flvState) {
			if (flvState.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
				fileHelper.chapterIsFllow(bookId,this.entity.ID);
				chapterFllowed = true;
				chapterFllowTotal = chapterFllowTotal + 1;
				menuSupportAndFllow.setFllowSuccess(chapterFllowTotal);				
			} else {
				Toast.makeText(this, flvState.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Reads the local liked flag at once and fetches the total on a worker thread, using 0
		 * when the request fails. The FLLOW_LOAD_SUCCESS message follows only when the caller
		 * needs the panel placed again.
		 */
		private void loadChapterFllowTotal(final int cChapterId,final boolean needShowFllowPanel){
			if(cChapterId<=0){
				return;
			}
			
			//是否已点赞
			chapterFllowed =fileHelper.chapterFllowed(bookId,cChapterId);
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					ZheStatus fllowTotal = BookDetailUtils.GetZanTotal(cChapterId);
					
					if (fllowTotal !=null&&fllowTotal.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
						chapterFllowTotal = fllowTotal.getObjCode();
					}else{
						chapterFllowTotal = 0;
					}
					
					if(needShowFllowPanel){
						handler.sendMessage(handler.obtainMessage(FLLOW_LOAD_SUCCESS,null));
					}
				}
				
			}).start();
		}
		
		@Override
		protected void onPause() {

			stopAutoChange();
			super.onPause();
			savePos(false);// 页面结束 保存数据
			unregisterReceiver(batterChangerReceiver);

			if (this.pagefactory.setting.getDisableLight()) {// 是否禁用按键背光
				setButtonLight(true);
			}

			// 动态设置是否常亮
			setScreenOffTime(SCREENOFFTIME_SYSTEM_DEFAULT);
		}

		@Override
		protected void onDestroy() {
			deleteFreeChapter();//删除试读章节
			drawable.setCallback(null);
			dialog.dismiss();
			handler.removeCallbacksAndMessages(null);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			recycleBitmap();

			System.gc();// 释放内存

			super.onDestroy();
		}

		/**
		 * Downloads the given number of chapters after the current one, and only on Wi-Fi.
		 */
		public void GetBatchChapterDetail(final int totals) { /* totals 预下载章节数量 */
			if (Tools.isWifiConnected(this)) {
				preLoadChapter(Integer.parseInt(entity.NextChapterId),
					totals);// 加载下一章
			}
		}
		
		/**
		 * Reads the list of free chapters before deleting their rows, so the text files can still
		 * be found and deleted afterwards.
		 */
		private void deleteFreeChapter(){			
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<IChapterEntity> freeChapters = db.getFreeChapters();
					db.deleteFreeChapters();
					MyUtil.log("文件数量："+freeChapters.size());
					
					for (IChapterEntity entity : freeChapters) {
						fileHelper.deleteChapter(entity.BookID,entity.ID);
					}
				}
			}).start();
		}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
		case REQUEST_PERMISSIONCODE:
			boolean isPermissionRationale = false ;			
			boolean isDenied = false ;
			for(int i=0;i<grantResults.length;i++) {//查看反馈的数据中，是否存在没有授权的权限
	             if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//如果未授权	                 
	            	 if(!shouldShowRequestPermissionRationale( permissions[i] )){//用户选择了再也不提示，且点击了拒绝按钮
	            		 isPermissionRationale = true;//当用户选择再也不提示的情况
	            		 isDenied = true;
	            	 }else{
	            		 isDenied = true;
	            	 }	                
	             }
	         }
			//判断是否存在需要提示用户获取的权限
			if(isPermissionRationale){
				if (showPermissionNeedDialog == null) {
					showPermissionNeedDialog = new CommonDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_ok:
								Intent intent_setting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS); 
						                intent_setting.setData(Uri.fromParts("package", ReadActivity.this.getPackageName(), null)); 
						                startActivityForResult(intent_setting, REQUEST_RECORD_PERMISSION_SETTING); 
									showPermissionNeedDialog.dismiss();
									finish();
								break;
							default:
								showPermissionNeedDialog.cancel();
								break;
							}
						}
					});
					showPermissionNeedDialog.setMessages(R.string.msg_showsetting);
				}
				
				showPermissionNeedDialog.show();
			}else if(isDenied){
				Toast.makeText(ReadActivity.this,"为了更好的体验，请先授权所需权限",Toast.LENGTH_LONG).show();
			}else {//全部已授权
				MApplication.mPermissionList.clear();
			}
			
			break;
		}
		
	}
	
}

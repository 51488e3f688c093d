/*
 * Shows one book's detail page. The book id from the launching intent drives a background fetch of
 * the book record. The main-thread handler then fills the page and starts the comment load, the
 * related-book paging, a local book row insert and a first-chapter download. Every network call
 * runs on its own thread and posts a message whose what code picks a handler branch, so all view
 * changes happen on the main thread. Fields copied in CreatePageInfo (bName, firstId, cover,
 * bookName, bookIntroduce) feed the read, shelf, chapter-list, support and share actions, so those
 * actions depend on the book load having finished.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.adapter.BookCommentAdapter;
import com.ixrevex.adapter.BookDetailGridImgAdapter;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.IBookEntity;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.HtmlUtil;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.DefaultLoadDialog;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Support;
import com.ixrevex.widget.LoadDialog;
import com.sina.weibo.sdk.openapi.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.internal.StringUtil;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Single dispatch point for every background result. It dismisses dlog on each message and
	 * drops the message when the activity is finishing, so views of a closing screen are not
	 * touched. The what codes come from the private constants below, and msg.obj is cast per
	 * branch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			dlog.dismiss();
			if (isFinishing()) {
				loadDialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_BOOK_INFO:
				// A null detail or a null Name counts as a failed load: the scroll panel stays
				// hidden and the error view is shown, and its click retries initBookInfo.
				if(detail == null || detail.Name == null){
					sPanel.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					break;
				}
				errorView.setVisibility(View.GONE);
				sPanel.setVisibility(View.VISIBLE);
				CreatePageInfo();
				break;
			case HANDLER_INIT_COMMENT:
				CreateComment(msg.obj);
				break;
			case HANDLER_GOTO_WRITE_COMMENT:
				goToWriteComment();
				break;
			case SUPPORT_START:
				sendSupportStart();
				break;
			// Posted from CreatePageInfo through tvBookDesc.post, so getLineCount reflects the
			// laid-out text. The expand toggle only appears when the description would need more
			// than maxLines lines.
			case HANDLER_BOOK_DESC_CHANGE:
				if (tvBookDesc.getLineCount() > maxLines) {
					tvDispay.setVisibility(View.VISIBLE);
					tvBookDesc.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					tvDispay.setVisibility(View.GONE);
				}
				break;
			case HANDLER_PARSE_COMMEND:
				parseCommendData(msg.obj);
				break;
			case SUPPORT_SEND:
				ZheStatus zs = (ZheStatus) msg.obj;
				sendSupportStatus(zs);
				break;
			// Result of sendComment. A success status reloads the comment list. The second check
			// only acts on a non-null object that is not a ZheStatus; it then stores the balance
			// and resets the support choice to 100.
			case SUPPORT_COMMENT_SUCCESS:
				ZheStatus st = (ZheStatus) msg.obj;
				if (st != null && st.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
					initComment();
				}
				if (msg.obj != null && !(msg.obj instanceof ZheStatus)) {
					AppUserInfo u = (AppUserInfo) msg.obj;
					moneyTotal = u.getTotalMoney();
					CFun.saveMoney(moneyTotal);
					selectSupportTotal(100);
				}
				break;
			case HANDLER_INIT_USER:
				// Result of getUserInfo after a recharge. A null reply or a ZheStatus reply is
				// ignored. Otherwise the new balance is saved through CFun.saveMoney and
				// re-applied to the support dialog, which exists because the recharge was opened
				// from it.
				if (msg.obj == null || msg.obj instanceof ZheStatus) {
					break;
				}
				AppUserInfo user = (AppUserInfo) msg.obj;
				moneyTotal = user.getTotalMoney();
				CFun.saveMoney(moneyTotal);
				selectSupportTotal(100);
				break;
			// Sent by the image-fetch threads once shareImgByte holds the cover thumbnail. The
			// session and timeline senders differ in scene, title and link.
			case SHARE_WX_GETIMGSUCCESS:
				sendWXHY();
				break;
			case SHARE_WX_GETIMGSUCCESS_YQ:
				sendWXYQ();
				break;
			case SHARE_WX_GETIMGFALSE:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes for the handler. Each background thread picks one, so handleMessage knows how
	 * to read msg.obj.
	 */
	private final int HANDLER_INIT_BOOK_INFO = 1;
	private final int HANDLER_INIT_COMMENT = 2;
	private final int HANDLER_GOTO_WRITE_COMMENT = 3;
	private final int HANDLER_BOOK_DESC_CHANGE = 4;
	private final int HANDLER_PARSE_COMMEND = 5;
	
	private final int HANDLER_INIT_USER = 20;

	/**
	 * Book record from BookDetailUtils.getBookDetail. The initBookInfo thread writes it and most
	 * click handlers read it; it stays null until the first load returns.
	 */
	private AppBookDetailMore detail;
	/**
	 * Book id from the "bid" extra. A value of 0 or less means no book was given, and the error
	 * view is shown without a request.
	 */
	private int bid;
	private String cover;
	private String bName;
	private String bookName;
	private String bookIntroduce;
	private ScrollView sPanel;
	private TextView tvBookDesc;
	private TextView tvDispay;
	/**
	 * Collapsed height of the description. The toggle switches between this and 100 lines.
	 */
	private final int maxLines = 4;
	private View moreCommentView;
	private BookCommentAdapter bookCommentAdapter;
	private BookDetailGridImgAdapter relateAdapter;
	private GridView relateList;
	/**
	 * 1-based page into detail.RelateBooks. The more button advances it and initRelateBook wraps
	 * it back to 1.
	 */
	private int currentRelatePage = 1;
	private View noCommentView;
	private TextView tvMoreComment;
	private TextView tvMoreComment1;
	/**
	 * Index of the comment whose like request is in flight, or -1 when none is. onClick ignores
	 * further like taps until parseCommendData resets it.
	 */
	private int position = -1;
	/**
	 * First chapter id copied from detail.FirstCid. The read button and downFirstChapter both
	 * require it to be above 0.
	 */
	private int firstId;
	private Button readFav;
	private LinearLayout panelbookcomment, panelbookreleate;
	private TextView contactinfo;

	private DbHelper dbHelper;
	FileHelper fileHelper;

	private Dialog dlog;

	private LinearLayout starPanel;
	private TextView starSplit;
	private ImageView star4;
	private ImageView star5;
	private IWXAPI shareApi;
	public Tencent mTencent;
	private View errorView;
	/**
	 * Cover thumbnail bytes. A share thread writes them and sendWXHY or sendWXYQ reads them on the
	 * main thread.
	 */
	private byte[] shareImgByte;
	
	private TextView txtFlowerTotal;
	
	private Dialog_Share dialogShare;

	private Dialog_Support dialogSupport;
	/**
	 * Logged-in user id, refreshed in onResume. A value of 0 or less sends the comment and support
	 * flows to the login screen first.
	 */
	private int uId = 0;
	/**
	 * Balance that caps the support amount. It is loaded in onResume, lowered locally after a
	 * successful support and replaced after a recharge.
	 */
	private int moneyTotal = 0;
	/**
	 * Amount the next support send will spend. selectSupportTotal only changes it when the balance
	 * covers the new value.
	 */
	public int supportTotal = 100;
	/**
	 * SUPPORT_START is also the request code of the login opened by sendSupportStart, and
	 * PAY_SUCCESS is the recharge request code. This lets onActivityResult tell the two apart.
	 */
	private final int SUPPORT_SEND = 12;
	private final int SUPPORT_START = 13;
	private final int SUPPORT_COMMENT_SUCCESS = 14;
	private final int PAY_SUCCESS = 15;
	
	/**
	 * True until the first comment result arrives. It keeps onResume from loading comments before
	 * the book has loaded, and it makes CreateComment reset the scroll position exactly once.
	 */
	private boolean isFirst = true;

	private Dialog loadDialog;
	private final int SHARE_WX_GETIMGSUCCESS = 301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ = 302;
	private final int SHARE_WX_GETIMGFALSE = 303;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookdetail);
		setSwipeAnyWhere(true);

		dbHelper = DbHelper.Instance(this);
		fileHelper = new FileHelper(this);
		
		loadDialog = new LoadDialog(this, R.style.dialog);

		panelbookcomment = (LinearLayout) findViewById(R.id.panelBookComment);
		panelbookreleate = (LinearLayout) findViewById(R.id.panelRelateBook);
		contactinfo = (TextView) findViewById(R.id.contactInfo);

		panelbookcomment.setVisibility(View.GONE);
		panelbookreleate.setVisibility(View.GONE);
		contactinfo.setVisibility(View.VISIBLE);

		starPanel = (LinearLayout) findViewById(R.id.flowerStarPanel);
		starSplit = (TextView) findViewById(R.id.txtSplitFlower);
		star4 = (ImageView) findViewById(R.id.flowerStar4);
		star5 = (ImageView) findViewById(R.id.flowerStar5);

		shareApi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
		mTencent = Tencent.createInstance(MApplication.QQAppKey, this);

		sPanel = (ScrollView) findViewById(R.id.scrollPanel);
		sPanel.setVisibility(View.GONE);
		tvBookDesc = (TextView) findViewById(R.id.bookDesc);
		// The description starts collapsed.
		tvBookDesc.setMaxLines(maxLines);
		tvMoreComment = (TextView) findViewById(R.id.txtMoreComment);
		tvMoreComment1 = (TextView) findViewById(R.id.txtMoreComment1);
		tvMoreComment1.setText(String.format(getString(R.string.more_comment1), "0"));

		findViewById(R.id.btn_support).setOnClickListener(this);
		tvDispay = (TextView) findViewById(R.id.display);
		// The tag holds the expanded state as a Boolean. It has to be set before any click,
		// because the listener unboxes it directly.
		tvDispay.setTag(false);
		tvDispay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean state = (Boolean) tvDispay.getTag();
				// 按下展开按钮
				Drawable rightD = null;
				if (state) { // 收起
					tvBookDesc.setMaxLines(maxLines);
					tvDispay.setText(getString(R.string.display));
					rightD = getResources().getDrawable(R.drawable.arrow_d);
				} else {// 展开
					tvBookDesc.setMaxLines(100);
					tvDispay.setText(getString(R.string.retract));
					rightD = getResources().getDrawable(R.drawable.arrow_t);
				}
				// setCompoundDrawables draws nothing without bounds, so the bounds are taken from
				// the drawable's own minimum size.
				rightD.setBounds(0, 0, rightD.getMinimumWidth(), rightD.getMinimumHeight());
				tvDispay.setCompoundDrawables(null, null, rightD, null);
				tvDispay.setTag(!state);
			}
		});

		findViewById(R.id.btnMoreRelateBook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap asks for the next page. initRelateBook wraps back to page 1 once the
				// start passes the end of the list.
				currentRelatePage += 1;
				initRelateBook();
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShare();
			}
		});

		findViewById(R.id.btnFreeRead).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both ids come from the loaded book, so a tap before the load finishes only shows
				// an error toast.
				if (bid <= 0 || firstId <= 0) {
					Toast.makeText(BookDetailActivity.this, "书籍信息获取错误", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("cid", firstId);
				intent.putExtra("bid", bid);
				intent.putExtra("cover", cover);
				intent.putExtra("bname", bName);
				intent.putExtra("bintroduce", detail.Introduction);
				// bookingclass is 1 when the book has a whole-book price and 0 otherwise, the same
				// split CreatePageInfo uses for the price line.
				intent.putExtra("bookingclass", detail.BookPrice > 0 ? 1 : 0);
				intent.putExtra("author", detail.Author);
				intent.putExtra("lastChapterId", detail.LastCid);
				intent.putExtra("bookStatus", detail.Status);
				intent.putExtra("continueread", true);
				intent.setClass(BookDetailActivity.this, ReadActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		readFav = (Button) findViewById(R.id.btnAddBookshelf);
		readFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label doubles as the shelf state. isBookShelf keeps it in step with
				// the database on every onResume.
				if (readFav.getText().toString().equals(getString(R.string.NoFaved))) {
					// bName and cover are only set once the book has loaded. Before that the tap
					// shows a toast and changes nothing.
					if (bName == null || cover == null) {
						Toast.makeText(BookDetailActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
						return;
					}
					dbHelper.setBookShelf(bid, detail.Author, bName, firstId, 0, "", cover, 0.1f, new Date(), true);
					dbHelper.updateBookShelfNeedUpdate(bid, detail.Status, detail.LastCid);
					Toast.makeText(BookDetailActivity.this, "已加入书架", Toast.LENGTH_SHORT).show();
					readFav.setText(R.string.Faved);
					// The caching service is started by action. setPackage limits resolution to
					// this app's own package.
					Intent it = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE");
					it.setPackage(getPackageName());
					startService(it);
				} else {
					dbHelper.deleteShelfBook(bid);
					Toast.makeText(BookDetailActivity.this, "成功从书架上删除", Toast.LENGTH_SHORT).show();
					readFav.setText(R.string.NoFaved);
					CatalogLocal.getInstance().remove(bid);
				}
				MApplication.isBookshelfChange = true;
			}
		});
		// 书评列表
		bookCommentAdapter = new BookCommentAdapter(this, this);
		ListView listView = (ListView) findViewById(R.id.commentList);
		listView.setAdapter(bookCommentAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long itemId) {
				Intent intent = new Intent(BookDetailActivity.this, BookCommentDetailActivity.class);
				// The adapter item is passed whole as the "data" extra, so comment items have to
				// be Serializable for this cast to succeed.
				intent.putExtra("data", (Serializable) bookCommentAdapter.getItem(itemPosition));
				startActivity(intent);
			}
		});
		// 相关推荐
		relateList = (GridView) findViewById(R.id.relateBookList);
		relateAdapter = new BookDetailGridImgAdapter(this);
		relateList.setAdapter(relateAdapter);
		relateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Opens another instance of this same activity for the chosen related book.
				AppBookDetail temp = (AppBookDetail) relateAdapter.getItem(position);
				intent.putExtra("bid", temp.getBId());
				intent.setClass(BookDetailActivity.this, BookDetailActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnMoreChapter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bid", bid);
				intent.putExtra("bookingclass", detail.BookPrice > 0 ? 1 : 0);
				intent.putExtra("bname", bName);
				intent.putExtra("author", detail.Author);
				intent.putExtra("lastChapterId", detail.LastCid);
				intent.putExtra("bookStatus", detail.Status);

				intent.putExtra("cover", cover);
				intent.setClass(BookDetailActivity.this, BookDetailChapterMoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		moreCommentView = findViewById(R.id.btnMoreComment);
		moreCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bid", bid);
				intent.putExtra("bname", bName);
				intent.setClass(BookDetailActivity.this, BookCommentListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		noCommentView = findViewById(R.id.noComment);
		noCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWriteComment();
			}
		});
		findViewById(R.id.writeComment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWriteComment();
			}
		});

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.bookdetails);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.bookshelf);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
				intent.putExtra("toBookshelf", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		dlog = new DefaultLoadDialog(this, R.style.loading_dialog);
		errorView = findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dlog.show();
				initBookInfo();
			}
		});
		// With no positive id, no request is made and only the error view shows. Its click still
		// calls initBookInfo with that id.
		bid = getIntent().getIntExtra("bid", 0);
		if (bid > 0) {
			dlog.show();
			initBookInfo();
		} else {
			errorView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Without a user, login opens for result. A successful login comes back through
	 * onActivityResult, which posts HANDLER_GOTO_WRITE_COMMENT so this method runs again with uId
	 * set.
	 */
	private void goToWriteComment() {
		if (uId <= 0) {
			startActivityForResult(new Intent(this, LoginActivityOther.class), StatusCodeConstant.LOGIN_REQUEST_CODE);
		} else {
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("bookId", bid);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		isBookShelf();
		if (!isFirst) {
			initComment();
		}
		User u = UserLocal.getInstance().getUser();
		if (u != null && u.getId() > 0) {
			uId = u.getId();
			moneyTotal = UserLocal.getInstance().getMoneyTotal();
		}

		ReadSettingEntity setting = new ReadSettingEntity(this);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.dayNightCover);
		// A night-mode setting shows a full-page cover layout over the content.
		if (setting.GetNightStatus()) {
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * The label comes from whether the shelf table has a row for bid.
	 */
	private void isBookShelf() {
		if (dbHelper.getBookShelf(bid) == null) {
			readFav.setText(R.string.NoFaved);
		} else {
			readFav.setText(R.string.Faved);
		}
	}

	/**
	 * Checks the message typed in the support dialog. Empty, or under 5 characters after trimming,
	 * stops with a toast: "good" (4) is refused and "great!" (6) passes. The send then runs on a
	 * worker thread and posts SUPPORT_SEND with the status, which sendSupportStatus also accepts
	 * as null.
	 */
	private void sendSupport() {
		String say = dialogSupport.GetSupportComments().trim();
		if (say.equals("")) {
			CFun.showToast(this, "感谢您的捧场，留句话鼓励作者吧！");
			return;
		}
		if (say.length() < 5) {
			CFun.showToast(this, "评论内容必须大于5个字符！");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				ZheStatus status = UserUtils.UserSupportSend(uId, bid, supportTotal);
				handler.sendMessage(handler.obtainMessage(SUPPORT_SEND, status));

			}
		}).start();
	}

	private void initBookInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// detail is assigned on this worker thread and read only after the message reaches
				// the handler on the main thread.
				detail = BookDetailUtils.getBookDetail(bid);
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_BOOK_INFO));
			}
		}).start();
	}

	/**
	 * Fetches comment page 1 with BOOK_DETAIL_COMMENT_SHOW_NUM entries. CreateComment checks the
	 * type of the returned object.
	 */
	private void initComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = BookDetailUtils.getComment(bid, 1, MyConstant.BOOK_DETAIL_COMMENT_SHOW_NUM);
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_COMMENT, object));
			}
		}).start();
	}

	/**
	 * Runs on the main thread after a successful load. It copies the key fields, fills every text
	 * view and then starts the dependent work in order: comments, the related page, the local book
	 * row and the first chapter.
	 */
	private void CreatePageInfo() {
		txtFlowerTotal = (TextView)findViewById(R.id.txtFlowerTotal);
		bName = detail.Name;
		firstId = detail.FirstCid;
		cover = detail.CoverBigUrl;

		bookName = detail.Name;
		// bookIntroduce is only used as the share summary, so line breaks are stripped. The
		// on-page description is built separately from detail.Introduction below.
		bookIntroduce = detail.Introduction.replace("\r", "").replace("\n", "");
		bookIntroduce = "内容简介：" + bookIntroduce;
		((TextView) findViewById(R.id.bookName)).setText(bookName);
		((TextView) findViewById(R.id.bookAuthor)).setText(String.format(getString(R.string.author), detail.Author));
		((TextView) findViewById(R.id.bookBClass)).setText(String.format(getString(R.string.book_class), detail.BClassName));
		((TextView) findViewById(R.id.bookClick)).setText(String.format(getString(R.string.click), String.valueOf(detail.Click)));
		((TextView) findViewById(R.id.bookWords)).setText(String.format(getString(R.string.words), String.valueOf(detail.Words)));
		// A positive BookPrice shows the whole-book price; otherwise the per-unit price is shown.
		if (detail.BookPrice > 0) {
			((TextView) findViewById(R.id.bookPrice)).setText(String.format(getString(R.string.whole_price), String.valueOf(detail.BookPrice)));
		} else {
			((TextView) findViewById(R.id.bookPrice)).setText(String.format(getString(R.string.price), String.valueOf(detail.UnitPrice)));
		}
		txtFlowerTotal.setText(String.valueOf(detail.FlowerTotal));
		// The flower total picks the star icons. Under 300 the star row is hidden, 300 to 599
		// keeps the layout's icons, from 600 star4 changes and from 2400 star5 changes too. For
		// example, 1500 sets star4 to icon_star1 and leaves star5 alone, while 6000 sets both to
		// icon_star1.
		if(detail.FlowerTotal < 300){
			starPanel.setVisibility(View.GONE);
			starSplit.setVisibility(View.GONE);
		}else if(detail.FlowerTotal >= 600){
			if(detail.FlowerTotal < 1200){
				star4.setImageResource(R.drawable.icon_star2);				
			}else if(detail.FlowerTotal < 2400){
				star4.setImageResource(R.drawable.icon_star1);
			}else if(detail.FlowerTotal < 5000){
				star4.setImageResource(R.drawable.icon_star1);
				star5.setImageResource(R.drawable.icon_star2);
			}
			else{
				star4.setImageResource(R.drawable.icon_star1);
				star5.setImageResource(R.drawable.icon_star1);
			}
				
		}
		TextView bookStatus = (TextView) findViewById(R.id.bookStatus);

		if (detail.Status == 1) {
			bookStatus.setText(R.string.book_status_yes);
		} else {
			bookStatus.setText(R.string.book_status_no);
		}
		// A blank introduction shows the not string in the template. Otherwise the HTML is reduced
		// to text and then parsed again by Html.fromHtml inside the formatted resource.
		if (StringUtil.isBlank(detail.Introduction)) {
			tvBookDesc.setText(Html.fromHtml(getString(R.string.content_introduction, getString(R.string.not))));
		} else {
			String s = HtmlUtil.getTextFromHtml(detail.Introduction);
			tvBookDesc.setText(Html.fromHtml(getString(R.string.content_introduction, s)));
		}
		// Posting to the view's queue defers the check until after layout, when the line count is
		// known.
		tvBookDesc.post(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_BOOK_DESC_CHANGE);
			}
		});
		((TextView) findViewById(R.id.bookCopyright)).setText(Html.fromHtml(getString(R.string.copyright, getString(R.string.app_name))));
		((TextView) findViewById(R.id.disclaimerContent)).setText(Html.fromHtml(getString(R.string.disclaimer_content, getString(R.string.app_name))));
		((TextView) findViewById(R.id.bookPutaway)).setText(String.format(getString(R.string.putaway), detail.OnlineDate));
		((TextView) findViewById(R.id.bookTotalChapter)).setText(String.format(getString(R.string.book_total_chapter),
				detail.TotalChapter));

		ImageLoader.getInstance().displayImage(cover, (ImageView) findViewById(R.id.bookCover));

		// Both rely on detail. initComment loads on a thread, and initRelateBook shows page
		// currentRelatePage of the related list.
		initComment();
		initRelateBook();
		
		DbHelper dbhelper = DbHelper.Instance(this);
		// A local book row is inserted only when none exists for bid. bid is used as both ID and
		// SiteBookID.
		IBookEntity bookentity = dbhelper.selectBook(bid);
		if(bookentity == null)
		{
			MyUtil.log("down from web bookid:"+bid);
			IBookEntity bookdb = new IBookEntity();
			bookdb.ID = bid;
			bookdb.Author = detail.Author;
			bookdb.SiteBookID = bid;
			bookdb.ChapterCount = detail.TotalChapter;
			bookdb.Name = detail.Name;
			bookdb.ImageUrl = detail.CoverBigUrl;
			bookdb.Information = detail.Introduction;
			dbhelper.insertBook(bookdb);
			
		}
		downFirstChapter();
	}

	/**
	 * Slices detail.RelateBooks into pages of BOOK_DETAIL_RELATE_SHOW_NUM. If that size were 3
	 * with 7 books, page 1 would be 0–3, page 3 would be 6–7 after clamping, and page 4 would
	 * start at 9 ≥ 7 and wrap to page 1 (0–3). A null or empty list leaves the grid unchanged.
	 */
	private void initRelateBook() {
		List<AppBookDetail> list = detail.RelateBooks;
		if (list != null && list.size() > 0) {
			int maxSize = MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
			int start = (currentRelatePage - 1) * maxSize;
			int end = start + maxSize;
			if (start >= list.size()) {
				currentRelatePage = 1;
				start = 0;
				end = maxSize;
			}
			// Clamping the end keeps subList in range when the last page is short, or when the
			// whole list is smaller than one page after wrapping.
			if (end >= list.size()) {
				end = list.size();
			}
			// subList returns a view backed by detail.RelateBooks, not a copy.
			List<AppBookDetail> subList = list.subList(start, end);
			relateAdapter.setData(subList);
		}
	}

	/**
	 * Only an AppComment updates the rows and counts. Any other non-null object skips that update
	 * but still decides between the empty view and the more button from what the adapter already
	 * holds. An empty comment list keeps the previous rows while the counts still update.
	 */
	private void CreateComment(Object objs) {
		if (objs == null) {
			return;
		}
		if (objs instanceof AppComment) {
			AppComment comment = (AppComment) objs;
			List<AppCommentDetail> sendDetails = comment.commentList;
			if (sendDetails != null && !sendDetails.isEmpty()) {
				bookCommentAdapter.setData(sendDetails);
			}
			tvMoreComment.setText(String.format(getString(R.string.more_comment), String.valueOf(comment.totalCount)));
			tvMoreComment1.setText(String.format(getString(R.string.more_comment1), String.valueOf(comment.totalCount)));
		}
		if (bookCommentAdapter.getCount()>0) {
			noCommentView.setVisibility(View.GONE);
			moreCommentView.setVisibility(View.VISIBLE);
		} else {
			noCommentView.setVisibility(View.VISIBLE);
			moreCommentView.setVisibility(View.GONE);
		}
		MyUtil.log("y："+sPanel.getScrollY());
		// First result only: the scroll view is put back at the top once the lists are filled, so
		// the page opens at its header.
		if (isFirst) {
			isFirst = false;
			sPanel.scrollTo(0, 0);
			sPanel.smoothScrollTo(0, 0);
			sPanel.postInvalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login (result 102) resumes what asked for it; back from recharge the balance is
		// fetched again. The handler runs the resumed step after onResume has read the user.
		if (requestCode == StatusCodeConstant.LOGIN_REQUEST_CODE) {
			if (resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
				handler.sendEmptyMessage(HANDLER_GOTO_WRITE_COMMENT);
			}
		} else if (requestCode == SUPPORT_START) {
			if (resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
				handler.sendEmptyMessage(SUPPORT_START);
			}
		} else if(requestCode == PAY_SUCCESS){
			getUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the first chapter locally. It does nothing when the ids are missing, when a
	 * first-chapter row and its file already exist, or when no user is logged in. Otherwise a
	 * thread fetches the chapter and hands it to FileHelper and DbHelper.
	 */
	private void downFirstChapter() {
		if (bid <= 0 || firstId <= 0) {
			return;
		}
		// 是否下载第一话
		IChapterEntity chapterLocal = dbHelper.findFristChapter(bid);
		if (chapterLocal != null && fileHelper.isExist(bid, firstId)) {
			return;
		}
		if (uId <= 0) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Object reply = BookDetailUtils.GetChapterDetail(bid, firstId, uId, 0);
					// The fetch can return null or an object that is not a chapter. Either case,
					// like a finishing activity, ends the thread without touching the page.
					if (isFinishing() || reply == null || !(reply instanceof AppChapterDetail)) {
						return;
					}
					AppChapterDetail detail = (AppChapterDetail) reply;
					// A chapter marked Vip 1 with NoBooking 1 is only logged, and nothing is
					// stored.
					if (detail.Vip == 1 && detail.NoBooking == 1) {
						MyUtil.log("书(限时免费)：" + bid + " 已到收费章节：" + firstId);
						return;
					}
					MyUtil.log("获取到章节内容：" + firstId);
					IChapterEntity entity = new IChapterEntity();
					entity.ID = detail.Id;
					entity.BookID = detail.BId;
					entity.Chapter_ID = detail.Id;
					// Neighbour chapter ids are kept as strings in the entity.
					entity.NextChapterId = String.valueOf(detail.NextChapterId);
					entity.PreviousChapterId = String.valueOf(detail.PreChapterId);
					entity.ChapterName = detail.Title;
					entity.IsVipChapter = detail.Vip;
					entity.noBooking = detail.NoBooking;
					String path = fileHelper.createLocalChapter(bid, entity.ID, detail.Content);
					if (TextUtils.isEmpty(path)) {
						dbHelper.insertChapter(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		dlog.dismiss();
		loadDialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_support:
			sendSupportStart();
			break;
		case R.id.tvCommends:
			// A like is already pending, so the tap is ignored until parseCommendData clears
			// position.
			if (position > -1) {
				break;
			}
			position = (Integer) v.getTag();
			AppCommentDetail detail = (AppCommentDetail) bookCommentAdapter.getItem(position);
			commend(detail.id);
			break;
		default:
			break;
		}
	}

	/**
	 * Opened for result with PAY_SUCCESS, so the balance is fetched again when the user returns.
	 */
	private void goPay() {
		Intent intent = new Intent(this, RechargeActivity.class);
		startActivityForResult(intent, PAY_SUCCESS);
	}

	/**
	 * Needs a user: without one, login opens with request code SUPPORT_START. The dialog is built
	 * once and reused, and each show resets the choice to 100.
	 */
	private void sendSupportStart() {
		if (uId <= 0) {
			startActivityForResult(new Intent(this, LoginActivityOther.class), SUPPORT_START);
			return;
		}
		if (dialogSupport == null) {
			dialogSupport = new Dialog_Support(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.closeSupportPanel:
						dialogSupport.dismiss();
						break;
					case R.id.btnSubmit:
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
					case R.id.btnGoPay:
						goPay();
						break;
					}
				}
			});
		}
		dialogSupport.show();
		selectSupportTotal(100);
	}

	/**
	 * Passes the choice and the balance to the dialog for display, but only adopts the choice when
	 * the balance covers it. With a balance of 800, choosing 500 sets supportTotal to 500, and
	 * then choosing 2000 leaves it at 500.
	 */
	private void selectSupportTotal(int total) {
		dialogSupport.clearFlowerStatus(total, moneyTotal);
		if (total <= moneyTotal) {
			supportTotal = total;
		}

	}

	/**
	 * A status of 200 is success: the dialog closes, the spent amount is subtracted locally (800 −
	 * 500 saves 300 through CFun.saveMoney) and the accompanying comment is posted. Null means no
	 * reply, and any other status shows the server's message.
	 */
	private void sendSupportStatus(ZheStatus zs) {
		if (zs == null) {
			CFun.showToast(BookDetailActivity.this, getString(R.string.error_network));
		} else if (zs.getErrStatus() == 200) {
			dialogSupport.dismiss();
			CFun.showToast(BookDetailActivity.this, "捧场成功");
			moneyTotal -= supportTotal;
			CFun.saveMoney(moneyTotal);
			sendComment();
		} else {
			CFun.showToast(BookDetailActivity.this, zs.getErrorMessage());
		}
	}

	/**
	 * The title embeds supportTotal, so a 500 support produces a title containing 500. An empty
	 * message falls back to a fixed text. The result goes to SUPPORT_COMMENT_SUCCESS, which
	 * reloads comments on success.
	 */
	private void sendComment() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String commentText = dialogSupport.GetSupportComments();
				if (commentText.equals("")) {
					commentText = "这本书太棒了，犒劳一下，希望后续更加精彩！";
				}
				String title = "捧场" + supportTotal + "书橱币！";
				ZheStatus st = UserUtils.saveComment(title, commentText, uId, bid);
				handler.sendMessage(handler.obtainMessage(SUPPORT_COMMENT_SUCCESS, st));
			}
		}).start();
	}

	/**
	 * loadDialog covers the screen while the like request runs. parseCommendData handles the
	 * status on the main thread.
	 */
	private void commend(final int cId) {
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this, R.style.dialog);
		}
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ZheStatus status = UserUtils.commend(uId, cId);
				handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND, status));
			}
		}).start();
	}

	/**
	 * On success the row's AgreeTotal is raised by one in place instead of reloading the list.
	 * position still points at the tapped row because other like taps are ignored while it is set.
	 * Every path dismisses the dialog and resets position to -1.
	 */
	private void parseCommendData(Object objs) {
		if (objs == null) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
		} else {
			ZheStatus status = (ZheStatus) objs;
			if (status.getErrStatus() != StatusCodeConstant.CODE_SUCCESS) {
				Toast.makeText(this, status.getErrorMessage(), Toast.LENGTH_SHORT).show();
			} else {
				AppCommentDetail detail = (AppCommentDetail) bookCommentAdapter.getItem(position);
				detail.AgreeTotal += 1;
				bookCommentAdapter.notifyDataSetChanged();
				CFun.showToast(this, "点赞成功");
			}
		}
		loadDialog.dismiss();
		position = -1;
	}
	
	/**
	 * The reply, either a user info object or an error status, is sorted out by the
	 * HANDLER_INIT_USER branch.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Object userInfo = UserUtils.getUserInfo(uId);
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER, userInfo));
			}
		}).start();
	}
	
	/**
	 * The share dialog is created once, with bookName and bid as they are at the first open, and
	 * later opens reuse it.
	 */
	private void startShare(){
		if(dialogShare == null ){
			dialogShare = new Dialog_Share(this, bookName, bid,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.imgShareClose:
						menuSetShareSuccess();
						break;
					case R.id.imgShareWX:
						sendWXHYStart();
						break;
					case R.id.imgShareYQ:
						sendWXHYStartYQ();
						break;
					case R.id.imgShareWB:
						sendWBStart();
						break;	
					case R.id.imgShareQQ:
						sendQQStart();
						break;	
					case R.id.imgShareQQKJ:
						sendQQStartKJ();
						break;
					}
				}
			});
		}
		dialogShare.show();
	}

	/**
	 * Downloads the small cover as the WeChat thumbnail and then posts SHARE_WX_GETIMGSUCCESS. Any
	 * exception posts SHARE_WX_GETIMGFALSE, and nothing is shared.
	 */
	private void sendWXHYStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgurl = MApplication.WebImgUrl + "upload/book/" + String.valueOf(bid) + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(imgurl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}
	
	/**
	 * Same download as sendWXHYStart, but on success it posts the timeline code.
	 */
	private void sendWXHYStartYQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String imgurl = MApplication.WebImgUrl + "upload/book/" + String.valueOf(bid) + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(imgurl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
				} catch (Exception e) {
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}

	/**
	 * Shares a link to the book page into a chat session. The title is the book name and the
	 * description is the flattened bookIntroduce.
	 */
	private void sendWXHY() {
		String webUrl = MApplication.WebMUrl + "book/"+ bid +".html?share=and";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bookName;
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a transaction id made from the type and the current time.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		shareApi.sendReq(req);
	}
	private void sendWXYQ() {
		// The timeline link points at the first chapter's page rather than the book page.
		String webUrl = MApplication.WebMUrl + "book/" + bid + "/" + firstId + ".html?share=and";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享好书——《" + bookName + "》";
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		shareApi.sendReq(req);
	}

	/**
	 * Sends a text post with the chapter link appended and closes the share dialog right away,
	 * without waiting for a result.
	 */
	private void sendWBStart(){
		ShareManager shareManager = new ShareManager();
	    shareManager.registSina(BookDetailActivity.this);
	    String url = MApplication.WebMUrl + "book/" + bid + "/" + firstId + ".html?share=and";
	    String str = "一盏清茶，一本好书……与《"+bookName+"》相伴，开启读书之旅！好书分享——《"+bookName+"》 " + url; 
	    shareManager.shareBySina(shareManager.new ShareContentText(str), this);
	    menuSetShareSuccess();
	}
	
	/**
	 * Shares a link card with the cover image URL. The share dialog closes only when
	 * BaseUiListener reports a non-empty completion.
	 */
	private void sendQQStart(){
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
	    params.putString("title", "分享好书——《"+bookName+"》");
	    params.putString("summary",  bookIntroduce);
	    params.putString("targetUrl",  MApplication.WebMUrl + "book/" + bid + "/" + firstId + ".html?share=and");
	    params.putString("imageUrl", MApplication.WebImgUrl + "upload/book/" + String.valueOf(bid) + "/smlcover.jpg");
	    params.putString("appName",  "书橱小说");
	
		mTencent.shareToQQ(this, params, new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess();
			}	
		});
	}
	
	/**
	 * The Qzone variant takes its image as a list of URLs under the same "imageUrl" key.
	 */
	private void sendQQStartKJ(){
		Bundle params = new Bundle();
		ArrayList<String>imgList=new ArrayList<String>();
		imgList.add(MApplication.WebImgUrl + "upload/book/" + String.valueOf(bid) + "/smlcover.jpg");
		params.putInt("req_type", 1);
	    params.putString("title", bookName);
	    params.putString("summary",  bookIntroduce);
	    params.putString("targetUrl",  MApplication.WebMUrl + "book/" + bid + "/" + firstId + ".html?share=and");
	    params.putStringArrayList("imageUrl", imgList);
	    params.putString("appName",  "书橱小说");
	    mTencent.shareToQzone(this, params,  new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess();
			}	
		});
	}
	
	/**
	 * Cancel and error are ignored. A completion reaches doComplete only when the response is
	 * non-null and a non-empty JSON object, and the anonymous subclasses override doComplete to
	 * close the share dialog.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
		}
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
	}
	
	/**
	 * Appends the millisecond clock to the type, giving each request a distinct id unless two are
	 * built in the same millisecond.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Null-safe close, used by the close icon and the Weibo and QQ paths.
	 */
	public void menuSetShareSuccess()
	{
		if(dialogShare!= null){
			dialogShare.dismiss();
		}
	}

}

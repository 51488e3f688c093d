/*
 * Hosts the chapter-list fragment for one book, built from intent extras, along with a sort toggle
 * and a batch-download bar. Changing the radio choice sets rankClass and swaps in a new fragment
 * with all extras plus that value. The bar's label text doubles as its state: the idle label
 * starts a download through the fragment, and any other label stops it. DownChapterStop then
 * restores the idle label. The back button and the back key both call the fragment's goToReadFirst
 * before the screen closes.
 */
package com.ixrevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.fragment.BookDetailChapterFragment;
import com.ixrevex.local.UserLocal;

public class BookDetailChapterMoreActivity extends FragmentActivity {

	private int bId;
	private String bName;
	private String author;
	private int bookingClass = 0;
	private String cover = "";
	private FragmentManager fragmentManager;
	private int rankClass = 0;
	/**
	 * Read once in onCreate and used only to decide whether the batch bar is shown.
	 */
	User user = null;
	/**
	 * Passed to the fragment on each tap that starts a download.
	 */
	private int batchDownCount = 10;// 批量下载数量
	private ProgressBar progressDown;
	private TextView txtDownText;
	private LinearLayout batchDownload;
	/**
	 * Replaced on each initChapter, so calls always go to the latest fragment.
	 */
	BookDetailChapterFragment fragment;
	private boolean isRead;
	private int cId;
	private int lastChapterId;
	private int bookStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bId = intent.getIntExtra("bid", 0);
		bookingClass = intent.getIntExtra("bookingclass", 0);
		lastChapterId = intent.getIntExtra("lastChapterId", 0);
		bookStatus = intent.getIntExtra("bookStatus", 0);
		cId = intent.getIntExtra("cid", 0);
		bName = intent.getStringExtra("bname");
		author = intent.getStringExtra("author");
		// Keeps "" when the extra is absent, so the bundle never receives a default null.
		if (intent.hasExtra("cover"))
			cover = intent.getStringExtra("cover");
		isRead = intent.getBooleanExtra("isRead", false);
		// The flag is set before setContentView, so the layout is drawn fullscreen from the start.
		if (intent.getBooleanExtra("isFull", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.bookdetail_chaptermore);
		user = UserLocal.getInstance().getUser();
		fragmentManager = getSupportFragmentManager();
		RadioGroup group = (RadioGroup) findViewById(R.id.group1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_1 gives 0 and any other choice gives 1; rebuilding the fragment reloads
				// the list in that order.
				if (checkedId == R.id.radio_1) {
					rankClass = 0;
				} else {
					rankClass = 1;
				}

				initChapter();
			}

		});

		txtDownText = (TextView) findViewById(R.id.txtDownWord);
		progressDown = (ProgressBar) findViewById(R.id.progressLoading);
		batchDownload = (LinearLayout) findViewById(R.id.linearlayoutBatchDownload);
		// The bar is made visible only when the user id is above 0 and getisBaoNian is false.
		if (user.getId() > 0) {
			if (!user.getisBaoNian()) {
				batchDownload.setVisibility(View.VISIBLE);
			}
		}
		batchDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text is the only download state: the idle label starts a download, and
				// any other label means one is running.
				if (txtDownText.getText().equals("下载后续已购章节")) {
					progressDown.setVisibility(View.VISIBLE);
					txtDownText.setText("正在下载");
					fragment.DownChapterFile(batchDownCount);
				} else {
					fragment.DownChapterFileStop();
					DownChapterStop("下载已停止");
				}
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(String.format(getString(R.string.catalog2), bName));
		Button button = (Button) findViewById(R.id.btnLeft);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.goToReadFirst();
				finish();
			}
		});
		
		// A cid of 0 hides the bar even for a user who qualified above.
		if(cId == 0){
			batchDownload.setVisibility(View.GONE);
		}
		
		initChapter();
	}

	/**
	 * Hides the bar whenever it is called, regardless of the checks in onCreate.
	 */
	public void setBatchDownLoadHide() {
		batchDownload.setVisibility(View.GONE);
	}

	/**
	 * Each call builds a new fragment and replaces the old one, carrying the current rankClass.
	 */
	private void initChapter() {
		fragment = new BookDetailChapterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bid", bId);
		bundle.putInt("bookingclass", bookingClass);
		bundle.putInt("cid", cId);
		bundle.putString("cover", cover);
		bundle.putString("bname", bName);
		bundle.putString("author", author);
		bundle.putInt("rclass", rankClass);
		bundle.putInt("lastChapterId", lastChapterId);
		bundle.putInt("bookStatus", bookStatus);
		bundle.putBoolean("isRead", isRead);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container1, fragment);
		transaction.commit();
	}

	/**
	 * Restoring the idle label is what lets the next tap start a download again.
	 */
	public void DownChapterStop(String message) {
		txtDownText.setText("下载后续已购章节");
		progressDown.setVisibility(View.GONE);
		Toast.makeText(BookDetailChapterMoreActivity.this, message,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		ReadSettingEntity setting = new ReadSettingEntity(this);
		RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (setting.GetNightStatus()) {
			dayNightCover.setVisibility(View.VISIBLE);
		} else {
			dayNightCover.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the activity finishes, every key is consumed and the fragment is not touched.
		if (isFinishing()) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After the fragment call, the key falls through to the default handling.
			fragment.goToReadFirst();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

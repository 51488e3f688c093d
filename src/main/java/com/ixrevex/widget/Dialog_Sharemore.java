/*
 * Shows a centered dialog that lists shared books two at a time and lets the user page through
 * them. shareBookList holds all the books, currentStep picks a page from 1 to 3, and initBookInfo
 * puts the matching slice into the adapter. Tapping a row hands that book to the hosting
 * MyWelfareActivity. The next and close buttons go to the caller's listener.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixrevex.MyWelfareActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.CommonAdapter;
import com.ixrevex.adapter.ViewHolder;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.ReadSettingEntity;

import java.util.List;

/*
 * 多本书分享对话框
 * */
public class Dialog_Sharemore extends Dialog implements
		AdapterView.OnItemClickListener {

	private RelativeLayout dnCover;
	private LinearLayout sharePanel;
	private ReadSettingEntity settingEntity;
	private Button btnNext, btnClose;
	private Context context;

	private List<AppCommendImg> shareBookList;// 分享列表
	private List<AppCommendImg> currentBookList;// 当前分享显示
	// 这里是书籍的分享列表
	private CommonAdapter<AppCommendImg> adapterEditor;
	// 默认为第一页
	private int currentStep = 1;

	public Dialog_Sharemore(Context context, List<AppCommendImg> shareBookList,
			View.OnClickListener listener) {
		super(context, R.style.dialog);
		settingEntity = new ReadSettingEntity(context);
		initView(context, shareBookList, listener);
	}

	private void initView(Context context, List<AppCommendImg> shareBookList,
			View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.book_sharemore, null);
		dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
		sharePanel = (LinearLayout) v.findViewById(R.id.sharePanel);
		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(listener);
		btnClose = (Button) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(listener);
		this.shareBookList = shareBookList;
		this.context = context;
		// init needs shareBookList and context to be set first, because it builds the adapter with
		// the context and fills it from the list.
		init(v);
		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
	
	}

	private void init(View v) {
		ListView lvbooks = (ListView) v.findViewById(R.id.lvEditorRecommended);
		adapterEditor = new CommonAdapter<AppCommendImg>(context, R.layout.book_list_img_item_welfareshare) {
			@Override
			public void convert(ViewHolder holder,
					AppCommendImg item, int position) {
				holder.setText(R.id.bookName, item.Name);
				// Removes CRLF pairs and paragraph and line-break tags so the description reads as
				// plain text. Description must not be null.
				holder.setText(R.id.bookDesc, item.Description.replace("\r\n", "")
						.replace("<p>", "").replace("</p>", "")
						.replace("<br />", ""));
				holder.setImageByUrl(R.id.bookCover, item.Cover);
			}
		};

		lvbooks.setAdapter(adapterEditor);
		lvbooks.setOnItemClickListener(this);
		currentStep = 1;
		initBookInfo();
	}

	/**
	 * Replaces the list and goes back to the first page.
	 */
	public void setBookList(List<AppCommendImg> shareBookList) {
		this.shareBookList = shareBookList;
		currentStep = 1;
		initBookInfo();
	}

	/**
	 * Pages cycle 1, 2, 3, 1. If a page falls past the end of a short list, initBookInfo turns it
	 * back to 1.
	 */
	public void setNextBook() {

		if (currentStep < 3) {
			currentStep = currentStep + 1;

		} else {
			currentStep = 1;

		}
		initBookInfo();
	}

	// 书籍信息
	private void initBookInfo() {
		// An empty list leaves the adapter showing whatever it held before.
		if (shareBookList.size() > 0) {
			// Page n covers indices 2n-2 and 2n-1. With 5 books, page 2 shows items 2 and 3, and
			// page 3 shows only item 4 because 5 is less than its end of 6. With 3 books, page 3
			// has start 4, which is past the list, so it resets to page 1.
			int start = (currentStep - 1) * 2;
			int end = currentStep * 2;
			if (shareBookList.size() >= end) {

				currentBookList = shareBookList.subList(start, end);
				adapterEditor.setData(currentBookList);

			} else {
				if (shareBookList.size() > start) {
					currentBookList = shareBookList.subList(start,
							start + 1);
					adapterEditor.setData(currentBookList);
				} else {
					// The recursion always ends: at page 1 the start is 0 and the list is not
					// empty, so one of the branches above sets the data.
					currentStep = 1;
					initBookInfo();
				}
			}

		}
	}

	@Override
	public void show() {
		if (settingEntity.GetNightStatus()) {
			ViewGroup.LayoutParams coverParams = dnCover.getLayoutParams();
			sharePanel.measure(0, 0);
			coverParams.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(coverParams);
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}

	/**
	 * The context passed to the constructor must be a MyWelfareActivity, or this cast throws
	 * ClassCastException when a row is tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position,
			long id) {
		((MyWelfareActivity) context).shareOne(adapterEditor
				.getItem(position));
	}
}

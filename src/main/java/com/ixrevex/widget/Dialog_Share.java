/*
 * Shows a centered dialog for sharing one book, with its title, its cover, five share icons and a
 * close icon. Every icon click goes to the caller's listener, which tells them apart by view id.
 * setBookInfo runs once during construction and can be called again to show another book. show
 * lays a night-mode cover over the panel.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

/*
 * 单本书分享对话框
 * */
public class Dialog_Share extends Dialog  {

	private RelativeLayout dnCover,sharePanel;
	private ReadSettingEntity settingEntity;

	private TextView txtBookName;
	private ImageView imgShareQQ, imgShareWX, imgShareKJ, imgShareWB, imgShareYQ, imgBtnClose;
	private ImageView bookImg;

	/**
	 * This field is assigned before the constructor body runs, so it is ready when initView calls
	 * setBookInfo.
	 */
	private String imgUrl = MApplication.WebImgUrl+"upload/book/";

	public Dialog_Share(Context context,String bookName,int bookId, View.OnClickListener listener){
		super(context, R.style.dialog);
		settingEntity = new ReadSettingEntity(context);
		initView(context,bookName,bookId, listener);
	}

	public void setBookInfo(String bookname,int bookId) {
		txtBookName.setText("分享《"+bookname+"》");
		// The cover path is built from the book id: for id 42 it becomes imgUrl +
		// "42/bigcover.jpg", and ImageLoader loads that image into bookImg.
		String coverUrl= imgUrl+bookId+"/bigcover.jpg";
		ImageLoader.getInstance().displayImage(coverUrl, bookImg);
	}

	private void initView(Context context,String bookName, int bookId,View.OnClickListener listener) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.book_share, null);
		dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
		sharePanel= (RelativeLayout) v.findViewById(R.id.sharePanel);
		txtBookName = (TextView) v.findViewById(R.id.txtShareBookName);
		imgShareWX = (ImageView) v.findViewById(R.id.imgShareWX);
		imgShareYQ = (ImageView) v.findViewById(R.id.imgShareYQ);
		imgShareWB = (ImageView) v.findViewById(R.id.imgShareWB);
		imgShareQQ = (ImageView) v.findViewById(R.id.imgShareQQ);
		imgShareKJ = (ImageView) v.findViewById(R.id.imgShareQQKJ);
		imgBtnClose = (ImageView) v.findViewById(R.id.imgShareClose);
		bookImg=(ImageView) v.findViewById(R.id.bImg);
		imgShareWB.setOnClickListener(listener);
		imgShareWX.setOnClickListener(listener);
		imgShareQQ.setOnClickListener(listener);
		imgShareKJ.setOnClickListener(listener);
		imgShareYQ.setOnClickListener(listener);
		imgBtnClose.setOnClickListener(listener);
		setContentView(v);
		setCancelable(true);
		// The back key cancels the dialog, but an outside touch does not.
		setCanceledOnTouchOutside(false);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;

		setBookInfo(bookName,bookId);

	}

	@Override
	public void show() {
		if (settingEntity.GetNightStatus()) {
			ViewGroup.LayoutParams coverParams = dnCover.getLayoutParams();
			// measure(0, 0) asks for the panel's unconstrained size, so the cover can take its
			// height before layout.
			sharePanel.measure(0, 0);
			coverParams.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(coverParams);
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}
}

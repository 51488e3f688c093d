/*
 * A popup with just a 0–100 chapter progress bar and previous/next chapter links. Dragging the bar
 * calls pageFactory.setProgress and reloads the ReadActivity page; the links call goChapter with
 * "pre" or "next". isChange starts false. showAtLocation syncs the bar to
 * pageFactory.getProgress() with the guard off, then turns it on, so only user moves after showing
 * take effect.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.readhelper.PageFactory;

public class SettingProgress extends PopupWindow {
	private SeekBar progressSeekBar;
	private TextView textPre;
	private TextView textNext;

	private PageFactory pageFactory;
	/**
	 * Starts false, so no change to the bar is acted on before the first show.
	 */
	private Boolean isChange = false;

	public SettingProgress(Context context, PageFactory pageFactory) {
		super(context);
		this.pageFactory = pageFactory;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(
				R.layout.booksetting_changeprogress, null);
		progressSeekBar = (SeekBar) menuView.findViewById(R.id.progressSeekBar);
		// Values 0..100 go to pageFactory.setProgress unchanged.
		progressSeekBar.setMax(100);
		progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			 public void onProgressChanged(SeekBar arg0, int Progress, boolean fromUser) {
				 
				 // fromUser is ignored; isChange alone separates the show-time sync from user
				 // drags.
				 if(isChange){
					 pageFactory.setProgress(Progress);
					 ((ReadActivity)context).reloadPage();					 
				 }
			 }
		});
		
		//上一页、下一页
		textPre = (TextView) menuView.findViewById(R.id.processPre);
		textNext = (TextView) menuView.findViewById(R.id.processNext);
		
		// Unlike the bottom menu, these links do not reset the bar after the chapter jump.
		textPre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ReadActivity)context).goChapter("pre");
			}
		});
		textNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ReadActivity)context).goChapter("next");
			}
		});
		
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popupWindowPane_alpha);
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
	
	/*
	 * 显示窗口
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The guard is lowered before syncing and raised before showing, so syncing does not
		// reload the page.
		isChange = false;
		progressSeekBar.setProgress(pageFactory.getProgress());
		isChange = true;
		super.showAtLocation(parent, gravity, x, y);
	}
}

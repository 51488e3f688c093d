/*
 * Shows a full-screen loading dialog whose progress bar is moved forward by a background thread
 * that posts tick messages to a Handler. Each show resets the counters, sets canRun and starts a
 * new ticker. dismiss clears canRun, after which the thread runs out its loop without sleeping and
 * ends.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ixrevex.R;

public class DefaultLoadDialog extends Dialog {
	
	private ProgressBar pbLoading;
	
	/**
	 * ProcessStep counts the ticks of the current thread, up to 200. ProcessTotal is the value
	 * last given to the bar.
	 */
	private int ProcessStep = 1;
	private int ProcessTotal = 0;

	private Thread thread;
	
	@Override
	public void show() {
		canRun = true;
		ProcessTotal = 0;
		ProcessStep = 1;	
		StartProcess();
		super.show();
	}

	@Override
	public void dismiss() {
		canRun = false;
		super.dismiss();
	}
	
	public DefaultLoadDialog(Context context, int theme) {
		super(context, theme);
		this.initView(context);
	}
	
	public DefaultLoadDialog(Context context) {
		super(context);
		this.initView(context);
	}
	
	private boolean canRun = true;
	
	private Handler handlerPB = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			// With ProcessStep at 1 a tick adds 19, and at 18 it adds 2. Steps 1 to 18 together
			// add 189, and steps 19 to 200 add 182 more, for 371 in all, which stays under the
			// maximum of 400.
			case 1:
				// progress advances quickly at first, then by 1 per tick
				ProcessTotal += ((ProcessStep < 19) ? (20-ProcessStep) : 1);
				pbLoading.setProgress(ProcessTotal);
				break;
			}
			
		}
	};
	
	private void initView(Context context) {
		
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_default_loading, null);
		this.setContentView(dialogView);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		Window window = this.getWindow(); 
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		
		pbLoading = (ProgressBar)dialogView.findViewById(R.id.pbLoading);
		pbLoading.setMax(400);
		
		StartProcess();
	}
	
	private void StartProcess(){
		// The ticker of an earlier show ends, so only one thread steps the progress.
		if (thread != null)
			thread.interrupt();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ProcessStep = 1;
					// While canRun is true, 200 ticks at 100 ms keep the bar moving for about 20
					// seconds. When canRun is false, steps are counted off without sleeping.
					while(ProcessStep <= 200){
						if(canRun){
							Message message = new Message();
							message.what = 1;
							handlerPB.sendMessage(message);
							Thread.sleep(100);
						}
						++ProcessStep;
					}
				} catch (InterruptedException e) {

				}
			}
		});	
		thread.start();
	}
}

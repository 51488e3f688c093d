/*
 * Shows one of four web pages in a WebView, with a fixed title, chosen by the "showinfo" intent
 * extra: 1 is the user agreement (also the default), 2 the privacy policy, 3 the voucher history
 * for the stored user, and 4 the welfare statement. initActivityViews builds the URL, configures
 * the WebView and calls openBrowser, which loads the page. MyChromeClient drives the progress bar
 * from the load progress.
 */
package com.ixrevex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.local.UserLocal;

/**
 * 用户协议，隐私政策，金券获取等
 */
public class browserActivity extends BaseActivity {
	private ProgressBar pbLoading; //加载进度条
	private int uId;
	/**
	 * Appended to the user id before CFun.CreateGUKey, so the g parameter of the history URL
	 * depends on both values.
	 */
	private static final String guKey="GU_KEY_PLACEHOLDER";
	private String url;							//网址路径 
	private WebView webView;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		setSwipeAnyWhere(true);
	}
	
	@Override
	protected void initActivityViews(){
		super.initActivityViews();
		// A value outside 1 to 4 matches no case, leaving both the title and the URL empty.
		int showInfo =getIntent().getIntExtra("showinfo", 1);
		Button btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browserActivity.this.finish();
			}
		});

		String newUrl="";
		String strTitle="";
		switch (showInfo){
			case 4:					//福利声明
				newUrl= MApplication.WebMUrl+"sign/appwelfarestatement.aspx";
				strTitle="福利说明";
				break;
			case 3:					//金券历史
				// getUser() is dereferenced directly, so this case requires a user stored in
				// UserLocal.
				uId=UserLocal.getInstance().getUser().getId();
				String md5=CFun.CreateGUKey(uId+guKey);
				// For uid 42, this gives WebMUrl + "sign/SignList.aspx?uid=42&g=" followed by the
				// generated key and "&v=" followed by MApplication.currentVesionNumber.
				newUrl= MApplication.WebMUrl+"sign/SignList.aspx?uid="+String.valueOf(uId)+"&g="+md5+"&v="+String.valueOf(MApplication.currentVesionNumber);
				strTitle="代金券获取历史";
				break;
			case 2:					//隐私政策
				newUrl= MApplication.WebUrl+"apptools/appprivacy.aspx";
				strTitle="隐私政策";
				break;
			case 1:					//用户协议
				newUrl= MApplication.WebUrl+"apptools/appagreement.aspx";
				strTitle="用户协议";
		}
		TextView tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(strTitle);		//将标题该为当前的标题
		this.url=newUrl;				//要加载的地址
		this.pbLoading=(ProgressBar) findViewById(R.id.pbLoading);
		this.webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		//用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		//适合内容定每一行的宽度，减少了行宽，调整的是物理位移    
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
		webView.setHorizontalScrollBarEnabled(false); 
		//定义User-Agent信息  
		String userAgent = webView.getSettings().getUserAgentString()+" Rong/2.0"; 
		webView.getSettings().setUserAgentString(userAgent);  
		//支持访问文件
		webView.getSettings().setAllowFileAccess(true);
		//不支持屏幕缩放   
		webView.getSettings().setSupportZoom(false);   
		//启用DOM存储
		webView.getSettings().setDomStorageEnabled(true); 
		//启用插件  
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);  
		webView.getSettings().setUseWideViewPort(true);  
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setBuiltInZoomControls(true); 
		// Set before openBrowser, so progress from the first load reaches the bar.
		webView.setWebChromeClient(new MyChromeClient());
		//请求/获得焦点 
        webView.requestFocus();
        // Must run last, because it needs url and webView assigned above.
        openBrowser();
	}
	 
	/**
	 * 自定义WebView客户端类
	 */
	public class MyChromeClient extends  WebChromeClient{
		//显示自定义View时
		public void onShowCustomView(View view, CustomViewCallback callback){
		}
		//自定义视图显示消失时
		public void onHideCustomView(){
		}
	
		public void onReceivedTitle(WebView view,String title){
			super.onReceivedTitle(view, title);
		}
		
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			int pg=newProgress;
			// At 100 the page has finished, so the bar is reset to empty. For example, 30 shows 30
			// and 100 shows 0.
			if(newProgress==100)
				pg=0;
			pbLoading.setProgress(pg);
			pbLoading.postInvalidate(); 
		}
		
		public boolean onConsoleMessage(ConsoleMessage cmsg) {
			return super.onConsoleMessage(cmsg);
		}
	}
	
	/**
	 * 自定义打开浏览器
	 */
	public void openBrowser(){
		// The WebViewClient is attached right after loadUrl. Its overrides only call the
		// superclass.
		webView.loadUrl(url);//加载路径
	    webView.setWebViewClient(new WebViewClient(){
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url); 
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url); 
			}	 
        });
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		ReadSettingEntity myReadSetting=new ReadSettingEntity(this);
		RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.dayNightCover);
		if(myReadSetting.GetNightStatus()){
			mRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			mRelativeLayout.setVisibility(View.GONE);
		}
	}
 

}

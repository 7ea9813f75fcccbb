/*
 * Shows the web page named by the launching Intent's "url" extra in an embedded WebView, with a
 * title from "title" and an optional bottom bar of back, forward and refresh buttons that
 * "isShowButton" controls. onCreate reads the extras and wires the views. Only when the URL is
 * non-empty does it load the page and set up JavaScript, the injected object, the viewport, the
 * cache mode and both clients. The bar's back button and the hardware back key share one rule:
 * step back through WebView history while possible, otherwise finish. Both paths keep the forward
 * button's selected state in step, while a progress bar follows loading.
 */
package com.elnevex.hxj.view.home.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.NetUtil;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;

@SuppressLint("JavascriptInterface")
public class MyWebViewActivity extends BaseActivity{
	
	/**
	 * Kept so the network checks in onCreate can be given a Context.
	 */
	private Context mContext;
	
	private WebView webView;	// 用于显示一个网页
	private LinearLayout buttonLayout;	// 按钮的布局，需要时显示，不需要时隐藏
	private ImageView backImg;	// 返回按钮
	private ImageView forwardImg;	// 前进按钮
	private ImageView refreshImg;	// 刷新按钮
	private ProgressBar pb;		// 显示网页加载进度


	private String uri; 	// 传过来的网页地址
	private String title;	// 传过来的标题名字
	/**
	 * Only the exact value "hide" hides the bar; null, empty or any other value leaves it visible.
	 */
	private String isShowButton;	// 是否显示下面的按钮，传show或hide
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 在页面加载的时候显示进度条
		getWindow().requestFeature(Window.FEATURE_PROGRESS);		
		// The window feature request above must come before this call, because Android refuses
		// feature requests once content has been set.
		setContentView(R.layout.webview_activity);

		mContext = MyWebViewActivity.this;	
		
		// 取出传过来的数据
		uri = getIntent().getStringExtra("url");	
		isShowButton = getIntent().getStringExtra("isShowButton");
		MyLog.i("uri:"+uri);
		title = getIntent().getStringExtra("title");	
		
		// 初始化标题
		initTitle(title);
		
		// 设置标题左侧文字
		titleLeftText.setText(getString(R.string.home));
		
		// 初始化视图操作和数据加载
		webView = (WebView) findViewById(R.id.myWebView);
		backImg = (ImageView) findViewById(R.id.backImg);
		forwardImg = (ImageView) findViewById(R.id.forwardImg);
		refreshImg = (ImageView) findViewById(R.id.refreshImg);
		pb = (ProgressBar) findViewById(R.id.progress_web);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		
		backImg.setOnClickListener(onClickListener);
		forwardImg.setOnClickListener(onClickListener);
		refreshImg.setOnClickListener(onClickListener);
		
		// 初始化前进按钮
		isGoForward(false);
		
		// 如果传过来的是hide就隐藏底部按钮，否则现显示底部按钮
		if(!StringUtil.isEmpty(isShowButton) && isShowButton.equals("hide")){			
			buttonLayout.setVisibility(View.GONE);
		}else{
			buttonLayout.setVisibility(View.VISIBLE);
		}
		
		// With an empty or null URL nothing is loaded and the WebView keeps its default settings
		// and clients.
		if(!TextUtils.isEmpty(uri)){
			
			// 启动WebView所要显示的网页
			webView.loadUrl(uri);
			webView.getSettings().setJavaScriptEnabled(true);
			/*
			 * 注入JS对象
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			   // From API 17 page scripts can call only methods annotated with
			   // @JavascriptInterface, so NewJsObject carries the annotation; older releases use
			   // OldJsObject, which has none.
			   webView.addJavascriptInterface(new NewJsObject(),"injectedObject");
			}else {
			   webView.addJavascriptInterface(new OldJsObject(),"injectedObject");
			}
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			/* 设置缓存模式 
			 * LOAD_CACHE_ONLY :WebView 不使用网络，只读取本地缓存数据。
			 * LOAD_DEFAULT :根据 cache-control 决定是否从网络上取数据。 
			 * LOAD_NO_CACHE: WebView 不使用缓存，只从网络获取数据. 
			 * LOAD_CACHE_ELSE_NETWORK ， 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
			 */
			try {
				// On Wi-Fi pages always come from the network; on mobile data or offline, cached
				// copies are used even when stale and the network is used only if nothing is
				// cached.
				if (NetUtil.getInstance().isConnected(mContext)
						&& NetUtil.getInstance().isWifiConnected(mContext)) {

					webView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
				} else {
					webView.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
				// 启用应用缓存
				webView.getSettings().setAppCacheEnabled(true);
			} catch (Exception e) {
				// A failure here is only printed, so the WebView keeps whatever cache mode was in
				// force before.
				e.printStackTrace();
			}
			// 缩小
			webView.setInitialScale(25);
			/*
			 * 因为给WebView设置了监听事件，改写了打开url方法，如果出现了shouldOverrideUrlLoading方法
			 * 不会走系统浏览器，只能走了我们自己定义的WebView
			 */
			webView.setWebViewClient(new WebViewClient() {
				// Every link the page follows is loaded back into this same WebView, and returning
				// true tells WebView the navigation has been handled here rather than by an
				// outside browser.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
					}
			});
			
			// 当有加载进度变化的时候会触发它
			webView.setWebChromeClient(new WebChromeClient() {				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// 根据newProgress的值来拖动进度条
					pb.setProgress(newProgress);
					// Once hidden at 100 the bar stays hidden until the refresh button shows it
					// again.
					if (newProgress == 100) {
						pb.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}	
			});
						
		}
		
	}
	
	/**
	 * 设置前进按按钮的状态
	 */
	private void isGoForward(boolean isGoForward){
		// The selected flag is the only state given to the forward button; it is not disabled when
		// there is no forward history.
		if(isGoForward){
			forwardImg.setSelected(true);
		}else {
			forwardImg.setSelected(false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImg: // 返回按钮
				// After stepping back there is at least one forward entry, so forward is marked
				// selected; with no history the activity closes instead.
				if(webView != null && webView.canGoBack()){
					webView.goBack();
					isGoForward(true);
				}else{
					isGoForward(false);
					finish();
				}
				break;
				
			case R.id.forwardImg: // 前进按钮
				if(webView != null && webView.canGoForward()){
					webView.goForward();
				}				
				// Checked again after moving: with exactly one forward entry, goForward uses it
				// up, canGoForward turns false and the button is deselected.
				if(webView != null && webView.canGoForward()){
					isGoForward(true);
				}else{
					isGoForward(false);
				}
				break;
				
			case R.id.refreshImg: // 刷新按钮
				if(webView != null){
					// The bar is shown again because onProgressChanged hides it when the reload
					// reaches 100.
					pb.setVisibility(View.VISIBLE);
					webView.reload();
				}	
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {  
	    super.onDestroy();  
	    // The WebView is cleared to a blank page and then destroyed, after the superclass has run
	    // its own teardown.
	    webView.loadUrl("about:blank");  
	    webView.destroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history the key is consumed and the page steps back; without history the activity
		// finishes and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView != null && webView.canGoBack()) {
			webView.goBack();
			isGoForward(true);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK
				&& webView != null && !webView.canGoBack()){
			isGoForward(false);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Exposed to page scripts under the name "injectedObject" on releases below API 17.
	 */
	class OldJsObject {
	    @Override
	    public String toString() { 
	        return "injectedObject";
	    }
	}

	/**
	 * Exposed under the same name from API 17 on.
	 */
	class NewJsObject {
	    @Override
	    @JavascriptInterface
	    public String toString() {
	        return "injectedObject";
	    }
	}
	

}

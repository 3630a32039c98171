/*
 * Shows the help pages in a WebView that is built in code, added to the HelpWebViewRoot frame and
 * loaded from the help_url string. The back key and the up arrow step back through web history
 * before they leave the screen. If a page with a '#' anchor fails to load, the anchor is cut off
 * and stored in anchor_link_, and the bare page is loaded. onPageFinished then sets location.hash
 * by JavaScript, and is_cant_ancharline_ puts goBack into its two-step mode. onCreate and
 * onDestroy share mIsNoProcessForCreateAndDestroy, so a duplicate instance skips both setup and
 * teardown.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class HelpActivity extends TransActivity {

	/**
	 * WebView
	 */
	private WebView	webView_ = null;
	/**
	 * アンカーリンク無対応か否か
	 * true：対応していない
	 */
	private boolean is_cant_ancharline_ = false;
	
	/**
	 * アンカーリンク先
	 */
	private String anchor_link_ = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// 既に表示されている場合には生成を防ぐ
		if(AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new HelpActivity[0]), false, null, null, false)){
			// A help screen already exists, so this instance is marked to skip its own setup here
			// and the WebView teardown in onDestroy.
			mIsNoProcessForCreateAndDestroy = true;
			// 内部でTransActivityの onCreate()
			super.onCreate(savedInstanceState);
			Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
			return ;
		}
		super.onCreate(savedInstanceState);
		
		// During an app restart no layout or WebView is created, so webView_ stays null, the
		// WebView helpers do nothing and destroyWebView only logs a warning.
		if(App.getInstance().isRestarting()) 
			return ;
		
		setContentView(R.layout.activity_help);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		initWebView();
		goHome();
	}
	@Override
	protected void onDestroy() {
		if (mIsNoProcessForCreateAndDestroy) {
			// 内部でTransActivityの onDestroy()
			super.onDestroy();
			mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: do nothing");
			return ;
		}
		// The WebView is stopped, detached from its clients, removed from the root frame and
		// destroyed before the base teardown runs.
		destroyWebView();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		
		// Back steps through the help history first and leaves the screen only when no earlier
		// page exists.
		if(canGoBack()){
			goBack();
			return ;
		}
		super.onBackPressed();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.help_options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.help_home_item:
			goHome();
			break;
		case R.id.help_back_item:
			finish();
			break;
		// The up arrow behaves like the back key, so it also walks the web history before
		// finishing.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * ＷｅｂＶｉｅｗ初期化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		FrameLayout	webViewRoot = (FrameLayout)findViewById(R.id.HelpWebViewRoot);
		if(webViewRoot == null)
			return ;
		
		webView_ = new WebView(this);
		if(webView_ != null){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			webViewRoot.addView(webView_, params);
			WebSettings webSettings = webView_.getSettings();
			if(webSettings != null){
				webSettings.setJavaScriptEnabled(true);
			}
			
			webView_.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					try{
						// Once an anchor has failed, a URL that still has '#' is left alone; the
						// bare page reloaded without its anchor gets the stored anchor applied
						// through location.hash.
						if (is_cant_ancharline_ && (url != null) && url.indexOf("#") != -1)
						{
							return ;
						}
						else if (anchor_link_ != null && ! anchor_link_.equals("")) {
							view.loadUrl("javascript:location.hash=\""+
									anchor_link_+ "\"") ;
						}
						
						// The anchor is cleared after one use so that later page loads are not
						// scrolled again.
						anchor_link_ = null ;
					}
					catch(Exception e)
					{
					}
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Any load error retries the failing URL without its anchor; a URL without '#'
					// only clears anchor_link_ and is not reloaded.
					super.onReceivedError(view, errorCode, description, failingUrl);
					// アンカー付きURLにアクセスできない時も考えて、#を排除して読み込む
					loadUrlWithOutAnchorLink(failingUrl);
				}
			});
		}
	}
	/**
	 * URLからアンカーリンクを排除する
	 * @param url URL
	 */
	private void loadUrlWithOutAnchorLink(String url){
		// For page.html#sec2, anchor_link_ becomes sec2 and page.html is loaded; the flag set here
		// stays true for this activity and changes both onPageFinished and goBack.
		int index = url.indexOf("#");
		if(index == -1){
			anchor_link_ = null ;
		}
		else
		{
			is_cant_ancharline_ = true ;
			anchor_link_ = url.substring(index + 1);
			
			url = url.substring(0, index);
			
			if(webView_ != null){
				webView_.stopLoading();
				webView_.loadUrl(url);
			}
		}
	}
	/**
	 * WebView破棄
	 */
	private void destroyWebView(){
		if(webView_ == null){
			Logger.w("mWebView is null.");
			return ;
		}
		
		webView_.stopLoading();
		webView_.clearHistory();
		webView_.setWebChromeClient(null);
		webView_.setWebViewClient(null);
		// レイアウトに付与されたViewを削除
		FrameLayout	webViewRoot = (FrameLayout)findViewById(R.id.HelpWebViewRoot);
		if(webViewRoot != null){
			webViewRoot.removeAllViews();
		}
		
		// 自分が保持しているViewを削除
		webView_.removeAllViews();
		// Destroyでオブジェクトの生成準備を破棄
		webView_.destroy();
		webView_ = null;
	}
	/**
	 * Help URLを取得する
	 * @return ヘルプURL文字列
	 */
	private String getHelpUrl(){
		return (String)getText(R.string.help_url);
	}
	/**
	 * HelpをHOMEへ戻す
	 */
	private void goHome(){
		if(webView_ != null){
			String url = getHelpUrl();
			webView_.loadUrl(url);
		}
	}
	/**
	 * HelpをBackへ戻す
	 */
	private void goBack(){
		if(webView_ != null){
			try{
				if (is_cant_ancharline_)
				{
					
					// MEMO #があったら２戻らないとダメ問題の対応
					WebBackForwardList list = webView_
							.copyBackForwardList();
					// For example, current index 3 with a '#' URL at entry 2 gives -2 and lands on
					// entry 1, passing over the anchored copy; otherwise the step is -1, and index
					// 0 or 1 always uses -1.
					int can_back_num = -1 ;
					if (list != null
							&& list.getSize() > list.getCurrentIndex()
							&& list.getCurrentIndex() > 1) {

						WebHistoryItem item = list
								.getItemAtIndex(list
										.getCurrentIndex() - 1);
						if (item.getUrl().indexOf ("#") != -1  )
							can_back_num = -2 ;
					}
					webView_.goBackOrForward(can_back_num);
				}
				else
					webView_.goBack();
			}
			catch(Exception e){
			}
		}
	}
	/**
	 * HelpでBackが利用できるか否かを示す
	 * @return true：利用できる
	 */
	private boolean canGoBack(){
		if(webView_ != null){
			return webView_.canGoBack();
		}
		return false;
	}
}

/*
 * Decides how a WebView handles each link and tracks the page being loaded.
 * shouldOverrideUrlLoading loads http/https in place only for hosts accepted by
 * CustomUtility.isHostOk and hands other http/https links, mailto, tel and map to another activity
 * through startActivityForUri; that needs the Activity given to setActivity. One shared instance
 * comes from getInstance, and clearInstance drops it so the next call builds one with default
 * fields. mLoadingWebView is set when a load begins and cleared in onPageFinished; isLoading and
 * stopLoadingWebView read it. SSL errors and HTTP auth requests are passed to helpers that need
 * the same Activity.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Web　ViewのViewClient(シングルトン).<br>
 */
public class BaseWebViewClient extends WebViewClient {
	/**
	 * Used to start other activities, show the auth dialog and handle SSL errors; while it is
	 * null, those paths log and return without doing anything.
	 */
	private Activity mActivity;
	/** シングルトン. */
	private static BaseWebViewClient instance_ = null;

	/** 前回のロードしたurl. */
	private String mLastUrl = null;
	/** 前回のロードをリロード機能の有効無効. */
	private boolean mEnableReload = false;
	/** 一回目のonPageFinished時にHistoryを無効化する. */
	private boolean mClearHistory = false;

	/** 現在ロード中のWebView. */
	private WebView mLoadingWebView = null;

	private BaseWebViewClient() {
	}

	/**
	 * インスタンスを取得する.<br>
	 * @return WebViewClient
	 */
	public static BaseWebViewClient getInstance() {
		// Created on first use; the same object, with its reload, history and loading state, is
		// returned until clearInstance resets the reference.
		if (instance_ == null) {
			Logger.d("new create Instance");
			instance_ = new BaseWebViewClient();
		}
		return instance_;
	}

	/**
	 * 所持インスタンスをクリアする.<br>
	 */
	public static void clearInstance() {
		Logger.d("clear Instance");
		instance_ = null;
	}

	/**
	 * 最後にロードしたURLを取得する.<br>
	 * @return URL
	 */
	public String getLastUrl() {
		return mLastUrl;
	}

	// HTTPS
	private static final String SCHEME_HTTPS = "https";
	// HTTP
	private static final String SCHEME_HTTP = "http";
	// mailto
	private static final String SCHEME_MAILTO = "mailto";
	// TEL
	private static final String SCHEME_TEL = "tel";
	// MAP
	private static final String SCHEME_MAP = "map";

	/**
	 * リロード可否を設定する.<br>
	 * @param enable true:リロード可能、false:リロード不可
	 */
	public void enableReloadUrl(boolean enable) {
		mEnableReload = enable;
	}

	/**
	 * @return true：リロード可能、false：リロード不可
	 */
	public boolean getEnableReloadUrl() {
		return mEnableReload;
	}

	/**
	 * Activityインスタンスを保存する.<br>
	 * @param activity 外部起動やダイアログ表示に使うActivity
	 */
	public void setActivity(Activity activity) {
		Logger.v("setActivity :" + activity);
		mActivity =  activity;
	}

	/**
	 * Webページ読み込み中：true　、Webページ読み込み終了：false<br>
 	 * @return 読み込み中か否か判定結果
	 */
	public boolean isLoading() {
		// mLoadingWebViewがnullなら読み込み終了
		return (mLoadingWebView != null);
	}

	/**
	 * mLoadingWebViewをセットする.<br>
	 * @param activeWeb 呼び出し元のwebView.
	 */
	public void setLoadingWebView(WebView activeWeb) {
		Logger.v("setLoadingWebView = " + activeWeb);
		// active中のWebView
		mLoadingWebView = activeWeb;
	}

	/**
	 * 読込み中だったらstopLoadingを呼び出す.<br>
	 */
	public void stopLoadingWebView() {
		if (mLoadingWebView != null) {
			Logger.v("stopLoadingWebView");
			mLoadingWebView.stopLoading();
		}
	}

	/**
	 * 外部プロセスの呼び出しを行う.<br>
	 * 呼び出し可能か否かを判定
	 *
	 * @param intent
	 *            呼び出し情報.
	 * @return リンク利用可否
	 */
	private boolean openOutLink(Intent intent) {

		// 呼び出し可能か否かを判定
		if (isOutsideLink()) {
			return false;
		}

		// 外部プロセス呼び出し
		return startActivityForUri(intent);
	}

	/**
	 * URLロード前の処理.<br>
	 * この画面で受け付けないshemeは無視する.<br>
	 *
	 * @param url
	 *            スキーマ付きのURL
	 * @return true:自動ロード停止
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		Logger.i("in: url=" + url);
		Intent intent;
		try {
			// URI_INTENT_SCHEME lets "intent:" URLs become full intents; a URL that cannot be
			// parsed returns true, so the WebView does not load it.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException ex) {
			Logger.w("out: " + "Bad URI " + url + ": " + ex.getMessage());
			return true;
		}
		String scheme = Uri.parse(url).getScheme();
		Logger.d("scheme=" + scheme);
		 // A URL with no scheme is blocked rather than loaded.
		 if (scheme == null)
		 {
			Logger.i("out: scheme == null");
			return true;
		}

		if (scheme.equals(SCHEME_HTTP) || scheme.equals(SCHEME_HTTPS)) {
			Logger.i("http/https");
			String hostName = Uri.parse(url).getHost();
			Logger.d("hostName=" + hostName);
			// Returning false lets the WebView load the page itself; setting mLoadingWebView here
			// makes isLoading report true even before onPageStarted runs.
			if ((hostName != null) && CustomUtility.isHostOk(hostName)) {
				Logger.v("out: isHostOk");
				// ロードする
				mLoadingWebView = view;
				return false;
			}
			// 呼び出しを試みる
			if (!openOutLink(intent)) {
				Logger.v("out: openOutLink (failure)");
				return true;
			}
			// Both branches return true, so an http/https link to a host that is not allowed is
			// never loaded in this view, whether or not an outside activity accepted it.
			Logger.v("out: openOutLink");
			return true;
		} else if (scheme.equals(SCHEME_MAILTO)) {
			if (!startActivityForUri(intent)) {
				Logger.v("out: mailto (failure)");
				return true;
			}
			Logger.i("out: mailto");
			return true;
		} else if (scheme.equals(SCHEME_TEL) || scheme.equals(SCHEME_MAP)) {
			// The result of startActivityForUri below is ignored; tel and map links are blocked in
			// the view either way.
			if (mActivity == null) {
				Logger.v("mActivity == null");
				Logger.i("out: SCHEME_TEL, SCHEME_MAP (failure)");
				return true;
			}
			// Started through startActivityForUri, like mailto.
			startActivityForUri(intent);
			Logger.i("out: SCHEME_TEL, SCHEME_MAP");
			return true;
		} else {
			// Before KitKat, about:blank is dropped without a message; any other scheme shows a
			// toast when the view has a context, and the load is blocked in every case.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && url.equals("about:blank")) {
				// about:blankは無視する
				Logger.i("out: url is about:blank");
			} else {
				// それ以外未対応
				if (view != null) {
					Context context = view.getContext();
					if (context != null) {
						Toaster.showLong(context, R.string.bml_message_unsupported_link);
					}
				}
				Logger.i("out: not support");
			}
			return true;
		}
	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			Bitmap favicon) {
		Logger.i("onPageStarted");
		// active中のWebView
		mLoadingWebView = view;
		// Records the URL of the load that is starting; getLastUrl returns it.
		mLastUrl = url;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		Logger.i("onPageFinished");
		// The flag is cleared first so that only the first page finish after setClearHistory(true)
		// wipes the cache and history.
		if (mClearHistory) {
			mClearHistory = false;
			if (view != null) {
				Logger.i("clearHistory");
				view.clearCache(true);
				view.clearHistory();
			}
		}
		// ロード終了
		mLoadingWebView = null;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Logger.i("onReceivedError");
	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		Logger.i("onReceivedSslError");
		Activity activity = mActivity;

		// CustomUtility.sslError needs all four values; if any is null, this returns without
		// passing the handler on.
		if (handler == null || error == null || activity == null || view == null) {
			// nullならこのエラーはどうしようもない.
			LoggerRTM.e("onReceivedSslError null.");
			return;
		}

		CustomUtility.sslError(view, activity, handler, error);
	}

	/**
	 * HTTP認証の要求があった場合の処理.<br>
	 * 認証ダイアログを表示する.<br>
	 * @param view Webview.
	 * @param fHandler HttpAuthHandler.
	 * @param fHost 要求を受けたホスト.
	 * @param fRealm 認証に渡す情報.
	 */
	@Override
	public void onReceivedHttpAuthRequest(
			final WebView view, final HttpAuthHandler fHandler, final String fHost, final String fRealm) {
		Logger.d("onReceivedHttpAuthRequest");

		if (mActivity == null) {
			Logger.v("mActivity == null");
			return;
		}

		final String title =  mActivity.getResources()
				.getString(R.string.label_web_certification);

		// activityからshow済み呼び出し
		LTDialogUtility.showPasswordInput(mActivity, title, new IDelegate.IAction1<String[]>() {
			// The handler proceeds only when param holds exactly two entries, user name then
			// password. Null or any other length counts as cancel and cancels the handler.
			@Override
			public void invoke(String[] param) {
				// 認証情報はログに出さない
				Logger.d("onReceivedHttpAuthRequest up.length="
						+ ((param == null) ? "null" : String.valueOf(param.length)));

				// ユーザ名、パスワードの取得
				if ((param == null) || (param.length != 2)) { // canceled.
					// ユーザー名とパスワードが不明なら、キャンセルする
					Logger.d("Could not find username/password for domain: "
							+ fHost + "with realm = " + fRealm);
					// For example, a null array or one with three entries reaches this line and
					// cancels the request; exactly two entries pass user name and password to
					// proceed.
					fHandler.cancel();
					return;
				}

				// OKが押された場合の処理
				fHandler.proceed(param[0], param[1]);
			}
		}, new Runnable() {
			@Override
			public void run() {
				Logger.d("goBack");

				view.goBack();
			}
		},
		1);
	}

	/**
	 * 外部プロセス起動を行う.<br>
	 * 外部プロセス起動に失敗した場合、falseを返す.<br>
	 *
	 * @param intent
	 *            起動intent
	 * @return 起動可否
	 */
	private boolean startActivityForUri(Intent intent) {
		// インテントに必要な項目を追加して起動
		Logger.i("startActivityForUri intent=" + intent);
		if (mActivity == null) {
			Logger.v("mActivity == null");
			return false;
		}
		try {
			// BROWSABLE is added and the component cleared, so the intent is matched by category
			// and filters instead of naming a target class. An ActivityNotFoundException is turned
			// into false; other exceptions are not caught.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.putExtra("backgroundstop", true);
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 一回目のonPageFinished時にHistoryを無効化するフラグを設定する.<br>
	 * @param isClear true:履歴とキャッシュをクリアする
	 */
	public void setClearHistory(boolean isClear) {
		// Read and reset in onPageFinished, so setting it affects only the next completed load.
		mClearHistory = isClear;
	}

	/**
	 * 外部リンクが不許可か.<br>
	 * @return true：不許可
	 */
	private boolean isOutsideLink() {
		// 非対応
		return false;
	}
}

/*
 * A LinearLayout that configures a WebView from its inflated layout, shows web pages in it and
 * routes page file-upload requests to camera or picker activities. create() must run after the
 * child views exist: it looks up the frame and web view, applies settings, and turns the app cache
 * on or off by comparing the stored system language with the current locale. The inner chrome
 * client forwards load progress, hands full-screen video off to an external app, and launches the
 * camera or chooser activity. The host activity must pass that activity's result back through
 * onResult, which delivers the chosen Uri to the callback kept in mUploadMessage. After destroy()
 * nulls the web view, the public methods that use it log a warning and return.
 */
package jp.quavirel.px02.stationtv.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class SlidWebView extends LinearLayout {
    public static final String TAG = "StationTV";

    /**
     * Set from the constructor context only when it is an Activity, and replaced in create; it
     * launches the picker activities and sends the media-scan broadcast.
     */
    protected Activity mActivity;
    /**
     * Frame that holds the web view, and also the custom view while full-screen video is shown.
     */
    private FrameLayout mWebLayout = null;
    private WebView mWebView;

    /**
     * Receives load progress relayed by MyWebChromeClient; when none is set through
     * setWebChromeClientInterface, progress is dropped.
     */
    public static interface IWebChromeClient {
        public void onProgressChanged(WebView view, int p);
    }

    private IWebChromeClient mIWebChromeClient;

    /**
     * When the context is not an Activity, mActivity stays null until create supplies one.
     */
    public SlidWebView(final Context context) {
        super(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public SlidWebView(final Context context, final AttributeSet attr) {
        super(context, attr);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public SlidWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @TargetApi(21)
    public void create(final Activity activity) {
        mActivity = activity;

        Logger.v("create");

        mWebLayout = (FrameLayout)findViewById(R.id.webMain);
        mWebView = (WebView) findViewById(R.id.webview);

        if (mWebView == null) {
            Logger.w("mWebView is null.");
            return;
        }

        // Web表示領域の高さ
        if (!AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
	        LinearLayout.LayoutParams layoutParams =
	        		new LinearLayout.LayoutParams(Param.getWindowRealShortLength(getContext()), 0, 1.0f);
	       	mWebLayout.setLayoutParams(layoutParams);
        }

        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Web表示　表示スタイル
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Web表示 設定
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        Logger.v("create :" + Locale.getDefault());
        // First run (stored value empty): store the locale and enable the cache. Locale changed:
        // store the new one and disable the cache for this creation only. For example, stored
        // "ja_JP" with current "en_US" stores "en_US" and disables caching; the next create under
        // "en_US" matches and enables it again.
        final String sys = LTSharedPreferences.getInstance().getSystemLanguage(mActivity);
        Logger.v("create sys:" + sys);
        if (sys.equals("")) {
            Logger.v("create : first.");
            final String newSys = Locale.getDefault().toString();
            LTSharedPreferences.getInstance().setSystemLanguage(mActivity, newSys);
            webSettings.setAppCacheEnabled(true);
        } else if (!sys.equals(Locale.getDefault().toString())) {
            Logger.v("create : clear.");
            final String newSys = Locale.getDefault().toString();
            LTSharedPreferences.getInstance().setSystemLanguage(mActivity, newSys);
            webSettings.setAppCacheEnabled(false);
        } else {
            webSettings.setAppCacheEnabled(true);
        }
        webSettings.setDatabaseEnabled(true);
        // Long.MAX_VALUE sets no app-side size limit on the app cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        final String cacheFilePath = mActivity.getCacheDir().toString() + "/webCache";

        // The mkdir result is ignored; an existing directory is simply reused.
        final File dir = new File(cacheFilePath);
        dir.mkdir();

        webSettings.setAppCachePath(cacheFilePath);
        webSettings.setDatabasePath("/data/data/" + mActivity.getPackageName() + "/database");

        // Mixed-content mode is only available from API 21, so older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The action key area of height secured.
        final RelativeLayout actionkeyblank = (RelativeLayout) findViewById(R.id.actionkeyblank);
        // Reserves blank space at least as tall as the action key height reported by Param.
        actionkeyblank.setMinimumHeight(Param.getActionKeyHeight(mActivity));
    }

    public void loadUrl(final String url) {
        if (mWebView == null) {
            Logger.w("mWebView is null.");
            return;
        }
        // Loading is delegated to AppUtility.
        AppUtility.loadUrl(mWebView, url);
    }

    public String getUrl() {
        String ret = null;
        if (mWebView == null) {
            Logger.w("mWebView is null.");
            // Null when there is no web view, either before a successful create or after destroy.
            return ret;
        }
        ret = mWebView.getUrl();
        return ret;
    }

    public void destroy() {
        if (mWebView == null) {
            Logger.w("mWebView is null.");
            return;
        }
        // WebViewを停止する
        forceWebViewStop(mWebView);
        // ローディングを中止する
        mWebView.stopLoading();
        // Zoom機能を無効にし、破棄する
        mWebView.getSettings().setBuiltInZoomControls(false);
        // WebChromeClient解除
        mWebView.setWebChromeClient(null);

        // リスナーの参照を外す
        (BaseWebViewClient.getInstance()).setLoadingWebView(null);
        // WebViewClient解除
        mWebView.setWebViewClient(null);
        // WebViewのコンテンツを削除する
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.removeAllViews();
        // WebViewを破棄する
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * WebViewを停止する
     *
     * @param webView
     *            WebViewクラス
     */
    private void forceWebViewStop(final WebView webView) {

        // 初期化チェック
        if (webView == null) {
            return;
        }
        try {

            // WebViewを停止
            Method method = null;
            method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
            method.invoke(webView, (Object[]) null);
            method = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
            method.invoke(webView, (Object[]) null);

        } catch (final IllegalArgumentException e) {
            Logger.d("e=" + e);
        } catch (final IllegalAccessException e) {
            Logger.d("e=" + e);
        } catch (final InvocationTargetException e) {
            Logger.d("e=" + e);
        } catch (final NoSuchMethodException e) {
            Logger.d("e=" + e);
        } catch (final ClassNotFoundException e) {
            Logger.d("e=" + e);
        } catch (final Exception e) {
            Logger.d("e=" + e);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Both fields are non-null only while a full-screen custom view is being shown.
         */
        private CustomViewCallback mCallBack = null;  // web-video(HTML YouTube)
        private View mCustomView = null;  // web-video(HTML YouTube)

        // 全画面表示
        @Override
        public final void onShowCustomView(final View view, final CustomViewCallback callback) {
            Logger.d("in");
            // A second show request while one is active is refused at once through its own
            // callback. Otherwise the frame gets the custom view and then the web view, so the web
            // view is drawn above it.
            super.onShowCustomView(view, callback);
            if (mCustomView != null) {
                if (callback != null) {
                    Logger.v("callback != null");
                    callback.onCustomViewHidden();
                    Logger.v("callback.onCustomViewHidden");
                }
                return;
            }

            mWebLayout.removeAllViews();
            mWebLayout.addView(view);
            mWebLayout.addView(mWebView);
            mCustomView = view;
            mCallBack = callback;

			// Posted through Dispatcher so it runs after this callback returns. It hides the
			// custom view again and opens the current page URL with ACTION_VIEW plus a toast, so
			// full-screen video plays in another app. The null checks cover a destroy that ran in
			// between.
			Dispatcher.beginInvoke(new IDelegate.IAction() {
				@Override
				public final void invoke() {
					Logger.v("in");
		            onHideCustomView();
		            if (mWebView == null) {
		                Logger.v("out: mWebView == null");
		                return;
		            }
		            final String uriString = mWebView.getUrl();
		            if (uriString == null) {
		                Logger.v("out: uriString == null");
		                return;
		            }
		            final Context context = getContext();
		            if (context == null) {
		                Logger.v("out: context == null");
		                return;
		            }
					final Uri uri = Uri.parse(uriString);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            context.startActivity(intent);
		            Toaster.showLong(context, R.string.toast_info_launch_external_web_browser);
		            Logger.v("out");
				}
			});
            Logger.d("out");
        }

        // 戻るボタン
        @Override
        public final void onHideCustomView() {
            Logger.d("in");
            // Notifies the stored callback once and clears both fields, so the next show request
            // is accepted; both the WebView and the posted task in onShowCustomView call it.
            super.onHideCustomView();
            if (mCallBack != null) {
                mCallBack.onCustomViewHidden();
                mCallBack = null;
            }
            if (mCustomView != null) {
                mWebLayout.removeView(mCustomView);
                mCustomView = null;
            }
            Logger.d("out");
        }

        @Override
        public void onProgressChanged(final WebView view, final int progress) {

            // Progress is passed on unchanged.
            if (mIWebChromeClient != null) {
                mIWebChromeClient.onProgressChanged(view, progress);
            }
        }

        @Override
        public void onExceededDatabaseQuota(final String out_url,
                                            final String out_dbname,
                                            final long out_currentQuota,
                                            final long out_estimatedSize,
                                            final long out_totalUsedQuota,
                                            final WebStorage.QuotaUpdater out_quotaUpdater) {
            Logger.d("onExceededDatabaseQuota() currentQuota=" + out_currentQuota +
                               ", estimatedSize=" + out_estimatedSize);
            // Always grants 5 * 1024 * 1024 = 5,242,880 bytes, whatever the estimated size.
            out_quotaUpdater.updateQuota(5 * 1024 * 1024);
        }

        public boolean openFileChooser_2(
                ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.d("openFileChooser() uploadMsg=" + uploadMsg +
                             ", acceptType=" + acceptType + ", capture=" + capture);
            mUploadMessage = null;

            if ((null == acceptType) || (null == capture)) {
                Logger.w("object is null.");
                return false;
            }

            mUploadMessage = uploadMsg;
            final String[] types = acceptType.split(";");
            final String type = types[0];

            // 指定がなければファイルシステムから選択する
            String captureMode = "filesystem";
            if (0 < capture.length()) {
                captureMode = capture;
            }

            if (capture.equals("filesystem")) {
                for (final String typeStr:types) {
                    final String[] str = typeStr.split("=");
                    if (2 == str.length) {
                        if ("capture".equals(str[0])) {
                            captureMode = str[1];
                        }
                    }
                }
            }

            mCameraFilePath = null;
            // アップロード対象がイメージかつ設定でカメラ起動が許可されている場合のみ処理を続ける
            if ((!type.equals("image/*")) ||
                        (!AppGeneralSetting.getInstance().getEnableLaunchCamera())) {
                return false;
            }

            // Camera mode starts the capture intent directly. Otherwise an ACTION_CHOOSER offers
            // the camera as an initial intent, with a GET_CONTENT image picker as its main intent.
            // Both paths call createCameraIntent, which sets mCameraFilePath.
            if (captureMode.equals("camera")) {
                startActivityForFileChoose(createCameraIntent());
            } else {
                final Intent filechooser = createChooserIntent(createCameraIntent());
                filechooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("image/*"));
                startActivityForFileChoose(filechooser);
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(final WebView view, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.d("onShowFileChooser called.");
            return this.openFileChooser_2(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    Logger.d("openFileChooser#onReceiveValue called. filePathCallback is %s, value:%s", filePathCallback == null ? "null" : "not null", value);
                    if(filePathCallback == null) {
                        return;
                    }
                    filePathCallback.onReceiveValue( (value == null) ? null : new Uri[]{value});
                }
            }, StringUtility.join(";", fileChooserParams.getAcceptTypes()), "");
        }

        // for Android 3.0+
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
            Logger.d("openFileChooser(API Level 11 or later) called.");
            openFileChooser_2(uploadMsg, acceptType, "");
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
            Logger.d("openFileChooser(API Level lower than 11) called.");
            openFileChooser_2(uploadMsg, "", "");
        }

        private void startActivityForFileChoose(final Intent requestIntent) {

            // Uses request code 201. The flag is set only if the launch did not throw; a missing
            // handler is ignored silently and the flag keeps its previous value.
            Logger.d("startActivityForWebView intent=" + requestIntent);
            try {
                mActivity.startActivityForResult(requestIntent, 201);
                mIsOpenFileChoose = true;
            } catch (final ActivityNotFoundException e) {
            }
        }
    }

    public static final int FILE_SELECTED_REQUESTCODE = 4;

    /**
     * Set after a successful chooser launch and cleared only by clearOpenFileChooseFlg, so the
     * host reads and resets it.
     */
    private boolean mIsOpenFileChoose = false;
    /**
     * Target file for the latest camera intent, read back by onResult when the camera returns no
     * data intent.
     */
    private String mCameraFilePath = null;
    /**
     * Page callback awaiting the upload result; set in openFileChooser_2 and read by both onResult
     * overloads.
     */
    private ValueCallback<Uri> mUploadMessage = null;

    private Intent createCameraIntent() {
        Logger.d("createCameraIntent() start");

        // The photo path is DCIM/browser-photos/<currentTimeMillis>.jpg in public external
        // storage. EXTRA_OUTPUT tells the camera to write the image to that file.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File externalDataDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File cameraDataDir =
                new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        Logger.d("createCameraIntent() mCameraFilePath=" + mCameraFilePath);

        return intent;
    }

    private Intent createChooserIntent(final Intent... intents) {
        Logger.d("createChooserIntent() intents=" + Arrays.toString(intents));

        final Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // Only the initial intents are set here; the caller adds EXTRA_INTENT as the main choice.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

        return chooser;
    }

    private Intent createOpenableIntent(final String type) {
        Logger.d("createOpenableIntent() type=" + type);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE restricts the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);

        return intent;
    }

    public void onResult(final int resultCode, Intent intent) {
        Logger.d("onResult resultCode=" + resultCode + ", intent=" + intent);

        // The URI comes from the returned data when the result is OK. An OK result with no intent
        // is treated as a camera capture to mCameraFilePath: if the file exists, its file Uri is
        // used and a media-scan broadcast is sent. A cancelled result delivers null to the page.
        Uri result = (((null != intent) && (Activity.RESULT_OK == resultCode))
                              ? intent.getData() : null);

        if ((null == result) && (null == intent) && (Activity.RESULT_OK == resultCode)) {
            final File target = new File(mCameraFilePath);
            if (target.exists()) {
                result = Uri.fromFile(target);
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                mActivity.sendBroadcast(intent);
            }
        }

        Logger.d("onResult getValueCallback.onReceiveValue called");
        if (mUploadMessage == null) {
            Logger.w("mUploadMessage is null.");
            return;
        }
        // The callback is not cleared after delivery; focus then returns to the web view.
        mUploadMessage.onReceiveValue(result);

        if (mWebView == null) {
            Logger.w("mWebView is null.");
            return;
        }
        mWebView.requestFocus();
    }

    /**
     * Lets the host deliver a Uri it obtained by other means directly to the pending callback.
     */
    public void onResult(final Uri uri) {
        if (mUploadMessage == null) {
            Logger.w("mUploadMessage is null.");
            return;
        }
        mUploadMessage.onReceiveValue(uri);
    }

    public void setWebChromeClientInterface(IWebChromeClient iWC) {
        mIWebChromeClient = iWC;
    }

    /**
     * Clears the disk cache, form data and history of this view, and all cookies through the
     * process-wide CookieManager. With isLoadMember and a configured top page, it marks
     * BaseWebViewClient to clear history and then reloads that page.
     */
    public void clearCache(final boolean isLoadMember) {
        Logger.v("clearCache :" + isLoadMember);
        if (mWebView != null) {
            Logger.v("clearCache do.");
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebView.clearHistory();
            CookieManager.getInstance().removeAllCookie();
            if (isLoadMember) {
                final String url = AppGeneralSetting.getInstance().getWebTopPageURL();
                if (url != null) {
                    BaseWebViewClient.getInstance().setClearHistory(true);
                    Logger.v("clearCache url:" + url);
                    loadUrl(url);
                }
            }
        }
    }

    /**
     * True from a successful chooser launch until the host calls clearOpenFileChooseFlg.
     */
    public boolean isOpenFileChoose(){
        return mIsOpenFileChoose;
    }

    public void clearOpenFileChooseFlg(){
        mIsOpenFileChoose = false;
    }
}

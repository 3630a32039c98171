/*
 * Shows a BML data-broadcast screen in a DirectVideoView that is as tall as twice its width, with
 * an action key bar below it, and forwards touches, the back key and the home button to the tuner
 * service through TunerServiceMessage. onCreate builds the views and starts a single-thread
 * executor whose Looper hosts a second service manager, which registers for notifications and
 * receives surface-hash replies. When REGISTER_NOTIFY_MESSAGE_RECEIVER arrives, handleMessage
 * calls initializePreview, and the INITIALIZE_PREVIEW reply sets the output surface and sends BML
 * action 0. Before the surface is destroyed, a hash-list request and the second handler keep
 * clearing the output until the service no longer lists this view. Intent extras, read in onResume
 * into static fields, choose between the cPRO-unlink path and the TV-link path.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.TvLinkDirectVideoView;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTActionKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * LTTvLinkBmlActivityクラスは、LT用のBMLのためのActivityクラスです。
 */
public class LTTvLinkBmlActivity extends BaseActivity implements HandleManager {
    
    /**
     * Shared static layout params: full width and wrap-content height. onCreate sets their gravity
     * to BOTTOM on this single instance, so the change stays for any later user of the field.
     */
    public static final FrameLayout.LayoutParams PARAM_MP_WC = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                            FrameLayout.LayoutParams.WRAP_CONTENT);
    
    /** BML画像表示SurfaceView . */
    private DirectVideoView slidBmlView_;
    
    /** BMLをPreview表示するパネル用のLayout. */
    private LinearLayout tvLinkBmlViewPanel;
    
    /** BML表示画面のLayout. */
    private LinearLayout tvLinkBmlView;
    
    /** ライフサイクル中（onResume開始からonPauseまで）かどうかを保持するフラグ . */
    private boolean isThisActivityOnScreen_ = false;
    
    /** アクションキーView. */
    private LTActionKeyView bmlActionKeyViewLayout_;
    
    /** context. */
    private static Context mContext;
    
    /** Sub Transaction Handle Manager. */
    private AnotherTunerServiceManager anotherTunerServiceManager;
    
    /**
     * Set by onWebBrowserOpend. It is consumed once, on the next window focus gain, to call
     * setBMLType(true) and send BML action 0.
     */
    private boolean mShouleOpenTvLink = false;
    
    /**
     * Runs the thread that hosts the second manager's Looper. onDestroy shuts it down, waits a
     * bounded time and then clears it.
     */
    private ExecutorService mExecutorService;
    
    /**
     * True only while a surface hash list request from this activity is outstanding.
     * NOTIFY_GET_SURFACE_HASH_LIST replies that arrive while it is false are ignored.
     */
    private boolean mDidCallGetSurfaceHashList = false;
    
    /**
     * Intent extra keys read in onResume. A missing id becomes -1 and a missing audio flag becomes
     * 0.
     */
    public static final String INTENT_EXTRA_KEY_ROW_ID = "id";
    public static final String INTENT_EXTRA_KEY_CPRO_URL = "url";
    public static final String INTENT_EXTRA_KEY_IS_AUDIO_ON = "audio";
    
    /**
     * Static, so every instance shares these values and the last onResume wins. An mID of -1
     * selects the cPRO-unlink path in the title, in setTvLinkUrlBmlAction and in finishTvLinkBML.
     */
    private static int mID;
    private static String mUrl;
    /**
     * 0 makes finishTvLinkBML restart LTScreenActivity. It is then forced to 1 after the unlink
     * action has been sent.
     */
    private static int mIsAudioOn;
    
    /**
     * surfaceValidコールバッククラス.
     */
    DirectVideoView.SurfaceValidCallback mSurfaceValidCallback = new DirectVideoView.SurfaceValidCallback() {
        
        // Validity changes are ignored here. setTvLinkBMLOutputPosition checks isValid() itself
        // before it sends anything.
        @Override
        public void changeValid(int surfaceHash, boolean isValid) {
            return;
        }
        
        @Override
        public boolean beforeSurfaceDestroyWait() {
            // The flag must be set before the request goes out, or the reply would be dropped by
            // mAnotherHandleManager. The result of the send is handed back to DirectVideoView.
            mDidCallGetSurfaceHashList = true;
            return TunerServiceMessage.sendGetSurfaceHashList(LTTvLinkBmlActivity.this);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When a matching instance already exists, this one only runs the base onCreate and builds
        // nothing. The flag makes onDestroy skip cleanup for this instance as well.
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver
                                                                       .<LTTvLinkBmlActivity> getType(),
                                                               false,
                                                               null,
                                                               null,
                                                               false)) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }
        
        super.onCreate(savedInstanceState);
        // While the app is restarting, no views, manager or executor are created. The other
        // lifecycle methods return early on the same check.
        if (App.getInstance().isRestarting()) {
            return;
        }

        Logger.i("onCreate()--start");
        // Static context used for Param sizing, the action key view and toasts.
        mContext = this;
        mUrl = "";
        // bmlType_ must be 1 for handleMessage to forward anything to bmlHandlMessage.
        // finishTvLinkBML resets it to 0 on the unlink path.
        bmlType_ = 1;
        
        ActionBar actionBar = super.getActionBar();
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        PARAM_MP_WC.gravity = Gravity.BOTTOM;
        // The preview size is derived from one length: for example, a short length of 480 gives a
        // 480x960 surface. setTvLinkBMLOutputPosition builds the same rectangle.
        int lBmlWidth = Param.getOneSegBmlShortLength(mContext);
        int lBmlHeight = lBmlWidth * 2;
        
        tvLinkBmlView = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_tv_link_bml, null);
        
        // プレビューView追加
        tvLinkBmlViewPanel = (LinearLayout)this.getLayoutInflater().inflate(R.layout.view_tv_link_bml, null);
        
        slidBmlView_ = (DirectVideoView)tvLinkBmlViewPanel.findViewById(R.id.bml_surface);
        
        slidBmlView_.setSurfaceValidCallback(mSurfaceValidCallback);
        TvLinkDirectVideoView.setSurfaceCount(1);

        slidBmlView_.setLayoutParams(new LinearLayout.LayoutParams(lBmlWidth, lBmlHeight));
        setBmlTouchEvent();
        
        bmlActionKeyViewLayout_ = new LTActionKeyView(mContext);
        bmlActionKeyViewLayout_.create(0, null, Param.getActionKeyHeight(mContext));
        
        FrameLayout.LayoutParams keyParam = new FrameLayout.LayoutParams(lBmlWidth,
                                                                         FrameLayout.LayoutParams.WRAP_CONTENT);
        keyParam.gravity = Gravity.BOTTOM;
        
        // Children stack in the order they are added: the preview panel first, then the action
        // keys, then tvLinkBmlView on top.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(tvLinkBmlViewPanel);
        
        // 横画面専用タブレットの場合は、BML表示を画面中央に配置する
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet() == true) {
            // On a landscape-only tablet, the panel height is the screen height minus the key bar,
            // and the frame is shifted to the center. For example, a screen width of 1280 with a
            // width of 480 gives x = 400.
            tvLinkBmlViewPanel.setLayoutParams(new FrameLayout.LayoutParams(lBmlWidth, Param
                    .getScreenHeight(mContext)
                    - Param.getActionKeyHeight(mContext)));
            frameLayout.setX((Param.getScreenWidth(mContext) - lBmlWidth) / 2);
            frameLayout.addView(bmlActionKeyViewLayout_, keyParam);
        } else {
            // On other devices, the key bar uses the shared bottom-gravity params and spans the
            // full width.
            frameLayout.addView(bmlActionKeyViewLayout_, PARAM_MP_WC);
        }
        frameLayout.addView(tvLinkBmlView);
        
        this.setContentView(frameLayout);
        
        // Another tuner Service manager initialization
        anotherTunerServiceManager = new AnotherTunerServiceManager();
        // The manager must exist before the executor task runs, because the task checks and uses
        // this field.
        anotherTunerServiceManager.setContext(this);

        // The task prepares a Looper, binds mAnotherHandleManager to it, takes the messenger from
        // the TunerServiceManager singleton and registers for notifications. It then blocks in
        // Looper.loop until quitLoop is called from onDestroy.
        mExecutorService = Executors
                .newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3104"));
        mExecutorService.execute(new Runnable() {
            public void run() {
                Looper.prepare();
                
                Looper currentLooper = Looper.myLooper();
                Logger.i("Tuner Service Looper is Entered. this=" + LTTvLinkBmlActivity.this);
                
                if (anotherTunerServiceManager != null) {
                    anotherTunerServiceManager.setHandler(LTTvLinkBmlActivity.this,
                                                          mAnotherHandleManager,
                                                          currentLooper,
                                                          getClassLoader());
                    anotherTunerServiceManager
                            .setServiceMessenger(TunerServiceManager.getInstance()
                                    .getServiceManager());
                    anotherTunerServiceManager.sendRegisterNotifyMessageReceiver();
                }
                
                Looper.loop();
                
                Logger.i("Tuner Service Looper is Quit. this=" + LTTvLinkBmlActivity.this);
                
                // Looper.loop() を抜けたので、DirectVideoView.notifyDestroyWaiting を出して待機を解除します。
                if (slidBmlView_ != null) {
                    slidBmlView_.notifyDestroyWaiting();
                }
            }
        });
        // Called right after the task is submitted, so the Looper thread may not have registered
        // yet at this point.
        createAfter();
    }

    /**
     * 指定したDirectVideoView と、サービスが管理しているリスト内の情報が合致するか確認します。
     * 
     * @param directVideoView
     *            DirectVideoView
     * @param mSurfaceHash
     *            サービスが管理しているリスト
     * @return
     *          true: 合致する
     */
    private boolean checkDirectVideoView(DirectVideoView directVideoView,
                                         int[] mSurfaceHash) {
        // Null guard for the overload that takes a view; the hash comparison itself is in the int
        // version.
        if ((directVideoView == null) || (mSurfaceHash == null)) {
            return false;
        }
        return checkDirectVideoView(directVideoView.getSurfaceHash(), mSurfaceHash);
    }

    /**
     * 指定したDirectVideoView と、サービスが管理しているリスト内の情報が合致するか確認します。
     * 
     * @param videoViewHash
     *            DirectVideoViewのハッシュ値
     * @param surfaceHashList
     *            サービスが管理しているリスト
     * @return
     *          true: 合致する
     */
    private boolean checkDirectVideoView(int videoViewHash, int[] surfaceHashList) {
        boolean ret = false;

        if (surfaceHashList == null) {
            return false;
        }
        // A hash of 0 or less is treated as an already destroyed view and gives false. Otherwise
        // the list is searched linearly: for example, hash 7 with list [3, 7] gives true.
        if (videoViewHash > 0) {
            for (int i = 0; i < surfaceHashList.length; i++) {
                if (surfaceHashList[i] == videoViewHash) {
                    Logger.d("videoView found in Service %d", videoViewHash);
                    ret = true;
                    break;
                }
            }
        } else {
            Logger.d("videoView is Already destroyed");
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    @Override
    public void sdUnmount() {
        Logger.v("sdUnmount");
        // An SD unmount ends the screen the same way the back key does.
        finishTvLinkBML();
    }
        
    @Override
    public void onResume() {
        super.onResume(); // 基底クラスのメソッドを呼ぶ（必須）
        if (App.getInstance().isRestarting()) {
            return;
        }
        isThisActivityOnScreen_ = true;
        Logger.v("onResume");
        
        // The extras are read on every resume from getIntent(). For example, a missing id gives -1
        // and the browser title.
        mID = getIntent().getIntExtra(INTENT_EXTRA_KEY_ROW_ID, -1);
        mUrl = getIntent().getStringExtra(INTENT_EXTRA_KEY_CPRO_URL);
        mIsAudioOn = getIntent().getIntExtra(INTENT_EXTRA_KEY_IS_AUDIO_ON, 0);
        
        ActionBar actionBar = super.getActionBar();
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        if (mID == -1) {
            actionBar.setTitle(R.string.label_tvlink_broswer);
        } else {
            actionBar.setTitle(R.string.label_tvlink_detail);
        }
        // Sends the surface to the service each time the screen shows, then refreshes the
        // receiving display through the inherited bmlUpdate.
        setTvLinkBMLOutputPosition(true);
        bmlUpdate(null); // Activityが表示されるごとに受信中表示を更新する
    }
    
    @Override
    public void onPause() {
        Logger.v("onPause");
        super.onPause();
        if (App.getInstance().isRestarting()) {
            return;
        }
        isThisActivityOnScreen_ = false;
        // Sends a null surface so the service stops drawing. Nothing is sent if the surface has
        // already become invalid.
        setTvLinkBMLOutputPosition(false);
    }
    

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("onStop");

        if (App.getInstance().isRestarting()) {
            return;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.v(" onWindowFocusChanged :" + hasFocus);
        if (hasFocus) {
            // The output is sent again on each focus gain. A pending web browser open additionally
            // triggers setBMLType(true) and action 0, only once.
            setTvLinkBMLOutputPosition(true);
            if (mShouleOpenTvLink) {
                mShouleOpenTvLink = false;
                Logger.v("setBMLType(true)");
                setBMLType(true);
                setTvLinkUrlBmlAction(0);
            }
        }
    }

    @Override
    protected void onDestroy() {

        Logger.v("onDestroy");

        
        // Mirrors the skip path of onCreate and resets the flag, so nothing this instance never
        // created is torn down.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();

        // Another tuner Service manager finish
        try {
            // Unregisters before quitting the loop. Any exception is only logged, so the executor
            // shutdown below still runs.
            if (anotherTunerServiceManager != null) {
                anotherTunerServiceManager.sendUnregisterNotifyMessageReceiver();
                anotherTunerServiceManager.quitLoop();
            }
        } catch (Exception e) {
            Logger.d("anotherTunerServiceManager e = " + e);
        }

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                // Waits up to 1000 ms for the Looper thread to end, then interrupts it with
                // shutdownNow. An interrupt while waiting is only printed, and the field is
                // cleared either way.
                if (mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS) == false) {
                    Logger.w("await termination timeout, shutdownNow.");
                    mExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("dispatchKeyEvent event[%1$s]", event);
        
        switch (event.getKeyCode()) {
            // BACK is always consumed by returning true, even when isBackKeyPressed is false, so
            // the base class never receives it.
            case KeyEvent.KEYCODE_BACK:
                if (super.isBackKeyPressed(event)) {
                    Logger.v("isBackKeyPressed");
                    this.finishTvLinkBML();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
    
    private void finishTvLinkBML() {
        Logger.v("finishTvLinkBML mID:" + mID);
        // On the TV-link path (mID other than -1), the method only calls finish(). On the unlink
        // path it sends action 1 first, and that message still carries the current mIsAudioOn,
        // because the value is set to 1 only afterwards.
        if (mID == -1) {// cPRO Unlinkの場合
            Logger.v("finishTvLinkBML : Cpro Unlink.");

            setTvLinkUrlBmlAction(1);

            if (mIsAudioOn == 0) {// 音声オン・オフが＝音声OFFの場合
                Logger.v("isBackKeyPressed mIsAudioOn mute.");
                // With audio off, the output is cleared and LTScreenActivity is brought forward
                // with NEW_TASK and CLEAR_TOP before this activity finishes.
                setTvLinkBMLOutputPosition(false);
                Intent intent = new Intent(this, ClassResolver.<LTScreenActivity> getType());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            mIsAudioOn = 1;// 音声出力を戻す

            bmlType_ = 0;
            mSetBMLSurfaceOverWrite = true;
            State.setBmlState(4);
        }
        this.finish();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message == null) {
            Logger.d("handleMessage msg null");
            return;
        }
        Logger.v("LTTvLinkBmlActivity---handleMessage--start: msg:" + message.what);
        // Messages are dropped once the activity is finishing, so nothing is forwarded to a
        // closing screen.
        if (isFinishing()) {
            Logger.v("isFinishing()");
            return;
        }

        boolean isValid = false;
        switch (message.what) {
            // The reply to initializePreview: the output surface goes out first, then BML action
            // 0.
            case TunerServiceMessage.INITIALIZE_PREVIEW:
                Logger.i("INITIALIZE_PREVIEW ");
                setTvLinkBMLOutputPosition(true);
                setTvLinkUrlBmlAction(0);
                break;
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER ");
                // The registration acknowledgement starts the preview handshake that leads to
                // INITIALIZE_PREVIEW.
                initializePreview();
                break;
            // These four notifications are forwarded whenever bmlType_ is 1, with no one-seg
            // check.
            case TunerServiceMessage.NOTIFY_TV_LINK_REGISTRATION:
            case TunerServiceMessage.NOTIFY_BML_MAIL:
            case TunerServiceMessage.NOTIFY_BML_PHONE:
            case TunerServiceMessage.NOTIFY_BML_REQUEST_CURRENT_POSITION:
                isValid = true;
                break;
            case TunerServiceMessage.REQUEST_DELETE_NVRAM:
                if (bmlType_ != 1) {
                    return;
                }
                // When arg1 is 255, the request is answered here with sendRespondDeleteNvram(0,
                // null) and is not forwarded; other values go on to bmlHandlMessage.
                if (message.arg1 == 255) {
                    sendRespondDeleteNvram(0, null);
                    isValid = false;
                } else {
                    isValid = true;
                }
                break;
            case TunerServiceMessage.NOTIFY_BML_NOTE:
                // ERROR_ARIB_E402 shows a short toast and closes the screen, and Note_QuitBrowser
                // closes it without a toast. Any other note falls through to the one-seg check
                // below.
                if (message.arg1 == BmlType.Note.ERROR_ARIB_E402.getValue()) {
                    Resources res = getResources();
                    String errorMessage = res
                            .getString(R.string.bml_err_message_notify_dtv_failureaction);
                    Toaster.showShort(mContext, errorMessage);
                    finishTvLinkBML();
                    return;
                } else if (message.arg1 == BmlType.Note.Note_QuitBrowser.getValue()) {
                    finishTvLinkBML();
                    return;
                }
                // それ以外のNoteはワンセグBMLの判定へ続く
            case TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION:
            case TunerServiceMessage.NOTIFY_BML_CONFIRM:
            case TunerServiceMessage.NOTIFY_BML_RESIDENT_APP:
            case TunerServiceMessage.NOTIFY_BML_OPEN_INPUT_TEXT:
            case TunerServiceMessage.NOTIFY_BML_CLOSE_INPUT_TEXT:
            case TunerServiceMessage.NOTIFY_BML_AUTHORIZATION:
                // Forwarded only when the Bundle's isOneseg flag is true and bmlType_ is 1;
                // otherwise the method returns.
                if (!message.getData().getBoolean("isOneseg") || bmlType_ != 1) {
                    return;
                }
                isValid = true;
                break;
            default:
                return;
        }
        
        if (isValid == true) {
            // bmlType_ is checked again here, so a message marked valid is still dropped once the
            // unlink path has reset it.
            if (bmlType_ == 1) {
                bmlHandlMessage(this, tvLinkBmlViewPanel, message, isThisActivityOnScreen_);
            }
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("onOptionsItemSelected item[%1$s]", item);
        // The home button ends the screen through finishTvLinkBML. Every item returns true, so the
        // selection is always consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishTvLinkBML();
                break;
        }
        return true;
    }

    /**
     * プレビュー表示開始設定.
     */
    public void initializePreview() {
        Logger.i("initializePreview");
        TunerServiceMessage.sendInitializePreview(this);
    }
    
    /**
     * BMLアクションの送信.
     */
    public void setTvLinkUrlBmlAction(int action) {
        Logger.i("setTvLinkUrlBmlAction :" + action);
        
        // The unlink path sends the URL and the audio flag, and the TV-link path sends the row id;
        // both carry the same action code.
        if (mID == -1) {// cPRO Unlinkの場合
            TunerServiceMessage.sendSetBMLActionFromCproUnlink(this, action, mUrl, mIsAudioOn);
        } else {
            TunerServiceMessage.sendSetBMLActionFromTvLink(this, mID, action);
        }
    }
    
    /**
     * 映像出力先を設定.
     */
    public void setTvLinkBMLOutputPosition(boolean isOn) {
        Logger.v("setTvLinkBMLOutputPosition isOn:" + isOn);
        if (slidBmlView_ == null) {
            Logger.d("setTvLinkBMLOutputPosition null");
            return;
        }
        Rect rect = new Rect();
        // The same rectangle, from (0,0) to width by twice the width, is passed as all three
        // rectangles of VideoOutputInfo.
        rect.set(0,
                 0,
                 Param.getOneSegBmlShortLength(mContext),
                 Param.getOneSegBmlShortLength(mContext) * 2);
        
        Surface videoSurface;
        if (isOn) {
            videoSurface = slidBmlView_.getSurface();
        } else {
            videoSurface = null;
        }
        
        Logger.i("Surface isValid ? %s",
                 slidBmlView_.isValid());
        // Checked after the surface is chosen, so a destroyed surface causes nothing to be sent,
        // neither on nor off.
        if (slidBmlView_.isValid() == false) {
            return; // SurfaceがDestroyされたので何もしない
        }
        TunerServiceMessage.sendSetBMLOutputPosition(
                this, new VideoOutputInfo(videoSurface, rect, rect, rect,
                                          AppUtility.getRotation(getResources())));
    }

    /**
     * Bmlへタッチイベント設定処理.
     */
    private void setBmlTouchEvent() {
        if (slidBmlView_ == null) {
            Logger.d("setBmlTouchEvent null");
            return;
        }
        slidBmlView_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int x = (int)e.getX();
                int y = (int)e.getY();
                switch (e.getAction()) {
                    // Both DOWN and UP are sent at the release point, so a drag reaches the
                    // service as a single tap where the finger was lifted. All other actions are
                    // consumed without sending anything.
                    case MotionEvent.ACTION_UP:
                        // 指を離した時点でDOWN/UPを続けて通知する
                        TunerServiceMessage.sendSetTouch(
                                LTTvLinkBmlActivity.this,
                                BmlType.TouchState.TOUCH_STATE_DOWN,
                                x,
                                y);
                        TunerServiceMessage.sendSetTouch(
                                LTTvLinkBmlActivity.this,
                                BmlType.TouchState.TOUCH_STATE_UP,
                                x,
                                y);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }
    
    /**
     * 受信中表示情報更新.
     */
    public void updateBmlView() {
        Logger.v("updateBmlView ;");
        if (tvLinkBmlViewPanel == null) {
            Logger.d("updateBmlView null");
            return;
        }
        TextView receive = (TextView)tvLinkBmlViewPanel.findViewById(R.id.bml_receiving);
        ScrollView ol = (ScrollView)tvLinkBmlViewPanel.findViewById(R.id.bml_scroll);
        if ((receive == null) || (ol == null)) {
            Logger.d("updateBmlView null");
            return;
        }
        
        // BML_UPDATE_OK hides the receiving label and lets the scroll view handle touches.
        // BML_UPDATING shows the label and swallows touches, which blocks scrolling. Any other
        // state leaves both unchanged.
        if (State.getBmlState() == State.BML_UPDATE_OK) {
            receive.setVisibility(View.GONE);
            ol.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else if (State.getBmlState() == State.BML_UPDATING) {
            receive.setVisibility(View.VISIBLE);
            ol.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

    }
    
    /**
     * キー制御.
     */
    public void controlBmlkey(int key) {
        Logger.v("controlBmlkey");
        if (bmlActionKeyViewLayout_ != null) {
            // Forwards the key code to the action key view when it exists.
            bmlActionKeyViewLayout_.controlBmlKey(key);
        }
    }
    
    /**
     * Runs on the executor's Looper thread, not the main thread. It answers only the surface hash
     * list reply.
     */
    private HandleManager mAnotherHandleManager = new HandleManager() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i("AnotherTunerServiceManager what=%d,arg1=%d,arg2=%d ", msg.what, msg.arg1, msg.arg2);
            switch (msg.what) {
                case TunerServiceMessage.NOTIFY_GET_SURFACE_HASH_LIST:
                    if (!mDidCallGetSurfaceHashList) {
                        return;
                    }
                    mDidCallGetSurfaceHashList = false;
                    Bundle data = msg.getData();
                    // The class loader is set before the Bundle is read.
                    data.setClassLoader(getClassLoader());
                    int[] hashList = data.getIntArray("surfaceHash");
                    for (int n = 0; n < hashList.length; n++) {
                        Logger.d("GotSurfaceHash=%d", hashList[n]);
                    }
                    boolean needToRetry = false;
                    // While the service still lists this view's hash, the output is cleared and
                    // the list is requested again; once the hash is absent, the destroy wait is
                    // released. For example, view hash 34 with list [12, 34] causes a retry, and a
                    // later list [12] releases the wait.
                    if (checkDirectVideoView(slidBmlView_, hashList)) {
                        setTvLinkBMLOutputPosition(false);
                        needToRetry = true;
                    }
                    if (needToRetry) {
                        mDidCallGetSurfaceHashList = true;
                        TunerServiceMessage.sendGetSurfaceHashList(LTTvLinkBmlActivity.this);
                    } else {
                        slidBmlView_.notifyDestroyWaiting();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * エントリ起動によるWebView生成時処理.
     */
    @Override
    protected void onWebBrowserOpend() {
        super.onWebBrowserOpend();
        // Only records the request; the BML action is sent on the next window focus gain in
        // onWindowFocusChanged.
        mShouleOpenTvLink = true;
    }

}

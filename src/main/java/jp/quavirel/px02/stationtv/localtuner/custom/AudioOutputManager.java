/*
 * Keeps the app's mute state as a bit mask of mute sources and reports it to the tuner service:
 * unmute when no bit is set, a nonzero mute otherwise. One instance, created at class load, holds
 * this mask together with the Bluetooth A2DP proxy, the audio focus request, the retry timer and
 * the streaming flag. startAudioStreaming sets up Bluetooth listening, media-button or headset
 * receivers and focus, then reapplies delay and mute. stopAudioStreaming undoes those steps in
 * order. Audio focus changes and A2DP connection events feed back into enableAudio and the
 * Bluetooth flag, and that flag picks the audio delay that resetAudio sends.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.BluetoothConnectedEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.services.bluetooth.BluetoothHeadsetReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * 音声出力を制御するクラス<br>
 * {@link #enableAudio(boolean, int)}を呼んで制御する
 * {@link #resetBluetoothListener()}で外部接続(Bluetooth)の待受を解除する。
 */

public class AudioOutputManager
{
    /**
     * Created when the class loads. getInstance always returns this same object, and the private
     * constructor keeps any other instance from being made.
     */
    private static final AudioOutputManager s_instance = new AudioOutputManager();

    /**
     * Each mute source owns one distinct bit of mMask, all within the low 16 bits, so several
     * sources can mute at once and each clears only its own bit. Bits may also be ORed and passed
     * as one operator.
     */
    public final static int USB_SPEAKER_MUTE = 0x0001;      //MUTEしている操作
    public final static int BLUETOOTH_MUTE = 0x0002;        //MUTEしている操作
    public final static int BML_MUTE = 0x0004;              //MUTEしている操作
    public final static int TEL_MUTE = 0x0008;              //MUTEしている操作
    public final static int POWER_OFF_MUTE = 0x0010;        //MUTEしている操作
    public final static int BACKGROUND_MUTE = 0x0020;       //MUTEしている操作
    public final static int REMOTE_DISPLAY_MUTE = 0x0040;   //MUTEしている操作
    public final static int FOCUS_MUTE = 0x0080;            //MUTEしている操作
    public final static int NOISY_MUTE = 0x0100;            //MUTEしている操作
    public final static int PLAY_PAUSE_MUTE = 0x0200;       //MUTEしている操作
    public final static int USER_MUTE = 0x0400;             //ユーザ操作でMUTEしている操作
    public final static int POWER_SAVE_MODE_MUTE = 0x1000;  //電源OFF設定でMUTEしている操作
    public final static int USB_AUDIO_DEVICE_MUTE = 0x0800;  //MUTEしている操作

    /**
     * Covers all 16 low bits. When at least one bit is set, enableAudio(true, ALL_MUTE_CLEAR)
     * computes 0xFFFF - 0xFFFF = 0 and clears every source at once.
     */
    public final static int ALL_MUTE_CLEAR = 0xFFFF;    //All MUTEを解除する

    /**
     * Profile id reported by the proxy callback and handed back to closeProfileProxy when the
     * proxy is released.
     */
    private int mBluetoothProfile;

    /**
     * Union of the source bits that are muting audio now; zero means audio is on. Changed by
     * enableAudio and zeroed by init.
     */
    private int mMask = 0x0000;

    private Activity mActivity;
    private boolean mIsToastShown = false;

    /**
     * Null on devices without Bluetooth; the listener methods then return without touching a
     * proxy.
     */
    private BluetoothAdapter mBluetoothAdapter =
            BluetoothAdapter.getDefaultAdapter();
    /**
     * Set later by mProfileListener once the A2DP service binds. It is null until then and again
     * after onServiceDisconnected.
     */
    private BluetoothA2dp mBluetoothA2dp = null;
    private BluetoothHeadsetReceiver mBluetoothHeadsetReceiver = null;

    private AudioOutputManager()
    {
        Logger.d("constructor");
        mActivity = null;
    }

    public static final AudioOutputManager getInstance()
    {
        return (s_instance);
    }

    /**
     * 外部接続(Bluetooth)の待受を登録する
     * @param appContext
     */
    public void setBluetoothListener(Context appContext)
    {
	    Logger.v("in");
        // Any earlier proxy is closed first, so repeated calls keep at most one proxy open through
        // this class.
        resetBluetoothListener();
	    if(appContext == null)
        {
            Logger.v("out: context == null");
            return;
        }
        // audioFocus needs this field to be non-null, so a successful call here also enables focus
        // requests.
        mAppContext = appContext.getApplicationContext();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Logger.v("out: mBluetoothAdapter == null");
            return;
        }

        Logger.d("setBluetoothListener()");
        // The proxy arrives through mProfileListener.onServiceConnected, which also marks
        // Bluetooth output if a device is already connected.
        mBluetoothAdapter.getProfileProxy(
                mAppContext, mProfileListener,
                BluetoothProfile.A2DP);

        // Connection-state intents published through the event aggregator reach
        // mBluetoothConnectedEventHandler on the UI thread.
        BluetoothConnectedEvent event = EventAggregator.getEvent();
        event.subscribe(mBluetoothConnectedEventHandler, EventBase.ThreadOption.UI_THREAD);
        // Starting to listen also tries to gain focus, which clears FOCUS_MUTE when it succeeds.
        audioFocus();
	    Logger.v("out");
    }

    /**
     * 外部接続(Bluetooth)の待受を解除する
     */
    public void resetBluetoothListener()
    {
	    Logger.v("in");
        // The Bluetooth flag is cleared even when no proxy is open. resetAudio then sends a zero
        // delay until a connection is seen again.
        mIsConnectBluetooth = false;
	    if (mBluetoothA2dp == null)
        {
            Logger.v("out: mBluetoothA2dp == null");
            return;
        }
	    // Without an adapter the proxy can't be closed, so it is only forgotten.
	    if (mBluetoothAdapter == null)
        {
            mBluetoothA2dp = null;
            Logger.v("out: mBluetoothAdapter == null");
            return;
        }

        Logger.d("resetBluetoothListener()");
        mBluetoothAdapter.closeProfileProxy(mBluetoothProfile, mBluetoothA2dp);
        mBluetoothA2dp = null;
	    Logger.v("out");
    }

    /**
     * True once an A2DP device is seen connected; resetAudio then sends the configured Bluetooth
     * delay instead of 0. Cleared by resetBluetoothListener and disconnectBluetooth.
     */
    private boolean mIsConnectBluetooth = false;

    private void setOutputAudio()
    {
        mIsConnectBluetooth = true;
    }

    /**
     * Sends the delay before touching the mute bit: the configured Bluetooth delay when isActivity
     * is true, else 0. It then applies enableAudio with the same arguments. Both messages go to
     * mActivity, which is set only by setActivity.
     */
    public void enableAudioDelay(boolean enable, int operator, boolean isActivity)
    {
        Logger.d("bluetooth audio delay");
        //UI側から呼ばれた場合のみApplication Delay = Bluetooth Audio Delayに変更する
        if(isActivity)
        {
            TunerServiceMessage.sendSetAudioDelay(mActivity, AppGeneralSetting.getInstance().getBluetoothAudioDelay());
        }
        else
        {
            TunerServiceMessage.sendSetAudioDelay(mActivity, 0);
        }
        enableAudio(enable, operator);
    }

    /**
     * 指定した操作のMUTEを設定・解除する
     */
    public synchronized void enableAudio(boolean enable, int operator)
    {
        Logger.v("enableAudio output:" + enable + "; operator :" + operator);

        // Returns early when nothing would change. Unmuting needs at least one of the operator's
        // bits to be set, and muting needs none set. For example, with mMask 0x0080,
        // enableAudio(false, FOCUS_MUTE) stops here and sends nothing.
        if(isMute(operator) != enable)
        {//既に指定の状態になっている場合は処理しない
            Logger.v("enableAudio already be done.");
            return;
        }

        if(enable)
        {
            // Subtracting from 0xFFFF inverts the operator's bits within 16 bits, so only those
            // bits are cleared: 0x0481 & (0xFFFF - 0x0080) = 0x0401.
            mMask &= 0xFFFF - operator;
        }
        else
        {
            mMask |= operator;
        }


        // The message reflects the whole mask, not just this operator: 0 when no source is left
        // muting, otherwise a nonzero mute.
        if(mMask == 0)
        {
            Logger.d("enableAudio() TunerServiceMessage.sendSetMute(0)");
            TunerServiceMessage.sendSetMute(mActivity, 0);
        }
        else
        {
            // Value 2 is sent only when this call's operator is exactly BML_MUTE and the mask is
            // still nonzero, whether the call set or cleared that bit. Any other operator, or
            // BML_MUTE ORed with other bits, sends 1.
            if(operator == BML_MUTE)
            {
                Logger.d("enableAudio() TunerServiceMessage.sendSetMute(2)");
                TunerServiceMessage.sendSetMute(mActivity, 2);
            }
            else
            {
                Logger.d("enableAudio() TunerServiceMessage.sendSetMute(1)");
                TunerServiceMessage.sendSetMute(mActivity, 1);
            }
        }
    }

    /**
     * 現在のMute状態に応じて振る舞いを変える
     * 通常利用時には上記enableAudioを使用すること
     */
    public void resetAudio()
    {
        Logger.d("resetAudio");

        // Resends the stored state without changing it: the delay follows the Bluetooth flag, then
        // the mute follows mMask. Unlike enableAudio it never sends 2, so a mask holding only
        // BML_MUTE is resent as 1.
        if(mIsConnectBluetooth)
        {
            Logger.d("resetAudioDelay = " + AppGeneralSetting.getInstance().getBluetoothAudioDelay());
            TunerServiceMessage.sendSetAudioDelay(mActivity, AppGeneralSetting.getInstance().getBluetoothAudioDelay());
        }
        else
        {
            Logger.d("resetAudioDelay = 0");
            TunerServiceMessage.sendSetAudioDelay(mActivity, 0);
        }

        if(mMask == 0)
        {
            Logger.d("enableAudio() TunerServiceMessage.sendSetMute(0)");
            TunerServiceMessage.sendSetMute(mActivity, 0);
        }
        else
        {
            Logger.d("enableAudio() TunerServiceMessage.sendSetMute(1)");
            TunerServiceMessage.sendSetMute(mActivity, 1);
        }
    }

    /**
     * 外部接続にしてBluetoothから切り離す
     */
    public void disconnectBluetooth()
    {
        Logger.d("disconnectBluetooth()");
        // Clears only BLUETOOTH_MUTE, with delay 0 because isActivity is false. If that bit was
        // not set, no mute message goes out, but the zero delay is still sent.
        enableAudioDelay(true, BLUETOOTH_MUTE, false);

        mIsToastShown = false;
        mIsConnectBluetooth = false;
    }

    public void init(Activity activity)
    {
        Logger.d("init()");
        mIsToastShown = false;
        mIsAudioFocusLossed = false;
        // The mask is zeroed directly and unmute is sent to the given activity, not to mActivity,
        // so every earlier mute source is forgotten.
        mMask = 0;
        mAppContext = activity.getApplicationContext();
        TunerServiceMessage.sendSetMute(activity, 0);

        // Only a BaseActivity supplies a handler. Otherwise mHandler keeps its earlier value, and
        // while it is null audioFocus skips the registered actions.
        if( activity instanceof BaseActivity )
        {
            mHandler = ((BaseActivity)activity).getHandler();
        }
    }

    public void end()
    {
        Logger.d("end()");
        // Only gives up audio focus; the mute mask, the Bluetooth proxy and the streaming flag
        // stay as they are.
        abandonAudioFocus();
    }

    public boolean isMute(int operator)
    {
        // True if any bit of operator is set in mMask, so for a combined operator a single muting
        // source is enough.
        boolean isMute = (operator & mMask) != 0;
        Logger.v("isMute :" + isMute);
        return isMute;
    }

    /**
     * Set whenever audioFocus reaches its request, even if that request fails, and nulled by
     * abandonAudioFocus. The null check there makes a second abandon do nothing.
     */
    private AudioManager mAuditManager = null;
    private Context mAppContext = null;


    // タイマー・スケジュール (Timer)
    private Timer focusRequestTaskTimer_ = null;
    /**
     * Attempts left for the retry task of enableAudioFocus(long, long). Zero means no task is
     * running and a new one may start.
     */
    private AtomicLong focusRequestTask_trycount_ = new AtomicLong(0);

    /**
     * Set by the focus listener on any loss. Cleared only by init, enableAudioFocus() and
     * disableAudioFocus, never by a later gain.
     */
    private boolean mIsAudioFocusLossed = false;

    public boolean audioFocus(Activity activity) {
        Logger.v("in");
        if(activity == null)
        {
            Logger.v("out: activity == null");
            return false;
        }
        // Compares exact class names, so only LTFirstActivity itself is excluded, not its
        // subclasses; no focus is requested for it.
        if (LTFirstActivity.class.getName().equals(activity.getClass().getName()))
        {
            Logger.v("out: LTFirstActivity");
            return false;
        }
        boolean ret = audioFocus();
        Logger.v("out: ret=" + ret);
        return ret;
    }

    /**
     * Copy-on-write, so the loop in audioFocus walks a snapshot and adds or removes made meanwhile
     * do not throw. Adding the same action twice keeps one entry.
     */
    private final Set<IDelegate.IAction> mActionAfterRequestAudioFocusSet = new CopyOnWriteArraySet<>();

    /**
     * AudioFocusを取得した後のアクションを追加する(APILevel21以上で有効)
     */
    public void addActionAfterRequestAudioFocusSet(final IDelegate.IAction action) {
        // Below API 21 the action is dropped, so it never runs after focus is gained.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.v("Build.VERSION.SDK_INT(%s) < %s", Build.VERSION.SDK_INT, Build.VERSION_CODES.LOLLIPOP);
            return;
        }

        mActionAfterRequestAudioFocusSet.add(action);
    }

    /**
     * AudioFocusを取得した後のアクションを削除する(APILevel21以上で有効)
     */
    public void removeActionAfterRequestAudioFocusSet(IDelegate.IAction action) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.v("Build.VERSION.SDK_INT(%s) < %s", Build.VERSION.SDK_INT, Build.VERSION_CODES.LOLLIPOP);
            return;
        }

        mActionAfterRequestAudioFocusSet.remove(action);
    }

    public boolean audioFocus() {
        Logger.v("in");
        // mAppContext is set by init or setBluetoothListener; before either of them runs, no focus
        // is requested.
        if(mAppContext == null)
        {
            Logger.v("out: mAppContext == null");
            return false;
        }
        // When music playback during TV is allowed and the volume wrapper reports mute, focus is
        // not taken and FOCUS_MUTE is left as it is.
        if (AppUtility.isEnablePlayingMusicWhileWatchingTV() && VolumeManagerWrapper.isMute())
        {
            Logger.v("out: isMute");
            return false;
        }

        mAuditManager = (AudioManager) mAppContext.getSystemService(
                Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result =
                mAuditManager.requestAudioFocus(afChangeListener,
                                       // Use the music stream.
                                       AudioManager.STREAM_MUSIC,
                                       // Request permanent focus.
                                       AudioManager.AUDIOFOCUS_GAIN);
        Logger.i("requestAudioFocus result=" + result);

        // Any result other than FAILED is treated as focus gained.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Logger.v("out: AUDIOFOCUS_REQUEST_FAILED");
            return false;
        } else {
            // audioFocusが取得できたタイミングで、登録された処理を実行する
            for (final IDelegate.IAction action : mActionAfterRequestAudioFocusSet) {
                if (action == null) continue;
                if (mHandler == null) continue;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.invoke();
                    }
                });
            }

            // Clears only FOCUS_MUTE; other sources may still keep audio muted.
            getInstance().enableAudio(true, FOCUS_MUTE);
        }

        Logger.v("out");
        return true;
    }

    /**
     * Releases focus for afChangeListener and forgets the manager. The listener gets no further
     * changes until audioFocus runs again.
     */
    private void abandonAudioFocus() {
        if(mAuditManager == null)
        {
            Logger.v("mAuditManager == null");
            return;
        }

        Logger.i("abandonAudioFocus");
        mAuditManager.abandonAudioFocus(afChangeListener);
        mAuditManager = null;
    }

    public void disableAudioFocus() {
        Logger.d("disableAudioFocus");
        abandonAudioFocus();
        // The loss flag is cleared too, so isAudioFocusLossed reads false after a deliberate
        // release.
        mIsAudioFocusLossed = false;
    }

    public boolean enableAudioFocus()
    {
        Logger.d("in");

        // Cleared before asking, so the flag reads false even if the request then fails.
        mIsAudioFocusLossed = false;
        boolean ret = audioFocus();
        Logger.v("out: ret=" + ret);
        return ret;
    }

    public boolean enableAudioFocus(long interval, long timeout)
    {
        Logger.d("enableAudioFocus interval=" + interval + " timeout=" + timeout);

        // Zero values are refused, which also keeps timeout/interval below from dividing by zero.
        if(interval == 0 || timeout == 0)
        {
            LoggerRTM.e("enableAudioFocus param error.");
            return false;
        }

        // compareAndSet(0, 0) succeeds only when the counter is zero. A nonzero count means a
        // retry task is still running, so this call leaves it in place and returns true.
        if(!focusRequestTask_trycount_.compareAndSet(0, 0))
        {
            Logger.d("enableAudioFocus already requestTask" + interval + " timeout=" + timeout + " count=" + focusRequestTask_trycount_.get());
            return true;
        }

        final Timer timer = new Timer();
        focusRequestTaskTimer_ = timer;
        if (null == focusRequestTaskTimer_)
        {
            return false;
        }

        TimerTask focusRequestTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Logger.d("enableAudioFocus focusRequestTaskTimer countdown=" + focusRequestTask_trycount_.get());

                // Runs on the Timer's thread, so enableAudio and the posting of actions happen
                // from there. Success zeroes the counter and stops both the task and the timer
                // thread.
                if (enableAudioFocus())
                {
                    // audio focus取得に成功
                    focusRequestTask_trycount_.set(0);
                    // focusRequestTaskを停止
                    cancel();
                    timer.cancel();
                    return;
                }
                // audio focus取得に失敗した

                // countdown更新し、更新したcountdownが0ではないなら継続
                long updated_countdown = focusRequestTask_trycount_.decrementAndGet();
                // After the decrement, compareAndSet(0, updated) succeeds only when the count has
                // just reached 0, meaning the attempts are used up. Any other value keeps the task
                // running for the next period.
                if (!focusRequestTask_trycount_.compareAndSet(0, updated_countdown))
                {
                    // countdownが0ではないので継続
                    return;
                }

                // タイムアウト(既にcountdownが0に更新されている)
                Logger.d("enableAudioFocus focusRequestTaskTimer Timeout!");
                // focusRequestTaskを停止
                cancel();
                timer.cancel();
            }
        };

        // Counts the attempts, including the immediate first one. With interval 500 and timeout
        // 3000 that is 3000/500 + 1 = 7 tries; integer division turns 1000/400 into 2 + 1 = 3. It
        // is set before scheduling because the first run starts with no delay and reads the count.
        focusRequestTask_trycount_.set(timeout/interval + 1);
        // Timer.schedule rejects a non-positive period, so interval must be positive.
        focusRequestTaskTimer_.schedule(focusRequestTask/*task*/, 0/*Delay*/, interval/*Period*/);

        return true;
    }

    /**
     * mActivity receives every delay and mute message sent by enableAudio, enableAudioDelay and
     * resetAudio.
     */
    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // A transient loss mutes through FOCUS_MUTE; the matching AUDIOFOCUS_GAIN
                        // clears it again.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Pause playback
                            Logger.i("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                            AudioOutputManager.getInstance().enableAudio(false, FOCUS_MUTE);

                            mIsAudioFocusLossed = true;
                            break;
                        // Ducking is allowed, so audio keeps playing and only the loss flag is
                        // set.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Logger.i("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                            mIsAudioFocusLossed = true;
                            break;
                        // A permanent loss mutes and also releases focus, so FOCUS_MUTE stays set
                        // until audioFocus succeeds again, for example through enableAudioFocus.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Stop playback
                            Logger.i("AudioManager.AUDIOFOCUS_LOSS");
                            AudioOutputManager.getInstance().enableAudio(false, FOCUS_MUTE);

                            mIsAudioFocusLossed = true;
                            abandonAudioFocus();
                            break;
                        // Transient gains are only logged and leave the mask unchanged.
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            Logger.i("AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            Logger.i("AudioManager.AUDIOFOCUS_GAIN_TRANSIENT");
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Logger.i("AudioManager.AUDIOFOCUS_GAIN");
                            AudioOutputManager.getInstance().enableAudio(true, FOCUS_MUTE);
                            break;
                        default:
                            Logger.i("AudioManager.AUDIOFOCUS focusChange: " + focusChange);
                    }
                }
            };

    // 音声出力制御
    private Handler mHandler = null;
    /**
     * True between startAudioStreaming and stopAudioStreamingCore. Stop does nothing while it is
     * false, and start restarts when it is true.
     */
    private boolean mIsStreaming = false;

    public void startAudioStreaming(final Activity activity, final boolean isVolumeChange)
    {
        if(activity == null)
        {
            return;
        }

        // A running stream is stopped first, so receivers and the proxy are torn down before being
        // set up again.
        if(mIsStreaming) { stopAudioStreaming(activity, isVolumeChange); }
        Logger.i("AudioOutputManager#startAudioStreaming");
        getInstance().setBluetoothListener(activity);
        // Matches the branch in stopAudioStreamingCore, so stop always unregisters the same kind
        // of receiver that start registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerMediaButtonEventReceiver();
        } else {
            registerBluetoothHeadsetReceiver();
        }
        DTVCompatAPIStub.sendDTVAudioOutputState(mAppContext, DTVCompatAPIStub.emDTVAudioOutputState.Output);
        // Sends the current delay and mute before the per-mode bits below change.
        getInstance().resetAudio();
        // A volume-change stream clears the play/pause and BML mutes and starts the audio switch;
        // otherwise only the background mute is cleared.
        if(isVolumeChange)
        {
            enableAudio(true, PLAY_PAUSE_MUTE);
            enableAudio(true, AudioOutputManager.BML_MUTE); // BML_MUTEのリセット

            CustomUtility.StartAudioSwitch(activity);
        }
        else
        {
            getInstance().enableAudio(true, BACKGROUND_MUTE);
        }
        // 放送状態再取得
        CustomUtility.refreshAudioStatus(activity, true);
        mIsStreaming = true;
    }

    public void startAudioStreaming(final Activity activity, final boolean isVolumeChange, boolean bForce)
    {
        // Starts only when not streaming, unless bForce asks to restart a running stream.
        if(!mIsStreaming || bForce) {
            startAudioStreaming(activity, isVolumeChange);
        }
    }

    public void stopAudioStreaming(Activity activity, boolean isVolumeChange)
    {
        stopAudioStreamingCore(activity, null, isVolumeChange);
    }

    public void stopAudioStreamingWithMessenger(Messenger tunerMessenger, boolean isVolumeChange)
    {
        stopAudioStreamingCore(null, tunerMessenger, isVolumeChange);
    }

    private void stopAudioStreamingCore(Activity activity, Messenger tunerMessenger, boolean isVolumeChange)
    {
        // No stream was started, so there is nothing to undo; this also stops receivers from being
        // unregistered twice.
        if(!mIsStreaming) { return; }
        Logger.i("AudioOutputManager#stopAudioStreaming");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            unregisterMediaButtonEventReceiver();
        } else {
            unregisterBluetoothHeadsetReceiver();
        }
        // Reports a muted output state, the counterpart of the Output state sent on start.
        DTVCompatAPIStub.sendDTVAudioOutputState(mAppContext, DTVCompatAPIStub.emDTVAudioOutputState.Mute);

        if(isVolumeChange)
        {
            // Activity takes precedence over tunerMessenger. With both null, the audio switch and
            // status refresh are skipped, but the rest still runs.
            if (null != activity)
            {
                CustomUtility.EndAudioSwitch(activity);
            }
            else if(null != tunerMessenger)
            {
                endAudioSwitch(tunerMessenger);
            }

            enableAudio(true, PLAY_PAUSE_MUTE);
            enableAudio(true, AudioOutputManager.BML_MUTE); // BML_MUTEのリセット
        }

        // 放送状態再取得
        if (null != activity)
        {
            CustomUtility.refreshAudioStatus(activity, false);
        }
        else if(null != tunerMessenger)
        {
            refreshAudioStatus(tunerMessenger, false);
        }
        // The Bluetooth proxy is closed and the Bluetooth flag cleared last, after the status
        // refresh.
        getInstance().resetBluetoothListener();
        mIsStreaming = false;
    }

    private void registerMediaButtonEventReceiver() {
        Logger.i("registerMediaButtonEventReceiver[entry BroadcastReceiver]");
        LoggerRTM.i("registerMediaButtonEventReceiver[entry BroadcastReceiver]");
        // Android 8.0 未満ではMediaButtonEventReceiverで代用
        AudioManager audioManager = (AudioManager) mAppContext.getSystemService( Context.AUDIO_SERVICE );
        // Register and unregister both build the component from the same package and class name,
        // so they name the same receiver.
        audioManager.registerMediaButtonEventReceiver(new ComponentName( mAppContext.getPackageName(), BluetoothHeadsetReceiver.class.getName() ) );
    }

    private void unregisterMediaButtonEventReceiver() {
        Logger.i("unregisterMediaButtonEventReceiver[delete BroadcastReceiver]");
        LoggerRTM.i("unregisterMediaButtonEventReceiver[delete BroadcastReceiver]");
        AudioManager audioManager = (AudioManager) mAppContext.getSystemService( Context.AUDIO_SERVICE );
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName( mAppContext.getPackageName(), BluetoothHeadsetReceiver.class.getName() ) );
    }

    private void registerBluetoothHeadsetReceiver()
    {
        // Android 8.0 以降ではBroadcastReceiverとして登録
        Logger.i("registerBluetoothHeadsetReceive");
        // A new receiver is made on each start and kept in the field, so stop unregisters this
        // same instance.
        mBluetoothHeadsetReceiver = new BluetoothHeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // パーミッションを設定することで、BT以外からブロードキャストを受け取らないようにする。
        mAppContext.registerReceiver(mBluetoothHeadsetReceiver, filter, Manifest.permission.BLUETOOTH, null/*scheduler*/);
    }

    private void unregisterBluetoothHeadsetReceiver()
    {
        Logger.i("unregisterBluetoothHeadsetReceiver");
        // Needs the instance from the last register call; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mAppContext.unregisterReceiver(mBluetoothHeadsetReceiver);
    }

    // メッセージ送信
    private boolean sendMessage( Messenger messenger, int what, int arg1, int arg2, Bundle bundle)
    {
        Logger.d(">> send tunerMessage[%1$s] arg1[%2$s] arg2[%3$s] data[%4$s]", what, arg1, arg2, bundle) ;

        Message tunerMessage = Message.obtain( null, what, arg1, arg2) ;
        if( messenger == null || tunerMessage == null)
        {
            Logger.d( "Send Message messenger null" );
            return false ;
        }

        tunerMessage.replyTo = messenger ;
        if( bundle != null)
        {
            tunerMessage.setData( bundle) ;
        }
        Logger.i( new Throwable(), 4, 7, "%1$s", TunerManager.getSendMessageText( tunerMessage)) ;

        return TunerServiceManager.sendMessageRetryable( messenger, tunerMessage);
    }

    public boolean isAudioFocusLossed()
    {
        Logger.d("isAudioFocusLossed: " + mIsAudioFocusLossed);
        return mIsAudioFocusLossed;
    }

    private void endAudioSwitch(Messenger tunerMessenger)
    {
    }

    private void refreshAudioStatus(Messenger tunerMessenger, boolean isServiceRunning)
    {
    }

    private final EventBase.IEventHandler<Intent> mBluetoothConnectedEventHandler = new EventBase.IEventHandler<Intent>() {
        @Override
        public final void handle(Intent intent) {
            LoggerRTM.v(IntentHelper.dump(intent)) ;
            String broadcastAction = intent.getAction();
            // Only connection-state changes matter here; other actions are ignored.
            if (false == broadcastAction.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                return;
            }

            // A missing extra yields -1, which falls to the default case.
            int connectionState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);

            switch (connectionState) {
                // Only a connection sets the Bluetooth flag. Disconnect and transitional states
                // are just logged; the flag is cleared by resetBluetoothListener or
                // disconnectBluetooth.
                case BluetoothA2dp.STATE_CONNECTED:
                    Logger.d("BluetoothA2dp.STATE_CONNECTED");
                    setOutputAudio();
                    break;

                case BluetoothA2dp.STATE_DISCONNECTED:
                    Logger.d("BluetoothA2dp.STATE_DISCONNECTED");
                    break;

                case BluetoothA2dp.STATE_CONNECTING:
                    Logger.d("BluetoothA2dp.STATE_CONNECTING");
                    break;

                case BluetoothA2dp.STATE_DISCONNECTING:
                    Logger.d("BluetoothA2dp.STATE_DISCONNECTING");
                    break;
                default:
                    break;
            }

        }
    };

    private BluetoothProfile.ServiceListener mProfileListener =
            new BluetoothProfile.ServiceListener()
            {
                @Override
                public void onServiceConnected(int profile,
                        BluetoothProfile proxy)
                {
                    // Other profiles are ignored; setBluetoothListener requests only A2DP.
                    if (profile == BluetoothProfile.A2DP)
                    {
                        Logger.d("onServiceConnected");
                        // Kept for closeProfileProxy in resetBluetoothListener.
                        mBluetoothProfile = profile;
                        mBluetoothA2dp = (BluetoothA2dp) proxy;

                        // One device in the connected state is enough to mark Bluetooth output, so
                        // the loop stops at the first one.
                        List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
                        for (BluetoothDevice device : deviceList)
                        {
                            if(mBluetoothA2dp.getConnectionState(device)
                                    == BluetoothA2dp.STATE_CONNECTED)
                            {
                                setOutputAudio();
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile)
                {
                    if (profile == BluetoothProfile.A2DP)
                    {
                        Logger.d("onServiceDisconnected");
                        // With the proxy dropped, resetBluetoothListener skips closeProfileProxy.
                        mBluetoothA2dp = null;
                    }
                }
            };
}

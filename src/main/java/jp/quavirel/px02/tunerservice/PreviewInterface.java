/*
 * Handles preview lifecycle messages by adding and removing PREVIEW, BACKGROUND_IDLE and
 * BACKGROUND_PREVIEW in the shared TunerStateManager, and by adjusting the wakelock held through
 * WakelockHelper. InitializePreview calls intPreview unless a reservation is in progress.
 * FinalizePreview may skip all work depending on its origin and the current state. Otherwise it
 * force-stops streaming through the device controller's PlayInterface, calls finPreview, and then
 * destroys the output surface. SetPreview and UnsetPreview change only state and the wakelock and
 * return null, while the two lifecycle methods return their reply.
 */
package jp.quavirel.px02.tunerservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.EnumSet;

import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * プレビュー制御管理
 *
 */
public class PreviewInterface {

    /**
     * Gives access to the PlayInterface and the output interface that FinalizePreview drives.
     */
    private IDeviceController mDeviceController = null;

    /** アプリケーションコンテキスト */
    private Context mContext;
    private ControlInterface mControlInterface = null;

    /**
     * Wakelock Helper.
     */
    private WakelockHelper mLock = null;

    /**
     * mLock comes from WakelockHelper.getInstance(), and the methods below check it for null
     * before use.
     */
    public PreviewInterface(ControlInterface controlInterface, Context context, IDeviceController controller){
        this.mControlInterface = controlInterface;
        this.mContext = context;
        this.mDeviceController = controller;

        this.mLock = WakelockHelper.getInstance();
    }

    /**
     * arg1 selects the background mode: 1 is idle, 2 is background preview, and any other value
     * adds only PREVIEW. PREVIEW is added in every case before the mode is examined.
     */
    public Message SetPreview(Message m)
    {
        int backgroundOperation = m.arg1;
        //プレビュー状態管理
        TunerStateManager.add(TunerStateManager.TunerState.PREVIEW);
        if(backgroundOperation == 1){
            // バックグランド要求(待ち受け状態)
            Logger.d("SetPreview : BACKGROUND_IDLE");
            TunerStateManager.add(TunerStateManager.TunerState.BACKGROUND_IDLE);
            // In idle mode the wakelock is force-released only when no recording is running, so a
            // running recording leaves it held.
            if( mLock != null ){
                // 録画中ではない
                if(!TunerStateManager.isRecording() ){
                    // Wakelockの解放
                    mLock.forceRelease();
                }
            }
        }else if(backgroundOperation == 2){
            // バックグランド要求(プレビュー処理)
            Logger.d("SetPreview : BACKGROUND_PREVIEW");
            TunerStateManager.add(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
        }
        return null;
    }

    /**
     * arg1 values 1 and 2 each clear one background flag, 3 also clears PREVIEW, and any other
     * value clears both background flags but keeps PREVIEW. The wakelock is restored after mode 1
     * and the fallback, but not after 2 or 3.
     */
    public Message UnsetPreview(Message m)
    {
        int backgroundOperation = m.arg1;
        if(backgroundOperation == 1){
            // バックグランド要求(待ち受け状態)
            Logger.d("UnsetPreview : BACKGROUND_IDLE");
            //プレビュー状態(バックグラウンド要求(待ち受け状態))解除
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_IDLE);
            if(mLock != null) {
                //削除したTunerStateによって、必要に応じて待受に戻す.
                mLock.restoreWakelock();
            }
        }else if(backgroundOperation == 2){
            // バックグランド要求(プレビュー処理)
            Logger.d("UnsetPreview : BACKGROUND_PREVIEW");
            //プレビュー状態(バックグラウンド要求(プレビュー処理))解除
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
        }else if(backgroundOperation == 3){
            // フォアグランド要求（通常状態）
            //プレビュー状態(PREVIEW/バックグラウンド要求(待ち受け状態)/バックグラウンド要求(プレビュー処理))解除
            Logger.d("UnsetPreview : PREVIEW/BACKGROUND_IDLE/BACKGROUND_PREVIEW");
            TunerStateManager.remove(TunerStateManager.TunerState.PREVIEW);
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_IDLE);
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
        }else{
            // 想定外の要求
            //プレビュー状態(バックグラウンド要求(待ち受け状態)/バックグラウンド要求(プレビュー処理))解除
            Logger.d("UnsetPreview : BACKGROUND_IDLE/BACKGROUND_PREVIEW");
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_IDLE);
            TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
            if(mLock != null) {
                //削除したTunerStateによって、必要に応じて待受に戻す.
                mLock.restoreWakelock();
            }
        }
        return null;
    }

    public Message InitializePreview(Message m)
    {
        int result = 0;
        Bundle b = m.getData();
        b.setClassLoader(this.mContext.getClassLoader());

        /** プレビュー開始地点. */
        boolean isFromPreview = b.getBoolean("isFromPreview", true);

        // During a reservation intPreview is skipped and result stays 0. The reply reports
        // result.
        if(TunerStateManager.isReservation()) {
            Logger.d("Omit Initialize Preview because in reservation state");
        }
        else
        {
        // チューナーにイニシャライズ処理実行.
            result = this.mControlInterface.intPreview();
        }

        Logger.i("result="+result);

        // The wakelock is restored whether intPreview ran, was skipped, or failed.
        if(mLock != null) {
            // 現在のTunerStateに応じてWakelockを戻す.
            mLock.restoreWakelock();
        }

        Message replyMessage = Message.obtain(null, 6001);
        replyMessage.arg1 = result;

          // The state set is attached under the key EnumSet before PREVIEW is added below.
          replyMessage.getData().putSerializable("EnumSet", TunerStateManager.get());

            // プレビュー開始。
              if (isFromPreview) {
                  // When the call comes from preview, PREVIEW is set and both background flags are
                  // cleared, even if intPreview failed or was skipped.
                  TunerStateManager.add(TunerStateManager.TunerState.PREVIEW);
                  // プレビュー両用状態は、プレビュー状態に組み込み.
                  TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_IDLE);
                  TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
              }

          return replyMessage;
    }

    public Message FinalizePreview(Message m)
    {
        int ret = 0;

        Bundle b = m.getData();
        b.setClassLoader(mContext.getClassLoader());
        /** プレビュー終了地点. */
        boolean isFromPreview = b.getBoolean("isFromPreview", true);

        EnumSet<TunerStateManager.TunerState> tunerState = TunerStateManager.get();

        boolean isOmitFinishPreview = false;
        // Finalization is skipped in two cases: from preview while a reservation runs, or from
        // elsewhere while PREVIEW is set without BACKGROUND_IDLE. For example, the state {PREVIEW,
        // BACKGROUND_IDLE} with isFromPreview false does not skip.
        if (isFromPreview) {
        	//録画予約中のみ終了処理を省略.
             if (TunerStateManager.isReservation()) {
                 Logger.d("Omit Finalize Preview because in reservation state");
                 isOmitFinishPreview = true;
              }
        } else {
            if ((tunerState.contains(TunerStateManager.TunerState.PREVIEW))&& !tunerState.contains(TunerStateManager.TunerState.BACKGROUND_IDLE)) {
                Logger.d("Omit Finalize Preview because in Preview state");
                isOmitFinishPreview = true;
            }
        }

        // Preview終了処理を省略する場合はそのまま処理終了.
        if (isOmitFinishPreview) {
            // A skipped finalization replies with arg1 0 and leaves the state, the surface and the
            // wakelock untouched.
            Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Preview.FINALIZE_PREVIEW);
            replyMessage.arg1 = 0;

            return replyMessage;
        }

        // ストリーミング再生を強制停止する.
        Message tmpMsg = this.mDeviceController.GetPlayInterface().stopStreamingExecute(true);
        // Passing true stops streaming even during a reservation, and arg1 holds the stopPreview
        // result.
        int result = tmpMsg.arg1;
        Logger.d("FinalizePreview: stopPreview result = " + result);
        if(result != 0) {
        	tmpMsg = Message.obtain(null, AirTunerServiceMessageList.Preview.FINALIZE_PREVIEW);
        	tmpMsg.arg1 = result;
        }
        // FinPreview
        ret = this.mControlInterface.finPreview();

        Logger.d("FinalizePreview: finPreview result = " + ret);
           // Preview flags are cleared only when finPreview returned 0 and the call came from
           // preview; otherwise they remain.
           if (ret == 0 ) {
        	   if (isFromPreview) {
                    TunerStateManager.remove(TunerStateManager.TunerState.PREVIEW);
                    TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_IDLE);
                    TunerStateManager.remove(TunerStateManager.TunerState.BACKGROUND_PREVIEW);
        	   }
           }

           // Surface解放
           Logger.d("clear Surface -S");
           // The surface is destroyed and the wakelock force-released even when the stop or
           // finPreview failed.
           this.mDeviceController.GetOutputInterface().destroySurface();
           Logger.d("clear Surface -E");

           if(mLock != null) {
               // 停止したのでWakelock解放.
               mLock.forceRelease();
           }

           // The reply carries the finPreview result, or the stop result when finPreview succeeded.
           Message replyMessage = Message.obtain(null, 6002);
   	       // For example, a stop result of -1 with finPreview 0 gives arg1 -1, while finPreview -3
   	       // gives -3 whatever the stop returned.
   	       replyMessage.arg1 = (ret != 0) ? ret : tmpMsg.arg1;
           return replyMessage;
    }
}

/*
 * Makes callers wait for tuner-resource broadcasts. It runs a dedicated Looper thread, registers
 * BroadcastReceivers whose onReceive runs on that thread, and blocks callers on a one-shot
 * CountDownLatch. preProcess starts the thread and publishes mHandler, and postProcess quits the
 * Looper and shuts the executor down. Two flows share the latch in mEvent:
 * setReleaseAssignReceiver then awaitAssignFinish waits for ACTION_TUNER_RELEASE_TMM, and setOpen
 * then awaitOpenFinish waits for openSignal. registCallbackForReleaseResource instead forwards
 * broadcasts to caller callbacks.
 */
package jp.quavirel.px02.stationtv.mm;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * リソース制御クラス(MMB認証版).
 */
public class MmbResourceControl {
    private static final String ACTION_TUNER_RELEASE = "com.nttdocomo.mmb.android.mmbsv.action.ACTION_TUNER_RELEASE";
    private static final String ACTION_TUNER_RELEASE_TMM = "com.nttdocomo.mmb.android.mmbsv.action.ACTION_TUNER_RELEASE_TMM";

	// インスタンス
    private static MmbResourceControl	mInstance = new MmbResourceControl();

    /**
     * Any timeout at or below this value, or a null unit, makes waitEvent block with no time
     * limit.
     */
    protected static final long TIMEOUT_INFINITE = -1;		// タイムアウト 無制限

    /**
     * Holds the current one-shot latch, which resetEvent swaps for a fresh one; waitEvent and
     * signalEvent read it through this reference on each call.
     */
    private final AtomicReference<CountDownLatch> mEvent = new AtomicReference<CountDownLatch>();
    /**
     * Written on the looper thread and read by callers, hence volatile; if it is null when passed
     * to registerReceiver, broadcasts are delivered on the main thread instead.
     */
    volatile Handler mHandler = null;

    private ExecutorService mExecutorService = null;
	private BroadcastReceiver mReleaseBroadcastReceiver = null;

    /**
     * このクラスの唯一のインスタンスを取得します。
     * @return このクラスの唯一のインスタンス
     */
	public static MmbResourceControl getInstance() {
		return mInstance;
	}

	public void preProcess(Context context) {
        if (this.mExecutorService == null) {
            resetEvent();
            final CountDownLatch looperReady = new CountDownLatch(1);
            
            this.mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 4106"));
            
            this.mExecutorService.execute(new Runnable() {

                @Override
                public final void run() {
                    Looper.prepare(); // Looper作成 (Looper.myLooper()の生成)
                    Looper looper = Looper.myLooper();
                    Logger.i("Tuner Service Looper is Entered.");

                    mHandler = new Handler(looper);
                    looperReady.countDown();

                    Looper.loop(); // ループ開始
                    // End loop
                    Logger.i("Tuner Service Looper is Quit.");
                }
            });

            try {
                // Blocks until the worker has created mHandler, so code after preProcess can pass
                // it to registerReceiver; if interrupted, the flag is restored and mHandler may
                // still be null.
                looperReady.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
	public final void postProcess(Context context) {
        if (mHandler != null) {
            Looper looper = mHandler.getLooper();
            
            if (looper != null) {
                // quitSafely exists only from API 18; it still delivers messages already due,
                // while quit drops all pending ones.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    looper.quit(); // ループ終了
                } else {
                    looper.quitSafely();
                }
            }
            
            mHandler = null;
        }
            
        if (this.mExecutorService!= null) {
            this.mExecutorService.shutdown();
            
            try {
                if (!this.mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    this.mExecutorService.shutdownNow();
                }
            }
            catch (InterruptedException exception) {
                exception.printStackTrace();
                Thread.currentThread().interrupt();
            }
            
            this.mExecutorService = null;
        }
	}

    protected final boolean waitEvent() {
        return waitEvent(TIMEOUT_INFINITE, null);
    }

    /**
     * Example: waitEvent(500, TimeUnit.MILLISECONDS) returns true if signalEvent runs within 500
     * ms and false otherwise, while waitEvent(0, null) blocks until signalled because the unit is
     * null.
     */
    protected final boolean waitEvent(long timeout, TimeUnit unit) {
        CountDownLatch event = mEvent.get();
        if (event == null) {
            return false;
        }

        boolean result = false;

        try {
            if (timeout <= TIMEOUT_INFINITE || unit == null) {
                event.await();
                result = true;
            } else {
                result = event.await(timeout, unit);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // Each wait consumes the latch: a fresh one is installed whether the wait succeeded, timed
        // out or was interrupted, so a later wait needs a new signal.
        resetEvent();

        return result;
    }

    protected final void signalEvent() {
        CountDownLatch event = mEvent.get();
        if (event != null) {
            // Counts down to zero whatever the count; on an already-released latch it does
            // nothing, so repeated signals are harmless.
            while (event.getCount() > 0) {
                event.countDown();
            }
        }
    }

    private final void resetEvent() {
        // Signalling first frees any thread blocked on the old latch, which would otherwise wait
        // forever once mEvent points elsewhere.
        signalEvent();
        mEvent.set(new CountDownLatch(1));
    }

    /**
	 * リソース割り当て待ち開始関数.
	 */
	public final void setReleaseAssignReceiver(Context context) {
		cancelReaseBroadcastReceiver(context);

        // 事前処理
        this.preProcess(context);
		// BroadcastReceiver作成
        final MmbResourceControl root = this;
		this.mReleaseBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context receiveContext, Intent receiveIntent) {
				// ACTION_TUNER_RELEASE_TMM受信時のみ
				if ((ACTION_TUNER_RELEASE_TMM).equals(receiveIntent.getAction())) {
                    LoggerRTM.i("Complete release resources(Receive ACTION_TUNER_RELEASE_TMM).");
                    
					// Runs on the looper thread because the receiver is registered with mHandler;
					// it releases the thread waiting in awaitAssignFinish.
					root.signalEvent();
				}
			}
		};

		// Intentフィルター作成
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction(ACTION_TUNER_RELEASE_TMM);
		
		this.resetEvent();

		// BroadcastReceiver登録
		context.registerReceiver(this.mReleaseBroadcastReceiver, intfilter,
				null, this.mHandler);
	}

	/**
	 * リソース割り当て待ち終了関数.
	 */
	public final boolean awaitAssignFinish(Context context) {
		Logger.i("確保するまで待ち開始");
		
		boolean result = this.waitEvent();
        
		// BroadcastReceiver登録解除
		context.unregisterReceiver(this.mReleaseBroadcastReceiver);
		
		this.mReleaseBroadcastReceiver = null;
		
		// 事後処理
		this.postProcess(context);
		
		return result;
	}

	public final void registCallbackForReleaseResource(Context context, IReleaseRequest releaseReqCb, IReleaseCompleted releaseCompCb) {
		cancelReaseBroadcastReceiver(context);
        // 事前処理
        this.preProcess(context);
        
		// BroadcastReceiver作成
		this.mReleaseBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context receiveContext, Intent receiveIntent) {
				Logger.v("onReceive() start");
				
				// リソース解放要求受信時
				if((ACTION_TUNER_RELEASE).equals(receiveIntent.getAction())) {
					// With no request callback, ACTION_TUNER_RELEASE is only logged at entry and
					// exit and otherwise ignored.
					if (null != releaseReqCb) {
                        LoggerRTM.i("Receive tuner release request.");
                        
						// リソース解放要求コールバック通知
						releaseReqCb.releaseRequest();
					}
				}
				// リソース解放完了通知受信時
				else if((ACTION_TUNER_RELEASE_TMM).equals(receiveIntent.getAction())) {
                    LoggerRTM.i("Receive tuner release completed event.");
                    
					// リソース解放完了通知コールバック通知
					releaseCompCb.releaseCompleted();
				}
				Logger.v("onReceive() end");
			}
		};

		// Intentフィルター作成
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction(ACTION_TUNER_RELEASE);
		intfilter.addAction(ACTION_TUNER_RELEASE_TMM);
		
		// BroadcastReceiver登録
		context.registerReceiver(this.mReleaseBroadcastReceiver, intfilter,
				null, this.mHandler);
	}
	
	public void finish(Context context) {
        // リソース解除待ちのデリゲートを登録解除
        this.cancelReaseBroadcastReceiver(context);
        
        // 事後処理
        this.postProcess(context);
	}
	
	public void cancelReaseBroadcastReceiver(Context context) {
        try {
            if (this.mReleaseBroadcastReceiver != null) {
                // BroadcastReceiver登録解除
                context.unregisterReceiver(this.mReleaseBroadcastReceiver);
                
                this.mReleaseBroadcastReceiver = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}
	public void openSignal() {
		this.signalEvent();
	}

	/**
	 * Pair with setOpen before and openSignal from another thread; the looper is torn down after
	 * the wait whatever its result.
	 */
	public final boolean awaitOpenFinish(Context context, long timeout, TimeUnit unit) {
		Logger.i("Openするまで待ち開始");
        
		boolean result = this.waitEvent(timeout, unit);
        
		this.postProcess(context);
		
		return result;
	}
	
	public final void setOpen(Context context) {
		this.preProcess(context);

		// Needed even after preProcess: when the executor already existed, preProcess skips its
		// own reset, and this still gives the coming wait a fresh latch.
		this.resetEvent();
	}
}

/*
 * Times one outstanding tuner service message at a time on a background thread: startMonitoring
 * arms it with a message id, stopMonitoring disarms it, and if no stop arrives within the
 * configured timeout the callback gets that id. A timeout of zero or less disables monitoring
 * entirely, so no thread starts and every public method returns at once. Start and stop signals
 * pass to the thread through CountDownLatch fields, all guarded by one static lock.
 * finishMonitoringThread ends the thread and blocks until it has exited.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public class TunerServiceMonitor {

    /**
     * Static, so every instance shares this lock even though the guarded fields belong to each
     * instance.
     */
    private static final Object sLock_ = new Object();

    private final int timeout_msec_ = AppSettingLoader.getInstance()
            .getTunerServiceMonitoringTimeoutMsec();
    private final IDelegate.IAction1<Integer> timeout_callback_;
    private final boolean isEnabledMonitoring_;

    private State state_ = State.Finish; // 監視スレッドの開始時にIdleへ遷移する
    private int message_id_ = -1;
    /**
     * thread_latch_ wakes the thread and is replaced after each wake; latch_ is the per-message
     * wait released by stop or finish; thread_finish_latch_ signals that the thread has exited.
     */
    private CountDownLatch thread_latch_ = null;
    private CountDownLatch thread_finish_latch_ = null;
    private CountDownLatch latch_ = null;

    public TunerServiceMonitor(IDelegate.IAction1<Integer> timeout_callback) {
        timeout_callback_ = timeout_callback;
        isEnabledMonitoring_ = (timeout_msec_ > 0);

        Logger.d("call: isEnabled="
                + isEnabledMonitoring_
                + ", timeout=" + timeout_msec_);

        if (!isEnabledMonitoring_) {
            return;
        }

        // Thread 生成処理
        final CountDownLatch thread_create_latch = new CountDownLatch(1); // スレッド生成完了待機用
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("Start TunerService Monitoring Thread");

                synchronized (sLock_) {
                    state_ = State.Idle;
                    thread_latch_ = new CountDownLatch(1);
                    thread_finish_latch_ = new CountDownLatch(1);

                    latch_ = null;
                }
                thread_create_latch.countDown();

                while (true) {
                    synchronized (sLock_) {
                        if (state_ == State.Finish) {
                            break;
                        }
                    }

                    try {
                        // Blocks until startMonitoring or finishMonitoringThread counts the latch
                        // down.
                        thread_latch_.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    final int monitored_id;
                    synchronized (sLock_) {
                        thread_latch_ = null;
                        // A new wake latch is made before checking the state, so a signal arriving
                        // while a message is being timed is kept for the next pass.
                        thread_latch_ = new CountDownLatch(1);

                        // Woken by finish rather than start: the loop top then sees Finish and
                        // breaks.
                        if (state_ != State.Running) {
                            continue;
                        }

                        latch_ = null;
                        latch_ = new CountDownLatch(1);
                        // The id is copied under the lock so a later startMonitoring cannot change
                        // which id this pass reports.
                        monitored_id = message_id_;
                    }

                    boolean timeout = false;
                    try {
                        // await returns false when neither stop nor finish released latch_ in
                        // time; with a 5000 ms setting, a message not stopped within 5 s is
                        // reported.
                        timeout = !latch_.await(timeout_msec_, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // 割り込まれた場合もタイムアウトとして扱う
                        timeout = true;
                    }

                    if (timeout) {
                        LoggerRTM.e("message(" + monitored_id + ") is timeout");
                        // The callback runs on the monitor thread, outside the lock.
                        if (timeout_callback_ != null) {
                            timeout_callback_.invoke(monitored_id);
                        }
                    }
                }

                Logger.d("Finish TunerService Monitoring Thread");
                // Lets finishMonitoringThread return once the loop has ended.
                thread_finish_latch_.countDown();
            }
        }, "PT 4107").start();

        try {
            thread_create_latch.await(); // スレッドの生成を待つ
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void finishMonitoringThread() {
        if (!isEnabledMonitoring_) {
            return;
        }

        synchronized (sLock_) {
            state_ = State.Finish;
            // Releasing a pending wait stops the thread from sitting out the rest of the timeout
            // before it sees Finish.
            if (latch_ != null) {
                latch_.countDown();
            }
            thread_latch_.countDown();
        }

        // 待機用Threadの終了を待つ
        try {
            thread_finish_latch_.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void startMonitoring(int message_id) {
        if (!isEnabledMonitoring_) {
            return;
        }

        synchronized (sLock_) {
            message_id_ = message_id;
            state_ = State.Running;
            // If a message is already being timed, this signal is held in the fresh wake latch,
            // and the thread re-arms with the new id once the current wait ends.
            thread_latch_.countDown();
        }
    }

    public void stopMonitoring() {
        if (!isEnabledMonitoring_) {
            return;
        }

        synchronized (sLock_) {
            // Keeps Finish so a late stop cannot revive a finishing thread; releasing latch_ ends
            // the current wait without a timeout.
            if (state_ != State.Finish) {
                state_ = State.Idle;
            }
            if (latch_ != null) {
                latch_.countDown();
            }
        }
    }

    private enum State {
        Idle, Running, Finish;
    }
}

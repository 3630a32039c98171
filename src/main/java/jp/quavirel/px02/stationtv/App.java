/*
 * Sets up process-wide services once at startup and exposes the single application object through
 * a static accessor. onCreate gives the settings their context, configures both loggers and
 * optional file logging, names the shared preferences and hooks the common dialog key listener
 * into AlertDialogFragment. It then installs a crash-logging handler and a shutdown hook, and
 * gives tuner service processes their own WebView data directory. restart, isRestarting and
 * started share one flag, so a relaunch is requested only once until started clears it.
 * startReservationServiceIfFirstBoot keeps its own flag, so after one successful start every later
 * call does nothing.
 */
package jp.quavirel.px02.stationtv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IFunc1;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.FileLogListener;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * アプリケーションクラス
 */
public final class App extends MultiDexApplication {
/**
 * 外部サービスアプリのWebView保存データわけるために指定する接尾辞
 */
    private static final String webviewSuffixForTunerService = "srv";

    /**
     * Filled by the constructor, which Android runs before onCreate; getInstance returns null
     * until then.
     */
    private static final AtomicReference<App> sInstance = new AtomicReference<App>();
    /**
     * Atomic so a value written on one thread is seen by isRestarting and restart on any other.
     */
    private final AtomicBoolean mIsRestarting = new AtomicBoolean(false);
    /**
     * Becomes true only when ReservationUtility.transfer reports success, so a failed attempt
     * leaves it false and a later call tries again.
     */
    private boolean mIsReservationServiceStarted = false;

    public App() {
        sInstance.set(this);
    }

    public static final App getInstance() {
        return sInstance.get();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Done before the settings are read to decide on file logging further down.
        AppGeneralSetting.setContext(this.getApplicationContext());

        Logger.setTag(this.getString(jp.quavirel.px02.stationtv.localtuner.full.app.R.string.app_name));
        Logger.setIsDebuggable(AndroidUtility.isDebuggable(this));
        //--------------------------------------------------
        // RTMロガーの設定
        //--------------------------------------------------
        LoggerRTM.setTag(this.getString(jp.quavirel.px02.stationtv.localtuner.full.app.R.string.app_name));

        // The file listener is attached before the version and Begin lines, so those first entries
        // also reach the file; its folder is the app-specific external files directory named
        // Logger.
        if (AppGeneralSetting.getInstance().isLoggingToFile()) {
            FileLogListener fileLogListener = new FileLogListener();
            fileLogListener.setDirectory(this.getExternalFilesDir(Logger.class.getSimpleName()).getPath());
            fileLogListener.setEncoding(Charset.forName("UTF-8"));
            Logger.addListener(fileLogListener);
        }

        LoggerRTM.i("version: " + AndroidUtility.getVersionName(this.getApplicationContext()));
        Logger.d("Begin.");

        DefaultSharedPreferences.setName(DefaultSharedPreferences.getDefaultName(this.getApplicationContext()));
        // AlertDialogFragment のダイアログにも LTDialogUtility と同じ共通キー処理を渡す
        AlertDialogFragment.setFuncToGetCommonDialogKeyListener(new IFunc1<Activity, DialogInterface.OnKeyListener>() {
            @Override
            public DialogInterface.OnKeyListener invoke(Activity activity) {
                return LTDialogUtility.getCommonDialogKeyListener(activity);
            }
        });
        // onCreate runs once per process, so the handler chain and the shutdown hook are installed
        // only once.
        this.setupUncaughtExceptionHandler();
        this.setupShutdownHook();
        // From API 28 one WebView data directory cannot be shared by several processes of an app,
        // so a process whose name contains TunerService gets its own suffix; this must happen
        // before that process first uses a WebView.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = AndroidUtility.getProcessName(this);
            if (null != processName && processName.contains("TunerService")) {
                WebView.setDataDirectorySuffix(webviewSuffixForTunerService);
            }
        }
    }

    /**
     * ActivityFinishEvent is published on every call, even while a restart is pending, but the
     * launcher intent is sent only while the flag is clear; the flag is set after startActivity
     * returns, so if that call throws, the flag stays clear.
     */
    public final void restart() {
        Logger.w("LTFirstActivity was not launched.");
        EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();

        if (mIsRestarting.get()) {
            return;
        }

        Intent intent = IntentFactory.createLauncher(this, IReservationConstant.Transition.APPLICATION); // Intentを生成
        this.startActivity(intent);
        mIsRestarting.set(true);
    }

    public final boolean isRestarting() {
        return mIsRestarting.get();
    }

    /**
     * Clears the restart flag, so the next restart call may launch again.
     */
    public final void started() {
        mIsRestarting.set(false);
    }

    /**
     * Returns true only on the call whose transfer succeeds; after that every call logs and
     * returns false without sending an intent.
     */
    public final boolean startReservationServiceIfFirstBoot() {
        if (mIsReservationServiceStarted) {
            Logger.i("Reservation service was already started.");
            return false;
        }

        Intent intent = IntentFactory.createReentry(this, IReservationConstant.Transition.APPLICATION);
        mIsReservationServiceStarted = ReservationUtility.transfer(this, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);

        return mIsReservationServiceStarted;
    }

    /**
     * Wraps whichever default handler existed before: the throwable is logged through LoggerRTM
     * first, then passed on so the earlier handling still runs; with no earlier handler it is only
     * logged.
     */
    private final void setupUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable ex) {
                LoggerRTM.e(ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Registers a thread named ShutdownHook that logs a warning when the runtime runs its shutdown
     * hooks.
     */
    private final void setupShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public final void run() {
                Logger.w("System Exited.");
            }
        }, "ShutdownHook"));
    }

    /**
     * Always returns 0.
     */
    public static final int getAppStyle() {
        return 0;
    }
}

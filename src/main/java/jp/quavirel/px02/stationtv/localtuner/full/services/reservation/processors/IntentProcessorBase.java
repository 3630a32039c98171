/*
 * Runs a reservation intent through preProcess, processIntent and postProcess, optionally
 * connecting to the tuner service first on a dedicated looper thread. processIntent starts a
 * single-thread executor that prepares a Looper, builds a TunerManager with its message handler,
 * binds it and loops, while the calling thread blocks on one auto-reset event. handle() runs on
 * that looper thread, stores each reply (tuner states, assign types, connect result, recording id)
 * in atomic fields and signals the event. Helper methods send one request and then await that same
 * event, so only one request may be outstanding at a time. reembody tears down the manager, looper
 * and executor and clears the shared reply state before each run and after postProcess.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo.ScheduleStateT;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction1;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.threading.ISynchronousEvent.ResetMode;
import jp.quavirel.px02.stationtv.commonLib.threading.SynchronousEvent;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationResultDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.FailState;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationWarningUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * Subclasses supply onProcessIntent and may override the hooks; the lifecycle and message-handling
 * methods are final, so the order of steps around the hooks is fixed here.
 */
abstract class IntentProcessorBase implements IIntentProcessor, TunerManager.IMessageHandler {

  //////////////////////////////////////////////////////////
  //      Private Fields
  //////////////////////////////////////////////////////////
  private final String mTag;

  /**
   * The single request/reply signal shared by processIntent, handle() and every helper that awaits
   * a reply; it is created unsignaled with ResetMode.Auto.
   */
  private final SynchronousEvent mEvent;
  /**
   * Written by the looper thread and read from the calling thread and from handle(), so it is held
   * in an AtomicReference; null means no tuner connection exists.
   */
  private final AtomicReference<TunerManager> mTunerManager;
  /**
   * Last tuner states from a GET_STATE reply; null after reembody until a new reply arrives.
   */
  private final AtomicReference<EnumSet<TunerStateManager.TunerState>> mTunerStates;
  /**
   * Last assign types from a GET_STATE reply; null after reembody.
   */
  private final AtomicReference<EnumSet<AssignType>> mAssignTypes;
  /**
   * Last connect result from a CONNECT_DEVICE or CHECK_RESOURCE reply.
   */
  private final AtomicReference<ConnectDeviceResult> mConnectDeviceResult;
  /**
   * Last recording id reply; reembody sets it to Integer.MIN_VALUE, which also stands for a -1
   * reply.
   */
  private final AtomicInteger mRecordingId;

  /**
   * Bind attempts left after a timeout; processIntent sets it to 10, so up to 11 bind attempts are
   * made in total.
   */
  private int mBindRetryCount;
  private ExecutorService mExecutorService;
  /**
   * Set when onTunerDied or finish schedules a reentry intent; while it is set, onPostProcess
   * leaves the timeout reentry alarm in place.
   */
  private boolean mIsRegisteredReentyIntent;

  ////////////////////////////////////////////////////
  //    Constructor
  ////////////////////////////////////////////////////
  public IntentProcessorBase() {
    // The identity string is the key used both to register and to unregister this processor as a
    // notify-message receiver.
    mTag = toString();

    // Created unsignaled, so the first awaitEvent blocks until handle() or a bind failure signals.
    mEvent = new SynchronousEvent(false, ResetMode.Auto);
    mTunerManager = new AtomicReference<TunerManager>();
    mTunerStates = new AtomicReference<EnumSet<TunerStateManager.TunerState>>();
    mAssignTypes = new AtomicReference<EnumSet<AssignType>>();
    mConnectDeviceResult = new AtomicReference<ConnectDeviceResult>();
    mRecordingId = new AtomicInteger();

    mBindRetryCount = 0;
    mExecutorService = null;
    mIsRegisteredReentyIntent = false;
  }

  ////////////////////////////////////////////////////
  //    Override of IIntentProcessor
  ////////////////////////////////////////////////////
  @Override
  public final void preProcess(final Context context) {
    // Clears any manager, executor or reply left from an earlier run before the subclass hook sees
    // this instance.
    reembody();

    onPreProcess(context);
  }

  @Override
  public final void processIntent(final Context context, final Intent intent) {
    // Only subclasses that return true from isUseTunerService get a tuner connection; otherwise
    // onProcessIntent runs at once.
    if (isUseTunerService()) {
      // Drops any stale signal so the await below is released only by this run's registration
      // reply or bind failure.
      mEvent.reset();

      // One thread is enough because it stays inside Looper.loop for the whole run and carries
      // every handler callback.
      mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3204"));
      mExecutorService.execute(new Runnable() {
        @Override
        public final void run() {
          // The MessageHandler is built on this thread's Looper, so handle() and the TunerManager
          // callbacks all run on this thread.
          Looper.prepare();
          final Looper looper = Looper.myLooper();
          Logger.i("Tuner Service Looper is Entered.");

          final TunerManager.MessageHandler handler = new TunerManager.MessageHandler(looper, IntentProcessorBase.this, context.getClassLoader());
          final TunerManager tunerManager = new TunerManager(context, handler);
          // A dead tuner service leads to onTunerDied, which schedules a reentry and kills this
          // process.
          tunerManager.setOnDied(new IAction() {
            @Override
            public final void invoke() {
              onTunerDied();
            }
          });
          tunerManager.setOnDisconnected(new IAction1<ComponentName>() {
            @Override
            public final void invoke(final ComponentName name) {
              onTunerDisconnected(name);
            }
          });

          // The hook runs before the manager is published and before binding, so a subclass can
          // configure it before any message arrives.
          onTunerCreated(context, intent, tunerManager);

          // Published before bind so that handle() can reach the manager when SERVICE_CONNECTED
          // arrives.
          mTunerManager.set(tunerManager);

          mBindRetryCount = 10;
          // On each bind timeout: while retries remain it decrements the count and restarts with
          // unbind, stop, start and bind; at zero it unbinds, quits the looper to end this
          // thread's loop and signals so the waiting caller moves on.
          tunerManager.setOnBindTimeouted(new IAction1<ComponentName>() {
            @Override
            public final void invoke(final ComponentName name) {
              // bind再試行の確認
              if (mBindRetryCount == 0) {
                tunerManager.unbind();

                final TunerManager.MessageHandler handler = tunerManager.getHandler();
                if (handler == null) {
                  return;
                }

                final Looper looper = handler.getLooper();
                if (looper != null) {
                  looper.quit();
                }

                // bind失敗の通知
                signalEvent();
                return;
              }

              // bindの再試行
              --mBindRetryCount;
              tunerManager.unbind();
              tunerManager.stop();
              tunerManager.start();
              tunerManager.bind();
            }
          });
          tunerManager.start();
          tunerManager.bind();

          // Blocks until the looper is quit, either by reembody or by the bind-failure path.
          Looper.loop();
          Logger.i("Tuner Service Looper is Quit.");
        }
      });

      // Released by the REGISTER_NOTIFY_MESSAGE_RECEIVER reply, i.e. after bind, connect and
      // receiver registration, or by the final bind timeout.
      awaitEvent();
    }

    // Runs on the calling thread whether or not a tuner connection was made.
    onProcessIntent(context, intent);
  }

  @Override
  public final void postProcess(final Context context) {
    // The finally block makes teardown happen even when onPostProcess throws.
    try {
      // プロセス
      onPostProcess(context);
    } finally {
      // 初期化
      reembody();
    }
  }

  ////////////////////////////////////////////////////
  //    Override of TunerManager.IMessageHandler
  ////////////////////////////////////////////////////
  @Override
  public final void handle(final TunerManager.TunerMessage message, final Message msg) {
    // Runs on the looper thread; getTunerManager is non-null here because the manager is published
    // before bind.
    final TunerManager tunerManager = getTunerManager();

    switch (message) {
      // Registration is chained after connection; its reply is what releases the await in
      // processIntent.
      case SERVICE_CONNECTED:
        tunerManager.sendRegisterNotifyMessageReceiver(mTag);
        break;
      case REGISTER_NOTIFY_MESSAGE_RECEIVER:
        signalEvent();
        break;
      // The result is stored, then the DB connection is chained; the signal waits for CONNECT_DB,
      // so a waiter sees both steps done, even when the connect failed.
      case CONNECT_DEVICE:
        handleConnectDeviceMessage(message, msg);
        tunerManager.sendConnectDb();
        break;
      case CONNECT_DB:
        signalEvent();
        break;
      case GET_STATE:
        final Bundle data = msg.getData();

        // Tuner states travel under the key of EnumSet's simple name, and assign types under
        // "EnumSetAssign".
        final EnumSet<TunerState> tunerStates = (EnumSet<TunerState>) data.getSerializable(EnumSet.class.getSimpleName());
        mTunerStates.set(tunerStates);

        final EnumSet<AssignType> assignTypes = (EnumSet<AssignType>) data.getSerializable("EnumSetAssign");
        mAssignTypes.set(assignTypes);

        signalEvent();
        break;
      // Unlike CONNECT_DEVICE, a resource check stores the result and signals at once without
      // connecting the DB.
      case CHECK_RESOURCE:
        handleConnectDeviceMessage(message, msg);
        signalEvent();
        break;
      case UPDATE_RESERVATION:
        signalEvent();
        break;
      case REMOVE_RESERVATION:
        signalEvent();
        break;
      case GET_RESERVATION_RECORDING_ID:
        // A -1 reply is mapped to the same Integer.MIN_VALUE used after a reset: arg1 -1 gives
        // Integer.MIN_VALUE, while arg1 42 gives 42.
        final int recordingId = (msg.arg1 == -1)
            ? Integer.MIN_VALUE
            : msg.arg1;
        mRecordingId.set(recordingId);
        signalEvent();
        break;
      default:
        break;
    }

    // The subclass hook runs for every message, after the base class has stored and signaled.
    onHandle(message, msg);
  }

  ////////////////////////////////////////////////////
  //    Protected Methods
  ////////////////////////////////////////////////////
  protected final boolean awaitEvent() {
    // Blocks until the next signal; the boolean comes straight from the shared event.
    return mEvent.await();
  }

  /**
   * Same as awaitEvent but bounded by the given timeout.
   */
  protected final boolean awaitEvent(final long timeout, final TimeUnit unit) {
    return mEvent.await(timeout, unit);
  }

  protected final boolean signalEvent() {
    return mEvent.signal();
  }

  //////////////////////////////////////////////////
  //      Protected Methods
  //////////////////////////////////////////////////
  protected final boolean transfer(final Context context, final IntentType intentType, final Intent... intents) {
    // Schedules the intents without a trigger time through ReservationUtility.
    return ReservationUtility.transfer(context, intentType, intents);
  }

  /**
   * Schedules the intents for the given trigger time in epoch milliseconds.
   */
  protected final boolean transfer(final Context context, final long triggerAtMillis, final IntentType intentType, final Intent... intents) {
    return ReservationUtility.transfer(context, triggerAtMillis, intentType, intents);
  }

  protected final void cancelTransfer(final Context context, final IntentType intentType, final Intent... intents) {
    ReservationUtility.cancelTransfer(context, intentType, intents);
  }

  /**
   * Maps the saved segment setting to a tuner segment type; any value outside 0 to 3 falls back to
   * fixed one-seg, e.g. 5 gives TUNER_FIXED_ONESEG.
   */
  protected final SegmentTypeT getLatestSegmentType(final Context context) {
    if (context == null) {
      throw new NullPointerException("Context Object is null.");
    }

    final LTSharedPreferences pref = LTSharedPreferences.getInstance();
    final int segmentType = pref.getSegmentTypeSetting(context);

    // 0, 1: automatic segment change / 2: fixed one-seg / 3: fixed full-seg
    switch (segmentType) {
      case 2:
        return SegmentTypeT.TUNER_FIXED_ONESEG;
      case 3:
        return SegmentTypeT.TUNER_FIXED_FULLSEG;
      case 0:
      case 1:
        return SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE;
      default:
        return SegmentTypeT.TUNER_FIXED_ONESEG;
    }
  }

  protected final ConnectDeviceResult getConnectDeviceResult() {
    // Falls back to UNKNOWN when no connect reply has been stored.
    final ConnectDeviceResult result = Utility.nvl(mConnectDeviceResult.get(), ConnectDeviceResult.UNKNOWN);
    return result;
  }

  protected final FailState validateConnectDevice(final ReservationType reservationType) {
    return validateConnectDevice(reservationType, getConnectDeviceResult());
  }

  /**
   * Only NO_ERROR and ACQUIRED count as success; other results map by reservation type, e.g.
   * ERROR_ALREADY_USED_STRONG gives WATCH_CONFLICT for WATCH, and UNKNOWN gives
   * RECORDING_ENCOUNTERED_PROBLEM for RECORDING.
   */
  protected final FailState validateConnectDevice(final ReservationType reservationType, final ConnectDeviceResult connectDeviceResult) {
    if (reservationType == null) {
      throw new NullPointerException("ReservationType Enum Object is null.");
    }
    if (connectDeviceResult == null) {
      throw new NullPointerException("ConnectDeviceResult Enum Object is null.");
    }

    switch (connectDeviceResult) {
      case NO_ERROR:
      case ACQUIRED:
        return FailState.SUCCEED;
      case ERROR_ALREADY_USED_CONFIRM:
      case ERROR_ALREADY_USED_STRONG:
      case ERROR_FAIL_REQUEST_RESOURCE:
        switch (reservationType) {
          case RECORDING:
            return FailState.RECORDING_CONFLICT_BEFORE_EXCUTE;
          default:
            return FailState.WATCH_CONFLICT;
        }
      case ERROR_TUENR_RESTRICT:
        switch (reservationType) {
          case RECORDING:
            return FailState.RECORDING_TUNER_RESTRICTED;
          default:
            return FailState.WATCH_TUNER_RESTRICTED;
        }
      default:
        switch (reservationType) {
          case RECORDING:
            return FailState.RECORDING_ENCOUNTERED_PROBLEM;
          default:
            return FailState.UNKNOWN;
        }
    }
  }

  protected final TunerManager getTunerManager() {
    final TunerManager tunerManager = mTunerManager.get();
    return tunerManager;
  }

  /**
   * Returns null when no tuner connection exists.
   */
  protected final Set<TunerManager.TunerMessage> getInvalidMessages() {
    final TunerManager tunerManager = getTunerManager();
    if (tunerManager == null) {
      return null;
    }

    final Set<TunerManager.TunerMessage> invalidMessages = tunerManager.getInvalidMessages();
    return invalidMessages;
  }

  /**
   * Reads only the last stored GET_STATE reply, so callers first send GET_STATE and await, as
   * isApplicationPreviewing does.
   */
  protected final boolean containsTunerStatesAny(final TunerState... args) {
    final EnumSet<TunerStateManager.TunerState> tunerStates = mTunerStates.get();

    final boolean result = Utility.containsAny(tunerStates, args);
    return result;
  }

  protected final boolean containsTunerStatesAll(final TunerState... args) {
    final EnumSet<TunerStateManager.TunerState> tunerStates = mTunerStates.get();

    final boolean result = Utility.containsAll(tunerStates, args);
    return result;
  }

  protected final boolean containsAssignTypesAny(final AssignType... args) {
    final EnumSet<AssignType> assignTypes = mAssignTypes.get();

    final boolean result = Utility.containsAny(assignTypes, args);
    return result;
  }

  protected final boolean containsAssignTypesAll(final AssignType... args) {
    final EnumSet<AssignType> assignTypes = mAssignTypes.get();

    final boolean result = Utility.containsAll(assignTypes, args);
    return result;
  }

  /**
   * Asks the service for its current state and counts a TV_PREVIEW assignment or an SD device
   * connection in either segment as previewing; without a manager it returns false.
   */
  protected final boolean isApplicationPreviewing() {
    final TunerManager tunerManager = getTunerManager();
    if (tunerManager == null) {
      return false;
    }

    // 現状確認
    tunerManager.sendGetState();

    // 応答待機
    awaitEvent();

    final AssignType[] prevAssignTypes = new AssignType[] { AssignType.TV_PREVIEW };
    final TunerState[] prevTunerStates = new TunerState[] {
      TunerState.SD_DEVICE_CONNECT_ONESEG,
      TunerState.SD_DEVICE_CONNECT_FULLSEG
    };

    // プレビュー中か否かの判定
    final boolean isPreviewing = containsAssignTypesAny(prevAssignTypes)
        || containsTunerStatesAny(prevTunerStates);

    return isPreviewing;
  }

  /**
   * No method here requests the id; it holds the last GET_RESERVATION_RECORDING_ID reply, or
   * Integer.MIN_VALUE.
   */
  protected final int getRecordingId() {
    final int recordingId = mRecordingId.get();
    return recordingId;
  }

  protected final void connectDeviceWithRetry(final Context context, final AssignType assignType,
      final AirTunerServiceMessageList.Service.ConnectRequest request) {
    // Uses three attempts by default.
    connectDeviceWithRetry(context, assignType, request, 3);
  }

  protected final void connectDeviceWithRetry(final Context context, final AssignType assignType,
      final AirTunerServiceMessageList.Service.ConnectRequest request, final int retryCount) {
    if (context == null) {
      throw new NullPointerException("Context Object is null.");
    }
    if (assignType == null) {
      throw new NullPointerException("AssignType Enum Object is null.");
    }
    if (request == null) {
      throw new NullPointerException("ConnectRequest Enum Object is null.");
    }

    final TunerManager tunerManager = getTunerManager();
    if (tunerManager == null) {
      return;
    }

    final SegmentTypeT segmentType = getLatestSegmentType(context);
    // A send that returns false goes straight to the next attempt with no wait; a reply other than
    // ERROR_SERVICE_CONNECTED_FAIL ends the loop. With 3 attempts that all reply with that error,
    // it waits three times 15 s, about 45 s, and leaves the last result in getConnectDeviceResult.
    for (int count = 0; count < retryCount; count++) {
      if (tunerManager.sendConnectDevice(segmentType, assignType, request)) {
        // 応答待機
        awaitEvent();

        // サービス接続失敗の場合のみ再試行する
        final ConnectDeviceResult connectDeviceResult = getConnectDeviceResult();
        if (!ConnectDeviceResult.ERROR_SERVICE_CONNECTED_FAIL.equals(connectDeviceResult)) {
          return;
        }

        Logger.i("Wait for next connecting device... (retry count = [%d])", count);
        Utility.sleep(15L, TimeUnit.SECONDS);
      }
    }
  }

  //////////////////////////////////////////////////
  //      Protected Methods Abstract or Virtual Methods
  //////////////////////////////////////////////////
  protected abstract void onProcessIntent(final Context context, final Intent intent);

  /**
   * Defaults to no tuner connection.
   */
  protected boolean isUseTunerService() {
    return false;
  }

  protected void onTunerCreated(final Context context, final Intent intent, final TunerManager tunerManager) {
  }

  protected void onHandle(final TunerManager.TunerMessage message, final Message msg) {
  }

  /**
   * Schedules a DEATH_RECIPIENT reentry one second ahead, clears all notifications, releases the
   * logger and kills this process, so no code runs after it.
   */
  protected void onTunerDied() {
    final App app = App.getInstance();
    final Intent intent = IntentFactory.createReentry(app, Transition.DEATH_RECIPIENT);
    final Calendar calendar = GregorianCalendar.getInstance();

    calendar.add(Calendar.SECOND, 1);
    transfer(app, calendar.getTimeInMillis(), IntentType.SERVICE_VIA_RECEIVER, intent);
    // Set before the kill, matching the rule that a registered reentry keeps the timeout alarm.
    mIsRegisteredReentyIntent = true;

    // 通知
    NotificationUtility.cancelAll(app);
    NotificationWarningUtility.cancelAll(app);

    LoggerRTM.e("Reservation Service has exited, because Tuner Service has died.");
    Logger.release();

    final int pid = android.os.Process.myPid();
    android.os.Process.killProcess(pid);
  }

  protected void onTunerDisconnected(final ComponentName name) {
  }

  /**
   * When a subclass names a timeout transition, a reentry is scheduled 10000 ms ahead as a
   * watchdog; onPostProcess cancels it unless another reentry was registered.
   */
  protected void onPreProcess(Context context) {
    Transition transition = getUseTimeoutTransition();
    if (transition != null) {
      final Intent intent = IntentFactory.createReentry(context, transition);
      transfer(context, System.currentTimeMillis() + 10000, IntentType.SERVICE_VIA_RECEIVER, intent);
    }
  }

  protected void onPostProcess(Context context) {
    // A reentry registered during the run keeps the watchdog alarm; otherwise the watchdog reentry
    // built from the same transition is cancelled.
    if (!mIsRegisteredReentyIntent) {

      Transition transition = getUseTimeoutTransition();
      if (transition != null) {
        final Intent intent = IntentFactory.createReentry(context, transition);
        cancelTransfer(context, IntentType.SERVICE_VIA_RECEIVER, intent);
      }
    }

    // Cleared so the next run starts without a registered reentry.
    mIsRegisteredReentyIntent = false;
  }

  /**
   * Returning null disables the watchdog reentry.
   */
  protected Transition getUseTimeoutTransition() {
    return null;
  }

  //////////////////////////////////////////////////
  //      Private Methods
  //////////////////////////////////////////////////
  private final void handleConnectDeviceMessage(final TunerManager.TunerMessage message, final Message msg) {
    if (msg == null) {
      return;
    }

    final ConnectDeviceResult connectDeviceResult = Utility.nvl(ConnectDeviceResult.fromValue(msg.arg1), ConnectDeviceResult.UNKNOWN);
    mConnectDeviceResult.set(connectDeviceResult);

    // The recording type is used only to classify the log line; success depends only on the result
    // being NO_ERROR or ACQUIRED.
    final FailState failState = validateConnectDevice(ReservationType.RECORDING);
    if (FailState.SUCCEED.equals(failState)) {
      Logger.i("%1$s (%2$d) Result = [%3$s (%4$s)]", message, message.getId(), connectDeviceResult, "Successful");
    } else {
      Logger.w("%1$s (%2$d) Result = [%3$s (%4$s)]", message, message.getId(), connectDeviceResult, "Failed");
    }
  }

  /**
   * Tears down the tuner connection and then clears every stored reply; it does nothing to the
   * connection when no manager is set.
   */
  private final void reembody() {
    new IAction() {
      // API 18 is needed for Looper.quitSafely below.
      @TargetApi(18)
      @Override
      public final void invoke() {
        final TunerManager tunerManager = getTunerManager();
        if (tunerManager == null) {
          return;
        }

        // The field is cleared and the callbacks detached first, so teardown does not reach
        // onTunerDied or onTunerDisconnected.
        mTunerManager.set(null);
        tunerManager.setOnDied(null);
        tunerManager.setOnDisconnected(null);
        // Unregisters with the same mTag used at SERVICE_CONNECTED.
        tunerManager.sendUnregisterNotifyMessageReceiver(mTag);
        tunerManager.unbind();
        tunerManager.stop();

        final TunerManager.MessageHandler handler = tunerManager.getHandler();
        if (handler != null) {
          final Looper looper = handler.getLooper();
          if (looper != null) {
            // quitSafely, available from API 18, lets messages already due be handled; older
            // versions quit at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
              looper.quit();
            } else {
              looper.quitSafely();
            }
          }
        }

        // Gives the looper thread up to 1000 ms to leave Looper.loop before forcing shutdownNow.
        if (mExecutorService != null) {
          mExecutorService.shutdown();
          try {
            if (!mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
              Logger.w("await termination timeout, shutdownNow.");
              mExecutorService.shutdownNow();
            }
          } catch (final InterruptedException e) {
            e.printStackTrace();
          }
          mExecutorService = null;
        }
      }
    }.invoke();

    // Drops any leftover signal so the next await waits for a fresh reply.
    mEvent.reset();
    mTunerStates.set(null);
    mAssignTypes.set(null);
    // After a reset the stored result is UNKNOWN until a reply arrives.
    mConnectDeviceResult.set(ConnectDeviceResult.UNKNOWN);
    // Integer.MIN_VALUE marks that no recording id is known.
    mRecordingId.set(Integer.MIN_VALUE);
  }

  /**
   * For RECORDING it needs a tuner manager, asks for the state and skips the notice while a
   * reservation recording is running or pending; if not, SUCCEED posts an alarm and any other
   * state posts an alert. WATCH always posts an alarm, and other types do nothing.
   */
  protected final void alarm(final Context context, final ReservationType reservationType, final AlarmType alarmType, final FailState failState) {
    if (context == null) {
      throw new NullPointerException("Context Object is null.");
    }

    if (reservationType == null) {
      throw new NullPointerException("ReservationType Enum Object is null.");
    }
    if (alarmType == null) {
      throw new NullPointerException("AlarmType Enum Object is null.");
    }
    if (failState == null) {
      throw new NullPointerException("FailState Enum Object is null.");
    }

    switch (reservationType) {
      case RECORDING:
        final TunerManager tunerManager = getTunerManager();
        if (tunerManager == null) {
          throw new NullPointerException("TunerManager Object is null.");
        }

        // 現状確認
        tunerManager.sendGetState();

        // 応答待機
        awaitEvent();

        final TunerState[] recordingStates = new TunerState[] { TunerState.RESERVATION_RECORD, TunerState.RESERVATION_RECORD_PENDING };
        final boolean isReservationRecording = containsTunerStatesAny(recordingStates);
        Logger.i("Reservation Recording = [%s]", isReservationRecording);

        if (isReservationRecording) {
          Logger.w("Alarm Skipped. (Alarm Type = [%s], Reservation Type = [%s], Reservation Recording = [%s])", alarmType, reservationType, isReservationRecording);
          break;
        } else {
          if (FailState.SUCCEED.equals(failState)) {
            NotificationUtility.alarm(context, reservationType, alarmType);
          } else {
            NotificationUtility.alert(context, failState);
          }
        }
        break;
      case WATCH:
        NotificationUtility.alarm(context, reservationType, alarmType);
        break;
      default:
        break;
    }
  }

  /**
   * Posts the watching notice only for WATCH; the intent must be non-null, while the entity is
   * passed on unchecked.
   */
  protected final void alarmForWatching(final Context context, final ReservationType reservationType, final AlarmType alarmType, final Intent intent,
      final LTReservationEntity entity) {
    if (context == null) {
      throw new NullPointerException("Context Object is null.");
    }
    if (alarmType == null) {
      throw new NullPointerException("AlarmType Enum Object is null.");
    }
    if (intent == null) {
      throw new NullPointerException("PendingIntent is null.");
    }

    if (reservationType == ReservationType.WATCH) {
      NotificationUtility.alarmForWatching(context, reservationType, alarmType, intent, entity);
    }
  }

  /**
   * Records a recording result, then removes a one-off reservation or updates a weekly one,
   * schedules an optional reentry and cancels the reservation notifications; each service request
   * awaits its reply.
   */
  protected final void finish(final Context context, final LTReservationEntity entity, final FailState failState, final Transition transition) {
    if (context == null) {
      throw new NullPointerException("Context Object is null.");
    }
    if (entity == null) {
      throw new NullPointerException("Entity Object is null.");
    }
    if (failState == null) {
      throw new NullPointerException("FailState Enum Object is null.");
    }

    final TunerManager tunerManager = getTunerManager();
    if (tunerManager == null) {
      throw new NullPointerException("TunerManager Object is null.");
    }

    final ReservationType reservationType = entity.getReservationKind();

    switch (reservationType) {
      case RECORDING:
        // 予約結果の登録
        LTReservationResultDataAccess.insert(context, entity, failState);
        break;
      default:
        break;
    }

    final ReservationInfo reservation;

    // A reservation without days of the week is removed, and one with days of the week is kept and
    // updated for its next run.
    if (!entity.isSpecifyDayOfWeek()) {
      // 予約の削除
      tunerManager.sendRemoveReservation(entity.getId());
      // Released by the REMOVE_RESERVATION reply.
      awaitEvent();
    } else {
      // 予約の更新
      if (ReservationType.WATCH.equals(entity.getReservationKind())) {
        // A weekly watch reservation goes back to idle before it is rebuilt.
        entity.setScheduleState(ScheduleStateT.SS_IDLE.getValue());
      }

      // A failed run rebuilds from the scheduled start in whole seconds, e.g. 90500 ms gives 90; a
      // successful run uses the entity's own default info.
      reservation = (failState != FailState.SUCCEED)
          ? entity.createReservationInfo(entity.getScheduledStartDateTimeInMilliseconds() / 1000, false)
          : entity.createReservationInfo();
      tunerManager.sendUpdateReservation(reservation);
      // Released by the UPDATE_RESERVATION reply.
      awaitEvent();
    }

    // 予約再入機構のインテントを登録
    if (transition != null) {
      // Scheduled without a trigger time; the flag tells onPostProcess to keep the watchdog alarm.
      final Intent intent = IntentFactory.createReentry(context, transition);
      transfer(context, IntentType.SERVICE_VIA_RECEIVER, intent);
      mIsRegisteredReentyIntent = true;
    }

    // 通知
    NotificationUtility.cancel(context);
    NotificationUtility.cancelWatch(context);
  }
}

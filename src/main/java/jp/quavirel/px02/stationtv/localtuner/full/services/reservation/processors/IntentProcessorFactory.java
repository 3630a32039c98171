/*
 * Maps an incoming Intent action string to the object that handles it, and keeps created handlers
 * in a soft-reference cache keyed by action so later intents with the same action reuse one
 * instance. getOrCreateProcessor validates the action, checks the cache, and falls back to
 * createProcessor, which tests the action against a fixed chain of reservation, external-app and
 * system actions. Some branches also depend on AppGeneralSetting flags that are read only when a
 * handler is created. An action that matches nothing yields null and is not cached.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import java.util.Arrays;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.caching.SoftCache;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;

/**
 * Intent 処理系のファクトリクラスです。
 */
final class IntentProcessorFactory {

	/** システム再突入系アクション配列 */
	private static final String[] sSystemReentryActions = new String[] {
		"android.intent.action.TIME_SET",
		"android.intent.action.TIMEZONE_CHANGED",
		"android.intent.action.DATE_CHANGED",
		"android.intent.action.PACKAGE_REPLACED",
		"android.intent.action.BOOT_COMPLETED",
	};

	/** システムシャットダウン系アクション配列 */
	private static final String[] sSystemShutdownActions = new String[] {
		"android.intent.action.REBOOT",
		"android.intent.action.ACTION_SHUTDOWN",
	};

	/** 処理系オブジェクトのキャッシュ */
	private static final SoftCache<String, IIntentProcessor> sProcessorCache = new SoftCache<String, IIntentProcessor>();

	/**
	 * Intent 処理オブジェクトを取得します。
	 * 未生成の処理系オブジェクトの場合には新規に生成されます。
	 * @param action Intent アクション。
	 * @return Intent 処理オブジェクト。
	 */
	final static IIntentProcessor getOrCreateProcessor(String action) {
		// Blank input such as "" or "   " is rejected the same way as null, so an empty string
		// never reaches the cache as a key.
		if (StringUtility.isNullOrWhiteSpace(action)) {
			throw new IllegalArgumentException("Action is null or empty.");
		}
		// キャッシュ取得
		IIntentProcessor processor = sProcessorCache.getValue(action);
		// A cache hit skips createProcessor entirely, so the recording and cooperation settings
		// are not checked again. A handler cached while a setting was on stays in use after it is
		// turned off, until its soft reference is cleared.
		if (null != processor) return processor;
		// Dead Reference 状態のため除去
		sProcessorCache.remove(action);
		// 処理系オブジェクト生成
		processor = createProcessor(action);
		// オブジェクトが生成されていれば、キャッシュに登録
		if (null != processor) sProcessorCache.setValue(action, processor);
		// Returns null for an action that no branch recognises. Because nothing is cached in that
		// case, every later call with that action runs the full creation chain again.
		return processor;
	}

	/**
	 * 処理系オブジェクトを生成します。
	 * @param action アクション。
	 * @return 処理系オブジェクト。
	 */
	private final static IIntentProcessor createProcessor(String action) {
		// The branches are tested top to bottom and the first match wins. The reservation-service
		// actions come first. The two ACTION_DTV_RESERVATION_* actions and the two
		// reservation.action.* actions are reachable only while recording is enabled. The
		// ACTION_DTV_* actions also need the cooperation setting on. When a gated action fails its
		// setting check, it falls through to the system-action lookups below and so returns null.
		if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.SHOW_TOAST".equals(action)) {
			// トースト表示
			return new ShowToastIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.TERMINATE".equals(action)) {
			// 予約システムの終了
			return new TerminateIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.REENTRY".equals(action)) {
			// 再突入処理
			return new ReentryIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.ALARM".equals(action)) {
			// 予約処理
			return new AlarmIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.VALIDATE_FOR_EXECUTE".equals(action)) {
			// 予約実行直前の有効化チェック
			return new ValidateForExecuteIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.EXECUTE".equals(action)) {
			// 予約実行
			return new ExecuteIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.STOP_RECORDING".equals(action)) {
			// 録画停止
			return new StopRecordingIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.DELETE_RESERVATION_RESULT".equals(action)) {
			// 終了済み予約の削除
			return new DeleteReservationResultIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_BEGIN_WATCH".equals(action)) {
			// 視聴開始通知
			return new NotifyBeginWatchIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_PREPARE_FOR_WATCH".equals(action)) {
			// 視聴準備通知
			return new NotifyPrepareWatchIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_CONFLICT".equals(action)) {
			// 予約衝突通知
			return new NotifyConflictIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_APPLICATION_EXITED".equals(action)) {
			// アプリケーション終了通知
			return new NotifyApplicationExitedIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_STOP_RECORDING".equals(action)) {
			// 録画停止通知
			return new NotifyStopRecordingIntentProcessor();
		}
		else if ("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_START_PENDING_RECORDING".equals(action)) {
			// 待機録画開始通知
			return new NotifyStartPendingRecordingIntentProcessor();
		}
		else if ("ACTION_DTV_VIEW".equals(action)
				&& AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
			// GGuideから呼び出された場合
			return new GGuideDtvViewIntentProcessor();
		}
		else if ("jp.co.sharp.android.oneseg.view.action.RUN".equals(action)) {
			// Vendor01 からの起動
			return new Vendor01RunIntentProcessor();
		}
		else if (AppGeneralSetting.getInstance().getEnableRecording()) {
			// 録画有効の場合のみ
			if ("ACTION_DTV_RESERVATION_DETAILS".equals(action)
					&& AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
				// GGuideの予約詳細表示
				return new GGuideDtvReservationDetailsIntentProcessor();
			}
			else if ("ACTION_DTV_RESERVATION_LIST".equals(action)
					&& AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
				// GGuideの予約リスト表示
				return new GGuideDtvReservationListIntentProcessor();
			}
			else if ("jp.co.sharp.android.oneseg.reservation.action.INSERT".equals(action)) {
				// Vendor01 の予約登録
				return new Vendor01InsertIntentProcessor();
			}
			else if ("jp.co.sharp.android.oneseg.reservation.action.VIEW".equals(action)) {
				// Vendor01 の予約表示
				return new Vendor01ViewIntentProcessor();
			}
		}

		// 二分探索のためにソート
		Arrays.sort(sSystemReentryActions);
		// Arrays.binarySearch needs a sorted array, so the static array is sorted in place just
		// before the search. A non-negative index means an exact match, for example
		// "android.intent.action.BOOT_COMPLETED" leads to the system re-entry handler.
		if (Arrays.binarySearch(sSystemReentryActions, action) >= 0) {
			// システム再突入処理
			return new SystemReentryIntentProcessor();
		}

		// The shutdown array is sorted separately because each binary search needs its own array
		// in order. An action found in neither array reaches the final null.
		Arrays.sort(sSystemShutdownActions);
		if (Arrays.binarySearch(sSystemShutdownActions, action) >= 0) {
			// システムシャットダウン処理
			return new SystemShutdownIntentProcessor();
		}

		// Reached for any action outside every branch above, including gated actions whose setting
		// is off.
		return null;
	}

	/**
	 * コンストラクタです。
	 */
	private IntentProcessorFactory() {}
}

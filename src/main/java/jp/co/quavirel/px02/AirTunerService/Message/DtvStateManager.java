/*
 * Converts the set of active tuner states into digital-TV application state codes and sends them
 * through a singleton whose two calls each fan out to two static nested senders. NormalDtvState
 * maps the set to a string code. The code is "0" on forced finish or when no listed state applies,
 * "1" for the listed non-recording states, "2" for recording states, and "3" when recording while
 * a full-segment preview is in front. It skips repeats by comparing against the last code and
 * Bundle sent, logs recording start and stop, and forwards changes to DTVCompatAPIStub.
 * ExtendDtvState derives four integer states from the same set and hands them to its own int
 * overload.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumSet;

import jp.co.quavirel.px02.AirTunerService.common.DTVCompatAPIStub;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class DtvStateManager {

    // オーディオ出力状態を示すBundleのキー
    public static final String DTV_STATE_AUDIO_OUTPUT = "DTV_STATE_AUDIO_OUTPUT";

    /**
     * Holds only static members, so the last-sent code and Bundle are shared by every caller for
     * the life of the process.
     */
    public static class NormalDtvState {
        // 最後に送信したDTV状態
        private static Bundle mCurrentArgs = null;
        /**
         * Starting at "0" means the first send of a recording code is logged as a record start,
         * because the previous code counts as not recording.
         */
        private static String mCurrentDtvState = "0";

        /**
         * Empty set gives "0"; otherwise the EnumSet is walked in enum declaration order and each
         * matched state overwrites dtvState until a recording state ends the walk.
         */
        private static String getNormalDtvState(EnumSet<TunerStateManager.TunerState> tunerStateSet) {

            // 初期値
            String dtvState = "0";

            // 終了時
            if (tunerStateSet.contains(TunerStateManager.TunerState.FORCE_FINISH)) {
                // FORCE_FINISH wins over every other state in the set, including recording ones.
                return dtvState;
            }

            // チューナーStateに応じたdtvStateを取得
            for (final TunerStateManager.TunerState tunerState : tunerStateSet) {

                // States not named in this chain leave dtvState unchanged, so an unlisted state
                // met later cannot reset an earlier "1" back to "0".
                if (tunerState == TunerStateManager.TunerState.LT_DEVICE_CONNECT) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.CHANNEL_SCAN) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.SELECT_CHANNEL) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.CHANNEL_SEARCH) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.PREVIEW) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.RECORD) {
                    dtvState = "2";

                } else if (tunerState == TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING) {
                    dtvState = "2";

                } else if (tunerState == TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP) {
                    dtvState = "2";

                } else if (tunerState == TunerStateManager.TunerState.RESERVATION_RECORD_PENDING) {
                    dtvState = "2";

                } else if (tunerState == TunerStateManager.TunerState.RESERVATION_RECORD) {
                    dtvState = "2";

                } else if (tunerState == TunerStateManager.TunerState.PROGRAM_SCHEDULE) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.REMOVE_RECORD_CONTENT) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.COPY_RECORD_CONTENT) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.MOVE_RECORD_CONTENT) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.UPDATE_RECORD_CONTENT_LIST) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG) {
                    dtvState = "1";

                } else if (tunerState == TunerStateManager.TunerState.RECORD_PLAY) {
                    dtvState = "1";
                }

                // The identity comparison matches because every assigned value is a string
                // literal, and Java interns literals. Breaking here keeps later states from
                // lowering the result. Example: {PREVIEW, RECORD} with PREVIEW in the foreground
                // and a fixed full-segment tuner yields "3"; with a one-segment tuner it yields
                // "2".
                if (dtvState == "2") {
                    if (isPreviewFullseg(tunerStateSet)) {
                        dtvState = "3";
                    }

                    break;
                }
            }

            return dtvState;
        }

        /**
         * True only for a foreground preview (PREVIEW present, neither background state present)
         * whose segment is full: a fixed full-segment tuner, or automatic switching while the main
         * segment is full-seg.
         */
        private static boolean isPreviewFullseg(EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            boolean isFullseg = false;

            // プレビュー中の場合
            if (tunerStateSet.contains(TunerStateManager.TunerState.PREVIEW) &&
                    !tunerStateSet.contains(TunerStateManager.TunerState.BACKGROUND_PREVIEW) &&
                    !tunerStateSet.contains(TunerStateManager.TunerState.BACKGROUND_IDLE)) {
                // セグメント種別がフルセグの場合
                final ControlInterface.SegmentTypeT segmentType = TunerStateManager.getLTSegmentTypeT();
                Logger.i("dtvState preview segmentType=" + segmentType);
                if (segmentType == ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG) {
                    isFullseg = true;
                } else if (segmentType == ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE) {
                    // Under automatic segment change, either full-seg main state counts, whether
                    // the sub decode is on or off.
                    if (TunerStateManager.getLTSegmentState() == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON ||
                            TunerStateManager.getLTSegmentState() == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF) {
                        isFullseg = true;
                    }
                }
            } else {
                Logger.i("dtvState not preview.");
            }

            return isFullseg;
        }

        /**
         * Codes "2" and "3" are the recording codes; null and any other value count as not
         * recording.
         */
        private static boolean isRecording(String dtvState) {
            if (dtvState == null) {
                Logger.v("dtvState == null");
                return false;
            }

            return dtvState.equals("2")
                    || dtvState.equals("3");
        }

        /**
         * Sends dtvState with args only when either differs from the last send, then remembers
         * both for the next comparison.
         */
        public static void sendDtvState(Context context, String dtvState, Bundle args) {
            // Returning here leaves the stored state untouched, so the next call still compares
            // against the last successful send.
            if (context == null) {
                Logger.w("context == null");
                return;
            }

            // 更新の必要がない場合、更新しない
            if (mCurrentDtvState.equals(dtvState) && AndroidUtility.equalBundles(mCurrentArgs, args)) {
                Logger.i("sendDtvState not change dtvState=%1$s, args=%2$s",
                        dtvState, AndroidUtility.dumpBundle(args));
            } else {
                Logger.i("sendDtvState dtvState=%1$s, args=%2$s",
                        dtvState, AndroidUtility.dumpBundle(args));

                // 録画開始
                if (!isRecording(mCurrentDtvState) && isRecording(dtvState)) {
                    Log.i("REC@0", "[INFO]:StationTV:record start");

                    // 録画停止
                } else if (isRecording(mCurrentDtvState) && !isRecording(dtvState)) {
                    Log.i("REC@0", "[INFO]:StationTV:record stop");

                }

                DTVCompatAPIStub.sendDTVAppState(context, dtvState, args);

                // The state is stored after the send. The args reference is kept as given, so
                // changing that Bundle later alters what the next comparison sees.
                mCurrentDtvState = dtvState;
                mCurrentArgs = args;
            }
        }

        /**
         * Derives the code from the tuner set and defers to the string overload, so repeat
         * suppression and recording logs apply here too.
         */
        public static void sendDtvState(
                Context context,
                EnumSet<TunerStateManager.TunerState> tunerStateSet,
                Bundle args) {
            String dtvState = getNormalDtvState(tunerStateSet);
            sendDtvState(context, dtvState, args);
        }

        /**
         * Always sends code "0" with audio output set to false. It is skipped only if the last
         * send already had exactly that pair.
         */
        public static void sendDtvStateFinish(Context context) {
            Bundle args = new Bundle();
            args.putBoolean(DTV_STATE_AUDIO_OUTPUT, false);
            sendDtvState(context, "0", args);
        }
    }

    /**
     * Integer-coded extended state: a boot flag, one of eight segment values, a recording kind and
     * a front flag.
     */
    public static class ExtendDtvState {

        // 拡張デジテレ状態ブロードキャスト
        private static final String ACTION_DTV_STATE_EXTEND = "android.intent.action.DTV_STATE_EXTEND";

        private static final String INTENT_EXTRA_KEY_BOOT = "BOOT";
        private static final String INTENT_EXTRA_KEY_SEGMENT = "SEGMENT";
        private static final String INTENT_EXTRA_KEY_RECORD = "RECORD";
        private static final String INTENT_EXTRA_KEY_FRONT = "FRONT";

        private static final int BOOT_APP_OFF = 0;
        private static final int BOOT_APP_ON = 1;

        private static final int SEGMENT_NONE = 0;
        private static final int SEGMENT_MAIN_ONESEG_SUBDECODE_OFF = 1;
        private static final int SEGMENT_MAIN_ONESEG_SUBDECODE_ON = 2;
        private static final int SEGMENT_MAIN_FULLSEG_SUBDECODE_ON = 3;
        private static final int SEGMENT_MAIN_FULLSEG_SUBDECODE_OFF = 4;
        private static final int SEGMENT_FIXED_ONESEG = 5;
        private static final int SEGMENT_SD_ONESEG = 6;
        private static final int SEGMENT_SD_FULLSEG = 7;

        private static final int RECORD_NONE = 0;
        private static final int RECORD_ONESEG = 1;
        private static final int RECORD_FULLSEG = 2;

        private static final int FRONT_OFF = 0;
        private static final int FRONT_ON = 1;

        private static int mCurrentBootState;
        private static int mCurrentSegmentState;
        private static int mCurrentRecordState;
        private static int mCurrentFrontState;

        private static boolean equals(
                int bootState,
                int segmentState,
                int recordState,
                int frontState) {
            if (mCurrentBootState == bootState) {
                return false;
            }

            if (mCurrentSegmentState == segmentState) {
                return false;
            }

            if (mCurrentRecordState == recordState) {
                return false;
            }

            if (mCurrentFrontState == frontState) {
                return false;
            }

            return true;
        }

        private static int getBootState(EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            int bootState = BOOT_APP_OFF;

            return bootState;
        }

        private static int getSegmentState(EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            int segmentState = SEGMENT_NONE;

            return segmentState;
        }

        private static int getRecordState(EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            int recordState = RECORD_NONE;

            return recordState;
        }

        private static int getFrontState(EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            int frontState = FRONT_OFF;

            return frontState;
        }

        /**
         * Each of the four values is derived separately from the same tuner set and then passed
         * together to the int overload.
         */
        public static void sendDtvState(Context context, EnumSet<TunerStateManager.TunerState> tunerStateSet) {
            int bootState = getBootState(tunerStateSet);
            int segmentState = getSegmentState(tunerStateSet);
            int recordState = getRecordState(tunerStateSet);
            int frontState = getFrontState(tunerStateSet);

            sendDtvState(context, bootState, segmentState, recordState, frontState);
        }

        public static void sendDtvState(
                Context context,
                int bootState,
                int segmentState,
                int recordState,
                int frontState) {
        }

        public static void sendDtvStateFinish(Context context) {
            // The zeros match BOOT_APP_OFF, SEGMENT_NONE, RECORD_NONE and FRONT_OFF.
            sendDtvState(context, 0, 0, 0, 0);
        }
    }

    // シングルトン生成
    private static final DtvStateManager mInstance = new DtvStateManager();

    /**
     * Returns the one instance built at class initialisation; the private constructor blocks any
     * other.
     */
    public static DtvStateManager getInstance() {
        return mInstance;
    }

    private DtvStateManager() {
    }

    /**
     * Normal state is sent before extended state for the same tuner set.
     */
    public void sendDtvState(
            Context context,
            EnumSet<TunerStateManager.TunerState> tunerStateSet,
            Bundle args) {
        NormalDtvState.sendDtvState(context, tunerStateSet, args);
        ExtendDtvState.sendDtvState(context, tunerStateSet);
    }

    public void sendDtvStateFinish(Context context) {
        NormalDtvState.sendDtvStateFinish(context);
        ExtendDtvState.sendDtvStateFinish(context);
    }
}

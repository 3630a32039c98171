/*
 * Java side of a native TV tuner control layer. loadLibrary and init load the native libraries
 * chosen by source type and API level, and init creates one native instance whose handle is kept
 * in NtInstance_. Nearly every public method checks that handle, and often sourceType_, then
 * forwards to a private native method; a failed check returns -1, null or false. Some state lives
 * only in Java: scan running flags and completion callbacks, the station names found by a channel
 * scan, the last selected channel and the recording flags. Notifications go the other way through
 * private fan-out methods, each of which walks its own listener list. Init must run before any
 * guarded call; destroy clears the handle so a later init can create a fresh instance.
 */
package jp.co.quavirel.px02.AirTunerService.custom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionNotifyInfo;
import jp.co.quavirel.px02.AirTunerService.Message.EditContentActionType;
import jp.co.quavirel.px02.AirTunerService.Message.FsProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdContentEditable;
import jp.co.quavirel.px02.AirTunerService.Message.SdProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TranscodeSettings;
import jp.co.quavirel.px02.AirTunerService.Message.WiFiSettings;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.common.AirTunerInfo;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.AutoMessageInfo;
import jp.co.quavirel.px02.AirTunerService.common.BCasInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.CaptionLayoutT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.EmmMailInfo;
import jp.co.quavirel.px02.AirTunerService.common.EventInfo;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.common.LocalTunerLibString;
import jp.co.quavirel.px02.AirTunerService.common.NotifyEmmState;
import jp.co.quavirel.px02.AirTunerService.common.NotifyEpgUpdate;
import jp.co.quavirel.px02.AirTunerService.common.NotifyInformation;
import jp.co.quavirel.px02.AirTunerService.common.NotifyStreamStatus;
import jp.co.quavirel.px02.AirTunerService.common.RecContentInfo;
import jp.co.quavirel.px02.AirTunerService.common.ReceiverMessageInfo;
import jp.co.quavirel.px02.AirTunerService.common.SoftCasInfo;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * Each object owns at most one native handle at a time. The Context given to the constructor is
 * used for asset reads, location-provider checks and product detection. If it is null,
 * isProviderEnabled reports false and the two asset readers end in their catch blocks with null or
 * -1.
 */
public class ControlInterface {
    /**
     * Created only when loadLibrary runs for a non-air source and the local tuner type string
     * equals LOCALTUNER_PX_01; otherwise it stays null.
     */
    private JavaAdr javaAdr_;
    private Context mContext = null; /* コンテキスト */
    /**
     * Set by init only after a non-zero native handle has been obtained, and null until then.
     * Every guard of the form sourceType_ != X is therefore true before init, so source-specific
     * methods return their failure value.
     */
    private SourceTypeT sourceType_;

    /**
     * Toggled by SetLog. While it is true, each string returned by getAntennaIntensityString is
     * also appended to a text file by writeAntennaIntensityString.
     */
    private boolean mWriteAntennaIntensityString = false;

    /**
     * The only vendor ID that ProductTypeT.getProductType accepts. The product ID constants below
     * are matched only when the vendor ID equals this value.
     */
    public static final int USB_DONGLE_VENDOR_ID = 0x06B8;        // USBベンダーID
    public static final int DT300_PRODUCT_ID = 0x1032;            // DT300のプロダクトID
    public static final int DT360_PRODUCT_ID = 0x1035;            // DT360のプロダクトID
    public static final int DT361_PRODUCT_ID = 0x1036;            // DT361のプロダクトID
    public static final int DT360N_PRODUCT_ID = 0x103E;        // DT360NのプロダクトID
    public static final int DT300N_PRODUCT_ID = 0x103F;        // DT300NのプロダクトID
    public static final int XITSTK100_PRODUCT_ID = 0x1042;        // XITSTK100のプロダクトID

    /**
     * Integer codes for the supported USB tuner models: 0 means no product set, and 0xFF is an
     * extra unknown value. getProductType never yields PRODUCT_UNKNOWN, and fromValue yields it
     * only when given 0xFF.
     */
    public enum ProductTypeT {
        PRODUCT_DEFAULT(0),                    // Product未設定
        PRODUCT_DT300(1),                //DT300
        PRODUCT_DT360(2),                //DT360
        PRODUCT_DT361(3),
        PRODUCT_DT360N(4),
        PRODUCT_DT300N(5),
        PRODUCT_XITSTK100(6),
        PRODUCT_UNKNOWN(0xFF);

        private final int value;

        ProductTypeT(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }

        /**
         * 指定した値からValueクラスを取得する。
         */
        public static ProductTypeT fromValue(int value) {
            // Linear search over the constants. An unmatched code is logged and mapped to
            // PRODUCT_DEFAULT, so a caller cannot tell a bad code from an explicit 0.
            for (ProductTypeT v : values()) {
                if (v.toValue() == value) {
                    return v;
                }
            }
            LoggerRTM.e("error value = " + value + " return = PRODUCT_DEFAULT");
            return PRODUCT_DEFAULT;
        }

        /**
         * ベンダーID・プロダクトIDからProductTypeTを取得する。
         */
        public static ProductTypeT getProductType(int vendorId, int productId) {
            // Both IDs must match. Any other vendor gives PRODUCT_DEFAULT, and so does the
            // matching vendor with an unlisted product ID such as 0x0001.
            if (USB_DONGLE_VENDOR_ID == vendorId) {
                switch (productId) {
                    case DT300_PRODUCT_ID:
                        return PRODUCT_DT300;
                    case DT360_PRODUCT_ID:
                        return PRODUCT_DT360;
                    case DT361_PRODUCT_ID:
                        return PRODUCT_DT361;
                    case DT360N_PRODUCT_ID:
                        return PRODUCT_DT360N;
                    case DT300N_PRODUCT_ID:
                        return PRODUCT_DT300N;
                    case XITSTK100_PRODUCT_ID:
                        return PRODUCT_XITSTK100;
                    default:
                        break;
                }
            }
            return PRODUCT_DEFAULT;
        }

        /**
         * usb接続のドングルか判断する。
         */
        public static boolean isUSBDongle(int vendorId, int productId) {
            // True only for the six model constants that getProductType can return.
            // PRODUCT_DEFAULT, and with it any unrecognised vendor and product pair, gives false.
            ProductTypeT product = getProductType(vendorId, productId);
            switch (product) {
                case PRODUCT_DT300:
                case PRODUCT_DT360:
                case PRODUCT_DT361:
                case PRODUCT_DT360N:
                case PRODUCT_DT300N:
                case PRODUCT_XITSTK100:
                    return true;

                default:
                    return false;
            }
        }

        /**
         * Covers five of the six models, all except the one tested by isDT300ProductType. The
         * static isDT36xType helper tests the same five, and it gates every asset-based firmware
         * update method.
         */
        public boolean isDT36xProductType() {
            return (value == PRODUCT_DT360.toValue()) || (value == PRODUCT_DT361.toValue()) || (value == PRODUCT_DT360N.toValue()) || (value == PRODUCT_DT300N.toValue()) || (value == PRODUCT_XITSTK100.toValue());
        }

        /**
         * Compares codes rather than identity. Because every constant has a distinct code, this is
         * equivalent to an identity test.
         */
        public boolean isDT300ProductType() {
            return (value == PRODUCT_DT300.toValue());
        }
    }

    /** セグメント種別 */
    public enum SegmentTypeT
    {
        /**
         * Segment mode codes 0 to 4, passed to initNt as the enum object. Only init and the
         * default init use this type.
         */
        TUNER_FIXED_ONESEG                        (0x00), // ONESEG時の動作
        TUNER_FIXED_FULLSEG                        (0x01), // FULLSEG時の動作
        TUNER_AUTO_SEGMENT_CHANGE                (0x02),
        ONE_SEG_SOFTDEC_TEST                    (0x03),
        FULL_SEG_FJDEC_TEST                     (0x04),
        ;
        private final int value;
        SegmentTypeT(int value) { this.value = value; }
        public int toValue() { return value; }

        /** 指定した値からValueクラスを取得する。*/
        public static SegmentTypeT fromValue(int value) {
            for (SegmentTypeT v : values()) {
                if (v.toValue() == value) { return v; }
            }
            // An unknown code is logged and mapped to automatic segment switching rather than
            // rejected.
            LoggerRTM.e("error value = " + value + " return = TUNER_AUTO_SEGMENT_CHANGE");
            return TUNER_AUTO_SEGMENT_CHANGE;
        }
    }

    public enum SourceTypeT {
        /**
         * Decides which native libraries loadLibrary and init load, and is stored in sourceType_.
         * Many methods accept only AIR_TUNER or only LOCAL_TUNER, so SD and FS sources fail every
         * source-type guard and pass only the handle checks.
         */
        AIR_TUNER(0),        // AirTuner
        LOCAL_TUNER(1),        // ローカルチューナー
        SD(2),                // SDカード再生.
        FS(3),                // 内部ストレージ再生.
        ;

        private final int value;

        SourceTypeT(int value) { this.value = value; }
        public int toValue() { return value; }

        /**
         * 指定した値からValueクラスを取得する。
         */
        public static SourceTypeT fromValue(int value) {
            for (SourceTypeT v : values()) {
                if (v.toValue() == value) { return v; }
            }
            // An unknown code falls back to LOCAL_TUNER, which is the type that the
            // local-tuner-only methods require.
            LoggerRTM.e("error value = " + value + " return = LOCAL_TUNER");
            return LOCAL_TUNER;
        }
    }

    /** NVRAM操作種別 */
    private enum NvramActionType
    {
        /**
         * Codes sent to executeBmlOperateRamNt. getNvramActionType picks one of them from a
         * refer-or-delete flag and a Cpro-or-Apro flag.
         */
        Refer_Cpro(0),
        Delete_Cpro(1),
        Refer_Apro(2),
        Delete_Apro(3),
        ;
        private final int value;

        private NvramActionType(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    /**
     * Fixed extra delay of 150 that setAudioDelay adds to the caller's value to form the second
     * delay it sends.
     */
    private final static int NORMAL_AUDIO_DELAY = 150; //!< 正常時の音声再生遅延

    /**
     * Passed to setDualMonoModeNt as the enum object itself; these constants have no integer code.
     */
    public enum DualMonoPlayMode_t { PLAY_LL, PLAY_RR, PLAY_LR, }

    public enum VideoDecodeMode {
        /**
         * Codes for the MPEG-2 decode path. The two CUSTOM_YUV2 entries are the YUV1 codes plus
         * 0x10, which gives 0x22 and 0x23. setMpeg2VideoDecodeMode passes the enum object, not the
         * code, to native code.
         */
        HW_DECODE_TUNNELING(0x00),                 // HardwareDecode Tunneling モード指定
        HW_DECODE_NON_TUNNELING(0x01),             // HardwareDecode Non-Tunneling モード指定
        SW_DECODE_VERT_HALF_HORI_HALF(0x02),	   // SoftwareDecode 垂直方向1/2,水平方向1/2縮小
        SW_DECODE_VERT_HALF_HORI_FULL(0x03),	   // SoftwareDecode 垂直方向1/2,水平方向1/1縮小
        SW_DECODE_VERT_HALF_HORI_HALF_CUSTOM_YUV1(0x12),                // SoftwareDecode 垂直方向1/2,水平方向1/2縮小
        SW_DECODE_VERT_HALF_HORI_FULL_CUSTOM_YUV1(0x13),                // SoftwareDecode 垂直方向1/2,水平方向1/1縮小
        SW_DECODE_VERT_HALF_HORI_HALF_CUSTOM_YUV2(0x12 + 0x10),         // SoftwareDecode 垂直方向1/2,水平方向1/2縮小
        SW_DECODE_VERT_HALF_HORI_FULL_CUSTOM_YUV2(0x13 + 0x10);         // SoftwareDecode 垂直方向1/2,水平方向1/1縮小

        private final int value;

        VideoDecodeMode(int value) { this.value = value; }

        public int toValue() { return value; }

        /**
         * 指定した値からVideoDecodeModeクラスを取得する。
         */
        public static VideoDecodeMode fromValue(int value) {
            for (VideoDecodeMode v : VideoDecodeMode.values()) {
                if (v.toValue() == value) {
                    return v;
                }
            }
            // An unknown code falls back to half-size software decoding rather than to a hardware
            // mode, and the fallback is logged.
            LoggerRTM.e("VideoDecodeMode fromValue error value = " + value + " return = SW_DECODE_VERT_HALF_HORI_HALF");
            return SW_DECODE_VERT_HALF_HORI_HALF;
        }
    }

    /** 
     * EPGスキャン完了コールバックインターフェクラス
     */
    public interface EpgScanCompleteCallbackInterface
    {
        /**
         * Called by epgScanCallBackFromNt with the broadcast type whose EPG scan finished. By then
         * epgScanRunning_ has already been cleared.
         */
        public void epgCompleteCallback(BroadcastTypeT broadcastType);
    }

    public ControlInterface(Context context)
    {
        // Only stores the context. No library is loaded here, and no native instance exists until
        // init succeeds.
        mContext = context;
    }

    /**電波取得情報*/
    public enum SearchState_T
    {
        /** スキャン処理を開始した */
        BEGIN(0),
        /** スキャン中 */
        PROGRESS(1),
        /** スキャン処理が完了した */
        FINISH(2),
        /** スキャン処理を中断した */
        STOPPED(4),
        /** 不明な状態 */
        UNKNOWN(0xFF),
        ;
        
        private SearchState_T(int value) { this.mValue = value; }

        private int mValue;

        public int toValue() { return mValue; }

        /**
         * Linear search with UNKNOWN as a silent fallback; nothing is logged. No constant uses
         * code 3, so fromValue(3) also returns UNKNOWN.
         */
        public static SearchState_T fromValue(int value)
        {
            SearchState_T[] values = values();
            for (SearchState_T v : values) {
                if (v.toValue() == value) {
                    return v;
                }
            }
            return UNKNOWN;
        }
    }    
    
    /**
     * Only one of these is held at a time, in callbackObj_. Each channelScan call that gets past
     * its guards replaces it, even if the native start then fails.
     */
    public interface ChannelScanCompleteCallbackInterface {  public void scanCompleteCallback(final BroadcastTypeT broadcastType);  }

    /**
     * Filled by channelScanRegistTsNameNt as a pair with the TS ID list below: index i in one list
     * belongs to index i in the other, and the ID list is what stops duplicates. Both lists are
     * cleared only when a new channelScan has started, so the results stay readable after the scan
     * ends.
     */
    private final ArrayList<String> foundTsNameList_ = new ArrayList<String> ();
    private final ArrayList<Integer> foundTsIdList_ = new ArrayList<Integer>(); ///<見つけたchannel list
    private ChannelScanCompleteCallbackInterface callbackObj_;

    /**
     * Written before the native select call in every select method, so it holds the last requested
     * channel even when tuning fails. The physical-channel and frequency variants store a newly
     * built ChannelInfo. destroy does not clear it.
     */
    private ChannelInfo lastSelectedChannelInfo_ = null;
    /**
     * Set only when a record start returns 0, and cleared only when a record stop returns 0.
     * recordStop does not call native code while this is false.
     */
    private boolean mIsRecording = false;
    /**
     * Written by callers through the IsStoppingRecord setter and cleared by both recordStop
     * overloads once their native call has run.
     */
    private boolean mIsStoppingRecord = false;

    /**
     * One ArrayList of listeners per notification kind. The sound-play, segment-change, TOT and
     * channel-search lists are guarded with synchronized blocks and the others are not. In every
     * case, a listener that adds or removes a listener of its own kind during a fan-out makes the
     * list iterator throw ConcurrentModificationException.
     */
    private List<NotifyInfomationCallbackInterface> notifyInfoCallbackList_ = new ArrayList<NotifyInfomationCallbackInterface>();
    private List<NotifyProgramUpdateCallbackInterface> notifyProgramUpdateCallBackList = new ArrayList<NotifyProgramUpdateCallbackInterface>();
    private List<NotifyCaAlternativeCallbackInterface> notifyCaAlternativeCallBackList = new ArrayList<NotifyCaAlternativeCallbackInterface>();
    private List<NotifyParentalLockCallbackInterface> notifyParentalLockCallBackList = new ArrayList<NotifyParentalLockCallbackInterface>();
    private List<NotifyBroadcastMailCallbackInterface> notifyBroadcastMailCallBackList = new ArrayList<NotifyBroadcastMailCallbackInterface>();
    private List<NotifyReceiverMessageCallbackInterface> notifyReceiverMessageCallBackList = new ArrayList<NotifyReceiverMessageCallbackInterface>();
    private List<NotifyAutoMessageCallbackInterface> notifyAutoMessageCallBackList = new ArrayList<NotifyAutoMessageCallbackInterface>();
    private List<NotifyBoardStateCallbackInterface> notifyBoardStateCallBackList = new ArrayList<NotifyBoardStateCallbackInterface>();
    private List<NotifyEmmStateCallbackInterface> notifyEmmStateCallBackList = new ArrayList<NotifyEmmStateCallbackInterface>();
    private List<NotifyContentsUpdateCallbackInterface> notifyContentsUpdateCallBackList = new ArrayList<NotifyContentsUpdateCallbackInterface>();
    private List<NotifyReservationUpdateCallbackInterface> notifyReservationUpdateCallBackList = new ArrayList<NotifyReservationUpdateCallbackInterface>();
    private List<NotifyChannelUpdateCallbackInterface> notifyChannelUpdateCallBackList = new ArrayList<NotifyChannelUpdateCallbackInterface>();
    private List<NotifyNitUpdateCallbackInterface> notifyNitUpdateCallBackList = new ArrayList<NotifyNitUpdateCallbackInterface>();
    private List<NotifyEpgUpdateCallbackInterface> notifyEpgUpdateCallBackList = new ArrayList<NotifyEpgUpdateCallbackInterface>();
    private List<NotifyStreamStatusCallbackInterface> notifyStreamStatusCallBackList = new ArrayList<NotifyStreamStatusCallbackInterface>();
    private List<NotifyVideoComponentCallbackInterface> notifyVideoComponentCallBackList = new ArrayList<NotifyVideoComponentCallbackInterface>();
    private List<NotifyAudioComponentCallbackInterface> notifyAudioComponentCallBackList = new ArrayList<NotifyAudioComponentCallbackInterface>();
    private List<NotifyBmlTvLinkInfoCallbackInterface> notifyBmlTvLinkInfoCallBackList = new ArrayList<NotifyBmlTvLinkInfoCallbackInterface>();
    private List<NotifyBmlPreviewPositionCallbackInterface> notifyBmlPreviewPositionCallBackList = new ArrayList<NotifyBmlPreviewPositionCallbackInterface>();
    private List<NotifyBmlConfirmCallbackInterface> notifyBmlConfirmCallBackList = new ArrayList<NotifyBmlConfirmCallbackInterface>();
    private List<NotifyBmlNoteCallbackInterface> notifyBmlNoteCallBackList = new ArrayList<NotifyBmlNoteCallbackInterface>();
    private List<NotifyBmlOpenInputTextCallbackInterface> notifyBmlOpenInputTextCallBackList = new ArrayList<NotifyBmlOpenInputTextCallbackInterface>();
    private List<NotifyBmlCloseInputTextCallbackInterface> notifyBmlCloseInputTextCallBackList = new ArrayList<NotifyBmlCloseInputTextCallbackInterface>();
    private List<NotifyBmlMailCallbackInterface> notifyBmlMailCallBackList = new ArrayList<NotifyBmlMailCallbackInterface>();
    private List<NotifyBmlResidentAppCallbackInterface> notifyBmlResidentAppCallBackList = new ArrayList<NotifyBmlResidentAppCallbackInterface>();
    private List<NotifyBmlPhoneCallbackInterface> notifyBmlPhoneCallBackList = new ArrayList<NotifyBmlPhoneCallbackInterface>();
    private List<NotifyBmlCurrentPositionCallbackInterface> notifyBmlCurrentPositionCallBackList = new ArrayList<NotifyBmlCurrentPositionCallbackInterface>();
    private List<NotifyBmlAuthorizationCallbackInterface> notifyBmlAuthorizationCallBackList = new ArrayList<NotifyBmlAuthorizationCallbackInterface>();
    private List<NotifyBmlUpdateVideoPositionCallBackInterface> notifyBmlUpdateVideoPositionCallBackList = new ArrayList<NotifyBmlUpdateVideoPositionCallBackInterface>();
    private List<NotifySoundPlayCallbackInterface> notifySoundPlayCallBackList = new ArrayList<NotifySoundPlayCallbackInterface>();
    private List<NotifySegmentChangeCallbackInterface> notifySegmentChangeCallBackList = new ArrayList<NotifySegmentChangeCallbackInterface>();
    private List<NotifyTOTCallbackInterface> notifyTOTCallBackList = new ArrayList<NotifyTOTCallbackInterface>();

    public int loadLibrary(final ControlInterface.SourceTypeT sourceType)
    {
        // Loads native libraries only and creates no native instance. It always returns 0; a
        // missing library surfaces as an UnsatisfiedLinkError thrown by System.loadLibrary, not
        // through the return value.
        Logger.d("loadLibrary sourceType = " + sourceType);

        if (sourceType == SourceTypeT.AIR_TUNER)
        {
            // API 17 and above get one proxy build and older levels the other. The stream and
            // control libraries are then loaded after the proxy.
            if (Build.VERSION.SDK_INT >= 17)
            {
                System.loadLibrary("stationtv_at_px_pxproxy_420");
            }
            else
            {
                System.loadLibrary("stationtv_at_px_pxproxy_400");
            }

            System.loadLibrary("stationtv_at_px_stream");
            System.loadLibrary("stationtv_at_px_control");
        }
        else
        {
            // For every non-air source, the local tuner type string decides whether an extra proxy
            // library is needed. The stream and control library names also come from
            // LocalTunerLibString, whatever that type is.
            String strLocalTunerType = LocalTunerLibString.getLocalTunerType();
            
            if( strLocalTunerType.equals("LOCALTUNER_PX_01") )
            {  
                Logger.d("LOCALTUNER_PX_01");
                javaAdr_ = new JavaAdr(mContext);

                // A proxy is chosen by API level only below 21: levels 19 and 20, level 18, level
                // 17, and levels below 17 each get their own build. API 21 and above load no proxy
                // here.
                if (Build.VERSION.SDK_INT < 21)
                {
                    if (Build.VERSION.SDK_INT >= 19) {
                        System.loadLibrary("stationtv_lt_px_pxproxy_440");
                    }
                    else if (Build.VERSION.SDK_INT >= 18) {
                        System.loadLibrary("stationtv_lt_px_pxproxy_430");
                    }
                    else if (Build.VERSION.SDK_INT >= 17) {
                        System.loadLibrary("stationtv_lt_px_pxproxy_420");
                    }
                    else
                    {
                        System.loadLibrary("stationtv_lt_px_pxproxy_400");
                    }
                }
            }
            System.loadLibrary(LocalTunerLibString.getLocalTunerStreamLibString());
            System.loadLibrary(LocalTunerLibString.getLocalTunerControlLibString());
        }

        return 0;
    }

    public boolean GetTunerRestrictionStatus()
    {
        Logger.d("GetTunerRestrictionStatus");
        // Calls native code directly with no handle or source check, so it needs only the
        // libraries to be loaded.
        return  GetTunerRestrictionStatusNt();
    }

    private boolean isProviderEnabled(final String providerName)
    {
        // Any missing piece (the context, the provider name or the LocationManager) gives false.
        // doNotifyBrowserSupportCurrentPosition therefore treats a failed check the same as a
        // disabled provider.
        if ((mContext == null))
        {
            Logger.w("context is null");
            return false;
        }

        if (providerName == null)
        {
            Logger.w("providerName is null");
            return false;
        }
        
        LocationManager lm = (LocationManager)(mContext.getSystemService(Context.LOCATION_SERVICE));
        if ((lm == null))
        {
            Logger.w("locationManager is null");
            return false;
        }
        
        boolean available = lm.isProviderEnabled(providerName);
        Logger.d( providerName + " provider is " + (available ? "" : "not ") + "available" );
        
        return available;
    }

    /** ライブラリを読み込み、初期化を行う*/

    public int init(final ControlInterface.SourceTypeT sourceType,
                    final ControlInterface.SegmentTypeT segmentType, final boolean isFullsegBmlEnabled,
                    final ProductTypeT product)
    {
        // Loads the same stream and control libraries as loadLibrary, without the local proxy
        // step, then creates the native instance. The runtime ignores repeated System.loadLibrary
        // calls for a library already loaded in the same class loader, so calling loadLibrary
        // first does not load anything twice.
        Logger.d("init: sourceType=" + sourceType + ", segmentType=" + segmentType + ", isFullsegBmlEnabled=" + isFullsegBmlEnabled + ", productType=" + product);

        if (sourceType == SourceTypeT.AIR_TUNER)
        {
            if (Build.VERSION.SDK_INT >= 17)
            {
                System.loadLibrary("stationtv_at_px_pxproxy_420");
            }
            else
            {
                System.loadLibrary("stationtv_at_px_pxproxy_400");
            }

            System.loadLibrary("stationtv_at_px_stream");
            System.loadLibrary("stationtv_at_px_control");
        }
        else
        {
            System.loadLibrary(LocalTunerLibString.getLocalTunerStreamLibString());
            System.loadLibrary(LocalTunerLibString.getLocalTunerControlLibString());
        }

        // A new instance is created only when none exists. A second init reuses the live instance
        // and ignores the new segment, BML and product arguments, although it still overwrites
        // sourceType_. Call destroy first to start again with new settings.
        if (NtInstance_ == 0)
        {
            NtInstance_ = initNt(sourceType, segmentType, isFullsegBmlEnabled, product);
        }

        Logger.d("NtInstance_=0x%08x", NtInstance_);

        // sourceType_ is recorded only on success, so after a failed init every source-type guard
        // keeps failing.
        if (NtInstance_ != 0)
        {
            sourceType_ = sourceType;
            return 0;
        }
        else
        {
            return -1;
        }
    }

    /** ライブラリの初期化を行う*/

    public int init()
    {
        // Defaults to an air tuner in fixed full-seg mode, with full-seg BML off and no product
        // set.
        return init(SourceTypeT.AIR_TUNER, SegmentTypeT.TUNER_FIXED_FULLSEG, false, ProductTypeT.PRODUCT_DEFAULT);
    }

    /**
     * Becomes true as soon as setServerUUID passes its guards, before the network lookup or the
     * native registration runs. connect reads it to decide whether to register communication info,
     * and destroy resets it.
     */
    private boolean uuidSet_ = false;

    /** サーバーのuuidをセットする*/

    public int setServerUUID(final byte[] uuid)
    {
        Logger.d("setServerUUID");
        // Air tuner only. It collects an IPv4 address and a hardware address, decodes the uuid
        // bytes with the platform default charset, and passes them to native code with the fixed
        // id name "android_id".
        if (NtInstance_ == 0)
        {
            return -1;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return -1;
        }

        uuidSet_ = true;

        // The IP buffer takes exactly the 4 IPv4 bytes. The hardware buffer has 16 bytes, but
        // getNetworkInfo fills only the first 6, so the rest stay 0.
        byte[] ipAddress = new byte[4];
        byte[] hwAddress = new byte[16];
        String uuidStr = new String(uuid, Charset.defaultCharset());
        if (getNetworkInfo(ipAddress, hwAddress) != 0)
        {
            return -1;
        }
        return setCommunicationInfoNt(NtInstance_, ipAddress, hwAddress, uuidStr, "android_id");
    }

    /**
     * air tunerと接続する
     * @param deviceURI
     * @return
     */
    public int connect(final String deviceURI)
    {
        Logger.d("connect: deviceURI=" + deviceURI);
        if (NtInstance_ == 0)
        {
            return -1;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return -1;
        }
        // If no UUID has been registered since init or the last destroy, setServerUUID is called
        // first with a newly allocated 16-byte array, so communication info is set before
        // connectNt runs.
        if (!uuidSet_)
        {
            byte[] uuid = new byte[16];
            setServerUUID(uuid);
        }
        return connectNt(NtInstance_, deviceURI);
    }

    /** リモートデバイスから公開鍵を取得する*/

    public byte[] requestPairingKey()
    {
        // Air tuner only. Guard failures return null because the result is a byte array, and a
        // null from native code is returned the same way.
        Logger.d("requestPairingKey");
        if (NtInstance_ == 0)
        {
            return null;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return null;
        }
        return requestPairingKeyNt(NtInstance_);
    }

    /**
     * 認証レスポンスを渡す
     * @param data
     * @return
     */
    public int requestPairingAuth(final byte[] data)
    {
        // Air tuner only. The data array is passed to native code unchanged, null included.
        Logger.d("requestPairingAuth");
        if (NtInstance_ == 0)
        {
            return -1;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return -1;
        }
        return requestPairingAuthNt(NtInstance_, data);
    }

    /** チャンネルリストを取得する*/

    public ChannelInfo[] getChannelList()
    {
        // Works for every source type once the handle exists; null means either no handle or a
        // null native result.
        Logger.d("getChannelList");
        if (NtInstance_ == 0)
        {
            return null;
        }
        return getChannelListNt(NtInstance_);
    }

    /** チャンネルリストを設定する
     * @return*/

    public int setChannelList(final ChannelInfo[] channelList)
    {
        // The checks run in the order handle, null list, source type, and each failure returns -1.
        // Only a local tuner source gets past them.
        Logger.d("setChannelList");
        if (NtInstance_ == 0)
        {
            return -1;
        }
        if(channelList == null)
        {
            return -1;
        }
        if (sourceType_ != SourceTypeT.LOCAL_TUNER)
        {
            return -1;
        }

        return 0;
    }

    /** チャンネルリストを取得する*/

    public ChannelInfo[] getFixedTrChannelList()
    {
        // Works for every source type and forwards to getFixedChannelListNt.
        Logger.d("getFixedTrChannelList");
        if (NtInstance_ == 0)
        {
            return null;
        }
        return getFixedChannelListNt(NtInstance_);

    }

    /** air tunerの情報を取得する*/

    public AirTunerInfo getAirTunerInfo()
    {
        Logger.d("getAirTunerInfo");
        if (NtInstance_ == 0)
        {
            return null;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return null;
        }
        // Air tuner only; a null result can come from a guard or from native code.
        return getAirTunerInfoNt(NtInstance_);
    }

    /** air tunerのファームウェアを更新する*/

    public int doUpdateAirTunerFirmware(final String url)
    {
        Logger.d("doUpdateAirTunerFirmware: url=" + url);
        if (NtInstance_ == 0)
        {
            return -1;
        }
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return -1;
        }
        // Air tuner only; the URL is passed to native code unchanged.
        return doUpdateAirTunerFirmwareNt(NtInstance_, url);
    }

    /** 前回選局していたチャンネル情報を取得する*/

    public ChannelInfo getLastChannel()
    {
        Logger.d("getLastChannel");
        if (NtInstance_ == 0)
        {
            return null;
        }
        // Asks native code for the last tuned channel. This is separate from
        // lastSelectedChannelInfo_, which getLastSelectedChannelInfo returns from Java state
        // without a native call.
        return getLastChannelNt(NtInstance_);
    }

    /** 指定したチャンネルのEpg情報を取得する*/

    public EventInfo[] getEpgList(final ChannelInfo channel)
    {
        Logger.d("getEpgList");
        if (NtInstance_ == 0)
        {
            return null;
        }
        if(channel == null)
        {
            return null;
        }
        // No time bounds are sent; the range of events returned is decided by native code.
        return getEventListNt(NtInstance_, channel);
    }

    /** 指定したチャンネルのEpg情報を期間指定して取得する
     * @param channel
     * @param startTime
     * @param finishTime
     * @return*/

    public EventInfo[] getEpgList(final ChannelInfo channel, final long startTime, final long finishTime)
    {
        Logger.d("getEpgList: startTime=" + startTime + ", finishTime=" + finishTime);
        if (NtInstance_ == 0)
        {
            return null;
        }
        if(channel == null)
        {
            return null;
        }
        // The native call takes a start and a length, so the range is converted: start 1000 and
        // finish 4600 become start 1000 and duration 3600. Equal times pass with a zero duration,
        // while a reversed range is logged and refused.
        if(startTime > finishTime)
        {
            LoggerRTM.e("getEpgList startTime > finishTime");
            return null;
        }
        return getEventListWithTimeNt(NtInstance_, channel, startTime, finishTime - startTime);
    }

    /** 指定したチャンネルのEpg情報を件数指定して取得する*/

    public EventInfo[] getEpgListWithCount(final ChannelInfo channel, final long startTime, final int count)
    {
        Logger.d("getEpgListWithCount: startTime=" + startTime + ", count=" + count);
        if (NtInstance_ == 0)
        {
            return null;
        }
        if(channel == null)
        {
            return null;
        }
        // A count of zero is allowed and passed through; only negative counts are refused.
        if (count < 0)
        {
            return null;
        }
        return getEventListWithCountNt(NtInstance_, channel, startTime, count);
    }

    /** 現在視聴中の番組の情報を取得する*/

    public EventInfo getWatchingEventInfo()
    {
        Logger.d("getWatchingEventInfo");
        if (NtInstance_ == 0)
        {
            return null;
        }
        return getWatchingEventInfoNt(NtInstance_);
    }

    /** 指定したセグメントで現在視聴中の番組の情報を取得する
     * @param isOneseg*/

    public EventInfo getWatchingEventInfoBySegment(final boolean isOneseg)
    {
        Logger.d("getWatchingEventInfoBySegment");
        if (NtInstance_ == 0)
        {
            return null;
        }

        // isOneseg picks the segment to query and is passed as a boolean, not as the 0/1 int used
        // by the storage calls.
        return getWatchingEventInfoBySegmentNt(NtInstance_, isOneseg);
    }

    /** 視聴中のサービスの次に放送される番組情報を取得する*/

    public EventInfo [] getNextEventInfo()
    {
        Logger.d("getNextEventInfo");
        if (NtInstance_ == 0)
        {
            return null;
        }
        // Returns an array, so several following events can come back at once.
        return getNextEventInfoNt(NtInstance_);
    }

    /** 指定したセグメントにおいて視聴中のサービスの次に放送される番組情報を取得する
     * @param isOneseg
     * @return*/

    public EventInfo [] getNextEventInfoBySegment(final boolean isOneseg)
    {
        Logger.d("getNextEventInfoBySegment");
        if (NtInstance_ == 0)
        {
            return null;
        }

        return getNextEventInfoBySegmentNt(NtInstance_, isOneseg);
    }

    /** 録画済み番組一覧リストを取得する
     * @return*/

    public RecContentInfo[] getRecContentList()
    {
        Logger.d("getRecContentList");
        if (NtInstance_ == 0)
        {
            return null;
        }
        return getRecContentListNt(NtInstance_);
    }

    /** 放送地域設定する*/

    public int setAreaInfo(final int areaInfo)
    {
        Logger.d("setAreaInfo: areaInfo=" + areaInfo);
        if (NtInstance_ == 0)
        {
            return -1;
        }
        // Accepts 0x0A to 0x3E inclusive, that is 10 to 62. Anything outside that range returns -1
        // before native code is reached.
        if (areaInfo > 0x3E || areaInfo < 0x0A)
        {
            return -1;
        }
        return setAreaInfoNt(NtInstance_, areaInfo);
    }

    /** 全チャンネルを自動設定する*/

    public int channelScan(final BroadcastTypeT broadcastType, final ControlInterface.ChannelScanCompleteCallbackInterface callbackObj,  final int timeoutSecond, boolean broadcastScanType)
    {
        Logger.d("channelScan: broadcastType=" + broadcastType + ", nit timeout=" + timeoutSecond + ", extend=" + broadcastScanType);
        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Only one channel scan runs at a time: while channelScanRunning_ is set, further requests
        // fail. The flag is cleared by a successful stopChannelScan or by
        // channelScanCallBackFromNt.
        if (channelScanRunning_)
        {
            return -1;
        }
        // The callback is stored before the native start, so it is in place when completion is
        // reported. If the start fails, the callback stays stored but the running flag is not set.
        callbackObj_ = callbackObj;
        if (channelScanNt(NtInstance_, broadcastType, timeoutSecond, broadcastScanType) == 0)
        {
            // The results of the previous scan are discarded only after the new scan has started.
            foundTsNameList_.clear();
            foundTsIdList_.clear();

            channelScanRunning_ = true;
            return 0;
        }
        return -1;
    }

    /** 全チャンネルを自動設定を中止する*/

    public int stopChannelScan()
    {
        Logger.d("stopChannelScan");
        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Refused when no scan is marked running. The flag is cleared only when the native stop
        // returns 0, so after a failed stop, channelScan keeps refusing.
        if (!channelScanRunning_)
        {
            return -1;
        }

        int ret = stopChannelScanNt(NtInstance_);
        if (ret == 0)
        {
            channelScanRunning_ = false;
        }
        return ret;
    }

    /** 全チャンネルを自動設定の進捗状態を取得する*/

    public int channelScanProgress()
    {
        Logger.d("channelScanProgress");
        if (NtInstance_ == 0)
        {
            return -1;
        }
        // Does not consult channelScanRunning_. The native value is returned as is, and -1 also
        // means there is no handle.
        return channelScanProgressNt(NtInstance_);
    }

    private int channelScanCallBackFromNt(final BroadcastTypeT broadcastType)
    {
        // Without a stored callback, this returns before touching channelScanRunning_, so the flag
        // stays set. channelScan therefore needs a non-null callback for the flag to be cleared
        // when the scan completes.
        if (callbackObj_ == null)
        {
            return 0;
        }

        // The flag is cleared before the listener runs, so the listener may start a new
        // channelScan from inside its callback. callbackObj_ itself is kept.
        channelScanRunning_ = false;
        ControlInterface.ChannelScanCompleteCallbackInterface callback = callbackObj_;
        callback.scanCompleteCallback(broadcastType);
        return 0;
    }

    private int channelScanRegistTsNameNt(ChannelInfo[] channels)
    {
        // Adds each station whose TS ID is non-zero, whose name is not null and whose ID has not
        // been seen yet in this scan; for a repeated ID the first name wins. Example: entries
        // (5,"A"), (5,"B"), (0,"C") add only "A". A null or empty array returns -1.
        if(channels == null || channels.length == 0)
        {
            return -1;
        }
        int size = channels.length;

        for (int i = 0; i< size; i++)
        {
            if (channels[i].getTsId() != 0)
            {
                if (channels[i].getStationName() != null)
                {
                    if(!foundTsIdList_.contains(channels[i].getTsId()))
                    {
                        foundTsNameList_.add(channels[i].getStationName());
                        foundTsIdList_.add(channels[i].getTsId());
                    }
                }
            }
        }

        return 0;
    }

    /** 全チャンネルを自動設定してみつかったチャンネル一覧を取得する*/

    public String[] getFoundTsName()
    {
        Logger.d("getFoundTsName");
        // Returns null rather than an empty array when nothing was found. Otherwise it returns a
        // new array in discovery order, so the caller can change it without affecting the stored
        // list.
        if (foundTsNameList_.size() == 0)
        {
            return null;
        }

        String[] foundTsName = new String[foundTsNameList_.size()];
        foundTsNameList_.toArray(foundTsName);
        return foundTsName;
    }

    /** dongleのfirmwareのバージョンを取得する*/

    public String getDongleFirmwareVersion()
    {
        Logger.d("getDongleFirmwareVersion");
        if (NtInstance_ == 0)
        {
            return null;
        }
        // Version as reported by native code for the connected device. getDT36xFirmVersionInfo, by
        // contrast, reads the version of the image bundled in the assets.
        return getDongleFirmwareVersionNt(NtInstance_);
    }

    /** DT36x系のUSBTunerか判断する*/
    
    private static boolean isDT36xType(final ControlInterface.ProductTypeT productType)
    {
        // Same five model constants as ProductTypeT.isDT36xProductType, compared by identity. A
        // null product gives false.
        return ((ProductTypeT.PRODUCT_DT360 == productType) || (ProductTypeT.PRODUCT_DT361 == productType) || (ProductTypeT.PRODUCT_DT360N == productType)
                || (ProductTypeT.PRODUCT_DT300N == productType) || (ProductTypeT.PRODUCT_XITSTK100 == productType));
    }

    /**
     * Reads the non-negative result of requestDongleFirmwareUpdate: 1 selects the first bundled
     * image and 2 the second. Any other code, 0 included, becomes EXT_INFO_UNKNOWN, and the update
     * then ends with -1.
     */
    private enum UsbTunerFirmwareExtInfo
    {
        EXT_INFO_UNKNOWN(0),
        DT36x_SIDE_A(1),
        DT36x_SIDE_B(2)
        ;
        private final int value;

        private UsbTunerFirmwareExtInfo(int value) { this.value = value; }

        public int toValue() { return value; }

        /**
         * Unknown codes are logged and mapped to EXT_INFO_UNKNOWN, which has no image path.
         */
        public static UsbTunerFirmwareExtInfo fromValue(int value)
        {
            for (UsbTunerFirmwareExtInfo v : values()) {
                if (v.toValue() == value) {
                    return v;
                }
            }
            LoggerRTM.e("error value = " + value + " return = EXT_INFO_UNKNOWN");
            return EXT_INFO_UNKNOWN;
        }
    }

    private static String getDT36xFilePath(final ControlInterface.ProductTypeT productType, final String fileName)
    {
        // Each of the five models has its own asset folder, fw0 to fw4, in the order of the if
        // chain. Any other product gives null. Example: the second model in the chain with
        // "info.txt" gives "fw1/info.txt".
        if (ProductTypeT.PRODUCT_DT360 == productType)
        {
            return "fw0" + "/" + fileName;
        }
        else if (ProductTypeT.PRODUCT_DT361 == productType)
        {
            return "fw1" + "/" + fileName;
        }
        else if (ProductTypeT.PRODUCT_DT360N == productType)
        {
            return "fw2" + "/" + fileName;
        }
        else if (ProductTypeT.PRODUCT_DT300N == productType)
        {
            return "fw3" + "/" + fileName;
        }
        else if (ProductTypeT.PRODUCT_XITSTK100 == productType)
        {
            return "fw4" + "/" + fileName;
        }
        return null;
    }

    private static String getDT36xVersionInfoPath(final ControlInterface.ProductTypeT productType)
    {
        // The version file is info.txt in the product's folder, or null for a product outside the
        // five.
        return getDT36xFilePath(productType, "info.txt");
    }

    private static String getDT36xFirmwarePath(final ControlInterface.ProductTypeT productType, final UsbTunerFirmwareExtInfo extInfoIndiciation)
    {
        // SIDE_A maps to update0.bin and SIDE_B to update1.bin in the product folder.
        // EXT_INFO_UNKNOWN leaves the name null, and so does a product outside the five.
        String firmName = null;
        if (UsbTunerFirmwareExtInfo.DT36x_SIDE_A == extInfoIndiciation)
        {
            firmName = getDT36xFilePath(productType, "update0.bin");
        }
        else if (UsbTunerFirmwareExtInfo.DT36x_SIDE_B == extInfoIndiciation)
        {
            firmName = getDT36xFilePath(productType, "update1.bin");
        }
        return firmName;
    }  
    
    /** アセットからdongleのfirmwareのバージョンを取得する
     * @param productType
     * @return*/
    
    private int[] getDT36xFirmVersionInfo(final ControlInterface.ProductTypeT productType)
    {
        Logger.d("getDT36xFirmVersionInfo");

        // Reads only the first line of the product's info.txt asset and expects two
        // comma-separated hexadecimal fields: firmware version, then protocol version. Example:
        // the line "1A,03" gives {26, 3}. Any failure is caught and gives null, including a
        // missing asset, an empty file, a missing comma, bad hex or a null context.
        if (!isDT36xType(productType))
        {
            return null;
        }

        int [] versionArray = new int[2];
        String versionInfoPath = getDT36xVersionInfoPath(productType);
        if (versionInfoPath == null)
        {
            Logger.d("getDT36xFirmVersionInfo: versionInfoPath = null");
            return null;
        }

        Logger.d("getDT36xFirmVersionInfo: versionInfoPath = " + versionInfoPath);

        try
        {
            Resources res = mContext.getResources();
            AssetManager assetManager = res.getAssets();
            InputStream inStream = assetManager.open(versionInfoPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, Charset.defaultCharset()));

            String readLine = reader.readLine();
            reader.close();

            String[] splitLine = readLine.split(",");
            versionArray[0] = Integer.parseInt(splitLine[0], 16);
            versionArray[1] = Integer.parseInt(splitLine[1], 16);
            Logger.d("firmVer=" + versionArray[0] + ", protocolVer=" + versionArray[1]);

            return versionArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /** USBTunerファームアップデート情報を取得する
     * @param productType
     * @return*/
    
    public DongleFirmwareUpdateInfo getDongleFirmwareUpdateInfo(final ControlInterface.ProductTypeT productType)
    {
        Logger.d("getDongleFirmwareUpdateInfo");

        // A product outside the five gets a NEED_NOTHING result built in Java, with no native
        // call. A matching product whose version file cannot be read gives null. Otherwise both
        // asset version numbers go to native code, which builds the result.
        if (!isDT36xType(productType))
        {
            return new DongleFirmwareUpdateInfo(DongleFirmwareUpdateInfo.UsbTunerFirmwareUpdateIndication.NEED_NOTHING);
        }

        int[] versionArray = getDT36xFirmVersionInfo(productType);
        if (versionArray == null)
        {
            return null;
        }

        return getDongleFirmwareUpdateInfoNt(NtInstance_, versionArray[0], versionArray[1]);
    }

    private int requestDongleFirmwareUpdate(final ControlInterface.ProductTypeT productType)
    {
        Logger.d("requestDongleFirmwareUpdate");
        // Sends only the firmware version from info.txt, not the protocol version.
        // updateDongleFirmwareUpdate decodes a non-negative result as UsbTunerFirmwareExtInfo.
        if (!isDT36xType(productType))
        {
            return -1;
        }

        int[] versionArray = getDT36xFirmVersionInfo(productType);
        if (versionArray == null)
        {
            return -1;
        }

        return requestDongleFirmwareUpdateNt(NtInstance_, versionArray[0]);
    }

    /** ファーム更新が必要かチェックし、必要な場合は、更新の種類を返す*/
    
    public Message checkUpdateFirmware(final ControlInterface.ProductTypeT productType)
    {
        // Packs the result into a Message for the service. arg1 is 0 when update info was obtained
        // and -1 when it was not; arg2 carries the update indication code, with NEED_NOTHING on
        // failure. A product outside the five always gives arg1 0 with NEED_NOTHING.
        DongleFirmwareUpdateInfo dongleInfo = getDongleFirmwareUpdateInfo(productType);

        Message msg = Message.obtain(null, AirTunerServiceMessageList.Service.CHECK_UPDATE_FIRMWARE);
        if (dongleInfo != null)
        {
            msg.arg1 = 0;
            msg.arg2 = dongleInfo.getUpdateIndication().toValue();
        }
        else
        {
            msg.arg1 = -1;
            msg.arg2 = DongleFirmwareUpdateInfo.UsbTunerFirmwareUpdateIndication.NEED_NOTHING.toValue();
        }

        return msg;
    }

    /**  USB Tunerの更新を開始する*/
    
    public int updateDongleFirmwareUpdate(final ControlInterface.ProductTypeT productType)
    {
        Logger.d("updateDongleFirmwareUpdate in:");
        String firmName = null;
        // Three steps in a fixed order: ask native code which image the device needs, load that
        // image from the assets, then hand it to native code. Example: a request result of 2
        // selects update1.bin in the product folder, while 0 or 3 becomes EXT_INFO_UNKNOWN, gives
        // a null path and returns -1.
        if (!isDT36xType(productType))
        {
            LoggerRTM.e("updateDongleFirmwareUpdate out: ProductType is invalid. productType=" + productType);
            return -1;
        }

        int result = requestDongleFirmwareUpdate(productType);
        if (result < 0)
        {
            LoggerRTM.e("updateDongleFirmwareUpdate out: failed to requestDongleFirmwareUpdate. result=" + result);
            return -1;
        }

        Logger.d("requestDongleFirmwareUpdate result=" + result);

        UsbTunerFirmwareExtInfo extInfoIndiciation = UsbTunerFirmwareExtInfo.fromValue(result);
        Logger.d("extInfo=" + extInfoIndiciation);

        firmName = getDT36xFirmwarePath(productType, extInfoIndiciation);
        if (firmName == null)
        {
            Logger.d("updateDongleFirmwareUpdate out: firmName is null");
            return -1;
        }
        Logger.d("updateDongleFirmwareUpdate : firmName = " + firmName);

        byte[] firmData = null;
        try
        {
            Resources res = mContext.getResources();
            AssetManager assetManager = res.getAssets();
            // The buffer size comes from the asset file descriptor. AssetManager.openFd works only
            // for assets stored uncompressed in the package, so a compressed image throws here and
            // the method returns -1.
            AssetFileDescriptor afd = assetManager.openFd(firmName);
            int length = (int) afd.getLength();
            afd.close();
            firmData = new byte[length];
            InputStream inStream = assetManager.open(firmName);
            // The stream is closed in finally even when read throws; the exception then reaches
            // the outer catch and the method returns -1.
            try
            {
                int readSize = inStream.read(firmData);

                Logger.d("length=" + length + ", readSize=" + readSize);
            }
            finally
            {
                inStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        // The whole image goes to native code in one call, and its result is returned unchanged.
        result = updateDongleFirmwareUpdateNt(NtInstance_, firmData);
        Logger.d("updateDongleFirmwareUpdate out: result=" + result);

        return result;
    }

    /** USB Tunerの更新を再開する*/
    
    public int restartDongleFirmwareUpdate()
    {
        Logger.d("restartDongleFirmwareUpdate");
        // Resumes a firmware update in native code; no asset is read here.
        return restartDongleFirmwareUpdateNt(NtInstance_);
    }

    /** プレビュー準備をする*/

    public int intPreview()
    {
        Logger.d("intPreview");
        if(NtInstance_ == 0)
        {
            return -1;
        }
        // Forwards to intPreviewNt on a live handle. startPreview, stopPreview and finPreview
        // below have the same form.
        return intPreviewNt(NtInstance_);
    }

    /** 映像出力位置変更*/

    public int setVideoOutputPosition(final Surface surface, final Rect contents_rect1,
                                      final Rect position_rect1, final Rect position_rect2, final int angle, final boolean isOneseg)
    {
        Logger.d("setVideoOutputPosition: angle=" + angle);

        if (NtInstance_ == 0)
        {
            return -1;
        }

        Logger.d("setVideoOutputPosition: surface=" + surface);

        // A null surface or any null rectangle turns this call into a teardown: the one-seg or
        // full-seg video surface is destroyed instead of positioned, and the destroy result is
        // returned.
        if ((surface == null) || (position_rect1 == null) || (position_rect2 == null) || (contents_rect1 == null))
        {
            return (isOneseg ? destroySurfaceNt(NtInstance_, SurfaceType.ONESEG_VIDEO.getValue()) : destroySurfaceNt(NtInstance_,
                                                                                                                     SurfaceType.FULLSEG_VIDEO.getValue()));
        }
        return setVideoOutputPositionNt(NtInstance_, surface, contents_rect1, position_rect1, position_rect2, angle, isOneseg);
    }

    /** BML出力位置変更
     * @param surface
     * @param contents_rect1
     * @param position_rect1
     * @param position_rect2
     * @param angle
     * @return
     */
    
    public int setBmlOutputPosition(final Surface surface, final Rect contents_rect1, final Rect position_rect1, final Rect position_rect2, final int angle, final boolean isOneseg)
    {
        Logger.d("setBmlOutputPosition: angle=" + angle);

        if (NtInstance_ == 0) { return -1; }
        
        Logger.d("setBmlOutputPosition: surface=" + surface);
        
        // Same rule as for video: a null surface or rectangle destroys the one-seg or full-seg BML
        // surface instead of positioning it.
        if ((surface == null) || (position_rect1 == null) || (position_rect2 == null) || (contents_rect1 == null))
        { return (isOneseg ? destroySurfaceNt(NtInstance_, SurfaceType.ONESEG_BML.getValue()) : destroySurfaceNt(NtInstance_, SurfaceType.FULLSEG_BML.getValue())); }

        return setBmlOutputPositionNt(NtInstance_, surface, contents_rect1, position_rect1, position_rect2, angle, isOneseg);
    }

    /** フルセグ字幕 出力位置変更*/
    
    public int setFullsegSubtitleOutputPosition(final Surface surface, final Rect position_rect,
                                                final CaptionLayoutT captionLayout)
    {
        Logger.d("setFullsegSubtitleOutputPosition: captionLayout=" + captionLayout);

        if (NtInstance_ == 0) { return -1; }
        
        Logger.d("setFullsegSubtitleOutputPosition: surface=" + surface);
        
        // This layer exists only for full-seg, so a null argument always destroys the full-seg
        // subtitle surface; there is no one-seg branch.
        if ((surface == null) || (position_rect == null) || (captionLayout == null))
        { return destroySurfaceNt(NtInstance_, SurfaceType.FULLSEG_SUBTITLE.getValue()); }

        return setFullsegSubtitleOutputPositionNt(NtInstance_, surface, position_rect, captionLayout);
    }

    /** textsuper 出力位置変更
     * @param surface
     * @param position_rect
     * @param captionLayout
     * @return
     */
    
    public int setFullsegTextSuperOutputPosition(final Surface surface, final Rect position_rect,
                                                 final CaptionLayoutT captionLayout)
    {
        Logger.d("setFullsegTextSuperOutputPosition: captionLayout=" + captionLayout);

        if (NtInstance_ == 0) { return -1; }

        Logger.d("setFullsegTextSuperOutputPosition: surface=" + surface);
        
        // A null argument destroys the full-seg text-super surface, the counterpart of the
        // subtitle surface above.
        if ((surface == null) || (position_rect == null) || (captionLayout == null))
        { return destroySurfaceNt(NtInstance_, SurfaceType.FULLSEG_TEXTSUPER.getValue()); }
        
        return
            setFullsegTextSuperOutputPositionNt(NtInstance_, surface, position_rect, captionLayout);
    }

    public int setOnesegSubtitleOutputPosition(final Surface surface, final Rect position_rect, final CaptionLayoutT captionLayout, final int background_color, final int background_color_empty)
    {
        Logger.d("setOnesegSubtitleOutputPosition: captionLayout=" + captionLayout + ", background_color=" + background_color + ", background_color_empty=" + background_color_empty);

        if (NtInstance_ == 0)
        {
            return -1;
        }
        Logger.d("setOnesegSubtitleOutputPosition: surface=" + surface);

        // Same null-means-destroy rule, applied to the one-seg subtitle surface. The two
        // background colours are used only on the positioning path.
        if ((surface == null) || (position_rect == null) || (captionLayout == null))
        {
            return destroySurfaceNt(NtInstance_, SurfaceType.ONESEG_SUBTITLE.getValue());
        }

        return setOnesegSubtitleOutputPositionNt(NtInstance_, surface, position_rect, captionLayout, background_color, background_color_empty);
    }

    /** 選局（チャンネル情報を指定して選局）*/
    
    public int selectChannel(final ChannelInfo channelInfo)
    {
        Logger.d("selectChannel");

        if (NtInstance_ == 0) { return -1; }
        
        if(channelInfo == null)
        {   return -1; }

        // Stored before the native call, so getLastSelectedChannelInfo reports this channel even
        // if tuning fails. The caller's own object is kept, so later changes the caller makes to
        // it show through.
        lastSelectedChannelInfo_ = channelInfo;
        return selectChannelNt(NtInstance_, channelInfo);
    }

    /** 選局（選択したチャネルをチューニングする)*/
    
    public int selectChannelSingleSegment(final ChannelInfo channelInfo, final ChannelInfo.SelectChannelType_T selectType)
    {
        Logger.d("selectChannelSingleSegment");

        if (NtInstance_ == 0) { return -1; }
        
        if(channelInfo == null)
        { return -1; }

        lastSelectedChannelInfo_ = channelInfo;
        // Forwards the select type with the condition flag fixed to false.
        return selectChannelWithConditionNt(NtInstance_, channelInfo, selectType, false);
    }

    /** 選局（物理チャンネル番号を指定して選局)*/
    
    public int selectChannelWithPhyChNum(final int phyChNum, final boolean isOneseg, final short serviceId)
    {
        // Shorthand with sub-segment service 0 and the one-seg-only tuner mode off.
        return selectChannelWithPhyChNumWithSubSeg(phyChNum, isOneseg, serviceId, (short)0, false);
    }

    /** 選局（物理チャンネル番号, サブセグメント指定で選局)*/
    
    public int selectChannelWithPhyChNumWithSubSeg(final int phyChNum, final boolean isOneseg, final short serviceId, final short serviceId_sub, final boolean isTunerModeOnesegOnly)
    {
        Logger.d("selectChannelWithPhyChNum: phyChNum=" + phyChNum + ", isOneseg=" + isOneseg + ", serviceId=" + serviceId + ", serviceId_sub=" + serviceId_sub + ", isTunerModeOnesegOnly=" + isTunerModeOnesegOnly);

        if (NtInstance_ == 0) { return -1; }
        // Local tuner only, and physical channel 0 is rejected. Both checks come before the
        // preview-record rule and before lastSelectedChannelInfo_ is touched.
        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }
        if (phyChNum == 0) { return -1; }

        short tempServiceId_sub = serviceId_sub;

        //--- プレビュー録画中は副セグSIDは0固定とする
        if (LocalTunerLibString.isPreviewRecord()) {
            tempServiceId_sub = 0;
        }

        // A new ChannelInfo records what was requested: the physical channel as a decimal string,
        // and the service IDs cast to char, which keeps all 16 bits. A short of -1, for example,
        // is stored as 0xFFFF.
        lastSelectedChannelInfo_ = new ChannelInfo();
        lastSelectedChannelInfo_.setPhysicalChannelNumber(String.valueOf(phyChNum));
        lastSelectedChannelInfo_.setServiceId((char) serviceId);
        lastSelectedChannelInfo_.setServiceIdSub((char) tempServiceId_sub);

        return selectChannelWithPhyChWithSubSegNt(NtInstance_, phyChNum, isOneseg, serviceId, tempServiceId_sub, isTunerModeOnesegOnly);
    }

    /** 選局（受信周波数を指定して選局）*/
    
    public int selectChannelWithFrequency(final int frequency, final boolean isOneseg, final short serviceId, final boolean isTunerModeOnesegOnly)
    {
        // Delegates with sub-segment service 0 and keeps the caller's one-seg-only flag.
        return selectChannelWithFrequencyWithSubSeg(frequency, isOneseg, serviceId, (short)0, isTunerModeOnesegOnly);
    }

    /** 選局（受信周波数, サブセグメント指定で選局）*/
    
    public int selectChannelWithFrequencyWithSubSeg(final int frequency, final boolean isOneseg, final short serviceId, final short serviceId_sub, final boolean isTunerModeOnesegOnly)
    {
        Logger.d("selectChannelWithFrequency: frequency=" + frequency + ", isOneseg=" + isOneseg + ", serviceId=" + serviceId + ", serviceIdSub=" + serviceId_sub + ", isTunerModeOnesegOnly=" + isTunerModeOnesegOnly);

        if (NtInstance_ == 0) { return -1; }
        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }
        // Local tuner only, and frequency 0 is rejected before any state changes.
        if(frequency == 0) { return -1; }

        short tempServiceId_sub = serviceId_sub;

        //--- プレビュー録画中は副セグSIDは0固定とする
        if (LocalTunerLibString.isPreviewRecord() == true)
        { tempServiceId_sub = 0; }

        // Records the requested frequency and service IDs, with the sub-segment value already
        // forced to 0 during preview recording, before tuning starts.
        lastSelectedChannelInfo_ = new ChannelInfo();
        lastSelectedChannelInfo_.setPhysicalFrequency(frequency);
        lastSelectedChannelInfo_.setServiceId(serviceId);
        lastSelectedChannelInfo_.setServiceIdSub(tempServiceId_sub);

        return selectChannelWithFrequencyWithSubSegNt(NtInstance_, frequency, isOneseg, serviceId, tempServiceId_sub);
    }

    public ChannelInfo getLastSelectedChannelInfo()
    {
        // Java state only: null until a select method passes its guards, and not cleared by
        // destroy.
        return lastSelectedChannelInfo_;
    }

    /** チューナーのプレビュー再生開始*/

    public int startPreview()
    {
        Logger.d("startPreview");

        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Forwards on a live handle; this method keeps no Java-side preview state.
        return startPreviewNt(NtInstance_);
    }

    /** プレビューの再生を停止*/

    public int stopPreview()
    {
        Logger.d("stopPreview");

        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Forwards on a live handle; the surfaces are not destroyed here.
        return stopPreviewNt(NtInstance_);
    }

    /** プレビューを終了させる*/

    public int finPreview()
    {
        Logger.d("finPreview");

        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Forwards on a live handle. Surfaces and the instance are released only by destroy.
        return finPreviewNt(NtInstance_);
    }

    /** ドングルの動作停止*/

    public int haltTuner()
    {
        // The handle check comes before any logging, so a call without an instance leaves no log
        // line.
        if (NtInstance_ == 0) { return -1; }

        Logger.d("in");
        
        int ret = haltTunerNt(NtInstance_);
        
        Logger.d("out: ret=" + ret);

        return ret;
    }

    /**
     * air tunerとの接続を切断する
     * @return
     */
    public int disconnect()
    {
        Logger.d("disconnect");

        if (NtInstance_ == 0)
        {
            return -1;
        }

        // Air tuner only. uuidSet_ is left unchanged, so a later connect does not register
        // communication info again.
        if (sourceType_ != SourceTypeT.AIR_TUNER)
        {
            return -1;
        }

        return disconnectNt(NtInstance_);
    }

    /** ネイティブインスタンスを破棄する*/

    public void destroy()
    {
        Logger.d("destroy");
        
        // With no handle this returns at once, so repeated calls do nothing after the first.
        if (NtInstance_ == 0)
        {
            //何もしない
            return;
        }
        
        // Every surface type is destroyed, whether or not it was set up, while the handle is still
        // live and before the instance itself is destroyed.
        for (SurfaceType type : SurfaceType.values())
        {
            destroySurfaceNt(NtInstance_, type.getValue());
        }

        destroyNt(NtInstance_);
        // Zeroing the handle makes every guarded method fail and lets the next init create a new
        // instance. sourceType_, the recording and scan flags, the last selected channel and all
        // listener lists are left unchanged.
        NtInstance_ = 0;
        uuidSet_ = false;
    }

    /** ループバック・未割当て以外のIPv4アドレスとそのインターフェースのハードウェアアドレスを取得する*/
    private int getNetworkInfo(byte[] ipAddress, byte[] hwAddress)
    {
        try
        {
            Enumeration netnums = NetworkInterface.getNetworkInterfaces();
            if (netnums == null) { return -1; }
            while (netnums.hasMoreElements())
            {
                NetworkInterface netif = (NetworkInterface)netnums.nextElement();

                Enumeration iplist = netif.getInetAddresses();
                while (iplist.hasMoreElements())
                {
                    InetAddress ipaddr = (InetAddress)iplist.nextElement();
                    byte[] addr = ipaddr.getAddress();
                    // Any address whose length is not 4, such as an IPv6 address, is skipped.
                    if (addr.length != 4)
                    {
                        continue;
                    }

                    if (((addr[0] & 0xFF) != 0x7F) || ((addr[1] & 0xFF) != 0) || ((addr[2] & 0xFF) != 0) || ((addr[3] & 0xFF) != 0x01))
                    {
                        if (((addr[0] & 0xFF) != 0) || ((addr[1] & 0xFF) != 0) || ((addr[2] & 0xFF) != 0) || ((addr[3] & 0xFF) != 0x00))
                        {
                            byte[] hw = netif.getHardwareAddress();
                            // An interface without a hardware address is skipped, and the loop
                            // moves on to that interface's next address.
                            if (hw == null)
                            {
                                continue;
                            }
                            System.arraycopy(addr, 0, ipAddress, 0, 4);
                            System.arraycopy(hw, 0, hwAddress, 0, 6);
                            return 0;
                        }
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /** アンテナ電界強度を取得する*/
    
    public int getAntennaIntensity()
    {
        Logger.d("getAntennaIntensity");
        if (NtInstance_ == 0) { return -1; }
        // -1 means no handle; other values come straight from native code.
        return getAntennaIntensityNt(NtInstance_);
    }

    /** 受信状態を取得する*/
    
    public boolean getSync()
    {
        Logger.d("getSync");
        if (NtInstance_ == 0) { return false; }
        // False both when no instance exists and when native code reports no sync.
        return getSyncNt(NtInstance_);
    }

    /** パレンタルロックにかける暗証番号を設定する*/
    
    public int setParentalPin(final int pin)
    {
        Logger.d("setParentalPin: pin=" + pin);
        if (NtInstance_ == 0) { return -1; }
        // The PIN travels as an int and is also written to the debug log.
        return setParentalPinNt(NtInstance_, pin);
    }

    /** パレンタルロックの暗証番号を取得する*/
    
    public int getParentalPin()
    {
        Logger.d("getParentalPin");
        if (NtInstance_ == 0) { return -1; }
        return getParentalPinNt(NtInstance_);
    }

    /** パレンタルロックの暗証番号を消去する*/
    
    public int clearParentalPin()
    {
        Logger.d("clearParentalPin");
        if (NtInstance_ == 0) { return -1; }
        // Clears the PIN in native code; the age limit is cleared separately by clearParentalAge.
        return clearParentalPinNt(NtInstance_);
    }

    /** パレンタルロックをかける視聴制限年齢を設定する*/
    
    public int setParentalAge(final int age)
    {
        Logger.d("setParentalAge: age=" + age);
        if (NtInstance_ == 0) { return -1; }
        // The age is passed unchanged; no range is checked in Java.
        return setParentalAgeNt(NtInstance_, age);

    }

    /** パレンタルロックの視聴制限年齢を取得する*/
    
    public int getParentalAge()
    {
        Logger.d("getParentalAge");
        if (NtInstance_ == 0) { return -1; }
        return getParentalAgeNt(NtInstance_);
    }

    /** パレンタルロック制限をはずす*/
    
    public int clearParentalAge()
    {
        Logger.d("clearParentalAge");
        if (NtInstance_ == 0) { return -1; }
        return clearParentalAgeNt(NtInstance_);
    }

    /** 一時的にパレンタルロックを解除する*/
    
    public int unlockParental(final int pin)
    {
        Logger.d("unlockParental: pin=" + pin);
        if (NtInstance_ == 0) { return -1; }
        // The PIN is passed to native code for a one-time unlock and also written to the debug
        // log.
        return unlockParentalNt(NtInstance_, pin);
    }

    /** 字幕の設定を指定*/
    
    public int setSubtitleSetting(final int indx)
    {
        Logger.d("setSubtitleSetting: index=" + indx);
        if (NtInstance_ == 0) { return -1; }
        // The index is passed to native code unchanged; no range is checked here.
        return setSubtitleSettingNt(NtInstance_, indx);
    }

    /** 文字スーパーの設定を指定*/
    
    public int setTextSuperSetting(final int indx)
    {
        Logger.d("setTextSuperSetting: index=" + indx);
        if (NtInstance_ == 0) { return -1; }
        // The index is passed to native code unchanged, as for subtitles.
        return setTextSuperSettingNt(NtInstance_, indx);
    }

    /** AirTunerのリセットを行う*/
    
    public int doAirTunerReset()
    {
        Logger.d("doAirTunerReset");
        if (NtInstance_ == 0) { return -1; }
        // Unlike connect and disconnect, there is no source-type check, so the call reaches native
        // code for any source once a handle exists. The Wi-Fi and transcode methods below behave
        // the same way.
        return doAirTunerResetNt(NtInstance_);
    }

    /** AirTunerの無線LAN設定を更新する*/
    
    public int setAirTunerWiFi(final WiFiSettings settings)
    {
        Logger.d("setAirTunerWiFi");
        if (NtInstance_ == 0) { return -1; }
        // The settings object is passed to native code unchanged, null included.
        return setAirTunerWiFiNt(NtInstance_, settings);
    }

    /** AirTunerの無線LAN設定を取得する*/
    
    public WiFiSettings getAirTunerWiFi()
    {
        Logger.d("getAirTunerWiFi");
        if (NtInstance_ == 0) { return null; }
        return getAirTunerWiFiNt(NtInstance_);
    }

    /** AirTunerのトランスコード設定を更新する*/
    
    public int setAirTunerTranscodeSettings(final TranscodeSettings settings)
    {
        Logger.d("setAirTunerTranscodeSettings");
        if (NtInstance_ == 0) { return -1; }
        return setAirTunerTranscodeSettingsNt(NtInstance_, settings);
    }

    /** AirTunerのトランスコード設定を取得する*/
    
    public TranscodeSettings getAirTunerTranscodeSettings()
    {
        Logger.d("getAirTunerTranscodeSettings");
        if (NtInstance_ == 0) { return null; }
        // Null means either no handle or a null native result.
        return getAirTunerTranscodeSettingsNt(NtInstance_);
    }

    /** B-CASの情報を取得する*/
    
    public BCasInfo getBCasInfo()
    {
        Logger.d("getBCasInfo");
        if (NtInstance_ == 0) { return null; }
        // Reads the card information through native code on a live handle.
        return getBCasInfoNt(NtInstance_);
    }

    /** ソフトCASの情報を取得する*/
    
    public SoftCasInfo getSoftCasInfo()
    {
        Logger.d("getSoftCasInfo");
        if (NtInstance_ == 0) { return null; }
        return getSoftCasInfoNt(NtInstance_);
    }    

    /** ソフトCASの契約条件を消去する*/
    
    public int clearSoftCasInfo(final int clearType, final short[] selectedRows)
    {
        Logger.d("clearSoftCasInfo: clearType=" + clearType);
        if (NtInstance_ == 0) { return -1; }
        // A null row list is replaced by an empty array, so native code always receives an array.
        short[] selectedRowsData = selectedRows;
        if (selectedRowsData == null)
        {
            selectedRowsData = new short[0];
        }
        return clearSoftCasInfoNt(NtInstance_, clearType, selectedRowsData);
    }

    /** 
     * SDカードの録画済みプログラム情報リストを取得する
     * <br>
     * @param i_storageType ストレージ種別
     * @return プログラム情報
     * <br>
     */
    
    public SdProgramInfo[] getSdProgramInfoArray(final StorageType i_storageType)
    {
        Logger.d("getSdProgramInfoArray: storageType=" + i_storageType);

        if (NtInstance_ == 0) { return null; }

        // The storage type is passed as the enum object.
        return getSdProgramInfoNt(NtInstance_, i_storageType);
    }

    /** 
     * 内部ストレージの録画済みプログラム情報リストを取得する
     * <br>
     * @param i_storageType ストレージ種別
     * @return プログラム情報
     * <br>
     */
    
    public FsProgramInfo[] getFsProgramInfoArray(final StorageType i_storageType)
    {
        Logger.d("getFsProgramInfoArray: storageType=" + i_storageType);

        if (NtInstance_ == 0) { return null; }

        // Same as the SD variant but for internal storage, with its own result type.
        return getFsProgramInfoNt(NtInstance_, i_storageType);
    }    

    /** SDカードの残量を取得する*/
    
    public SdCardInfo getSdCardInfo(final StorageType i_storageType, final boolean isOneseg)
    {
        Logger.d("getSdCardInfo: storageType=" + i_storageType + ", isOneseg=" + isOneseg);
        if (NtInstance_ == 0) { return null; }
        // The segment is sent as an int to the native isFullseg parameter: one-seg gives 0 and
        // full-seg gives 1.
        return getSdCardInfoNt(NtInstance_, i_storageType, (isOneseg ? 0 : 1));
    }

    public SdCardInfo getSdCardLimitedInfo(final StorageType i_storageType, final boolean isOneseg)
    {
        Logger.d("getSdCardInfo: storageType=" + i_storageType + ", isOneseg=" + isOneseg);
        if (NtInstance_ == 0) { return null; }
        // Same encoding as getSdCardInfo, sent to the limited variant of the native query.
        return getSdCardLimitedInfoNt(NtInstance_, i_storageType, (isOneseg ? 0 : 1));
    }

    /** SDカードの残量を取得する*/
    
    public SdCardInfo getSdCardInfo(final StorageType storageType, final boolean isOneseg, final boolean isLimited)
    {
        SdCardInfo ret = null;
        if (NtInstance_ == 0) { return ret; }

        Logger.d("in: storageType=" + storageType + ", isOneseg=" + isOneseg + ", isLimited=" + isLimited);
        
        // Combines the two calls above: isLimited picks the native query, and the segment flag is
        // encoded the same way. When present, the result is logged field by field; it is returned
        // as is, null included.
        int isFullsegInt = (isOneseg ? 0 : 1);
        if (isLimited)
        { ret = getSdCardLimitedInfoNt(NtInstance_, storageType, isFullsegInt); }
        else
        { ret = getSdCardInfoNt(NtInstance_, storageType, (isFullsegInt)); }
        
        if (ret == null)
        { Logger.d("out: ret=null"); }
        else
        { 
            Logger.d("out: detectSdCard=" + ret.GetDetectedSDCard()
                     + ", availableSize=" + ret.GetAvailableKBSize() + "(KB)"
                     + ", recordedSize=" + ret.GetRecordedKBSize() + "(KB)"
                     + ", availableTime=" + ret.GetAvailableSecTime() + "(s)"
                     + ", recordedTime=" + ret.GetRecordedSecTime() + "(s)"
                     + ", storageSize=" + ret.GetStorageKBSize() + "(KB)"
                     + ", remainCount=" + ret.GetRemainNumProgram());
        }
        
        return ret;
    }

    /** SDカードのルートパスを設定する*/
    
    public int setSdRootPath(final String rootPath)
    {
        Logger.d("setSdRootPath: rootPath=" + rootPath);
        if (NtInstance_ == 0) { return -1; }
        // The root path is passed to native code unchanged.
        return setSdRootPathNt(NtInstance_, rootPath);
    }

    /** 内部ストレージのルートパスを設定する*/
    
    public int setFsRootPath(final String internalStorageDir, final String externalStorageDir)
    {
        Logger.d("setFsRootPath: internalStorageDir=" + internalStorageDir + ", externalStorageDir=" + externalStorageDir);
        if (NtInstance_ == 0) { return -1; }
        // Both directories go to native code in one call.
        return setFsRootPathNt(NtInstance_, internalStorageDir, externalStorageDir);
    }    

    /** Native層制御設定*/
    
    public int setFilePath(final ControlInterface.FilePathType type, final String filePath)
    {
        Logger.d("setFilePath: type=" + type + ", filePath=" + filePath);
        if (NtInstance_ == 0) { return -1; }
        // Sends the type's integer code together with the caller's path. The file name held in
        // FilePathType, returned by toPath, is not sent here.
        return setFilePathNt(NtInstance_, type.toValue(), filePath);
    }

    /** 一時的に格納するディレクトリ及び保存するディレクトリを設定*/
    
    public int setStoragePath(final String cacheDirPath, final String saveDirPath)
    {
        Logger.d("setStoragePath: cacheDir=" + cacheDirPath + ", nvramDir=" + saveDirPath);
        if (NtInstance_ == 0) { return -1; }
        // The second directory is logged as nvramDir and passed to native code as the save
        // directory.
        return setStoragePathNt(NtInstance_, cacheDirPath, saveDirPath);
    }

    /** ユーザ属性を設定する*/
    
    public int setBmlFirstRequiredInfo(final byte user_info1, final byte user_info2_for_html, final String user_properity, final String user_properity_for_html, final String imei, final int bmlUseRotation, final int display_no)
    {
        if (NtInstance_ == 0) { return -1; }
        Logger.d(	"setBmlFirstRequiredInfo: makerId=" + user_info1 +
        ", makerIdForHTML=" + user_info2_for_html +
        ", userAgent=" + user_properity +
        ", userAgentForHTML=" + user_properity_for_html +
        ", IMEI=" + imei +
        ", enableRotation=" + String.format("0x%X", bmlUseRotation));
        // display_no is passed to native code but not logged; the rotation flags are logged as
        // hex.
        return setBmlFirstRequiredInfoNt(NtInstance_, user_info1, user_info2_for_html, user_properity, user_properity_for_html, imei, bmlUseRotation, display_no);
    }

    /** URLを指定してコンテンツを選択する*/
    
    public int selectContentWithUrl(final String url, final short serviceId, final int offset, final StorageType storageType)
    {
        Logger.d("selectContentWithUrl: url=" + url + ", serviceId=" + serviceId + ", offset=" + offset + ", storageType=" + storageType );
        if (NtInstance_ == 0) { return -1; }

        // The storage type and offset are passed unchanged.
        return executeSelectContentWithUrlNt(NtInstance_, url, serviceId, offset, storageType);
    }

    /** 選局（SDカード内の録画済みプログラムNoを指定して視聴を開始する)*/
    
    public int selectContentWithProgramNo(final int programNo, final int offset, final StorageType storageType, final boolean isOneseg, final boolean isPause)
    {
        Logger.d("selectContentWithProgramNo: programNo=" + programNo + ", offset=" + offset + ", storageType=" + storageType + ", isOneseg=" + isOneseg + ", isPause=" + isPause);
        if (NtInstance_ == 0) { return -1; }

        // The booleans become ints for native code: isOneseg true gives 0, because the native
        // parameter is isFullseg, and isPause true gives 1.
        return executeSelectContentWithProgramNoNt(NtInstance_, programNo, offset, storageType, (isOneseg ? 0 : 1), (isPause ? 1 : 0));
    }

    /** 
    録画済みプログラムのタイトル編集・保護のON/OFF・削除を行う
    * @param actionType
    * @param programNo
    * @param sdeditable
    * @param storageType
    * @param isOneseg
    * @return*/
    
    public int editContent(final EditContentActionType actionType, final int programNo, final SdContentEditable sdeditable, final StorageType storageType, final boolean isOneseg)
    {
    	Logger.d("editContent: actionType=" + actionType + ", programNo=" + programNo + ", storageType=" + storageType + ", isOneseg=" + isOneseg);
        if (NtInstance_ == 0) { return -1; }
        
        // Same segment encoding as selectContentWithProgramNo: one-seg gives 0 and full-seg gives
        // 1.
        return executeSdEditContentNt(NtInstance_, actionType, programNo, sdeditable, storageType, (isOneseg ? 0 : 1));
    }

    
    public boolean IsRecording() {
        // Returns the Java-side flag kept by recordStart and recordStop; native code is not
        // queried.
        return mIsRecording;
    }

    /** SDカードへ録画を開始する*/
    
    public int recordStart(final StorageType storageType, final SdRecordStartInfo startInfo)
    {
        Logger.d("recordStart: storageType=" + storageType);
        
        if (NtInstance_ == 0) { return -1; }

        // The SD and internal-storage overloads differ only in the start-info type and the native
        // call. Both set the shared mIsRecording on success, so one flag covers both kinds of
        // storage.
        int ret = executeSdRecordStartNt(NtInstance_, storageType, startInfo);
        if (ret == 0) { mIsRecording = true; }
        
        return ret;
    }

    /** 内部ストレージへ録画を開始する*/
    
    public int recordStart(final StorageType storageType, final FsRecordStartInfo startInfo)
    {
        Logger.d("recordStart: storageType=" + storageType);
        
        if (NtInstance_ == 0) { return -1; }

        int ret = executeFsRecordStartNt(NtInstance_, storageType, startInfo);
        if (ret == 0) { mIsRecording = true; }
        
        return ret;
    }

    public boolean IsStoppingRecord() {
        // Reads the flag that callers set and that recordStop clears.
        return mIsStoppingRecord;
    }

    /**
     * Setter with the same name as the getter, told apart by its boolean parameter.
     */
    public void IsStoppingRecord(final boolean stoppingRecord) {
        this.mIsStoppingRecord = stoppingRecord;
    }

    /** 録画を終了する*/
    
    public int recordStop(final StorageType storageType, final SdRecordEndInfo recordEndInfo)
    {
        Logger.d("recordStop: storageType=" + storageType);
        
        if (NtInstance_ == 0) { return -1; }

        // A stop with no recorded start is refused before native code is reached. The same flag is
        // shared with the internal-storage overload.
        if (!mIsRecording) { return -1; }
        
        int ret = executeSdRecordStopNt(NtInstance_, storageType, recordEndInfo);
        if (ret == 0) { mIsRecording = false; }
        // Cleared once the native stop has run, whatever its result, but not on the early returns
        // above.
        mIsStoppingRecord = false;

        return ret;
    }

    /** 内部ストレージへの録画を終了する*/
    
    public int recordStop(final StorageType storageType, final FsRecordEndInfo recordEndInfo)
    {
        Logger.d("recordStop: storageType=" + storageType);
        
        if (NtInstance_ == 0) { return -1; }

        if (!mIsRecording) { return -1; }
        
        int ret = executeFsRecordStopNt(NtInstance_, storageType, recordEndInfo);
        if (ret == 0) { mIsRecording = false; }
        mIsStoppingRecord = false;

        return ret;
    }

    private void writeAntennaIntensityString(String intensityStr)
    {
        // Appends one line per call to antenna_intensity.txt in the external storage root, opened
        // in append mode and written as UTF-8. Carriage returns are removed and line feeds become
        // commas, so "A\r\nB\n" is written after the timestamp as "A,B,". A null string writes
        // nothing.
        if (intensityStr == null)
        {
            return;
        }

        File recordIntensityFile;
        final String recordIntensityFileName = "antenna_intensity.txt";
        recordIntensityFile = new File(Environment.getExternalStorageDirectory(), recordIntensityFileName);

        PrintWriter pw = null;

        // 現在時刻のCalendarオブジェクトを取得します
        Calendar calendar = Calendar.getInstance();

        // 現在日時を文字列に変換します
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ");
        // Uses the default locale and time zone, and the pattern ends with a space that separates
        // the timestamp from the text.
        String str = sdf.format(calendar.getTime());

        try
        {
            // Only FileNotFoundException is caught. PrintWriter keeps later write errors to
            // itself, and the writer is closed in finally.
            pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(recordIntensityFile, true),
                                                                           Charset.forName("UTF-8"))));
            pw.println(str + intensityStr.replace("\r", "").replace("\n", ","));
        }
        catch (FileNotFoundException fileEx)
        {
            fileEx.printStackTrace();
        }
        finally
        {
            if (pw != null)
            {
                pw.close();
            }
        }
    }

    /** アンテナレベルの文字列を取得する*/
    
    public String getAntennaIntensityString()
    {
        Logger.d("getAntennaIntensityString");

        if (NtInstance_ == 0) { return null; }

        // Local tuner only. With SetLog(true) in effect, the same string is appended to the log
        // file before it is returned.
        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return null; }

        String intensityString = getAntennaIntensityStringNt(NtInstance_);

        if (mWriteAntennaIntensityString == true)
        {
            writeAntennaIntensityString(intensityString);
        }

        return intensityString;
    }

    /** RS設定を行う*/
    
    public int SetRS(boolean enable) {
        Logger.d("SetRS");

        if (NtInstance_ == 0) { return -1; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }

        // Local tuner only; the native result is logged and returned unchanged.
        int result = SetRsNt(NtInstance_, enable);
        if (result != 0)
        { Logger.d("SetRS returned error:" + result); }
        else
        { Logger.d("SetRS returned"); }

        return result;
    }

    /** アンテナレベル文字列のログ保存有無フラグを設定する*/
    
    public int SetLog(boolean is_enable)
    {
        Logger.d("SetLog: is_enable=" + is_enable);

        // Requires sourceType_ to be LOCAL_TUNER, which only a successful init sets. The handle
        // itself is not checked, so the flag can still be changed after destroy.
        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }

        mWriteAntennaIntensityString = is_enable;

        return 0;
    }

    /** アンテナ設定を行う*/
    
    public int SetAntenna(final AntennaType antennaType)
    {
        Logger.d("SetAntenna");

        if (NtInstance_ == 0) { return -1; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }

        // Calls the native method named SetAntenna, which shares this method's name but takes the
        // handle and the antenna's integer code.
        int result = SetAntenna(NtInstance_, antennaType.toValue());
        if (result != 0)
        { Logger.d("SetAntenna returned error:" + result); }
        else
        { Logger.d("SetAntenna returned"); }

        return result;
    }

    /** アンテナの種別を取得する*/
    
    public AntennaType GetAntennaType()
    {
        Logger.d("GetAntennaType");

        if (NtInstance_ == 0) { return null; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return null; }

        AntennaType type;
        int result = getAntennaTypeNt(NtInstance_);
        // A negative native result maps to AntennaType.UNKNOWN; other values go through
        // AntennaType.fromValue. Null is returned only when a guard fails.
        if (result < 0)
        {
            Logger.d("GetAntennaType returned error:" + result);
            type = AntennaType.UNKNOWN;
        }
        else
        {
            type = AntennaType.fromValue(result);
            Logger.d("GetAntennaType returned " + type.name());
        }

        return type;
    }

    /** アンテナが存在しているかどうかを取得する*/
    
    public int GetExternalAntennaExisting() {
        Logger.d("GetExternalAntennaExisting");

        if (NtInstance_ == 0) { return -1; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }

        // Local tuner only; the native int is returned as is.
        return getExternalAntennaExistingNt(NtInstance_);
    }

    /** LNAモードを設定する*/
    
    public int SetExtLNA(final LNAMode mode)
    {
        Logger.d("SetExtLNA");

        if (NtInstance_ == 0) { return -1; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return -1; }

        // Sends the LNAMode code; for example LNA_MODE_LNA_AUTO sends 2.
        int result = SetExtLnaNt(NtInstance_, mode.toValue());
        if (result != 0)
        { Logger.d("SetExtLNA returned error:" + result); }
        else
        { Logger.d("SetExtLNA returned"); }

        return result;
    }

    /** LNAモードを取得する*/
    
    public LNAMode GetExtLNA()
    {
        Logger.d("GetExtLNA");

        if (NtInstance_ == 0) { return null; }

        if (sourceType_ != SourceTypeT.LOCAL_TUNER) { return null; }

        LNAMode mode;
        int result = getExtLNANt(NtInstance_);
        // Negative results map to UNKNOWN. Non-negative codes other than 0, 1, 2 and 0xFF also
        // come back as UNKNOWN through LNAMode.fromValue.
        if (result < 0)
        {
            Logger.d("GetExtLNA returned error:" + result);
            mode = LNAMode.UNKNOWN;
        }
        else
        {
            mode = LNAMode.fromValue(result);
            Logger.d("GetExtLNA returned " + mode.name());
        }

        return mode;
    }

    /** Dual Monoモードを設定する*/
    
    public int setDualMonoMode(final ControlInterface.DualMonoPlayMode_t dualMonoMode) {

        Logger.d("setDualMonoMode: dualMonoMode=" + dualMonoMode);

        if (NtInstance_ == 0) { return -1; }

        // The enum object itself is passed to native code.
        return setDualMonoModeNt(NtInstance_, dualMonoMode);
    }

    /** Video Elementary Streamを選択する*/
    
    public int setPlayEsComponentTagOnMultiVideoEs(final int componentTag) {

        Logger.d("setPlayEsComponentTagOnMultiVideoEs: componentTag=" + componentTag);

        if (NtInstance_ == 0) { return -1; }

        // Chooses among several video streams by component tag; the tag is passed unchanged.
        return setPlayEsComponentTagOnMultiVideoEsNt(NtInstance_, componentTag);
    }

    /** Audio Elementary Streamを選択する*/
    
    public int setPlayEsComponentTagOnMultiAudioEs(final int componentTag) {

        Logger.d("setPlayEsComponentTagOnMultiAudioEs: componentTag=" + componentTag);

        if (NtInstance_ == 0) { return -1; }

        // Same as the video variant, for audio streams.
        return setPlayEsComponentTagOnMultiAudioEsNt(NtInstance_, componentTag);
    }

    /** 自動表示メッセージ情報を取得する*/
    
    public AutoMessageInfo getAutoMessageInfo()
    {
        Logger.d("getAutoMessageInfo");

        if (NtInstance_ == 0) { return null; }

        // Null means either no handle or a null native result.
        return getAutoMessageInfoNt(NtInstance_);
    }

    /** Air tunerと接続しているかチェックする*/
    
    public boolean isAirTunerConnected()
    {
        Logger.d("isAirTunerConnected");

        if (NtInstance_ == 0) { return false; }

        // False before init and for any non-air source, without asking native code.
        if (sourceType_ != SourceTypeT.AIR_TUNER) { return false; }

        return isAirTunerConnectedNt(NtInstance_);
    }

    /**
     * Set by a successful channelScan, and cleared by a successful stopChannelScan or by
     * channelScanCallBackFromNt when a callback is stored. epgScan also reads it and refuses to
     * start while a channel scan is running.
     */
    private boolean channelScanRunning_ = false;

    /** 1セグ用字幕情報を取得する。*/
    
    public CaptionNotifyInfo getSubtitleInfoOfOneseg() {
        Logger.d("getSubtitleInfoOfOneseg");

        if (NtInstance_ == 0) { return null; }

        // Fetches the one-seg subtitle info on a live handle.
        return getSubtitleInfoOfOnesegNt(NtInstance_);
    }

    /** フルセグ用字幕情報を取得する。*/
    
    public CaptionNotifyInfo getSubtitleInfoOfFullseg() {
        Logger.d("getSubtitleInfoOfFullseg");

        if (NtInstance_ == 0) { return null; }

        // The full-seg counterpart of getSubtitleInfoOfOneseg.
        return getSubtitleInfoOfFullsegNt(NtInstance_);
    }
    
    /** フルセグ用文字スーパー情報を取得する。*/
    
    public CaptionNotifyInfo getTextSuperInfoOfFullseg()
    {
        Logger.d("getTextSuperInfoOfFullseg");

        if (NtInstance_ == 0) { return null; }

        // Text super exists only for full-seg, matching the output-position setter above.
        return getTextSuperInfoOfFullsegNt(NtInstance_);
    }

    /** 録画再生を早送りする*/
    
    public int fastForward(int progRateTime)
    {
        Logger.d("fastForward: rate=" + progRateTime);

        if (NtInstance_ == 0) { return -1; }

        // The int rate is widened to float because fastForwardNt takes a float.
        return fastForwardNt(NtInstance_, progRateTime);
    }

    /** 録画再生を一時停止する*/
    
    public int pause()
    {
    	Logger.d("pause");

        if (NtInstance_ == 0) { return -1; }

        // Pauses playback of a recording through native code.
        return pauseNt(NtInstance_);
    }

    /** 録画再生を再開する*/
    
    public int replay()
    {
        Logger.d("replay");

        if (NtInstance_ == 0) { return -1; }

        // Resumes playback through native code.
        return replayNt(NtInstance_);
    }

    /** 録画の再生位置を指定する*/
    
    public int seek(final SeekReferencePosition referencePosition, final long progressTime)
    {
    	Logger.d("seek: refPosi=" + referencePosition + ", offset=" + progressTime);

        if (NtInstance_ == 0) { return -1; }

        // The reference point crosses as its code (FROM_HEAD 0, FROM_CURRENT 1, UNKNOWN 0xFF), and
        // progressTime is the offset from that point.
        return seekNt(NtInstance_, referencePosition.toValue(), progressTime);
    }

    /** 録画再生の再生速度を設定する*/
    
    public int setPlayRate(int rate)
    {
    	Logger.d("setPlayRate: rate=" + rate);

        if (NtInstance_ == 0) { return -1; }

        // The rate is passed as an int, unlike fastForward, which converts to float.
        return setPlayRateNt(NtInstance_, rate);
    }

	/** 録画再生中の現在位置を取得する */
    
    public long getCurrentPosition()
    {
    	Logger.d("getCurrentPosition");

        if (NtInstance_ == 0) { return -1; }

        // -1 means no handle, so it cannot be told apart from a native result of -1.
        return getCurrentPositionNt(NtInstance_);
    }

    /** 録画再生停止時の位置を取得する */
    
    public long getStopStreamingPosition()
    {
    	Logger.d("getStopStreamingPosition");

        if (NtInstance_ == 0) { return -1; }

        // Same -1 convention as getCurrentPosition.
        return getStopStreamingPositionNt(NtInstance_);
    }
    
    /** タッチイベント出力座標設定*/
    
    public int setBmlTouch(final BmlType.TouchState touchState, final int x, final int y) {

        Logger.d("setBmlTouch TouchState=" + touchState + ", x=" + x + ", y=" + y);

        if (NtInstance_ == 0) { return -1; }

        // The touch state is passed as the enum object, together with the raw coordinates.
        return setBmlTouchNt(NtInstance_, touchState, x, y);
    }

    /** ネイティブインスタンス */
    
    private long NtInstance_ = 0;

    /**
     * General notification listener; each registered listener receives every NotifyInformation
     * that is not null.
     */
    public interface NotifyInfomationCallbackInterface {
        public void notifyInfoCallback(NotifyInformation information);
    }

    /**
     * Native notifyコールバックを追加する。
     * 
     * @param callback
     *            Native notifyのコールバックインターフェース
     */
    public void setNotifyInfomationCallback(NotifyInfomationCallbackInterface callback) {
        // Appends without a duplicate check, so a listener registered twice is called twice. The
        // matching remove takes out one occurrence, and every other add/remove pair below works
        // the same way.
        notifyInfoCallbackList_.add(callback);
    }

    /**
     * Native notifyコールバックを削除する。
     * 
     * @param callback
     *            Native notifyのコールバックインターフェース
     */
    public void removeNotifyInformationCallBack(NotifyInfomationCallbackInterface callback) {
        notifyInfoCallbackList_.remove(callback);
    }

    /** Native notifyコールバックのリストをクリア */
    public void cleanNotifyInformationCallBack() {
        // Empties the list; later notifications of this kind reach no one.
        notifyInfoCallbackList_.clear();
    }

    /**
     * Native層からのコールバックを各notifyコールバックに振り分ける
     * 
     * @param notifyData
     *            NotifyInfoクラス
     */
    private void doNotifyInfomationCallBack(NotifyInformation notifyData) {
        // A null notification is dropped before logging. Otherwise every registered listener gets
        // the same object, in registration order, on the calling thread.
        if (notifyData == null) return;
        Logger.d("doNotifyInfomationCallBack");

        for (NotifyInfomationCallbackInterface callback : notifyInfoCallbackList_) {
            callback.notifyInfoCallback(notifyData);
        }
    }

    /**
     * 番組更新情報コールバックインターフェクラス
     * 
     */
    public interface NotifyProgramUpdateCallbackInterface {
        public void notifyInfoCallback(final int resultCode , final boolean isOneSeg);
    }

    /** 番組更新情報コールバックを追加*/
    
    public void setNotifyProgramUpdateCallback(NotifyProgramUpdateCallbackInterface callback) {
        notifyProgramUpdateCallBackList.add(callback);
    }

    /** 番組更新情報コールバックを削除*/
    
    public void removeNotifyProgramUpdateCallBack(NotifyProgramUpdateCallbackInterface callback) {
        notifyProgramUpdateCallBackList.remove(callback);
    }

    /** 番組更新情報コールバックをクリア*/
    
    public void cleanNotifyProgramUpdateCallBack() {
        notifyProgramUpdateCallBackList.clear();
    }

    /**
     * 番組更新情報コールバック
     * 
     * @param resultCode
     * @param isOneSeg
     */
    private void doNotifyProgramUpdateCallBack(final int resultCode , final boolean isOneSeg) {
        // The first value is logged under the label serviceId and passed to listeners as
        // resultCode.
        Logger.d("doNotifyProgramUpdateCallBack: serviceId=" + resultCode + ", isOneSeg=" + isOneSeg);

        for (NotifyProgramUpdateCallbackInterface callback : notifyProgramUpdateCallBackList) {
            callback.notifyInfoCallback(resultCode , isOneSeg);
        }
    }
    /**
     * CA impossible通知コールバックインターフェクラス
     * 
     */
    public interface NotifyCaAlternativeCallbackInterface {
        public void notifyInfoCallback(final boolean show, final boolean caiExist);
    }

    /** CA impossible通知コールバックを追加*/
    
    public void setNotifyCaAlternativeCallback(NotifyCaAlternativeCallbackInterface callback) {
        notifyCaAlternativeCallBackList.add(callback);
    }

    /** CA impossible通知コールバックを削除*/
    
    public void removeNotifyCaAlternativeCallBack(NotifyCaAlternativeCallbackInterface callback) {
        notifyCaAlternativeCallBackList.remove(callback);
    }

    /**
     * CA impossible通知コールバックをクリア
     */
    public void cleanNotifyCaAlternativeCallBack() {
        notifyCaAlternativeCallBackList.clear();
    }

    /**
     * CA impossible通知コールバック
     * 
     * @param show
     * @param caiExist
     */
    private void doNotifyCaAlternativeCallBack(final boolean show, final boolean caiExist) {
        Logger.d("doNotifyCaAlternativeCallBack: show=" + show + ", caiExist=" + caiExist);

        // Both flags go to every listener unchanged; being primitives, they need no null check.
        for (NotifyCaAlternativeCallbackInterface callback : notifyCaAlternativeCallBackList) {
            callback.notifyInfoCallback(show, caiExist);
        }
    }
    /**
     * Parental制限通知コールバックインターフェクラス
     * 
     */
    public interface NotifyParentalLockCallbackInterface {
        public void notifyInfoCallback(final boolean isLimit);
    }

    /**
     * Parental制限通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyParentalLockCallback(NotifyParentalLockCallbackInterface callback) {
        notifyParentalLockCallBackList.add(callback);
    }

    /**
     * Parental制限通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyParentalLockCallBack(NotifyParentalLockCallbackInterface callback) {
        notifyParentalLockCallBackList.remove(callback);
    }

    /**
     * Parental制限通知コールバックをクリア
     */
    public void cleanNotifyParentalLockCallBack() {
        notifyParentalLockCallBackList.clear();
    }

    /**
     * Parental制限通知コールバックを通知
     * 
     * @param isLimit
     *            視聴制限がかかっている場合にtrue
     */
    private void doNotifyParentalLockCallBack(final boolean isLimit) {

        Logger.d("doNotifyParentalLockCallBack: isLimit=" + isLimit);

        // The flag is forwarded as is to every registered listener.
        for (NotifyParentalLockCallbackInterface callback : notifyParentalLockCallBackList) {
            callback.notifyInfoCallback(isLimit);
        }
    }


    /**
     * 放送局からのメール受信通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBroadcastMailCallbackInterface {
        public void notifyInfoCallback();
    }

    /*
     * 放送局からのメール受信通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBroadcastMailCallback(NotifyBroadcastMailCallbackInterface callback) {
        // Listeners of this kind receive no data, only the fact that the event happened.
        notifyBroadcastMailCallBackList.add(callback);
    }

    /**
     * 放送局からのメール受信通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBroadcastMailCallBack(NotifyBroadcastMailCallbackInterface callback) {
        notifyBroadcastMailCallBackList.remove(callback);
    }

    /**
     * 放送局からのメール受信通知コールバックをクリア
     */
    public void cleanNotifyBroadcastMailCallBack() {
        notifyBroadcastMailCallBackList.clear();
    }

    /**
     * 放送局からのメール受信通知コールバック
     */
    private void doNotifyBroadcastMailCallBack() {
        Logger.d("doNotifyBroadcastMailCallBack");

        // Calls every listener with no arguments.
        for (NotifyBroadcastMailCallbackInterface callback : notifyBroadcastMailCallBackList) {
            callback.notifyInfoCallback();
        }
    }   

    /**
     * レシーバーメッセージ受信コールバックインターフェクラス
     * 
     */
    public interface NotifyReceiverMessageCallbackInterface {
        public void notifyInfoCallback();
    }

    /**
     * レシーバーメッセージ受信通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyReceiverMessageCallback(NotifyReceiverMessageCallbackInterface callback) {
        notifyReceiverMessageCallBackList.add(callback);
    }

    /**
     * レシーバーメッセージ受信通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyReceiverMessageCallBack(NotifyReceiverMessageCallbackInterface callback) {
        notifyReceiverMessageCallBackList.remove(callback);
    }

    /**
     * レシーバーメッセージ受信通知コールバックをクリア
     */
    public void cleanNotifyReceiverMessageCallBack() {
        notifyReceiverMessageCallBackList.clear();
    }

    /**
     * レシーバーメッセージ受信通知コールバック
     */
    private void doNotifyReceiverMessageCallBack() {
        Logger.d("doNotifyReceiverMessageCallBack");

        // Calls every listener with no arguments; getReceiverMessageList is the method here that
        // returns the message list.
        for (NotifyReceiverMessageCallbackInterface callback : notifyReceiverMessageCallBackList) {
            callback.notifyInfoCallback();
        }
    }



    /**
     * 自動メッセージコールバックインターフェクラス
     * 
     */
    public interface NotifyAutoMessageCallbackInterface {
        public void notifyAutoMessageCallback(boolean display);
    }

    /**
     * 自動メッセージ表示通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyAutoMessageCallback(NotifyAutoMessageCallbackInterface callback) {
        notifyAutoMessageCallBackList.add(callback);
    }

    /**
     * 自動メッセージ表示通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyAutoMessageCallBack(NotifyAutoMessageCallbackInterface callback) {
        notifyAutoMessageCallBackList.remove(callback);
    }

    /**
     * 自動メッセージ表示通知コールバックをクリア
     */
    public void cleanNotifyAutoMessageCallBack() {
        notifyAutoMessageCallBackList.clear();
    }

    /**
     * 自動メッセージ表示通知コールバック
     */
    private void doNotifyAutoMessageCallBack(boolean display) {
        Logger.d("doNotifyAutoMessageCallBack: display=" + display);

        // Passes only the display flag; the message content is available from getAutoMessageInfo.
        for (NotifyAutoMessageCallbackInterface callback : notifyAutoMessageCallBackList) {
            callback.notifyAutoMessageCallback(display);
        }
    }


    /**
     * ボード状態通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBoardStateCallbackInterface {
        public void notifyInfoBoardStateCallback();
    }

    /**
     * ボード状態通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBoardStateCallback(NotifyBoardStateCallbackInterface callback) {
        notifyBoardStateCallBackList.add(callback);
    }

    /**
     * ボード状態通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBoardStateCallBack(NotifyBoardStateCallbackInterface callback) {
        notifyBoardStateCallBackList.remove(callback);
    }

    /**
     * ボード状態通知コールバックをクリア
     */
    public void cleanNotifyBoardStateCallBack() {
        notifyBoardStateCallBackList.clear();
    }

    /**
     * ボード状態通知コールバック
     */
    private void doNotifyBoardStateCallBack() {
        Logger.d("doNotifyBoardStateCallBack");

        // Calls every listener with no arguments.
        for (NotifyBoardStateCallbackInterface callback : notifyBoardStateCallBackList) {
            callback.notifyInfoBoardStateCallback();
        }
    }

    /**
     * EMM状態通知コールバックインターフェクラス
     * 
     */
    public interface NotifyEmmStateCallbackInterface {
        public void notifyInfoCallback(NotifyEmmState emmState);
    }

    /**
     * EMM状態通知コールバックを追加
     *
     * @param callback
     *            コールバック追加
     */
    public void setNotifyEmmStateCallback(NotifyEmmStateCallbackInterface callback) {
        notifyEmmStateCallBackList.add(callback);
    }

    /**
     * EMM状態通知コールバックを削除
     *
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyEmmStateCallBack(NotifyEmmStateCallbackInterface callback) {
        notifyEmmStateCallBackList.remove(callback);
    }

    /**
     * EMM状態通知コールバックをクリア
     */
    public void cleanNotifyEmmStateCallBack() {
        notifyEmmStateCallBackList.clear();
    }

    /**
     * EMM状態通知コールバック
     */
    private void doNotifyEmmStateCallBack(NotifyEmmState emmState) {
        // A null state is dropped before logging.
        if (emmState == null)
            return;
        Logger.d("doNotifyEmmStateCallBack");

        for (NotifyEmmStateCallbackInterface callback : notifyEmmStateCallBackList) {
            callback.notifyInfoCallback(emmState);
        }
    }


    /**
     * 録画番組情報更新通知コールバックインターフェクラス
     *
     */
    public interface NotifyContentsUpdateCallbackInterface {
        public void notifyInfoCallback();
    }

    /**
     * 録画番組情報更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyContentsUpdateCallback(NotifyContentsUpdateCallbackInterface callback) {
        notifyContentsUpdateCallBackList.add(callback);
    }

    /**
     * 録画番組情報更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyContentsUpdateCallBack(NotifyContentsUpdateCallbackInterface callback) {
        notifyContentsUpdateCallBackList.remove(callback);
    }

    /**
     * 録画番組情報更新通知コールバックをクリア
     */
    public void cleanNotifyContentsUpdateCallBack() {
        notifyContentsUpdateCallBackList.clear();
    }

    /**
     * 録画番組情報更新通知コールバック
     */
    private void doNotifyContentsUpdateCallBack() {
        Logger.d("doNotifyContentsUpdateCallBack");

        for (NotifyContentsUpdateCallbackInterface callback : notifyContentsUpdateCallBackList) {
            // Calls every listener with no arguments.
            callback.notifyInfoCallback();
        }
    }


    /**
     * 録画予約情報更新通知コールバックインターフェクラス
     *
     */
    public interface NotifyReservationUpdateCallbackInterface {
        public void notifyInfoCallback();
    }

    /**
     * 録画予約情報更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyReservationUpdateCallback(NotifyReservationUpdateCallbackInterface callback) {
        notifyReservationUpdateCallBackList.add(callback);
    }

    /**
     * 録画予約情報更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyReservationUpdateCallBack(NotifyReservationUpdateCallbackInterface callback) {
        notifyReservationUpdateCallBackList.remove(callback);
    }

    /**
     * 録画予約情報更新通知コールバックをクリア
     */
    public void cleanNotifyReservationUpdateCallBack() {
        notifyReservationUpdateCallBackList.clear();
    }

    /**
     * 録画予約情報更新通知コールバック
     */
    private void doNotifyReservationUpdateCallBack() {
        Logger.d("doNotifyReservationUpdateCallBack");

        for (NotifyReservationUpdateCallbackInterface callback : notifyReservationUpdateCallBackList) {
            // Calls every listener with no arguments.
            callback.notifyInfoCallback();
        }
    }

    /**
     * チャンネル情報更新通知コールバックインターフェクラス
     *
     */
    public interface NotifyChannelUpdateCallbackInterface {
        public void notifyChUpdateCallback(ChannelInfo[] result ,boolean isOneSeg);
    }

    /**
     * チャンネル情報更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyChannelUpdateCallback(NotifyChannelUpdateCallbackInterface callback) {
        notifyChannelUpdateCallBackList.add(callback);
    }

    /**
     * チャンネル情報更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyChannelUpdateCallBack(NotifyChannelUpdateCallbackInterface callback) {
        notifyChannelUpdateCallBackList.remove(callback);
    }

    /**
     * チャンネル情報更新通知コールバックをクリア
     */
    public void cleanNotifyChannelUpdateCallBack() {
        notifyChannelUpdateCallBackList.clear();
    }

    /**
     * チャンネル情報更新通知コールバック
     * 
     * @param result
     *            更新のあったチャンネル情報
     */
    private void doNotifyChannelUpdateCallBack(ChannelInfo result[], boolean isOneSeg) {
        Logger.d("doNotifyChannelUpdateCallBack");

        // The array may be null and reaches every listener as the same instance, so a listener
        // that changes it affects the listeners after it.
        for (NotifyChannelUpdateCallbackInterface callback : notifyChannelUpdateCallBackList) {
            callback.notifyChUpdateCallback(result ,isOneSeg);
        }
    }


    /**
     * NIT情報更新通知コールバックインターフェクラス
     *
     */
    public interface NotifyNitUpdateCallbackInterface {
        public void notifyNitUpdateCallback(ChannelInfo[] result,boolean isOneSeg);
    }

    /**
     * NIT情報更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyNitUpdateCallback(NotifyNitUpdateCallbackInterface callback) {
        notifyNitUpdateCallBackList.add(callback);
    }

    /**
     * NIT情報更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyNitUpdateCallBack(NotifyNitUpdateCallbackInterface callback) {
        notifyNitUpdateCallBackList.remove(callback);
    }

    /**
     * NIT情報更新通知コールバックをクリア
     */
    public void cleanNotifyNitUpdateCallBack() {
        notifyNitUpdateCallBackList.clear();
    }

    /**
     * NIT情報更新通知コールバック
     * 
     * @param result
     *            更新のあったチャンネル情報
     */
    private void doNotifyNitUpdateCallBack(ChannelInfo result[], boolean isOneSeg) {
        Logger.d("doNotifyNitUpdateCallBack");

        // Same sharing as the channel update: one array instance goes to every listener.
        for (NotifyNitUpdateCallbackInterface callback : notifyNitUpdateCallBackList) {
            callback.notifyNitUpdateCallback(result,isOneSeg);
        }
    }


    /**
     * EPG情報更新通知コールバックインターフェクラス
     *
     */
    public interface NotifyEpgUpdateCallbackInterface {
        public void notifyInfoCallback(NotifyEpgUpdate updated_event);
    }

    /**
     * EPG情報更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyEpgUpdateCallback(NotifyEpgUpdateCallbackInterface callback) {
        notifyEpgUpdateCallBackList.add(callback);
    }

    /**
     * EPG情報更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyEpgUpdateCallBack(NotifyEpgUpdateCallbackInterface callback) {
        notifyEpgUpdateCallBackList.remove(callback);
    }

    /**
     * EPG情報更新通知コールバックをクリア
     */
    public void cleanNotifyEpgUpdateCallBack() {
        notifyEpgUpdateCallBackList.clear();
    }

    /**
     * EPG情報更新通知コールバック
     * 
     * @param updated_event
     *            更新のあったEPG情報
     */
    private void doNotifyEpgUpdateCallBack(NotifyEpgUpdate updated_event) {
        // A null update is dropped before logging.
        if (updated_event == null)
            return;
        Logger.d("doNotifyEpgUpdateCallBack");

        for (NotifyEpgUpdateCallbackInterface callback : notifyEpgUpdateCallBackList) {
            callback.notifyInfoCallback(updated_event);
        }
    }

    /**
     * EPGスキャンを行う
     *
     * @param broadcastType
     *            スキャン対象となる放送波種別
     * @param epgScanCallback
     *            EPGスキャン完了コールバック
     * @return 処理結果コード(0:OK  0以外:NG)
     */
    public int epgScan(final BroadcastTypeT broadcastType, final EpgScanCompleteCallbackInterface epgScanCallback) {
        Logger.d("epgScan: broadcastType=" + broadcastType);

        // Only a running channel scan blocks this call; epgScanRunning_ is not consulted here.
        if (NtInstance_ == 0) {
            return -1;
        }

        // チャンネルスキャン中は失敗させる
        if (channelScanRunning_) {
            return -1;
        }

        // The callback is stored before the native start, as in channelScan, and stays stored if
        // the start fails.
        this.epgScanCallbackObj_ = epgScanCallback;
        if (epgScanNt(NtInstance_, broadcastType) == 0) {

            epgScanRunning_ = true;
            return 0;

        }

        return -1;
    }

    /**
     * EPGスキャンを中止する。
     * 
     * @return 処理結果コード(0:OK  0以外:NG)
     */
    public int stopEpgScan() {
        Logger.d("stopEpgScan");

        if (NtInstance_ == 0) {
            return -1;
        }

        // Refused when no EPG scan is marked running. The flag is cleared only when the native
        // stop returns 0.
        if (!epgScanRunning_) {
            return -1;
        }

        int ret = stopEpgScanNt(NtInstance_);
        if (ret == 0) {
            epgScanRunning_ = false;
        }
        return ret;
    }

    /**
     * EPGスキャンの進捗状態を取得する。
     *
     * @return 進捗状態(-1:インスタンス未生成)
     */
    public int epgScanProgress() {
        Logger.d("epgScanProgress");

        if (NtInstance_ == 0) {
            return -1;
        }

        // Returns the native progress value; -1 also means no handle.
        return epgScanProgressNt(NtInstance_);
    }

    /**
     * Set by a successful epgScan, and cleared by stopEpgScan or by epgScanCallBackFromNt.
     */
    private boolean epgScanRunning_ = false;
    private EpgScanCompleteCallbackInterface epgScanCallbackObj_;

    private void epgScanCallBackFromNt(final BroadcastTypeT broadcastType) {
        // As in channelScanCallBackFromNt, with no stored callback the running flag stays set.
        // Otherwise the flag is cleared before the listener runs, so the listener can start
        // another scan, and the callback is kept.
        if (epgScanCallbackObj_ == null) {
            return;
        }
        epgScanRunning_ = false;

        epgScanCallbackObj_.epgCompleteCallback(broadcastType);
    }

    /**
     * ストリーム情報通知コールバックインターフェクラス
     * 
     */
    public interface NotifyStreamStatusCallbackInterface {
        public void notifyStreamStatusCallback(NotifyStreamStatus status);
    }

    /**
     * ストリーム情報通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyStreamStatusCallback(NotifyStreamStatusCallbackInterface callback) {
        notifyStreamStatusCallBackList.add(callback);
    }

    /**
     * ストリーム情報通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyStreamStatusCallBack(NotifyStreamStatusCallbackInterface callback) {
        notifyStreamStatusCallBackList.remove(callback);
    }

    /**
     * ストリーム情報通知コールバックをクリア
     */
    public void cleanNotifyStreamStatusCallBack() {
        notifyStreamStatusCallBackList.clear();
    }

    /**
     * ストリーム情報通知コールバック
     * 
     * @param status
     *            ストリーム情報
     */
    private void doNotifyStreamStatusCallBack(NotifyStreamStatus status) {
        // A null status is dropped before logging.
        if (status == null)
            return;
        Logger.d("doNotifyStreamStatusCallBack");

        for (NotifyStreamStatusCallbackInterface callback : notifyStreamStatusCallBackList) {
            callback.notifyStreamStatusCallback(status);
        }
    }


    /**
     * ビデオコンポーネント取得通知コールバックインターフェクラス
     * 
     */
    public interface NotifyVideoComponentCallbackInterface {
        public void notifyVideoComponentCallback(final int componentCount, final int[] componentList);
    }

    /**
     * ビデオコンポーネント取得通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyVideoComponentCallback(NotifyVideoComponentCallbackInterface callback) {
        notifyVideoComponentCallBackList.add(callback);
    }

    /**
     * ビデオコンポーネント取得通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyVideoComponentCallBack(NotifyVideoComponentCallbackInterface callback) {
        notifyVideoComponentCallBackList.remove(callback);
    }

    /**
     * ビデオコンポーネント取得通知コールバックをクリア
     */
    public void cleanNotifyVideoComponentCallBack() {
        notifyVideoComponentCallBackList.clear();
    }

    /**
     * ビデオコンポーネント取得通知コールバック
     * 
     * @param component_count
     *            コンポーネント数
     * @param component_list
     *            コンポーネントリスト
     */
    private void doNotifyVideoComponentCallBack(int component_count, int[] component_list) {
        Logger.d("doNotifyVideoComponentCallBack: count = " + component_count);

        for (NotifyVideoComponentCallbackInterface callback : notifyVideoComponentCallBackList) {
            // The count and the array are forwarded exactly as received.
            callback.notifyVideoComponentCallback(component_count, component_list);
        }
    }

    /**
     * オーディオコンポーネント取得通知コールバックインターフェクラス
     * 
     */
    public interface NotifyAudioComponentCallbackInterface {
        public void notifyAudioComponentCallback(final int componentCount, final int[] componentList);
    }

    /**
     * オーディオコンポーネント取得通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyAudioComponentCallback(NotifyAudioComponentCallbackInterface callback) {
        notifyAudioComponentCallBackList.add(callback);
    }

    /**
     * オーディオコンポーネント取得通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyAudioComponentCallBack(NotifyAudioComponentCallbackInterface callback) {
        notifyAudioComponentCallBackList.remove(callback);
    }

    /**
     * オーディオコンポーネント取得通知コールバックをクリア
     */
    public void cleanNotifyAudioComponentCallBack() {
        notifyAudioComponentCallBackList.clear();
    }

    /**
     * オーディオコンポーネント取得通知コールバック
     * 
     * @param component_count
     *            コンポーネント数
     * @param component_list
     *            コンポーネントリスト
     */
    private void doNotifyAudioComponentCallBack(int component_count, int[] component_list) {
        Logger.d("doNotifyAudioComponentCallBack: count = " + component_count);

        for (NotifyAudioComponentCallbackInterface callback : notifyAudioComponentCallBackList) {
            // Same forwarding as the video component fan-out.
            callback.notifyAudioComponentCallback(component_count, component_list);
        }
    }

    /**
     * TVLINK情報通知コールバックインターフェクラス
     *
     */
    public interface NotifyBmlTvLinkInfoCallbackInterface {
        /**
         * Receives the decoded strings and the comma-separated hex affiliation string built by
         * getAffiliationIdStr.
         */
        public void notifyBmlTvLinkInfoCallback(String titleString, String uriString, String outlineString, BmlType.TvLinkType tvLinkType,
                                                long expireDatetime,
                                                int network_id, int service_id, String affiliationId);
    }

    /**
     * TVLINK情報通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlTvLinkInfoCallback(NotifyBmlTvLinkInfoCallbackInterface callback) {
        notifyBmlTvLinkInfoCallBackList.add(callback);
    }

    /**
     * TVLINK情報通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlTvLinkInfoCallBack(NotifyBmlTvLinkInfoCallbackInterface callback) {
        notifyBmlTvLinkInfoCallBackList.remove(callback);
    }

    /**
     * TVLINK情報通知コールバックをクリア
     */
    public void cleanNotifyBmlTvLinkInfoCallBack() {
        notifyBmlTvLinkInfoCallBackList.clear();
    }

    /**
     * TVLINK情報通知コールバック
     * 
     * @param _title
     * @param _uri
     * @param _outline
     * @param tvtype
     *            TVLINKの種類
     * @param expire
     *            有効期限
     */
    private void doNotifyBmlTvLinkInfoCallBack(final byte _title[], final byte _uri[], final byte _outline[], final BmlType.TvLinkType tvtype,
                                               final long expire, final int networkId, final int serviceId,
                                               final byte _affiliationId[]) {
        // Decodes the byte arrays before the fan-out: title and outline as Shift_JIS and the URI
        // as US-ASCII, with null arrays becoming empty strings. The affiliation bytes become hex
        // text through getAffiliationIdStr. An UnsupportedEncodingException cancels the whole
        // notification, so no listener is called.
        try {
            byte emptyArray[] = "".getBytes("US-ASCII");

            String titleString = (_title != null) ? new String(_title, "Shift_JIS") : new String(emptyArray, "Shift_JIS");
            String uriString = (_uri != null) ? new String(_uri, "US-ASCII") : new String(emptyArray, "US-ASCII");
            String outlineString = (_outline != null) ? new String(_outline, "Shift_JIS") : new String(emptyArray, "Shift_JIS");

            Logger.d("doNotifyBmlTvLinkInfoCallBack: title=" + titleString + ", uri=" + uriString + ", outline=" + outlineString + ", type=" + tvtype + ", expire=" + expire);

            for (NotifyBmlTvLinkInfoCallbackInterface callback : notifyBmlTvLinkInfoCallBackList) {
                callback.notifyBmlTvLinkInfoCallback(titleString, uriString, outlineString, tvtype, expire, networkId, serviceId, getAffiliationIdStr(_affiliationId));
            }
        }
        catch (UnsupportedEncodingException uex) {
            LoggerRTM.e("doNotifyBmlTvLinkInfoCallBack failed");
        }
    }

    /** アフィリエーションIDを6バイト毎に","で区切った16進文字列に変換する */
    private String getAffiliationIdStr(final byte[] _affiliationId) {
        // Writes each byte as two lowercase hex digits and puts a comma before the first byte and
        // before every sixth byte after it, so non-empty output always starts with a comma.
        // Example: bytes 0A 0B 0C 0D 0E 0F 10 give ",0a0b0c0d0e0f,10", and a byte of -1 prints as
        // ff. Null or empty input gives an empty string.
        int length = ((_affiliationId != null) ? _affiliationId.length : 0);
        String idStr = "";
        for (int i = 0; i < length; ++i) {
            if ((i % 6) == 0) {
                idStr = idStr.concat(String.format(",%02x", _affiliationId[i]));
            } else {
                idStr = idStr.concat(String.format("%02x", _affiliationId[i]));
            }
        }
        return idStr;
    }

    public byte[] getAffiliationIdArray(final String affiliationIdStr) {
        // Reverse of getAffiliationIdStr: all commas are removed and each pair of hex digits
        // becomes one byte. ",0a0b0c0d0e0f,10" gives the seven bytes back, and "ff" gives
        // (byte)-1. Null gives an empty array. After comma removal the input must have an even
        // number of valid hex digits, or substring or parseInt throws.
        if (affiliationIdStr == null) {
            return (new byte[0]);
        }

        String preStr = affiliationIdStr.replaceAll(",", "");

        int length = preStr.length();
        byte[] data = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            String txt = preStr.substring(i, i + 2);
            data[i / 2] = (byte) Integer.parseInt(txt, 16);
        }

        return (data);
    }

    /**
     * BMLプレビュー座標受信コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlPreviewPositionCallbackInterface {
        /**
         * Receives the video area size and origin, the display extents, a key-usage bit mask and
         * the segment.
         */
        public void notifyBmlPreviewPositionCallback(final int width, final int height, final int position_x, final int position_y, final int max_x, final int max_y, final int usedKeyFlag, final boolean isOneseg);
    }

    /**
     * BMLプレビュー座標受信コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlPreviewPositionCallback(NotifyBmlPreviewPositionCallbackInterface callback) {
        notifyBmlPreviewPositionCallBackList.add(callback);
    }

    /**
     * BMLプレビュー座標受信コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlPreviewPositionCallBack(NotifyBmlPreviewPositionCallbackInterface callback) {
        notifyBmlPreviewPositionCallBackList.remove(callback);
    }

    /**
     * BMLプレビュー座標受信コールバックをクリア
     */
    public void cleanNotifyBmlPreviewPositionCallBack() {
        notifyBmlPreviewPositionCallBackList.clear();
    }

    /**
     * BMLプレビュー座標受信コールバック
     * 
     * @param width
     *            映像エリア幅
     * @param height
     *            映像エリア高さ
     * @param position_x
     *            映像エリア左端座標
     * @param position_y
     *            映像エリア上端座標
     * @param max_x
     *            表示エリア
     * @param max_y
     *            表示エリア
     * @param usedKeyFlag 使用キーコード(ビットマスク)
     * @param isOneseg
     *            セグメント
     */
    private void doNotifyBmlPreviewPositionCallBack(final int width, final int height, final int position_x, final int position_y, final int max_x, final int max_y, final int usedKeyFlag, final boolean isOneseg) {
        // max_x and max_y are logged as right and bottom and the key mask as eight hex digits;
        // every value goes to listeners unchanged.
        Logger.d("doNotifyBmlPreviewPositionCallBack: width=" + width + ", height=" + height + ", left=" + position_x + ", top=" + position_y + ", right=" + max_x + ", bottom=" + max_y + ", usedKeyFlag=" + String.format("0x%08X", usedKeyFlag) + ", isOneseg=" + isOneseg);
        for (NotifyBmlPreviewPositionCallbackInterface callback : notifyBmlPreviewPositionCallBackList) {
            callback.notifyBmlPreviewPositionCallback(width, height, position_x, position_y, max_x, max_y, usedKeyFlag, isOneseg);
        }
    }

    /**
     * BML用確認表示通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlConfirmCallbackInterface {
        public void notifyBmlConfirmCallback(int event_tag, BmlType.ConfirmItem confirmItem, boolean flag, boolean isOneseg);
    }

    /**
     * BML用確認表示通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlConfirmCallback(NotifyBmlConfirmCallbackInterface callback) {
        notifyBmlConfirmCallBackList.add(callback);
    }

    /**
     * BML用確認表示通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlConfirmCallBack(NotifyBmlConfirmCallbackInterface callback) {
        notifyBmlConfirmCallBackList.remove(callback);
    }

    /**
     * BML用確認表示通知コールバックをクリア
     */
    public void cleanNotifyBmlConfirmCallBack() {
        notifyBmlConfirmCallBackList.clear();
    }

    /**
     * BML用確認表示通知コールバック
     * 
     * @param event_tag
     *            イベントタグ
     * @param item
     *            メッセージ
     * @param flag
     *            表示(true) or 非表示(false)
     */
    private void doNotifyBmlConfirmCallBack(int event_tag, int item, boolean flag, boolean isOneseg) {

        // Turns the native item code into a BmlType.ConfirmItem by linear search. An unknown code
        // is logged and the notification is dropped, so listeners only see a valid item.
        BmlType.ConfirmItem confirm = null;

        for (BmlType.ConfirmItem findData : BmlType.ConfirmItem.values()) {
            if (findData.getValue() == item) {
                confirm = findData;
                break;
            }
        }

        if (confirm == null) {
            LoggerRTM.e("doNotifyBmlConfirmCallBack unknown item");
            return;
        }

        Logger.d("doNotifyBmlConfirmCallBack: eventId=" + event_tag + ", item=" + confirm + ", showFlag=" + flag + ", isOneseg=" + isOneseg);

        for (NotifyBmlConfirmCallbackInterface callback : notifyBmlConfirmCallBackList) {
            callback.notifyBmlConfirmCallback(event_tag, confirm, flag, isOneseg);
        }
    }


    /**
     * BML用メッセージ表示通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlNoteCallbackInterface {
        public void notifyBmlNoteCallback(BmlType.Note note, boolean showFlag, boolean isOneseg);
    }

    /**
     * BML用メッセージ表示通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlNoteCallback(NotifyBmlNoteCallbackInterface callback) {
        notifyBmlNoteCallBackList.add(callback);
    }

    /**
     * BML用メッセージ表示通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlNoteCallBack(NotifyBmlNoteCallbackInterface callback) {
        notifyBmlNoteCallBackList.remove(callback);
    }

    /**
     * BML用メッセージ表示通知コールバックをクリア
     */
    public void cleanNotifyBmlNoteCallBack() {
        notifyBmlNoteCallBackList.clear();
    }

    /**
     * BML用メッセージ表示通知コールバック
     */
    private void doNotifyBmlNoteCallBack(int temp_note, boolean showFlag, boolean isOneseg) {

        // Same lookup-or-drop pattern as the confirm fan-out, using BmlType.Note.
        BmlType.Note noteObject = null;

        for (BmlType.Note note : BmlType.Note.values()) {
            if (note.getValue() == temp_note) {
                noteObject = note;
                break;
            }
        }

        if (noteObject == null) {
            LoggerRTM.e("doNotifyBmlNoteCallBack unknown note");
            return;
        }

        Logger.d("doNotifyBmlNoteCallBack: note=" + noteObject + ", showFlag=" + showFlag + ", isOneseg=" + isOneseg);

        for (NotifyBmlNoteCallbackInterface callback : notifyBmlNoteCallBackList) {
            callback.notifyBmlNoteCallback(noteObject, showFlag, isOneseg);
        }
    }


    /**
     * BMLリモコン文字入力用エリア生成通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlOpenInputTextCallbackInterface {
        public void notifyBmlOpenInputTextCallback(BmlType.CharType charType, int passwordFlag, int maxLength, String initialValue, boolean isOnesegEnabled);
    }

    /**
     * BMLリモコン文字入力用エリア生成通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlOpenInputTextCallback(NotifyBmlOpenInputTextCallbackInterface callback) {
        notifyBmlOpenInputTextCallBackList.add(callback);
    }

    /**
     * BMLリモコン文字入力用エリア生成通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlOpenInputTextCallBack(NotifyBmlOpenInputTextCallbackInterface callback) {
        notifyBmlOpenInputTextCallBackList.remove(callback);
    }

    /**
     * BMLリモコン文字入力用エリア生成通知コールバックをクリア
     */
    public void cleanNotifyBmlOpenInputTextCallBack() {
        notifyBmlOpenInputTextCallBackList.clear();
    }

    /**
     * BMLリモコン文字入力用エリア生成通知コールバック
     */
    private void doNotifyBmlOpenInputTextCallBack(int char_type, int password, int maxsize, String firstString, boolean one_seg) {
        // Same lookup-or-drop pattern, using BmlType.CharType; an unknown type means no listener
        // is called.
        BmlType.CharType charType = null;
        for (BmlType.CharType type : BmlType.CharType.values()) {
            if (type.getValue() == char_type) {
                charType = type;
                break;
            }
        }

        if (charType == null) {
            LoggerRTM.e("doNotifyBmlOpenInputTextCallBack unknown char type");
            return;
        }

        // The password flag is logged as inputType and passed on as an int.
        Logger.d("doNotifyBmlOpenInputTextCallBack: charType=" + charType + ", inputType=" + password + ", maxInputTextSize=" + maxsize + ", firstString=" + firstString + ", isOneseg=" + one_seg);

        for (NotifyBmlOpenInputTextCallbackInterface callback : notifyBmlOpenInputTextCallBackList) {
            callback.notifyBmlOpenInputTextCallback(charType, password, maxsize, firstString, one_seg);
        }
    }


    /**
     * BMLリモコン文字入力用エリア破棄通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlCloseInputTextCallbackInterface {
        public void notifyBmlCloseInputTextCallback(boolean isOnesegEnabled);
    }

    /**
     * BMLリモコン文字入力用エリア破棄通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlCloseInputTextCallback(NotifyBmlCloseInputTextCallbackInterface callback) {
        notifyBmlCloseInputTextCallBackList.add(callback);
    }

    /**
     * BMLリモコン文字入力用エリア破棄通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlCloseInputTextCallBack(NotifyBmlCloseInputTextCallbackInterface callback) {
        notifyBmlCloseInputTextCallBackList.remove(callback);
    }

    /**
     * BMLリモコン文字入力用エリア破棄通知コールバックをクリア
     */
    public void cleanNotifyBmlCloseInputTextCallBack() {
        notifyBmlCloseInputTextCallBackList.clear();
    }

    /**
     * BMLリモコン文字入力用エリア破棄通知コールバック
     */
    private void doNotifyBmlCloseInputTextCallBack(boolean one_seg) {
        // Forwards the segment flag to every listener.
        Logger.d("doNotifyBmlCloseInputTextCallBack: isOneseg=" + one_seg);

        for (NotifyBmlCloseInputTextCallbackInterface callback : notifyBmlCloseInputTextCallBackList) {
            callback.notifyBmlCloseInputTextCallback(one_seg);
        }
    }

    /**
     * BML用メール追加通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlMailCallbackInterface {
        public void notifyBmlMailCallback(String subject, String message, String sender);
    }

    /**
     * BML用メール追加通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlMailCallback(NotifyBmlMailCallbackInterface callback) {
        notifyBmlMailCallBackList.add(callback);
    }

    /**
     * BML用メール追加通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlMailCallBack(NotifyBmlMailCallbackInterface callback) {
        notifyBmlMailCallBackList.remove(callback);
    }

    /**
     * BML用メール追加通知コールバックをクリア
     */
    public void cleanNotifyBmlMailCallBack() {
        notifyBmlMailCallBackList.clear();
    }

    /**
     * BML用メール追加通知コールバック
     */
    private void doNotifyBmlMailCallBack(byte[] _subject, byte[] _message, byte[] _sender) {
        // All three fields are decoded as Shift_JIS, and null arrays become empty strings. An
        // encoding failure drops the whole notification.
        try {
            byte emptyArray[] = "".getBytes("US-ASCII");

            String subject = (_subject != null) ? new String(_subject, "Shift_JIS") : new String(emptyArray, "Shift_JIS");
            String message = (_message != null) ? new String(_message, "Shift_JIS") : new String(emptyArray, "Shift_JIS");
            String sender = (_sender != null) ? new String(_sender, "Shift_JIS") : new String(emptyArray, "Shift_JIS");

            Logger.d("doNotifyBmlMailCallBack: subject=" + subject + ", body=" + message + ", address=" + sender);

            for (NotifyBmlMailCallbackInterface callback : notifyBmlMailCallBackList) {
                callback.notifyBmlMailCallback(subject, message, sender);
            }
        }
        catch (UnsupportedEncodingException uex) {
            LoggerRTM.e("doNotifyBmlMailCallBack failed");
        }
    }


    /**
     * BMLレジデント起動通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlResidentAppCallbackInterface {
        public void notifyBmlResidentAppCallback(String appName, String uri, boolean avServiceFlag, String[] exInfoList, boolean isOneSeg);
    }

    /**
     * BMLレジデント起動通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlResidentAppCallback(NotifyBmlResidentAppCallbackInterface callback) {
        notifyBmlResidentAppCallBackList.add(callback);
    }

    /**
     * BMLレジデント起動通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlResidentAppCallBack(NotifyBmlResidentAppCallbackInterface callback) {
        notifyBmlResidentAppCallBackList.remove(callback);
    }

    /**
     * BMLレジデント起動通知コールバックをクリア
     */
    public void cleanNotifyBmlResidentAppCallBack() {
        notifyBmlResidentAppCallBackList.clear();
    }

    /**
     * BMLレジデント起動通知コールバック
     */
    private void doNotifyBmlResidentAppCallBack(byte[] _appName, byte[] _uri, boolean avServiceFlag, byte[] _extInfo0, byte[] _extInfo1, byte[] _extInfo2, boolean isOneSeg) {
        // Decodes as UTF-8 here. The three extension fields are gathered into one three-element
        // array that every listener shares.
        try {
            byte emptyArray[] = "".getBytes("US-ASCII");

            String appName = (_appName != null) ? new String(_appName, "UTF-8") : new String(emptyArray, "UTF-8");
            String uri = (_uri != null) ? new String(_uri, "UTF-8") : new String(emptyArray, "UTF-8");
            String extInfo0 = (_extInfo0 != null) ? new String(_extInfo0, "UTF-8") : new String(emptyArray, "UTF-8");
            String extInfo1 = (_extInfo1 != null) ? new String(_extInfo1, "UTF-8") : new String(emptyArray, "UTF-8");
            String extInfo2 = (_extInfo2 != null) ? new String(_extInfo2, "UTF-8") : new String(emptyArray, "UTF-8");

            Logger.d("doNotifyBmlResidentAppCallBack: appName=" + appName + ", uri=" + uri + ", showAV=" + avServiceFlag + ", exInfo0=" + extInfo0 + ", exInfo1=" + extInfo1 + ", exInfo2=" + extInfo2 + ", isOneseg=" + isOneSeg);

            String extInfo[] = { extInfo0, extInfo1, extInfo2 };

            for (NotifyBmlResidentAppCallbackInterface callback : notifyBmlResidentAppCallBackList) {
                callback.notifyBmlResidentAppCallback(appName, uri, avServiceFlag, extInfo, isOneSeg);
            }
        }
        catch (UnsupportedEncodingException uex) {
            LoggerRTM.e("doNotifyBmlResidentAppCallBack failed");
        }
    }


    /**
     * Bml用電話帳登録・要求通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlPhoneCallbackInterface {
        public void notifyBmlPhoneCallback(String info);
    }

    /**
     * Bml用電話帳登録・要求通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlPhoneCallback(NotifyBmlPhoneCallbackInterface callback) {
        notifyBmlPhoneCallBackList.add(callback);
    }

    /**
     * Bml用電話帳登録・要求通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlPhoneCallBack(NotifyBmlPhoneCallbackInterface callback) {
        notifyBmlPhoneCallBackList.remove(callback);
    }

    /**
     * Bml用電話帳登録・要求通知コールバックをクリア
     */
    public void cleanNotifyBmlPhoneCallBack() {
        notifyBmlPhoneCallBackList.clear();
    }

    /**
     * Bml用電話帳登録・要求通知コールバック
     */
    private void doNotifyBmlPhoneCallBack(byte[] _info) {
        // Decoded as US-ASCII, and a null array becomes an empty string.
        try {
            byte emptyArray[] = "".getBytes("US-ASCII");

            String info = (_info != null) ? new String(_info, "US-ASCII") : new String(emptyArray, "US-ASCII");

            Logger.d("doNotifyBmlPhoneCallBack: phoneNumber=" + info);

            for (NotifyBmlPhoneCallbackInterface callback : notifyBmlPhoneCallBackList) {
                callback.notifyBmlPhoneCallback(info);
            }
        }
        catch (UnsupportedEncodingException uex) {
            LoggerRTM.e("doNotifyBmlPhoneCallBack failed");
        }
    }


    /**
     * Bml用現在位置情報送信通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlCurrentPositionCallbackInterface {
        public void notifyBmlCurrentPositionCallback(int modeType, boolean valid);
    }

    /**
     * Bml用現在位置情報送信通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlCurrentPositionCallback(NotifyBmlCurrentPositionCallbackInterface callback) {
        notifyBmlCurrentPositionCallBackList.add(callback);
    }

    /**
     * Bml用現在位置情報送信通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlCurrentPositionCallBack(NotifyBmlCurrentPositionCallbackInterface callback) {
        notifyBmlCurrentPositionCallBackList.remove(callback);
    }

    /**
     * Bml用現在位置情報送信通知コールバックをクリア
     */
    public void cleanNotifyBmlCurrentPositionCallBack() {
        notifyBmlCurrentPositionCallBackList.clear();
    }

    /**
     * Bml用現在位置情報送信通知コールバック
     */
    private void doNotifyBmlCurrentPositionCallBack(int modeType, boolean isStopped) {
        // The second argument is named isStopped here and valid in the listener interface; it is
        // forwarded unchanged.
        Logger.d("doNotifyBmlCurrentPositionCallBack: positioningMethod=" + modeType + " isStopped " + isStopped);

        for (NotifyBmlCurrentPositionCallbackInterface callback : notifyBmlCurrentPositionCallBackList) {
            callback.notifyBmlCurrentPositionCallback(modeType, isStopped);
        }
    }


    /**
     * BML用認証通知処理通知コールバックインターフェクラス
     * 
     */
    public interface NotifyBmlAuthorizationCallbackInterface {
        public void notifyBmlAuthorizationCallback(boolean isOneseg);
    }

    /**
     * BML用認証通知処理通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlAuthorizationCallback(NotifyBmlAuthorizationCallbackInterface callback) {
        notifyBmlAuthorizationCallBackList.add(callback);
    }

    /**
     * BML用認証通知処理通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlAuthorizationCallBack(NotifyBmlAuthorizationCallbackInterface callback) {
        notifyBmlAuthorizationCallBackList.remove(callback);
    }

    /**
     * BML用認証通知処理通知コールバックをクリア
     */
    public void cleanNotifyBmlAuthorizationCallBack() {
        notifyBmlAuthorizationCallBackList.clear();
    }

    /**
     * BML用認証通知処理通知コールバック
     */
    private void doNotifyBmlAuthorizationCallBack(boolean isOneseg) {
        Logger.d("doNotifyBmlAuthorizationCallBack: isOneseg=" + isOneseg);

        // Forwards the segment flag to every listener.
        for (NotifyBmlAuthorizationCallbackInterface callback : notifyBmlAuthorizationCallBackList) {
            callback.notifyBmlAuthorizationCallback(isOneseg);
        }
    }

    /**
     * BML映像位置更新通知コールバックインターフェクラス
     */
    public interface NotifyBmlUpdateVideoPositionCallBackInterface {
        public void notifyBmlUpdateVideoPositionCallback(int left, int top, int width, int height, boolean isOnesegEnabled);
    }

    /**
     * BML映像位置更新通知コールバックを追加
     * 
     * @param callback
     *            コールバック追加
     */
    public void setNotifyBmlUpdateVideoPositionCallBack(NotifyBmlUpdateVideoPositionCallBackInterface callback) {
        notifyBmlUpdateVideoPositionCallBackList.add(callback);
    }

    /**
     * BML映像位置更新通知コールバックを削除
     * 
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlUpdateVideoPositionCallBack(NotifyBmlUpdateVideoPositionCallBackInterface callback) {
        notifyBmlUpdateVideoPositionCallBackList.remove(callback);
    }

    /**
     * BML映像位置更新通知コールバックをクリア
     */
    public void cleanNotifyBmlUpdateVideoPositionCallBack() {
        notifyBmlUpdateVideoPositionCallBackList.clear();
    }

    /**
     * BML映像位置更新通知コールバック
     */
    private void doNotifyBmlUpdateVideoPositionCallBack(int start_x, int start_y, int width, int height, boolean isOneseg) {
        // The coordinates are forwarded as left, top, width and height, with no conversion.
        Logger.d("doNotifyBmlUpdateVideoPositionCallBack : isOneseg=" + isOneseg);
        for (NotifyBmlUpdateVideoPositionCallBackInterface callback : notifyBmlUpdateVideoPositionCallBackList) {
            callback.notifyBmlUpdateVideoPositionCallback(start_x, start_y, width, height, isOneseg);
        }
    }

    /**
     * Receives the error code, resource ID, stop flag, decoded file path and segment.
     */
    public interface NotifySoundPlayCallbackInterface {
        public void notifySoundPlayCallback(int errorCode, int resourceId, boolean isStop, String filePath, boolean isOneseg);
    }

    /** 再生開始コールバックを追加*/
    
    public void setNotifySoundPlayCallback(NotifySoundPlayCallbackInterface callback) {
        // This list and the segment-change, TOT and channel-search lists are locked on the list
        // object for add, remove, clear and fan-out. Registration from another thread therefore
        // waits until a running fan-out ends.
        synchronized (notifySoundPlayCallBackList) {
            notifySoundPlayCallBackList.add(callback);
        }
    }

    /** 再生開始コールバックを削除*/
    
    public void removeNotifySoundPlayCallBack(NotifySoundPlayCallbackInterface callback) {
        synchronized (notifySoundPlayCallBackList) {
            notifySoundPlayCallBackList.remove(callback);
        }
    }

    /** 再生開始コールバックをクリア*/
    
    public void cleanNotifySoundPlayCallBack() {
        synchronized (notifySoundPlayCallBackList) {
            notifySoundPlayCallBackList.clear();
        }
    }

    /**
     * 再生開始コールバック
     * 
     * @param errorCode
     *            エラーコード
     * @param resourceId
     *            データ識別ID
     * @param isStop データ再生（false）/停止（true）
     * @param filePath
     *            ファイルパス
     * @param isOneseg
     *            セグメント
     */
    private void doNotifySoundPlay(int errorCode, int resourceId, boolean isStop, byte[] filePath, boolean isOneseg) {

        // Holds the list lock for the whole decode and fan-out, so a slow listener holds up
        // registration on other threads. The path is decoded as UTF-8, and null becomes an empty
        // string. On an encoding failure the method logs and returns from inside the lock, which
        // the synchronized block releases.
        Logger.d("LOCK START notifySoundPlayCallBackList");
        synchronized (notifySoundPlayCallBackList)
        {

            try {
                byte emptyBuffer[] = "".getBytes("US-ASCII");

                String filePathString = (filePath != null) ? new String(filePath, "UTF-8") : new String(emptyBuffer, "UTF-8");

                // isStop is logged under the label isStart; listeners receive the value unchanged.
                Logger.d("doNotifySoundPlay: type=" + errorCode + ", id=" + resourceId + ", isStart=" + isStop + ", filePath=" + filePathString + ", isOneseg=" + isOneseg);

                for (NotifySoundPlayCallbackInterface callback : notifySoundPlayCallBackList) {

                    callback.notifySoundPlayCallback(errorCode, resourceId, isStop, filePathString, isOneseg);

                }
            }
            catch (UnsupportedEncodingException uex) {
                LoggerRTM.e("doNotifySoundPlay failed");
                Logger.d("LOCK END1 notifySoundPlayCallBackList");
                return;
            }
        }
        Logger.d("LOCK END2 notifySoundPlayCallBackList");
    }

    /** Segment変更通知コールバックインターフェクラス*/
    
    public interface NotifySegmentChangeCallbackInterface {
        public void notifySegmentChangeCallback(int to_state, int from_state);
    }

    /** Segment変更通知コールバックを追加*/
    
    public void setNotifySegmentChangeCallback(NotifySegmentChangeCallbackInterface callback) {
        synchronized (notifySegmentChangeCallBackList) {
            notifySegmentChangeCallBackList.add(callback);
        }
    }

    /** Segment変更通知コールバックを削除*/
    
    public void removeNotifySegmentChangeCallBack(NotifySegmentChangeCallbackInterface callback) {
        synchronized (notifySegmentChangeCallBackList) {
            notifySegmentChangeCallBackList.remove(callback);
        }
    }

    /** Segment変更通知コールバックをクリア*/
    
    public void cleanNotifySegmentChangeCallBack() {
        synchronized (notifySegmentChangeCallBackList) {
            notifySegmentChangeCallBackList.clear();
        }
    }

    /**
     * Segment変更通知コールバック
     * 
     * @param to_state
     * @param from_state
     */
    private void doNotifySegmentChange(int to_state, int from_state) {

        Logger.d("LOCK START notifySegmentChangeCallBackList");
        // Both states are logged as two-digit hex before the lock is taken; the fan-out runs under
        // the list lock.
        Logger.d("doNotifySegmentChange: to=" + String.format("0x%02x", to_state) + ", from=" + String.format("0x%02x", from_state));
        synchronized (notifySegmentChangeCallBackList)
        {

            for (NotifySegmentChangeCallbackInterface callback : notifySegmentChangeCallBackList) {
                callback.notifySegmentChangeCallback(to_state, from_state);
            }
        }
        Logger.d("LOCK END notifySegmentChangeCallBackList");
    }

    /** 時間同期通知コールバックインターフェクラス*/
    
    public interface NotifyTOTCallbackInterface {
        public void notifyTOTCallback(long adjuestMillisecond);
    }

    /** 時間同期コールバックを追加*/
    
    public void setNotifyTOTCallback(NotifyTOTCallbackInterface callback) {
        synchronized (notifyTOTCallBackList) {
            notifyTOTCallBackList.add(callback);
        }
    }

    /** 時間同期コールバックを削除*/
    
    public void removeNotifyTOTCallBack(NotifyTOTCallbackInterface callback) {
        synchronized (notifyTOTCallBackList) {
            notifyTOTCallBackList.remove(callback);
        }
    }

    /** 時間同期コールバックをクリア*/
    
    public void cleanNotifyTOTCallBack() {
        synchronized (notifyTOTCallBackList) {
            notifyTOTCallBackList.clear();
        }
    }

    /**
     * 時間同期コールバック
     * 
     * @param adjuest_millisecond
     *            時間同期値
     */
    private void doNotifyTOT(long adjuest_millisecond) {
        Logger.d("LOCK START notifyTOTCallBackList");
        // The adjustment value is logged before locking and forwarded unchanged.
        Logger.d("doNotifyTOT: tot=" + adjuest_millisecond);
        synchronized (notifyTOTCallBackList)
        {

            for (NotifyTOTCallbackInterface callback : notifyTOTCallBackList) {
                callback.notifyTOTCallback(adjuest_millisecond);
            }
        }
        Logger.d("LOCK END notifyTOTCallBackList");
    }

    public int setBml(final BmlType.SetType setType) {
        Logger.d("setBml SetType = " + setType);
        if (NtInstance_ == 0) { return -1; }

        // The set type is passed as the enum object.
        return setBmlNt(NtInstance_, setType);
    }

    /**
     * BMLキーイベント出力
     * 
     * @param eKeyState
     *            処理種別
     * @param keyCode
     *            キーコード
     * @param area
     *            キー操作領域(null可)
     * @return
     */
    public int setBmlKey(final BmlType.KeyState eKeyState, final int keyCode, final Rect area) {
        // A null area is sent with existRect false and all four numbers 0. Otherwise the Rect
        // edges become an origin and a size: left 10, top 20, right 110, bottom 70 give x 10, y
        // 20, width 100, height 50. The conversion and logging run before the handle check.
        boolean existRect = true;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        if (area == null) {
            Logger.d("setBmlKey: KeyState=" + eKeyState + ", KeyCode=" + keyCode);
            existRect = false;
        } else {
            Logger.d("setBmlKey: KeyState=" + eKeyState + ", KeyCode=" + keyCode + ", left=" + area.left + ", top=" + area.top + ", right=" + area.right + ", bottom=" + area.bottom);

            x = area.left;
            y = area.top;
            width = area.right - area.left;
            height = area.bottom - area.top;
        }

        if (NtInstance_ == 0) { return -1; }

        return setBmlKeyNt(NtInstance_, eKeyState, keyCode, existRect, x, y, width, height);
    }

    /**
     * TVLINKの処理結果出力。
     * 
     * @param requestResult
     *            TVLINKの処理結果
     * @return
     */
    public int setBmlTvLinkRegistration(final int requestResult) {
        Logger.d("setBmlTvLinkRegistration result=" + requestResult);

        if (NtInstance_ == 0) { return -1; }
        // The request result is passed unchanged.
        return setBmlTvLinkRegistrationNt(NtInstance_, requestResult);
    }

    /**
     * TVLINK起動動作出力。
     * 
     * @param actionType
     *            処理種別
     * @param tvLinkType
     *            TVLINKの種別
     * @param uri
     *            URI
     * @param networkId
     *            ネットワークID
     * @param serviceId
     *            サービスID
     * @param affiliationIdStr
     *            アフィリエーションID文字列
     * @param isShowAV
     *            終了通知画面表示有無
     * @return
     */

    public int setBmlActionFromTvLink(final int actionType, final int tvLinkType, final String uri, final int networkId, final int serviceId, final String affiliationIdStr, final boolean isShowAV) {
        Logger.d("setBmlActionFromTvLink actionType=" + actionType + ", tvLinkType=" + tvLinkType + ", uri=" + uri + ", networkId=" + networkId + ", serviceId=" + serviceId + ", affliationId=" + affiliationIdStr + ", isShowAV=" + isShowAV);
        if (NtInstance_ == 0) { return -1; }

        // The URI is encoded as US-ASCII bytes. The affiliation string is turned back into bytes
        // by getAffiliationIdArray, so it must be in the comma-separated hex form that
        // getAffiliationIdStr produces.
        byte uriBuf[] = null;
        try {
            uriBuf = uri.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] affiliationId = getAffiliationIdArray(affiliationIdStr);
        return setBmlActionFromTvLinkNt(NtInstance_, actionType, tvLinkType, uriBuf, networkId, serviceId, affiliationId, isShowAV);

    }

    /**
     * 確認表示処理結果出力。
     * 
     * @param eventId
     *            確認表示要求のイベントタグ
     * @param confirm
     *            確認処理結果
     * @return
     */
    public int setBmlConfirm(final int eventId, final boolean confirm) {
        Logger.d("setBmlConfirm eventId=" + eventId + ", confirm=" + confirm);
        if (NtInstance_ == 0) { return -1; }

        // Answers a confirm request identified by its event tag.
        return setBmlConfirmNt(NtInstance_, eventId, confirm);
    }

    /**
     * 現在位置属性情報の出力。
     * 
     * @param positioningMethod
     *            現在位置測位方式
     * @param param
     *            現在位置情報(4要素)
     * @param isValid
     *            入力情報の有効フラグ
     * @return
     */
    public int setBmlCurrentPosition(final int positioningMethod, final String[] param, final boolean isValid) {
        Logger.d("setBmlCurrentPosition positioningMethod=" + positioningMethod + ", isValid=" + isValid);

        if (NtInstance_ == 0) { return -1; }

        // Exactly four strings are converted. If param is null, has fewer than four entries or
        // holds a null, the exception for that slot is caught and an empty array is sent instead,
        // so native code always gets four arrays.
        byte conbertBuffer[][] = new byte[4][];
        for (int index = 0; index < 4; index++) {
            try { conbertBuffer[index] = param[index].getBytes("US-ASCII"); } catch (Exception ex) { ex.printStackTrace(); conbertBuffer[index] = new byte[0]; }
        }
        // 測位方式はネイティブへ常に1を渡す
        return setBmlCurrentPositionNt(NtInstance_, 1, conbertBuffer[0], conbertBuffer[1], conbertBuffer[2], conbertBuffer[3], isValid);
    }

    /**
     * リモコンキーにより所定の処理が完了したことの出力
     * 
     * @param cInputText
     *            入力文字列
     * @return
     */
    public int setBmlInputText(String cInputText) {
        Logger.d("setBmlInputText text=" + cInputText);

        if (NtInstance_ == 0) { return -1; }

        // Null becomes an empty string before it reaches native code.
        if (cInputText == null) {
            cInputText = "";
        }

        return setBmlInputTextNt(NtInstance_, cInputText);
    }

    /**
     * BML RAM格納情報の出力。
     * 
     * @return
     */
    public int setBmlRamAudio() {
        Logger.d("setBmlRamAudio");

        if (NtInstance_ == 0) { return -1; }

        // Forwards on a live handle with no arguments.
        return setBmlRamAudioNt(NtInstance_);
    }

    /**
     * 認証通知処理結果出力。
     * 
     * @param isAuthorized
     *            認証結果
     * @param idStr
     *            ユーザID
     * @param password
     *            ユーザパスワード
     * @return
     */
    public int setBmlAuthorization(boolean isAuthorized, final String idStr, final String password) {
        if (NtInstance_ == 0) { return -1; }

        byte idBuffer[] = null;
        byte pwdBuffer[] = null;

        // A null id or password becomes an empty string before US-ASCII encoding. If encoding
        // fails, one-byte buffers are sent and isAuthorized is forced to false, so a failed
        // conversion is reported as not authorized. Nothing is logged here.
        try {
            String target;

            target = (idStr != null) ? idStr : "";
            idBuffer = target.getBytes("US-ASCII");

            target = (password != null) ? password : "";
            pwdBuffer = target.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            idBuffer = new byte[1];
            pwdBuffer = new byte[1];
            isAuthorized = false;
            e.printStackTrace();
        }

        return setBmlAuthorizationNt(NtInstance_, isAuthorized, idBuffer, pwdBuffer);
    }

    /**
     * BMLデータ情報受信状態を取得する。
     * 
     * @return ネイティブからの取得値
     *
     *         ・return[0] = ONESEG
     *         ・return[1] = FULLSEG
     */
    public boolean[] isBmlDataReceiving() {
        if (NtInstance_ == 0)
            return null;

        // Null means no handle; otherwise the native array is returned as is.
        return isBmlDataReceivingNt(NtInstance_);
    }

    /**
     * セグメント変更を反映する。
     * 
     * @param segmentState
     *            SEGMENTの状態
     */

    public int setSegmentChange(final SegmentState segmentState, final boolean isOneseg) {
        Logger.d("setSegmentChange state=" + segmentState);
        if (NtInstance_ == 0) { return -1; }

        // Only the segment state's integer code is sent, together with the one-seg flag.
        return setSegmentChangeNt(NtInstance_, segmentState.getValue(), isOneseg);
    }

    /**
     * AVミュートを設定
     * 
     * @param isMuted
     *            ミュート設定状態
     */

    public int setMute(final boolean isMuted, final int muteSegment) {
        Logger.d("setMute mute=" + isMuted + " muteSegment=" + muteSegment);
        if (NtInstance_ == 0) {
            return -1;
        }

        // The segment selector is passed as an int and unchanged.
        return setMuteNt(NtInstance_, isMuted, muteSegment);
    }

    /**
     * 音声出力遅延を設定
     * 
     * @param audioDelay
     *            音声出力遅延(もう一方には正常時の遅延を加算した値を渡す)
     */
    public int setAudioDelay(final int audioDelay) {
        Logger.d("setAudioDelay delay=" + audioDelay);

        if (NtInstance_ == 0) { return -1; }

        // Sends two delays: the given value, and the same value plus NORMAL_AUDIO_DELAY. A delay
        // of 50 sends 50 and 200.
        return setAudioDelayEachNt(NtInstance_, audioDelay, audioDelay + NORMAL_AUDIO_DELAY);
    }

    private int getNvramActionType(final int actionType, final boolean remove_apro) {
        // Action code 0 means refer and any other value means delete; remove_apro switches from
        // the Cpro to the Apro variant. Example: actionType 1 with remove_apro true gives
        // Delete_Apro, code 3.
        if (actionType == 0) {
            return (remove_apro ? NvramActionType.Refer_Apro : NvramActionType.Refer_Cpro).getValue();
        } else {
            return (remove_apro ? NvramActionType.Delete_Apro : NvramActionType.Delete_Cpro).getValue();
        }
    }

    /**
     * BML NVRAMの参照・削除を行う。
     * 
     * @param removeFlag
     *            0:参照要求／それ以外：削除要求
     * @param affiliationId
     *            アフィリエーションID(0xFFの場合はApro対象)
     * @param affiliationIdList
     *            アフィリエーションIDリスト
     * @return
     *         ネイティブからの取得値
     */
    public int[] executeBmlOperateRam(final int removeFlag, final int affiliationId, final int[] affiliationIdList) {
        Logger.d("executeBmlOperateRam actionType=" + removeFlag + ", affiliationId=" + affiliationId);
        if (NtInstance_ == 0) { return null; }

        boolean remove_apro = false;
        // Affiliation ID 0xFF selects the Apro variant and is then sent as 0; any other ID selects
        // Cpro and is sent unchanged. Example: removeFlag 0 with ID 0x12 sends action Refer_Cpro
        // (0) and ID 0x12.
        if (affiliationId == 0xff) {
            remove_apro = true;
        }

        int[] temp = affiliationIdList;
        // A null list is replaced by an empty array before the native call.
        if (affiliationIdList == null) {
            temp = new int[0];
        }
    
        return executeBmlOperateRamNt(NtInstance_, getNvramActionType(removeFlag, remove_apro), (remove_apro ? 0 : affiliationId), temp);
    }

    public static String getFullSegFontPath(String fontPathNoExt, FontType fontType)
    {
        String fullSegFontPath = null;

        // Keeps only the parent directory of the given path and appends one of two fixed font file
        // names: one for KAKU_GOTHIC, the other for MARU_GOTHIC and any other type. For
        // "/data/fonts/base", "/data/fonts" is kept. A null path, a null type or a path with no
        // parent, such as "base", gives null.
        if (fontPathNoExt == null) {
            Logger.v("basePath == null");
            return fullSegFontPath;
        }

        if (fontType == null) {
            Logger.v("fontType == null");
            return fullSegFontPath;
        }

        String filePath = new File(fontPathNoExt).getParent();
        if (filePath == null) {
            Logger.v("parent == null");
            return fullSegFontPath;
        }

        switch (fontType) {
            case KAKU_GOTHIC:
                fullSegFontPath = filePath + File.separator + "PIXELA_Gothic-Regular.ttf";
                break;
            case MARU_GOTHIC:
            default:
                fullSegFontPath = filePath + File.separator + "PIXELA_RGothic-Regular.ttf";
                break;
        }

        Logger.v("parent: %1$s, fontPath: %2$s", filePath, fullSegFontPath);
        return fullSegFontPath;
    }

    /**
     * フォントの設定を行う。
     *
     * @param fontType 使用するフォント
     * @param fontPathNoExt フォント格納パス
     * @param product
     * @return -1 = ERROR<br>
     *          0 = OK<br>
     */
    public int setFont(final FontType fontType, String fontPathNoExt ,final ControlInterface.ProductTypeT product) {
        Logger.d("setFont type=" + fontType + ", fontPath = " + fontPathNoExt + ", productType = " + product);
        String fullSegFontPath = null;


        if (NtInstance_ == 0)
        {
            Logger.w("NtInstance_ == 0");
            return -1;
        }

        // With full-seg BML enabled for the product, the fontType argument is ignored and both
        // font types are registered from paths built by getFullSegFontPath. A null path is skipped
        // and does not count as a failure; a negative native result makes the method return -1,
        // but the loop still tries the other type. Otherwise the given type and path go to native
        // code unchanged.
        if(AppSettingLoader.getInstance().isFullsegBmlEnabled(product)) {

            boolean isSuccess = true;
            // Registered in this order, MARU_GOTHIC then KAKU_GOTHIC.
            FontType targetFntTypes[] = { FontType.MARU_GOTHIC, FontType.KAKU_GOTHIC };

            for(int index=0; index < targetFntTypes.length; index++)
            {
                FontType targetFontType = targetFntTypes[index];
                fullSegFontPath = getFullSegFontPath(fontPathNoExt, targetFntTypes[index]);
                if (fullSegFontPath == null)
                {
                    Logger.v("fullSegFontPath == 0");
                }
                else
                {
                    if (setFontNt(NtInstance_, targetFontType, fullSegFontPath) < 0)
                    {
                        isSuccess = false;
                    }
                    Logger.v("setFontNt fontType: %1$s, fullSegFontPath: %2$s, isSuccess: %3$s", targetFontType, fullSegFontPath, isSuccess);
                }
            }
            return (isSuccess == true) ? 0 : -1;
        }
        else
        {
            return setFontNt(NtInstance_, fontType, fontPathNoExt);
        }
    }

    /**
     * Listeners for the NVRAM delete result; not synchronized, like most lists here.
     */
    private List<NotifyBmlDeleteNvramCallbackInterface> notifyBmlDeleteNvramCallBackList = new ArrayList<NotifyBmlDeleteNvramCallbackInterface>();

    public interface NotifyBmlDeleteNvramCallbackInterface {
        public void notifyBmlDeleteNvramCallback(int messageResult, int[] affiliationIdList);
    }

    /**
     * Bmlデータ放送機のNVRAM削除通知コールバックを登録
     *
     * @param callback
     *            コールバック登録
     */
    public void setNotifyBmlDeleteNvramCallback(NotifyBmlDeleteNvramCallbackInterface callback) {
        notifyBmlDeleteNvramCallBackList.add(callback);
    }

    /**
     * Bmlデータ放送機のNVRAM削除通知コールバックを削除する
     *
     * @param callback
     *            コールバック削除
     */
    public void removeNotifyBmlDeleteNvramCallBack(NotifyBmlDeleteNvramCallbackInterface callback) {
        notifyBmlDeleteNvramCallBackList.remove(callback);
    }

    /**
     * Bmlデータ放送機のNVRAM削除通知コールバックをクリア
     */
    public void cleanNotifyBmlDeleteNvramCallBack() {
        notifyBmlDeleteNvramCallBackList.clear();
    }

    private void doNotifyBmlDeleteNvramCallBack(int org_msg, int[] apro_id) {
        // No logging and no null checks; the message code and the ID array reach every listener as
        // received.
        for (NotifyBmlDeleteNvramCallbackInterface callback : notifyBmlDeleteNvramCallBackList) {
            callback.notifyBmlDeleteNvramCallback(org_msg, apro_id);
        }
    }

    /**
     * Bmlデータ放送機のデータ削除処理
     * 
     * @param allflag
     *            true = 全アフィリエーションID対象, false= 対象ID無し
     * @param pAfId
     *            削除対象アフィリエーションID配列
     * @return 処理結果メッセージのタイプ
     */
    public int deleteNvram(final boolean allflag, final int[] pAfId) {
        if (NtInstance_ == 0) { return -1; }

        // pAfId is passed unchanged, null included, whereas executeBmlOperateRam replaces a null
        // list with an empty array.
        return deleteNvramNt(NtInstance_, allflag, pAfId);
    }

    /**
     * Listeners that receive the zip code as raw bytes.
     */
    private List<NotifyBmlZipcodeCallBackInterface> notifyBmlZipcodeCallBackList = new ArrayList<NotifyBmlZipcodeCallBackInterface>();

    public interface NotifyBmlZipcodeCallBackInterface {
        public void notifyBmlZipcodeCallBack(byte[] zipCode);
    }

    public void setNotifyBmlZipcodeCallBack(NotifyBmlZipcodeCallBackInterface callback) {
        notifyBmlZipcodeCallBackList.add(callback);
    }

    public void removeNotifyBmlZipcodeCallBack(NotifyBmlZipcodeCallBackInterface callback) {
        notifyBmlZipcodeCallBackList.remove(callback);
    }

    public void cleanNotifyBmlZipcodeCallBack() {
        notifyBmlZipcodeCallBackList.clear();
    }

    private void doNotifyBmlZipcodeCallBack(byte[] zipCode) {
        // Forwards the byte array as received, with no decoding.
        for (NotifyBmlZipcodeCallBackInterface callback : notifyBmlZipcodeCallBackList) {
            callback.notifyBmlZipcodeCallBack(zipCode);
        }
    }

    /**
     * 地域情報の出力。
     * 
     * @param zipcode
     *            郵便番号
     * @param prefecture
     *            都道府県コード
     * @param regionCode
     *            地域コード
     * @return
     */
    public int setBmlAreacode(final String zipcode, final int prefecture, final int regionCode) {
        if (NtInstance_ == 0) { return -1; }
        // The zip code is sent as US-ASCII bytes; an encoding failure returns -1 before native
        // code is called.
        Logger.d("zipCode=%1$s, prefecture=%2$s, regionCode=%3$s", zipcode, prefecture, regionCode);

        byte zipcodeBuffer[] = null;
        try {
            zipcodeBuffer = zipcode.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException ex) {
            Logger.w(ex);
            return -1;
        }

        return setBmlAreacodeNt(NtInstance_, zipcodeBuffer, prefecture, regionCode);
    }
    
    /**
     * TV_ID,TU_IDの指定
     * 
     * @param idBuffer TV_ID,TU_ID
     * @return
     */
    public int setBmlTvsetID(final byte[] idBuffer) {
        if (NtInstance_ == 0) { return -1; }
        
        // The ID buffer is passed unchanged.
        return setBmlTvsetIDNt(NtInstance_, idBuffer);
    }

    /**
     * BMLデータ画面の更新を設定する。
     * 
     * @return
     */
    public int enableBmlViewUpdate(final boolean isOneseg) {
        if (NtInstance_ == 0) { return -1; }
        
        // Despite the name, only the segment flag is sent; there is no on/off argument.
        return setBmlViewUpdateNt(NtInstance_, isOneseg);
    }

    /**
     * EMMメール情報リストの取得。
     * 
     * @return メールリスト情報
     */
    public EmmMailInfo[] getEmmMailList() {
        Logger.d("getEmmMailList");

        if (NtInstance_ == 0) { return null; }
        
        // Null means either no handle or a null native result.
        return getEmmMailListNt(NtInstance_);
    }

    /**
     * EMMメールの既読状態を設定する。
     * 
     * @param object_id
     *            メールオブジェクトID
     * @param is_done_msg
     *            既読フラグ
     * @return
     */
    public int setEmmMail(final String object_id, final byte is_done_msg) {
        Logger.d("setEmmMail object_id=" + object_id + ", reading=" + is_done_msg);

        if (NtInstance_ == 0) { return -1; }
        
        // The read flag is a byte and is forwarded unchanged.
        return setEmmMailNt(NtInstance_, object_id, is_done_msg);
    }

    /**
     * レシーバーメッセージ情報のリストを取得する。
     * 
     * @return メッセージリスト情報
     */
    public ReceiverMessageInfo[] getReceiverMessageList() {
        Logger.d("getReceiverMessageList");

        if (NtInstance_ == 0) { return null; }
        
        // Null means either no handle or a null native result.
        return getReceiverMessageListNt(NtInstance_);
    }

    /**
     * レシーバーメッセージの既読状態を設定する
     * 
     * @param object_id
     *            メッセージオブジェクトID
     * @param is_done_msg
     *            既読フラグ
     * @return
     */
    public int setReceiverMessage(final String object_id, final byte is_done_msg) {
        Logger.d("setReceiverMessage object_id=" + object_id + ", reading=" + is_done_msg);

        if (NtInstance_ == 0) { return -1; }
        
        // Same form as setEmmMail, for receiver messages.
        return setReceiverMessageNt(NtInstance_, object_id, is_done_msg);
    }

    /**
     * システムプロパティ情報更新。
     * 
     * @param sysKey
     *            プロパティキー
     * @param sysProperty
     *            値
     * @return ネイティブからの処理結果
     */
    public int PropertySet(final String sysKey, final String sysProperty) {
        Logger.d("PropertySet name=" + sysKey + ", value=" + sysProperty);
        // PropertySetNt takes no instance, so this needs no handle, only loaded libraries;
        // otherwise the native call throws UnsatisfiedLinkError.
        return PropertySetNt(sysKey, sysProperty);
    }

    /**
     * オーディオのmono/stereo(dual mono)を設定します。
     * 
     * @param mode
     * <br>
     */
    public int setAudioStereoMode(final int mode) {
        if (NtInstance_ == 0) { return -1; }
        Logger.d("setAudioStereoMode mode=" + mode);
        // A mode outside 0 to 2 is only logged, and the value is still forwarded to native code.
        if (0 > mode || 2 < mode) {
            Logger.d("Invalid stereo mode");
        }
        return SetAudioStereoModeNt(NtInstance_, mode);
    }

    /**
     * 映像FRC+色補正を設定します。
     * 
     * @param frc
     * @param cexp
     */
    public int setMovieQualityImprovement(final int frc, final int cexp) {
        if (NtInstance_ == 0) { return -1; }
        Logger.d("setMovieQualityImprovement frame_rate_conversion=" + frc + ", color_expansion=" + cexp);
        // Both values are passed unchanged and logged with their full meanings.
        return setMovieQualityImprovementNt(NtInstance_, frc, cexp);
    }

    /**
     * Locked like the sound-play list for registration and fan-out.
     */
    private List<NotifyChannelSearchCallbackInterface> notifyChannelSearchCallBackList = new ArrayList<NotifyChannelSearchCallbackInterface>();

    public interface NotifyChannelSearchCallbackInterface {
        public void notifyChannelSearchCallback(SearchState_T searchState, long prev, long next, boolean isSearchSegmentInfo , boolean isSearchChannelOnesegOnly);
    }

    public void setNotifyChannelSearchCallback(NotifyChannelSearchCallbackInterface callback) {
        synchronized (notifyChannelSearchCallBackList) {
            notifyChannelSearchCallBackList.add(callback);
        }
    }

    public void removeNotifyChannelSearchCallBack(NotifyChannelSearchCallbackInterface callback) {
        synchronized (notifyChannelSearchCallBackList) {
            notifyChannelSearchCallBackList.remove(callback);
        }
    }

    public void cleanNotifyChannelSearchCallBack() {
        synchronized (notifyChannelSearchCallBackList) {
            notifyChannelSearchCallBackList.clear();
        }
    }

    /**
     * Logs the state and both long values before locking, then calls every listener under the list
     * lock.
     */
    private void doNotifyChannelSearch(SearchState_T searchState, long prev, long next, boolean isSearchSegmentInfo , boolean isSearchChannelOnesegOnly )
    {
        Logger.d("LOCK START notifyChannelSearchCallBackList");
        Logger.d("doNotifyChannelSearch: state=" + searchState + " prev:" + prev + " next:" + next + " isSearchSegmentInfo:" + isSearchSegmentInfo + " isSearchChannelOnesegOnly:" + isSearchChannelOnesegOnly );
        synchronized (notifyChannelSearchCallBackList)
        {

            for (NotifyChannelSearchCallbackInterface callback : notifyChannelSearchCallBackList) {
                callback.notifyChannelSearchCallback(searchState, prev, next, isSearchSegmentInfo, isSearchChannelOnesegOnly);
            }
        }
        Logger.d("LOCK END notifyChannelSearchCallBackList");
    }

    public int startChannelSearch(BroadcastTypeT broadcastType, final int timeoutSecond, final boolean broadcastScanType, final boolean isOnOff, final int interval, final boolean isFullSeg, final boolean isOneSeg )
    {
        // Keeps no Java-side running flag or callback, unlike channelScan; all seven settings go
        // to native code together with the current handle.
        return startChannelSearchNt(NtInstance_, broadcastType, timeoutSecond, broadcastScanType,isOnOff,interval,isFullSeg,isOneSeg);
    }

    public int stopChannelSearch() {
        // Keeps no Java-side state; the native result is returned.
        return stopChannelSearchNt(NtInstance_);
    }

    public int setMpeg2VideoDecodeMode(final VideoDecodeMode videoDecodeMode) {

        if (NtInstance_ == 0) { return -1; }

        Logger.d("setMpeg2VideoDecodeMode videoDecodeMode=" + videoDecodeMode);

        // The decode mode is sent as the enum object, not its integer code.
        return setMpeg2VideoDecodeModeNt(NtInstance_, videoDecodeMode);
    }

    /**
     * Listeners told of a channel change by broadcast wave and service ID; not synchronized.
     */
    private List<NotifyBmlChangeChannelCallbackInterface> notifyBmlChangeChannelCallbackList = new ArrayList<NotifyBmlChangeChannelCallbackInterface>();

    public interface NotifyBmlChangeChannelCallbackInterface
    {
        public void notifyBmlChangeChannelCallback(int broadcast_wave, int service_id);
    }

    public void setNotifyBmlChangeChannelCallback(NotifyBmlChangeChannelCallbackInterface callback)
    { notifyBmlChangeChannelCallbackList.add(callback); }

    public void removeNotifyBmlChangeChannelCallback(NotifyBmlChangeChannelCallbackInterface callback)
    { notifyBmlChangeChannelCallbackList.remove(callback); }

    public void cleanNotifyBmlChangeChannelCallback()
    { notifyBmlChangeChannelCallbackList.clear(); }

    private void doNotifyBmlChangeChannel(int broadcast_wave, int service_id)
    {
        Logger.d("doNotifyBmlChangeChannel: broadcast_wave=" + broadcast_wave + ", service_id=" + service_id);

        // Forwards both integers unchanged to every listener.
        for (NotifyBmlChangeChannelCallbackInterface callback : notifyBmlChangeChannelCallbackList)
        { callback.notifyBmlChangeChannelCallback(broadcast_wave, service_id); }
    }

    private List<NotifyBmlChangeSubtitleCallbackInterface> notifyBmlChangeSubtitleCallbackList = new ArrayList<NotifyBmlChangeSubtitleCallbackInterface>();

    public interface NotifyBmlChangeSubtitleCallbackInterface
    {
        public void notifyBmlChangeSubtitleCallback(int language_code, int language_count);
    }

    public void setNotifyBmlChangeSubtitleCallback(NotifyBmlChangeSubtitleCallbackInterface callback)
    { notifyBmlChangeSubtitleCallbackList.add(callback); }

    public void removeNotifyBmlChangeSubtitleCallback(NotifyBmlChangeSubtitleCallbackInterface callback)
    { notifyBmlChangeSubtitleCallbackList.remove(callback); }

    public void cleanNotifyBmlChangeSubtitleCallback()
    { notifyBmlChangeSubtitleCallbackList.clear(); }

    private void doNotifyBmlChangeSubtitle(int language_code, int language_count)
    {
        Logger.d("doNotifyBmlChangeSubtitle: language_code=" + language_code + ", language_count=" + language_count);

        // Forwards the language code and count unchanged.
        for (NotifyBmlChangeSubtitleCallbackInterface callback : notifyBmlChangeSubtitleCallbackList)
        { callback.notifyBmlChangeSubtitleCallback(language_code, language_count); }
    }

    private List<NotifyBmlChangeVideoCallbackInterface> notifyBmlChangeVideoCallbackList = new ArrayList<NotifyBmlChangeVideoCallbackInterface>();

    public interface NotifyBmlChangeVideoCallbackInterface
    {
        public void notifyBmlChangeVideoCallback(int es_loop_index, int component_tag, int pid);
    }

    public void setNotifyBmlChangeVideoCallback(NotifyBmlChangeVideoCallbackInterface callback)
    { notifyBmlChangeVideoCallbackList.add(callback); }

    public void removeNotifyBmlChangeVideoCallback(NotifyBmlChangeVideoCallbackInterface callback)
    { notifyBmlChangeVideoCallbackList.remove(callback); }

    public void cleanNotifyBmlChangeVideoCallback()
    { notifyBmlChangeVideoCallbackList.clear(); }

    private void doNotifyChangeVideo(int es_loop_index, int component_tag, int pid)
    {
        // Logs with format arguments and forwards all three values unchanged.
        Logger.d("doNotifyChangeVideo: es_loop_index:%d, component_tag:%d, pid:%d", es_loop_index, component_tag, pid);

        for (NotifyBmlChangeVideoCallbackInterface callback : notifyBmlChangeVideoCallbackList)
        { callback.notifyBmlChangeVideoCallback(es_loop_index, component_tag, pid); }
    }

    private List<NotifyBmlChangeAudioCallbackInterface> notifyBmlChangeAudioCallbackList = new ArrayList<NotifyBmlChangeAudioCallbackInterface>();

    public interface NotifyBmlChangeAudioCallbackInterface {
        public void notifyBmlChangeAudioCallback(int es_loop_index, int component_tag, int pid, int stream_type);
    }

    public void setNotifyBmlChangeAudioCallback(NotifyBmlChangeAudioCallbackInterface callback)
    { notifyBmlChangeAudioCallbackList.add(callback); }

    public void removeNotifyBmlChangeAudioCallback(NotifyBmlChangeAudioCallbackInterface callback)
    { notifyBmlChangeAudioCallbackList.remove(callback); }

    public void cleanNotifyBmlChangeAudioCallback()
    { notifyBmlChangeAudioCallbackList.clear(); }

    private void doNotifyChangeAudio(int es_loop_index, int component_tag, int pid, int stream_type)
    {
        // stream_type is forwarded to listeners but left out of the log line.
        Logger.d("doNotifyChangeAudio: es_loop_index:%d, component_tag:%d, pid:%d", es_loop_index, component_tag, pid);

        for (NotifyBmlChangeAudioCallbackInterface callback : notifyBmlChangeAudioCallbackList)
        { callback.notifyBmlChangeAudioCallback(es_loop_index, component_tag, pid, stream_type); }
    }

    private List<NotifyBmlTVsetIDCallbackInterface> notifyBmlTVsetIDCallbackList = new ArrayList<NotifyBmlTVsetIDCallbackInterface>();

    public interface NotifyBmlTVsetIDCallbackInterface
    {
        public void notifyBmlTVsetIDCallback();
    }

    public void setNotifyBmlTVsetIDCallback(NotifyBmlTVsetIDCallbackInterface callback)
    { notifyBmlTVsetIDCallbackList.add(callback); }

    public void removeNotifyBmlTVsetIDCallback(NotifyBmlTVsetIDCallbackInterface callback)
    { notifyBmlTVsetIDCallbackList.remove(callback); }

    public void cleanNotifyBmlTVsetIDCallback()
    { notifyBmlTVsetIDCallbackList.clear(); }

    private void doNotifyTVsetID()
    {
        Logger.d("call");

        // Calls every listener with no arguments.
        for (NotifyBmlTVsetIDCallbackInterface callback : notifyBmlTVsetIDCallbackList)
        { callback.notifyBmlTVsetIDCallback(); }
    }

    public int getRecContentsList()
    { return 0; }
    public int getRecReserveList()
    { return 0; }

    public ProductTypeT getProductType()
    {
        // Delegates to JavaAdr with the stored context; no native handle is needed.
        return JavaAdr.getProductType(mContext);
    }

    private void doNotifyBrowserSupportCurrentPosition() {
        // Reports which location providers are on as a two-bit mask, bit 0 for GPS and bit 1 for
        // network. GPS off with network on gives 0x02, and both on give 0x03. Without a handle it
        // only logs a warning.
        if (NtInstance_ == 0)
        {
            Logger.w("instance is null");
            return;
        }

        boolean gpsEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int supportInfo = (gpsEnabled ? 0x01 : 0x0) | ((networkEnabled ? 0x01 : 0x00) << 1);
        Logger.d("call: supportInfo=" + String.format("0x%02X", supportInfo));
        setBmlBrowserSupportCurrentPositionNt(NtInstance_, supportInfo );
    }    

    /**
     * Pairs a settings file name with the code that setFilePath sends. toPath returns the file
     * name, while setFilePath sends only the code with a path the caller supplies.
     */
    public enum FilePathType
    {
        DEBUG_NATIVE_SETTING("debug_native_settings.dat",           0x00),
        CONTROL_SETTING("control_settings.dat",                     0x01),
        NATIVE_LOG_SETTING("native_log_settings.dat",               0x02),

        ;

        private final String path;
        private final int value;

        FilePathType(String path, int value) { this.path = path; this.value = value; }

        public String toPath() { return path; }

        public int toValue() { return value; }
    }

    public enum SeekReferencePosition
    {
        FROM_HEAD(0),
        FROM_CURRENT(1),
        UNKNOWN(0xFF),
        ;

        private int value;

        SeekReferencePosition(int value) { this.value = value; }

        public int toValue() { return value; }

        /**
         * Index-based search with UNKNOWN as the silent fallback.
         */
        public static SeekReferencePosition fromValue(int input) {
            SeekReferencePosition[] positions = values();
            for (int index = 0; index < positions.length; index++) {
                if (input == positions[index].toValue()) {
                    return positions[index];
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * LNA codes sent by SetExtLNA and read by GetExtLNA: off 0, on 1, auto 2, unknown 0xFF.
     */
    public enum LNAMode
    {
        LNA_MODE_LNA_OFF(0),
        LNA_MODE_LNA_ON(1),
        LNA_MODE_LNA_AUTO(2),
        //--- UNKNOWN ---
        UNKNOWN(0xFF),
        ;

        private int value;

        private LNAMode(int value) { this.value = value; }

        public int toValue() { return value; }

        /**
         * Any code other than 0, 1, 2 or 0xFF gives UNKNOWN, with nothing logged.
         */
        public static LNAMode fromValue(int input) {
            for (LNAMode v : LNAMode.values()) {
                if (v.toValue() == input) {
                    return v;
                }
            }

            return UNKNOWN;
        }
    }    

    /**
     * Codes for the seven output surfaces passed to destroySurfaceNt: full-seg uses 0 to 3 and
     * one-seg 4 to 6. destroy walks all of them, and each output-position setter destroys one of
     * them when given null arguments.
     */
    private enum SurfaceType {
        FULLSEG_VIDEO(0),
        FULLSEG_BML(1),
        FULLSEG_SUBTITLE(2),
        FULLSEG_TEXTSUPER(3),

        ONESEG_SUBTITLE(4),
        ONESEG_VIDEO(5),
        ONESEG_BML(6),
        ;

        public int mValue;

        /**
         * コンストラクタ
         */
        SurfaceType(int value) { this.mValue = value; }

        /**
         * 列挙対象から数値を取り出す
         */
        public int getValue() { return mValue; }
    }    

    // ネイティブ層のメソッド

    private native boolean GetTunerRestrictionStatusNt();

    private native int PropertySetNt(String name, String value);

    /**
     * Native method without the Nt suffix, called only by SetAntenna(AntennaType).
     */
    private native int SetAntenna(long instance, int antennaType);

    private native int SetAudioStereoModeNt(long instance, int mode);

    private native int SetExtLnaNt(long instance, int mode);

    private native int SetLogNt(long instance, boolean enable);

    private native int SetRsNt(long instance, boolean enable);

    /**
     * Started by channelScan; completion comes back through channelScanCallBackFromNt.
     */
    private native int channelScanNt(long instance, BroadcastTypeT broadcastType, int timeoutSecond, boolean broadcastScanType);

    private native int channelScanProgressNt(long instance);

    private native int clearParentalAgeNt(long instance);

    private native int clearParentalPinNt(long instance);

    private native int clearSoftCasInfoNt(long instance, int clearType, short[] selectedRows);

    private native int connectNt(long instance, String deviceURI);

    private native int deleteNvramNt(long instance, boolean allflag, int[] affiliationIds);

    /**
     * Called by destroy after every surface has been destroyed; its result is not used.
     */
    private native int destroyNt(long instance);

    /**
     * Takes a SurfaceType code, 0 to 6.
     */
    private native int destroySurfaceNt(long instance, int surfaceType);

    private native int disconnectNt(long instance);

    private native int doAirTunerResetNt(long instance);

    private native int doUpdateAirTunerFirmwareNt(long instance, String url);

    private native int epgScanNt(long instance, BroadcastTypeT broadcastType);

    private native int epgScanProgressNt(long instance);

    private native int[] executeBmlOperateRamNt(long instance, int actionType, int affiliationId, int[] affiliationIdList);

    private native int executeFsRecordStartNt(long instance, StorageType storageType, FsRecordStartInfo startInfo);

    private native int executeFsRecordStopNt(long instance, StorageType storageType, FsRecordEndInfo recordEndInfo);

    private native int executeSdEditContentNt(long instance, EditContentActionType actionType, int programNo, SdContentEditable sdeditable,
            StorageType storageType, int isFullseg);

    private native int executeSdRecordStartNt(long instance, StorageType storageType, SdRecordStartInfo startInfo);

    private native int executeSdRecordStopNt(long instance, StorageType storageType, SdRecordEndInfo recordEndInfo);

    private native int executeSelectContentWithProgramNoNt(long instance, int programNo, int offset, StorageType storageType, int isFullseg, int isPause);

    private native int executeSelectContentWithUrlNt(long instance, String url, short serviceId, int offset, StorageType storageType);

    /**
     * Takes a float; fastForward widens its int argument.
     */
    private native int fastForwardNt(long instance, float rate);

    private native int finPreviewNt(long instance);

    private native AirTunerInfo getAirTunerInfoNt(long instance);

    private native TranscodeSettings getAirTunerTranscodeSettingsNt(long instance);

    private native WiFiSettings getAirTunerWiFiNt(long instance);

    private native int getAntennaIntensityNt(long instance);

    private native String getAntennaIntensityStringNt(long instance);

    private native int getAntennaTypeNt(long instance);

    private native AutoMessageInfo getAutoMessageInfoNt(long instance);

    private native BCasInfo getBCasInfoNt(long instance);

    private native ChannelInfo[] getChannelListNt(long instance);

    private native long getCurrentPositionNt(long instance);

    private native DongleFirmwareUpdateInfo getDongleFirmwareUpdateInfoNt(long instance, int firmVersion, int protocolVersion);

    private native String getDongleFirmwareVersionNt(long instance);

    private native EmmMailInfo[] getEmmMailListNt(long instance);

    private native EventInfo[] getEventListNt(long instance, ChannelInfo channel);

    private native EventInfo[] getEventListWithCountNt(long instance, ChannelInfo channel, long startTime, int count);

    private native EventInfo[] getEventListWithTimeNt(long instance, ChannelInfo channel, long startTime, long duration);

    private native int getExtLNANt(long instance);

    private native int getExternalAntennaExistingNt(long instance);

    private native ChannelInfo[] getFixedChannelListNt(long instance);

    private native FsProgramInfo[] getFsProgramInfoNt(long instance, StorageType storageType);

    private native ChannelInfo getLastChannelNt(long instance);

    private native EventInfo[] getNextEventInfoBySegmentNt(long instance, boolean isOneseg);

    private native EventInfo[] getNextEventInfoNt(long instance);

    private native int getParentalAgeNt(long instance);

    private native int getParentalPinNt(long instance);

    private native RecContentInfo[] getRecContentListNt(long instance);

    private native ReceiverMessageInfo[] getReceiverMessageListNt(long instance);

    private native SdCardInfo getSdCardInfoNt(long instance, StorageType storageType, int isFullseg);

    private native SdCardInfo getSdCardLimitedInfoNt(long instance, StorageType storageType, int isFullseg);

    private native SdProgramInfo[] getSdProgramInfoNt(long instance, StorageType storageType);

    private native SoftCasInfo getSoftCasInfoNt(long instance);

    private native long getStopStreamingPositionNt(long instance);

    private native CaptionNotifyInfo getSubtitleInfoOfFullsegNt(long instance);

    private native CaptionNotifyInfo getSubtitleInfoOfOnesegNt(long instance);

    private native boolean getSyncNt(long instance);

    private native CaptionNotifyInfo getTextSuperInfoOfFullsegNt(long instance);

    private native EventInfo getWatchingEventInfoBySegmentNt(long instance, boolean isOneseg);

    private native EventInfo getWatchingEventInfoNt(long instance);

    private native int haltTunerNt(long instance);

    /**
     * Returns the handle stored in NtInstance_; 0 means failure, which init turns into -1.
     */
    private native long initNt(SourceTypeT sourceType, SegmentTypeT segmentType, boolean isFullsegBmlEnabled, ProductTypeT product);

    private native int intPreviewNt(long instance);

    private native boolean isAirTunerConnectedNt(long instance);

    private native boolean[] isBmlDataReceivingNt(long instance);

    private native int pauseNt(long instance);

    private native int replayNt(long instance);

    private native int requestDongleFirmwareUpdateNt(long instance, int firmVersion);

    private native int requestPairingAuthNt(long instance, byte[] data);

    private native byte[] requestPairingKeyNt(long instance);

    private native int restartDongleFirmwareUpdateNt(long instance);

    /**
     * Receives the SeekReferencePosition code and the offset.
     */
    private native int seekNt(long instance, int referencePosition, long offset);

    private native int selectChannelNt(long instance, ChannelInfo channelInfo);

    private native int selectChannelWithConditionNt(long instance, ChannelInfo channelInfo, ChannelInfo.SelectChannelType_T selectType,
            boolean condition);

    private native int selectChannelWithFrequencyNt(long instance, int frequency, boolean isOneseg, short serviceId);

    private native int selectChannelWithFrequencyWithSubSegNt(long instance, int frequency, boolean isOneseg, short serviceId, short serviceIdSub);

    private native int selectChannelWithPhyChNt(long instance, int phyChNum, boolean isOneseg, short serviceId);

    private native int selectChannelWithPhyChWithSubSegNt(long instance, int phyChNum, boolean isOneseg, short serviceId, short serviceIdSub, boolean isTunerModeOnesegOnly);

    private native int setAirTunerTranscodeSettingsNt(long instance, TranscodeSettings settings);

    private native int setAirTunerWiFiNt(long instance, WiFiSettings settings);

    private native int setAreaInfoNt(long instance, int areaInfo);

    /**
     * Receives the caller's delay and that delay plus NORMAL_AUDIO_DELAY, as computed in
     * setAudioDelay.
     */
    private native int setAudioDelayEachNt(long instance, int audioDelay, int normalAudioDelay);

    private native int setAudioDelayNt(long instance, int audioDelay);

    private native int setBmlActionFromTvLinkNt(long instance, int actionType, int tvLinkType, byte[] uri, int networkId, int serviceId, byte[] affiliationId,
            boolean isShowAV);

    private native int setBmlAreacodeNt(long instance, byte[] zipcode, int prefecture, int regionCode);

    private native int setBmlAuthorizationNt(long instance, boolean isAuthorized, byte[] id, byte[] password);

    private native int setBmlBrowserSupportCurrentPositionNt(long instance, int supportInfo);

    private native int setBmlConfirmNt(long instance, int eventId, boolean confirm);

    /**
     * Always receives 1 as the positioning method, and four byte arrays that are never null.
     */
    private native int setBmlCurrentPositionNt(long instance, int positioningMethod, byte[] param0, byte[] param1, byte[] param2, byte[] param3, boolean isValid);

    private native int setBmlFirstRequiredInfoNt(long instance, byte makerId, byte makerIdForHtml, String userAgent, String userAgentForHtml, String imei, int bmlUseRotation,
            int displayNo);

    private native int setBmlInputTextNt(long instance, String inputText);

    private native int setBmlKeyNt(long instance, BmlType.KeyState keyState, int keyCode, boolean existRect, int x, int y, int width, int height);

    private native int setBmlNt(long instance, BmlType.SetType setType);

    private native int setBmlOutputPositionNt(long instance, Surface surface, Rect contentsRect, Rect positionRect1, Rect positionRect2, int angle, boolean isOneseg);

    private native int setBmlRamAudioNt(long instance);

    private native int setBmlTouchNt(long instance, BmlType.TouchState touchState, int x, int y);

    private native int setBmlTvLinkRegistrationNt(long instance, int requestResult);

    private native int setBmlTvsetIDNt(long instance, byte[] idBuffer);

    private native int setBmlViewUpdateNt(long instance, boolean isOneseg);

    private native int setChannelListNt(long instance, ChannelInfo[] channelList);

    /**
     * Receives 4 IPv4 bytes, a 16-byte hardware buffer of which 6 bytes are filled, the decoded
     * UUID and the fixed id name.
     */
    private native int setCommunicationInfoNt(long instance, byte[] ipAddress, byte[] hwAddress, String uuid, String idName);

    private native int setDualMonoModeNt(long instance, DualMonoPlayMode_t dualMonoMode);

    private native int setEmmMailNt(long instance, String objectId, byte reading);

    private native int setFilePathNt(long instance, int type, String filePath);

    private native int setFontNt(long instance, FontType fontType, String fontPath);

    private native int setFsRootPathNt(long instance, String internalStorageDir, String externalStorageDir);

    private native int setFullsegSubtitleOutputPositionNt(long instance, Surface surface, Rect positionRect, CaptionLayoutT captionLayout);

    private native int setFullsegTextSuperOutputPositionNt(long instance, Surface surface, Rect positionRect, CaptionLayoutT captionLayout);

    private native int setMovieQualityImprovementNt(long instance, int frameRateConversion, int colorExpansion);

    private native int setMpeg2VideoDecodeModeNt(long instance, VideoDecodeMode videoDecodeMode);

    private native int setMuteNt(long instance, boolean isMuted, int muteSegment);

    private native int setOnesegSubtitleOutputPositionNt(long instance, Surface surface, Rect positionRect, CaptionLayoutT captionLayout, int backgroundColor,
            int backgroundColorEmpty);

    private native int setParentalAgeNt(long instance, int age);

    private native int setParentalPinNt(long instance, int pin);

    private native int setPlayEsComponentTagOnMultiAudioEsNt(long instance, int componentTag);

    private native int setPlayEsComponentTagOnMultiVideoEsNt(long instance, int componentTag);

    private native int setPlayRateNt(long instance, int rate);

    private native int setReceiverMessageNt(long instance, String objectId, byte reading);

    private native int setSdRootPathNt(long instance, String rootPath);

    private native int setSegmentChangeNt(long instance, int segmentState, boolean isOneseg);

    private native int setStoragePathNt(long instance, String cacheDirPath, String saveDirPath);

    private native int setSubtitleSettingNt(long instance, int index);

    private native int setTextSuperSettingNt(long instance, int index);

    private native int setVideoOutputPositionNt(long instance, Surface surface, Rect contentsRect, Rect positionRect1, Rect positionRect2, int angle, boolean isOneseg);

    private native int startChannelSearchNt(long instance, BroadcastTypeT broadcastType, int timeoutSecond, boolean broadcastScanType, boolean isOnOff, int interval,
            boolean isFullSeg, boolean isOneSeg);

    private native int startPreviewNt(long instance);

    private native int stopChannelScanNt(long instance);

    private native int stopChannelSearchNt(long instance);

    private native int stopEpgScanNt(long instance);

    private native int stopPreviewNt(long instance);

    private native int unlockParentalNt(long instance, int pin);

    /**
     * Receives the complete image read from the assets in a single call.
     */
    private native int updateDongleFirmwareUpdateNt(long instance, byte[] firmData);
}

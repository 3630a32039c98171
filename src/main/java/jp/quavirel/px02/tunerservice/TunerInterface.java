/*
 * Turns tuner-service requests, delivered as Android Messages, into calls on a ControlInterface,
 * and packs each result into a new reply Message whose what field names the operation. Each public
 * method stands alone: it reads its inputs from the incoming arg1 or Bundle, makes one control or
 * device-controller call, and maps the return code or data into arg1, arg2 or a Parcelable in the
 * reply's Bundle. Four methods return null instead of a reply. GetReceiveLevel also pushes a
 * notification through the device controller besides returning its reply.
 */
package jp.quavirel.px02.tunerservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.Iterator;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.common.BCasInfo;
import jp.co.quavirel.px02.AirTunerService.common.SoftCasInfo;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.LNAMode;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class TunerInterface
{
    /**
     * Used only to supply the class loader that SetAntennaType needs to unpack a Parcelable from
     * an incoming Bundle.
     */
    private Context mContext = null;
    private ControlInterface mControlInterface = null;
    /**
     * Used to send the receive-level notification and to reach the device info that stores the
     * picture level range.
     */
    private IDeviceController mDeviceController = null;
    private long[] mPictLevelRange = null;
    
    /**
     * Constructor
     * 
     * @param control
     *            コントロールI/F
     * @param context
     *            Context
     * @param deviceController
     *            デバイスコントローラ
     */
    public TunerInterface(ControlInterface control, Context context, IDeviceController deviceController)
    {// コントロールI/F
        // The collaborators are stored without checks, so most request methods will fail at their
        // first control call if a null control interface was passed here.
        this.mControlInterface = control;
        // Context
        this.mContext = context;
        mDeviceController = deviceController;
    }
    
    /**
     * GetCasInfoのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage（arg1：CASタイプ）
     */
    public Message GetCasInfo(Message msg)
    {
        // If neither BCAS nor Soft CAS info is available, the reply returns with arg1 at its
        // obtain() default of 0 and with no Parcelable in its bundle.
        Message msg_CasInfo = Message.obtain(null, AirTunerServiceMessageList.Tuner.GET_CAS_INFO);
        
        AirTunerServiceMessageList.Tuner.CasType CasType = AirTunerServiceMessageList.Tuner.CasType.BCAS;
        // BCAS カード情報取得
        BCasInfo bCasInfo = mControlInterface.getBCasInfo();
        // BCAS info takes priority; the Soft CAS info is queried only when no BCAS info is
        // returned.
        if (bCasInfo == null)
        {
            // Soft Cas カード情報取得
            SoftCasInfo softCasInfo = mControlInterface.getSoftCasInfo();
            if (softCasInfo != null)
            {
                msg_CasInfo.arg1 = AirTunerServiceMessageList.Tuner.CasType.SOFTCAS.toValue();
                jp.co.quavirel.px02.AirTunerService.Message.SoftCasInfo softcas_info = new jp.co.quavirel.px02.AirTunerService.Message.SoftCasInfo();
                
                softcas_info.SetOriginalRmpMakerId(softCasInfo.getOriginalRmpMakerId());
                
                // Copies the maker ID of each transport stream ID into the reply object; an empty
                // set leaves only the original maker ID. getTsIdSet must not return null.
                Set<Short> set = softCasInfo.getTsIdSet();
                Iterator<Short> iterator = set.iterator();
                while (iterator.hasNext())
                {
                    Short key = iterator.next();
                    softcas_info.SetTsRmpMakerId(key, softCasInfo.getTsRmpMakerId(key));
                }
                
                msg_CasInfo.getData().putParcelable("SoftCasInfo",
                        softcas_info);
            }
        }
        else
        {
            // カード挿入
            msg_CasInfo.arg1 = CasType.toValue();
            // The boxed version must not be null; toString gives its decimal text, so a version of
            // 3 is sent as "3".
            Byte version = bCasInfo.getVerison();
            jp.co.quavirel.px02.AirTunerService.Message.BCasInfo cas_info = new jp.co.quavirel.px02.AirTunerService.Message.BCasInfo(
                    bCasInfo.getCasSystemId(), bCasInfo.getIdString(), bCasInfo.getMakerType(), version.toString());
            msg_CasInfo.getData().putParcelable("BCasInfo", cas_info);
        }
        
        return msg_CasInfo;
    }
    
    /**
     * SetAntennaTypeのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage 0：成功 -1：失敗
     */
    public Message SetAntennaType(Message msg)
    {
        Bundle bundle = msg.getData();
        // The class loader has to be set before getParcelable, so that the AntennaType Parcelable
        // can be rebuilt with this app's classes. Without it, unmarshalling a custom Parcelable
        // can fail with ClassNotFoundException.
        bundle.setClassLoader(mContext.getClassLoader());
        
        Message msgSetAntenna = Message.obtain(null, AirTunerServiceMessageList.Tuner.SET_ANTENNA_TYPE);
        // The reply starts at -1, so a request with no AntennaType reports failure without
        // touching the control interface.
        int result = -1;
        msgSetAntenna.arg1 = result;
        
        AntennaType antennaType = (AntennaType) bundle
                .getParcelable("AntennaType");
        if (null != antennaType)
        {
            // アンテナタイプが指定されている場合にのみ内部アンテナ選択要求制御を行う。
            Logger.d("SetAntennaType: " + antennaType.name() + " in");
            result = mControlInterface.SetAntenna(antennaType);
            
            msgSetAntenna.arg1 = result;
            Logger.d("SetAntennaType: out " + result);
        }
        
        return msgSetAntenna;
    }
    
    /**
     * GetReceiveLevelのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage 0：成功 -1：失敗
     */
    public Message GetReceiveLevel(Message msg)
    {
        // Two messages are built: the reply with code 3004 goes back to the caller, and the NOTIFY
        // message goes out through the device controller. Both carry the same TunerInfo instance.
        Message msg_reclevel = Message
                .obtain(null, 3004);
        Message msg_tuner_info = Message.obtain(null, AirTunerServiceMessageList.Tuner.NOTIFY_GET_RECEIVE_LEVEL);
        msg_reclevel.arg1 = 0; // 成功
        msg_tuner_info.arg1 = 0;
        
        int receiveLevel = mControlInterface.getAntennaIntensity();
        // Only a positive level counts as receiving. A level of 25 gives RECEIVING, while 0 or a
        // negative level gives OFDM_NOT_SYNC.
        boolean isReceiving = (0 < receiveLevel);
        char tunerStatus = (isReceiving ? TunerInfo.tunerStatus.RECEIVING : TunerInfo.tunerStatus.OFDM_NOT_SYNC).toValue();
        
        // 受信レベル以外のパラメータには0を格納する
        TunerInfo tunerInfo = new TunerInfo(tunerStatus, 0L,
                0L,
                0L,
                0,
                0,
                receiveLevel);
        
        msg_reclevel.getData().putParcelable("TunerInfo", tunerInfo);
        msg_tuner_info.getData().putParcelable("TunerInfo", tunerInfo);
        
        // The notification is sent before the reply is returned to the caller.
        mDeviceController.SendMessage(msg_tuner_info);
        return msg_reclevel;
    }
    
    /**
     * SetParentalPinのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage リターンコード 0：成功 -1：失敗
     */
    public Message SetParentalPin(Message msg)
    {
        int pin = msg.arg1;
        // The PIN comes from arg1 as a plain int, and the control result is passed back unchanged
        // in arg1.
        int result = mControlInterface.setParentalPin(pin);
        
        Message msg_SetParentalPin = Message
                .obtain(null, 3007);
        msg_SetParentalPin.arg1 = result;
        
        return msg_SetParentalPin;
    }
    
    /**
     * GetParentalPinのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage リターンコード 0：成功 -1：失敗
     */
    public Message GetParentalPin(Message msg)
    {
        int pin = mControlInterface.getParentalPin();
        
        Message msg_GetParentalPin = Message
                .obtain(null, 3008);
        msg_GetParentalPin.arg1 = 0;
        // arg1 stays 0 for any value of -1 or above and becomes -1 only below -1. arg2 always
        // carries the raw value, so a PIN of -1 arrives as arg1 0, arg2 -1.
        if (pin < -1)
        {
            msg_GetParentalPin.arg1 = -1;
        }
        msg_GetParentalPin.arg2 = pin;
        
        return msg_GetParentalPin;
    }
    
    /**
     * ClearParentalPinのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage リターンコード 0：成功 -1：失敗
     */
    public Message ClearParentalPin(Message msg)
    {
        int result = mControlInterface.clearParentalPin();
        
        Message msg_ClearParentalPin = Message
                .obtain(null, 3009);
        msg_ClearParentalPin.arg1 = result;
        
        return msg_ClearParentalPin;
    }
    
    /**
     * SetParentalAgeのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage リターンコード 0：成功 -1：失敗
     */
    public Message SetParentalAge(Message msg)
    {
        int age = msg.arg1;
        // The age comes from arg1, and the control result is returned unchanged in arg1 of reply
        // code 3010.
        int result = mControlInterface.setParentalAge(age);
        
        Message msg_SetParentalAge = Message
                .obtain(null, 3010);
        msg_SetParentalAge.arg1 = result;
        
        return msg_SetParentalAge;
    }
    
    /**
     * GetParentalAgeのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage リターンコード 0：成功 -1：失敗
     */
    public Message GetParentalAge(Message msg)
    {
        int age = mControlInterface.getParentalAge();
        
        Message msg_GetParentalAge = Message
                .obtain(null, 3011);
        msg_GetParentalAge.arg1 = 0;
        // As with the PIN, only values below -1 set arg1 to -1. An age of 20 gives arg1 0 and arg2
        // 20.
        if (age < -1)
        {
            msg_GetParentalAge.arg1 = -1;
        }
        msg_GetParentalAge.arg2 = age;
        
        return msg_GetParentalAge;
    }
    
    /**
     * AntennaPowerSettingのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return null
     */
    public Message AntennaPowerSetting(Message msg)
    {
        // No control call is made and no reply is produced.
        return null;
    }
    
    /**
     * AttenuatorSettingのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return null
     */
    public Message AttenuatorSetting(Message msg)
    {
        // No control call is made and no reply is produced.
        return null;
    }
    
    /**
     * SetPictLevelRange
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return null
     */
    public Message SetPictLevelRange(Message msg)
    {
        // The range is read from the key "long[]". Bundle.getLongArray returns null when that key
        // is absent, and the loop below would then throw NullPointerException.
        long[] pictLeverRange = msg.getData().getLongArray("long[]");
        
        for(long range : pictLeverRange) {
        	Logger.d("SetPictLevelRange: " + range);
        }
        
        // The range is stored in the device controller's device info, not in this object.
        mDeviceController.GetDeviceInfo().SetPictLevelRange(pictLeverRange);
        
        return null;
    }
    
    /**
     * ClearSoftCasInfo
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return null
     */
    public Message ClearSoftCasInfo(Message msg)
    {
        int softcaslist_size = msg.arg1;
        short[] keyList = msg.getData().getShortArray("short[]");
        // Passes arg1 as the count and the short array stored under "short[]" as the keys, as
        // given; no reply is produced.
        mControlInterface.clearSoftCasInfo(softcaslist_size, keyList);
        
        return null;
    }
    
    /**
     * IsExistingExternalAntennaのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage（arg1 0：成功 -1：失敗、arg2：取得結果）
     */
    public Message IsExistingExternalAntenna(Message msg)
    {
        int ret_value = mControlInterface.GetExternalAntennaExisting();
        
        Message msg_exist_antenna = Message.obtain(null,
                3016);
        
        // A non-negative return counts as success and is forwarded in arg2. A return of 1 gives
        // arg1 0, arg2 1, and -2 gives arg1 -1, arg2 -2.
        msg_exist_antenna.arg1 = ((ret_value >= 0) ? 0 : -1);
        msg_exist_antenna.arg2 = ret_value;
        
        Logger.d("ret=" + msg_exist_antenna.arg1 + ", external antenna=" + msg_exist_antenna.arg2);
        
        return msg_exist_antenna;
    }
    
    /**
     * GetAntennaTypeのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage
     */
    public Message GetAntennaType(Message msg)
    {
        Message msg_type_antenna = Message.obtain(null,
                3017);
        
        AntennaType type = mControlInterface.GetAntennaType();
        Logger.d("GetAntennaType type = " + type);
        
        // The type is stored as a Parcelable under "AntennaType", the same key that SetAntennaType
        // reads from incoming requests.
        msg_type_antenna.getData().putParcelable("AntennaType", type);
        
        return msg_type_antenna;
    }
    
    /**
     * SetRSのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage 0：成功 -1：失敗
     */
    public Message SetRs(Message msg)
    {
        Message msg_rs = Message.obtain(null, AirTunerServiceMessageList.Tuner.SET_RS);
        
        // Any non-zero arg1 enables, so 1 and 2 both turn RS on.
        boolean enable = (msg.arg1 == 0) ? false : true;
        msg_rs.arg1 = mControlInterface.SetRS(enable);
        
        Logger.d("SetRS enable = " + enable + ", ret = " + msg_rs.arg1);
        
        return msg_rs;
    }
    
    /**
     * SetExtLnaのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage 0：成功 -1：失敗
     */
    public Message SetExtLna(Message msg)
    {
        Message msg_ExtLna = Message.obtain(null, AirTunerServiceMessageList.Tuner.SET_EXT_LNA);
        
        // Preset to OFF, so an unmapped arg1 such as 5 still issues an OFF request instead of
        // skipping the call.
        ControlInterface.LNAMode lnaMode = LNAMode.LNA_MODE_LNA_OFF;
        switch (msg.arg1)
        {
        
        case 0:
            lnaMode = LNAMode.LNA_MODE_LNA_OFF;
            break;
        
        case 1:
            lnaMode = LNAMode.LNA_MODE_LNA_ON;
            break;
        
        case 2:
            lnaMode = LNAMode.LNA_MODE_LNA_AUTO;
            break;
        
        default:
            break;
        }
        
        msg_ExtLna.arg1 = mControlInterface.SetExtLNA(lnaMode);
        
        Logger.d("SetExtLna lnaMode = " + lnaMode + ", ret = " + msg_ExtLna.arg1);
        
        return msg_ExtLna;
    }
    
    /**
     * GetExtLnaのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage（arg1 0：OFF 1：ON 2：AUTO 255：不明）
     */
    public Message GetExtLna(Message msg)
    {
        Message msg_ExtLna = Message.obtain(null, AirTunerServiceMessageList.Tuner.GET_EXT_LNA);
        
        // 255 is the reply for any mode outside the three mapped ones. GetExtLNA must not return
        // null, because a switch on a null enum throws NullPointerException.
        msg_ExtLna.arg1 = 255;
        
        ControlInterface.LNAMode lnaMode = mControlInterface.GetExtLNA();
        switch (lnaMode)
        {
        
        case LNA_MODE_LNA_OFF:
            msg_ExtLna.arg1 = 0;
            break;
        
        case LNA_MODE_LNA_ON:
            msg_ExtLna.arg1 = 1;
            break;
        
        case LNA_MODE_LNA_AUTO:
            msg_ExtLna.arg1 = 2;
            break;
        
        default:
            msg_ExtLna.arg1 = 255;
            break;
        }
        
        Logger.d("GetExtLna lnaMode = " + lnaMode);
        
        return msg_ExtLna;
    }
    
    /**
     * SetSdLogのI/F
     * 
     * @param msg
     *            AirTunerServiceから受け取ったMessage
     * @return 変換したMessage
     */
    public Message SetSdLog(Message msg)
    {
        Message msg_sd_log = Message.obtain(null, AirTunerServiceMessageList.Tuner.SET_SD_LOG);
        
        // Any non-zero arg1 enables logging, and the control's return code is sent back in arg1.
        boolean enable = (msg.arg1 == 0) ? false : true;
        msg_sd_log.arg1 = mControlInterface.SetLog(enable);
        
        Logger.d("SetSdLog enable = " + enable + ", ret = " + msg_sd_log.arg1);
        
        return msg_sd_log;
    }
}

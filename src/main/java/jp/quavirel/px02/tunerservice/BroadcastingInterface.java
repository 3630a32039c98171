/*
 * Turns tuner-control callbacks into Android Message notifications and answers a few query
 * requests with reply Messages. The constructor registers this one object as six kinds of listener
 * on the control interface, and Finalize removes the same six. Each callback logs the event and
 * builds a Message whose what code names the event. It puts flags in arg1/arg2, or a Parcelable in
 * the data bundle, and passes the Message to the device controller's SendMessage. The Get methods
 * build their reply at once; GetAutoMessage also converts the control layer's AutoMessageInfo into
 * the message-layer AutoMessageInfo.
 */
package jp.quavirel.px02.tunerservice;

import android.content.Context;
import android.os.Message;

import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.BoardInfo;
import jp.co.quavirel.px02.AirTunerService.common.AutoMessageInfo;
import jp.co.quavirel.px02.AirTunerService.common.NotifyInformation;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * 受信情報に関するアンドロイドインターフェース
 */
public class BroadcastingInterface
	implements ControlInterface.NotifyInfomationCallbackInterface,
	ControlInterface.NotifyCaAlternativeCallbackInterface,
	ControlInterface.NotifyParentalLockCallbackInterface,
	ControlInterface.NotifyBroadcastMailCallbackInterface,
	ControlInterface.NotifyAutoMessageCallbackInterface,
	ControlInterface.NotifyBoardStateCallbackInterface {

	/**
	 * Source of every callback this class receives and of the auto message read by GetAutoMessage;
	 * it is assigned once in the constructor and never replaced here.
	 */
	private ControlInterface mControlInterface = null;
	/**
	 * Every notification built in this class leaves through this controller's SendMessage; it also
	 * supplies the device id and DeviceInfo for the disconnect message sent on socket errors.
	 */
	private IDeviceController mDeviceController = null;

	/**
	 * コンストラクタ
	 */
	public BroadcastingInterface(ControlInterface controlInterface, Context context, IDeviceController deviceController){
		// Both fields are set before any listener is registered, so a callback delivered during
		// registration already finds mDeviceController in place.
		mControlInterface = controlInterface;
		mDeviceController = deviceController;

		// The same object is passed as six different listener types; the several
		// notifyInfoCallback overloads are told apart only by their parameter lists.
		mControlInterface.setNotifyInfomationCallback(this);
		mControlInterface.setNotifyCaAlternativeCallback(this);
		mControlInterface.setNotifyParentalLockCallback(this);
		mControlInterface.setNotifyBroadcastMailCallback(this);
		mControlInterface.setNotifyAutoMessageCallback(this);
		mControlInterface.setNotifyBoardStateCallback(this);
	}

	/**
	 * ファイナライズ
	 *
	 */
	public void Finalize() {
		// Mirrors the six registrations made in the constructor. The fields keep their references
		// afterwards, so GetAutoMessage can still reach the control interface.
		mControlInterface.removeNotifyInformationCallBack(this);
		mControlInterface.removeNotifyCaAlternativeCallBack(this);
		mControlInterface.removeNotifyParentalLockCallBack(this);
		mControlInterface.removeNotifyBroadcastMailCallBack(this);
		mControlInterface.removeNotifyAutoMessageCallBack(this);
		mControlInterface.removeNotifyBoardStateCallBack(this);
	}

	/**
	 * 放送参照時刻の取得を行う
	 */
	public Message GetBroadcastReferenceTime(Message message) {
		// The incoming message is not read; the reply carries only what code 4002, with no args
		// and no bundle entries.
		Message response = Message.obtain (null, 4002);
		return response;
	}
	
	/**
	 * ボード情報の取得を行う
	 */
	public Message GetBoardInfo(Message message) {
		Message response = Message.obtain (null, 4003);
		// The BoardInfo is built with its default constructor and no setter is called, so the
		// reply holds whatever defaults that constructor gives.
		BoardInfo boardInfo = new BoardInfo();
		// Message.getData creates the bundle on first use, so putParcelable here needs no null
		// check.
		response.getData().putParcelable("BoardInfo", boardInfo);
		return response;
	}

	/**
	 * 自動メッセージの取得を行う
	 */
	public Message GetAutoMessage(Message message) {
		Message response = Message.obtain (null, 4006);
		// When this is null the reply still goes out with what code 4006 but no "AutoMessageInfo"
		// entry, so receivers must check that the key is present.
		AutoMessageInfo autoMessageInfo = mControlInterface.getAutoMessageInfo();
		if(autoMessageInfo != null){
			jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo messageInfo 
			= new jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo();
			
			// Each of the three chains maps one enum to its counterpart in the message-layer type.
			// A value that matches no branch skips the setter and leaves the field as the new
			// object's constructor set it. Example: DisplayAction.ERASE becomes
			// DisplayType.ERASE_DIRECTION.
			if(autoMessageInfo.getDisplayAction() == AutoMessageInfo.DisplayAction.ERASABLE_DISPLAY){
				messageInfo.SetDisplayType(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.DisplayType.ERASABLE_DISPLEY);
			}
			else if(autoMessageInfo.getDisplayAction() == AutoMessageInfo.DisplayAction.ERASE){
				messageInfo.SetDisplayType(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.DisplayType.ERASE_DIRECTION);
			}
			else if(autoMessageInfo.getDisplayAction() == AutoMessageInfo.DisplayAction.FORCED_DISPLAY){
				messageInfo.SetDisplayType(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.DisplayType.FORCED_DISPLAY);
			}
			
			// The getter is called again for each comparison; H_NONE maps to NO_DIRECTION and the
			// three named positions map to the same-named positions.
			if(autoMessageInfo.getHorizontalPosition() == AutoMessageInfo.HorizontalPosition.H_CENTER){
				messageInfo.SetHorizontalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.HorizontalPosition.CENTER);
			}
			else if(autoMessageInfo.getHorizontalPosition() == AutoMessageInfo.HorizontalPosition.H_LEFT){
				messageInfo.SetHorizontalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.HorizontalPosition.LEFT);
			}
			else if(autoMessageInfo.getHorizontalPosition() == AutoMessageInfo.HorizontalPosition.H_RIGHT){
				messageInfo.SetHorizontalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.HorizontalPosition.RIGHT);
			}
			else if(autoMessageInfo.getHorizontalPosition() == AutoMessageInfo.HorizontalPosition.H_NONE){
				messageInfo.SetHorizontalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.HorizontalPosition.NO_DIRECTION);
			}

			// Vertical positions follow the same pattern, with V_NONE mapping to NO_DIRECTION.
			if(autoMessageInfo.getVerticalPosition() == AutoMessageInfo.VerticalPosition.V_BOTTOM){
				messageInfo.SetVerticalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.VerticalPosition.BOTTOM);
			}
			else if(autoMessageInfo.getVerticalPosition() == AutoMessageInfo.VerticalPosition.V_CENTER){
				messageInfo.SetVerticalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.VerticalPosition.CENTER);
			}
			else if(autoMessageInfo.getVerticalPosition() == AutoMessageInfo.VerticalPosition.V_TOP){
				messageInfo.SetVerticalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.VerticalPosition.TOP);
			}
			else if(autoMessageInfo.getVerticalPosition() == AutoMessageInfo.VerticalPosition.V_NONE){
				messageInfo.SetVerticalPosition(jp.co.quavirel.px02.AirTunerService.Message.AutoMessageInfo.VerticalPosition.NO_DIRECTION);
			}
			
			messageInfo.SetText(autoMessageInfo.getMessage());
			// Receivers read the converted object back under this key.
			response.getData().putParcelable("AutoMessageInfo", messageInfo);
		}
		return response;
	}

	/**
	 * ブロードキャストメール既読フラグの設定を行う
	 */
	public Message SetBroadcastMailReadFlag(Message message) {
		// Returns null whatever the input, so callers get no reply Message from this method.
		return null;
	}

	/**
	 * レシーバーメッセージ既読フラグの設定を行う
	 */
	public Message SetReceiverMessageReadFlag(Message message) {
		// Also returns null for every input.
		return null;
	}

	/**
	 * 通知情報にARIB関係エラーの通知
	 */
	@Override
	public void notifyInfoCallback(NotifyInformation notifyInfo) {
		Logger.d("NOTIFY_ARIB_ERROR: " + notifyInfo.getInfoDescript()
			+ ", IsOccurred" + notifyInfo.getIsOccurred()
			+ ", isOneSeg:" + notifyInfo.getIsOneSeg());
		// Every error notification uses what code 4000; the specific error is carried in the
		// bundle and in arg1.
		Message message = Message.obtain (null, 4000);
		AribErrorInfo aribErrorInfo = new AribErrorInfo();

		// Each descriptor maps to the AribErrorInfo constant of the same name. With no default
		// branch, a descriptor not listed leaves the value that the AribErrorInfo constructor set.
		switch(notifyInfo.getInfoDescript()){
		case ARIB_ERROR_E200:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E200);
			break;
		case ARIB_ERROR_E201:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E201);
			break;
		case ARIB_ERROR_E202:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E202);
			break;
		case ARIB_ERROR_E203:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E203);
			break;
		case ARIB_ERROR_E204:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E204);
			break;
		case ARIB_ERROR_E209:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E209);
			break;
		case ARIB_ERROR_E210:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E210);
			break;
		case ARIB_ERROR_E301:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E301);
			break;
		case ARIB_ERROR_E400:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E400);
			break;
		case ARIB_ERROR_E401:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E401);
			break;
		case ARIB_ERROR_E402:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.ARIB_ERROR_E402);
			break;
		case BCAS_ERROR_A1FF:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A1FF);
			break;
		case BCAS_ERROR_A102:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A102);
			break;
		case BCAS_ERROR_A103:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A103);
			break;
		case BCAS_ERROR_8901:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_8901);
			break;
		case BCAS_ERROR_8902:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_8902);
			break;
		case BCAS_ERROR_8903:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_8903);
			break;
		case BCAS_ERROR_A104:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A104);
			break;
		case BCAS_ERROR_A105:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A105);
			break;
		case BCAS_ERROR_A106:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A106);
			break;
		case BCAS_ERROR_A107:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_A107);
			break;
		case BCAS_ERROR_EC01:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_EC01);
			break;
		case BCAS_ERROR_EC02:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_EC02);
			break;
		case BCAS_ERROR_ECFF:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_ERROR_ECFF);
			break;
		case BCAS_REMOVE:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_REMOVE);
			break;
		case BCAS_INSERT:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.BCAS_INSERT);
			break;
		case CP_DISCONNECT:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.CP_DISCONNECT);
			break;
		case CP_TIMEOUT_DISCONNECT:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.CP_TIMEOUT_DISCONNECT);
			break;
		case CP_ERR_FAILED_SEND_DISCONNECT:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.CP_ERR_FAILED_SEND_DISCONNECT);
			break;
		case UPNP_SOCKET_ERROR: {
				// Before the error notice, a socket error also sends a separate message with what
				// code 1002, carrying the device id in arg1 and the DeviceInfo under "DeviceInfo".
				// That message reaches SendMessage first, and the 4000 message follows after the
				// switch.
				Message disconnectMessage = Message.obtain (null, 1002);
				disconnectMessage.arg1 = mDeviceController.GetDeviceId();
				disconnectMessage.getData().putParcelable("DeviceInfo", mDeviceController.GetDeviceInfo());
				mDeviceController.SendMessage(disconnectMessage);

				aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.UPNP_SOCKET_ERROR);
			}
			break;
		case UPNP_SOCKET_TIMEOUT_ERROR: {
				// Built the same way as the socket-error case above, so both socket failures
				// produce the same 1002 message before their own error notice.
				Message disconnectMessage = Message.obtain (null, 1002);
				disconnectMessage.arg1 = mDeviceController.GetDeviceId();
				disconnectMessage.getData().putParcelable("DeviceInfo", mDeviceController.GetDeviceInfo());
				mDeviceController.SendMessage(disconnectMessage);

				aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.UPNP_SOCKET_TIMEOUT_ERROR);
			}
			break;
		case AUTH_TIMEOUT_ERROR:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.AUTH_TIMEOUT_ERROR);
			break;
		case TUNER_BUSY_ERROR:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.TUNER_BUSY_ERROR);
			break;
		case TUNER_URL_ERROR:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.TUNER_URL_ERROR);
			break;
		case PLAY_NOERR:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_NOERR);
			break;
		case PLAY_ERROR_E202:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_E202);
			break;
		case PLAY_ERROR_E203:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_E203);
			break;
		case PLAY_ERROR_NO_CARD:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_NO_CARD);
			break;
		case PLAY_ERROR_NOT_CONTRACT:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_NOT_CONTRACT);
			break;
		case PLAY_ERROR_NOT_COPY:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_NOT_COPY);
			break;
		case PLAY_ERROR_I_FRAME:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_I_FRAME);
			break;
		case PLAY_ERROR_NO_TS:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_NO_TS);
			break;
		case PLAY_ERROR_NO_DATA:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.PLAY_ERROR_NO_DATA);
			break;
		case SOFTCAS_ERROR_EC21:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC21);
			break;
		case SOFTCAS_ERROR_EC22:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC22);
			break;
		case SOFTCAS_ERROR_EC23:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC23);
			break;
		case SOFTCAS_ERROR_KEY_STORAGE_FULL:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_KEY_STORAGE_FULL);
			break;
		case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
			aribErrorInfo.SetNotifyDescript(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER);
			break;
		}

		// Only OCCURRED and FINISHED are mapped; any other value leaves the occurred type at its
		// default.
		switch(notifyInfo.getIsOccurred()){
		case OCCURRED:
			aribErrorInfo.SetOccurredType(AribErrorInfo.OccurredType.OCCURRED);
			break;
		case FINISHED:
			aribErrorInfo.SetOccurredType(AribErrorInfo.OccurredType.FINISHED);
			break;
		}
		aribErrorInfo.SetIsOneSeg(notifyInfo.getIsOneSeg());

		message.getData().putParcelable("AribErrorInfo", aribErrorInfo);
		// arg1 lets a receiver branch on the error code without unparcelling the bundle; for
		// UPNP_SOCKET_ERROR it holds that constant's toValue().
		message.arg1 = aribErrorInfo.GetNotifyDescript().toValue();
		// One 4000 message is sent per callback, and for the two socket errors it follows the
		// earlier 1002 message.
		mDeviceController.SendMessage(message);
	}

	/**
	 * CA接続.代替動作の通知
	 */
	@Override
	public void notifyInfoCallback(boolean show, boolean caiExist) {
		Logger.d("NOTIFY_CA_ALTERNATIVE: show = " + show + ", caiExist = " + caiExist);
		Message message = Message.obtain (null, 4009);
		// Booleans become 1 or 0; for example show=true, caiExist=false gives arg1=1, arg2=0.
		message.arg1 = (show == true)? 1 : 0;
		message.arg2 = (caiExist == true)? 1 : 0;
		mDeviceController.SendMessage(message);
	}

	/**
	 * ペアレンタルロック情報の変化を通知
	 */
	@Override
	public void notifyInfoCallback(boolean isLimit) {
		Logger.d("NOTIFY_PARENTAL_INFO_UPDATED: isLimit = " + isLimit);
		Message message = Message.obtain (null, 4001);
		// arg1 is 1 when the limit applies and 0 otherwise; nothing else is attached.
		message.arg1 = (isLimit == true)? 1 : 0;
		mDeviceController.SendMessage(message);
	}

	/**
	 * ブロードキャストメールの受信を通知
	 */
	@Override
	public void notifyInfoCallback() {
		Logger.d("NOTIFY_BROADCAST_MAIL_RECIEVED");
		// Only the what code 4008 is sent, with no args or bundle data.
		Message message = Message.obtain (null, 4008);
		mDeviceController.SendMessage(message);
	}

	/**
	 * 自動メッセージの表示を通知
	 */
	@Override
	public void notifyAutoMessageCallback(boolean isDisplay) {
		Logger.d("NOTIFY_AUTO_MESSAGE_UPDATED");
		Message message = Message.obtain (null, 4005);
		// Only the display flag is attached; the message content itself is built separately by
		// GetAutoMessage.
		message.arg1 = (isDisplay == true)? 1 : 0;
		mDeviceController.SendMessage(message);
	}

	/**
	 * ボード状態の変更を通知
	 */
	@Override
	public void notifyInfoBoardStateCallback() {
		Logger.d("NOTIFY_UPDATE_BOARD_STATE");
		// Carries no board data; in this class, board data is built only by GetBoardInfo.
		Message message = Message.obtain (null, 4004);
		mDeviceController.SendMessage(message);
	}
}

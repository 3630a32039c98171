/*
 * Bridges Android Message objects and ControlInterface for BML operations. Request handlers read
 * arg1, arg2 and the data Bundle, call the matching ControlInterface method, and return either a
 * reply Message or null. In the other direction, the constructor registers this object for
 * NVRAM-delete and zip-code callbacks, which are repackaged as Messages and pushed out through
 * IDeviceController.SendMessage. Finalize removes both registrations; until it is called,
 * callbacks keep reaching this object. The last area code accepted by SetBmlAreacode is kept for
 * getAreaCode.
 */
package jp.quavirel.px02.tunerservice;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;

import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;

/**
 * BML向けインターフェースクラス.
 */
public class BmlInterface implements ControlInterface.NotifyBmlDeleteNvramCallbackInterface, ControlInterface.NotifyBmlZipcodeCallBackInterface {
	// BML向け使用用キー定義
	/** BMLステータス通知時：領域コード(ZIPコード）通知用キー */
	public static final String BML_ZIP_CODE = "zip_code";
	/** BMLステータス通知時：networkID通知用キー */
	public static final String BML_RAM_NETWORK_ID = "network_id";
	/** BMLタッチイベント時：x座標指定用キー */
	public static final String BML_TOUCH_COORDINATE_X= "x-coordinate";
	/** BMLタッチイベント時：y座標指定用キー */
	public static final String BML_TOUCH_COORDINATE_Y= "y-coordinate";

	/** BMLデバイスコントローラインターフェイス */
	private IDeviceController mDeviceController = null;
	/** BMLコントロールインターフェック用のインターフェース */
    private ControlInterface mControlInterface = null;
    /** エリアコード保存用. */
    private AreaCode mAreaCode = null;

    /**
     * Holds the values last sent to setBmlAreacode; the only constructor overwrites the -1 and
     * null initializers, and no setter exists.
     */
    public static class AreaCode {
        private String mZipCode = null;
        private int mPrefecture = -1;
        private int mRegionCode = -1;
        
        public AreaCode(String zipCode, int prefecture, int regionCode) {
            mZipCode = zipCode;
            mPrefecture = prefecture;
            mRegionCode = regionCode;
        }
        public String getZipCode() {
            return mZipCode;
        }
        public int getPrefecture() {
            return mPrefecture;
        }
        public int getRegionCode() {
            return mRegionCode;
        }
    }

	public BmlInterface(ControlInterface controlInterface,
			Context context, IDeviceController deviceController) {
		Logger.d("call");
		mDeviceController = deviceController;

		mControlInterface = controlInterface;

        // Registration happens here, so callbacks may arrive as soon as the constructor returns;
        // controlInterface must not be null.
        mControlInterface.setNotifyBmlDeleteNvramCallback(this);
        mControlInterface.setNotifyBmlZipcodeCallBack(this);
	}

	public void Finalize() {
		Logger.d("call");
		mControlInterface.removeNotifyBmlDeleteNvramCallBack(this);
		mControlInterface.removeNotifyBmlZipcodeCallBack(this);
	}

	/**
     * BMLの表示・非表示設定関数
     * @param Message Bml表示・非表示設定を表すデータ
     */
	public Message SetBml(final Message message) {

		BmlType.SetType viewFlg = null;

		// An arg1 matching neither OFF nor ON leaves viewFlg null, and null is passed on to
		// setBml.
		if (message.arg1 == BmlType.SetType.OFF.getValue()) {
			viewFlg = BmlType.SetType.OFF;

		} else if (message.arg1 == BmlType.SetType.ON.getValue()) {
			viewFlg = BmlType.SetType.ON;
		}

		mControlInterface.setBml(viewFlg);

		return null;
	}

	/**
     * BMLキー入力通知処理
     * @param Message キー入力情報を表すデータを含むメッセージ
     */
    public Message SetBmlKey(Message message) {
		// アクションによって処理を分岐させる
    	int action = message.arg1;
    	int key = message.arg2;
    	BmlType.KeyState state = null;
    	Rect rect = null;

		// Only a key-up reads the Rect parcelable from the Bundle; any other action sends rect as
		// null, and an action matching neither branch also sends state as null.
		if(action == BmlType.KeyState.KEY_STATE_UP.getValue()) {
			state = BmlType.KeyState.KEY_STATE_UP;
			Bundle data = message.getData();
			rect = data.getParcelable("Rect");

		} else if(action == BmlType.SetType.ON.getValue()) {
			state = BmlType.KeyState.KEY_STATE_DOWN;
		}

		mControlInterface.setBmlKey(state, key, rect);

        return null;
    }

	/**
     * BMLタッチイベント通知処理
     * @param Message タッチしたアクション情報、座標を表すデータを含むメッセージ
     * event.arg1     : タッチ状態（上げ/下げ）<br />
     * 					 値：{@link BmlType.TouchState#TOUCH_STATE_UP TOUCH_STATE_UP} or
     * 					 {@link BmlType.TouchState#TOUCH_STATE_DOWN TOUCH_STATE_DOWN}
     * event.getData(): <br />
     * 					 水平方向の座標(x)：int型、キー：{@link #BML_TOUCH_COORDINATE_X}<br />
     * 					 垂直方向の座標(y)：int型、キー：{@link #BML_TOUCH_COORDINATE_Y}
     */
    public Message SetTouchEvent(Message message) {

    	int action = message.arg1;

    	BmlType.TouchState state = null;
    	// Touch states other than up and down return at once without reaching ControlInterface.
    	if (action == BmlType.TouchState.TOUCH_STATE_UP.getValue()) {
    		state = BmlType.TouchState.TOUCH_STATE_UP;
		} else if(action == BmlType.TouchState.TOUCH_STATE_DOWN.getValue()) {
			state = BmlType.TouchState.TOUCH_STATE_DOWN;
		}
		else {
			return null;
		}

    	Bundle data = message.getData();
		// Missing coordinates default to 0, so a message without these Bundle entries touches the
		// origin.
		int _x = data.getInt(BML_TOUCH_COORDINATE_X, 0);
		int _y = data.getInt(BML_TOUCH_COORDINATE_Y, 0);

		if (mControlInterface.setBmlTouch(state, _x, _y) == 0) {
			return null;
		}
		return null;
    }

    /**
     * BMLデータ参照要求処理
     * @param Message データ参照要求情報を含むメッセージ
     */
    public Message ReferRAM(Message message) {

		// 応答Messageの初期化
        Message resultMessage = Message.obtain(null, AirTunerServiceMessageList.BML.REFER_RAM);

        int affiliationId = message.arg1;
		// This class passes operation 0 with no input array here, while RemoveRAM passes 1 with
		// the request array; a null result becomes arg1 = 1, anything else arg1 = 0 with the array
		// under BML_RAM_NETWORK_ID.
		int[] data = mControlInterface.executeBmlOperateRam(0, affiliationId, null);
		if(data == null) {
			// 取得に失敗
			resultMessage.arg1 = 1;
		} else {
			// 取得に成功、取得したデータを設定
			resultMessage.arg1 = 0;
			resultMessage.getData().putIntArray(BML_RAM_NETWORK_ID, data);
		}

		return resultMessage;
    }

    /**
     * BMLデータ削除要求処理
     * @param Message データ削除要求情報を含むメッセージ
     */
    public Message RemoveRAM(Message message) {

		// 応答Messageの初期化
        Message resultMessage = Message.obtain(null, AirTunerServiceMessageList.BML.REMOVE_RAM);

		int affiliationId = message.arg1;
		// May be null when the request carries no array; it is passed on unchanged.
		int[] data = message.getData().getIntArray(BML_RAM_NETWORK_ID);

		data = mControlInterface.executeBmlOperateRam(1, affiliationId, data);

		if(data == null) {
			// 削除に失敗
			resultMessage.arg1 = 1;
		} else {
			// 削除に成功
			resultMessage.arg1 = 0;
			resultMessage.getData().putIntArray(BML_RAM_NETWORK_ID, data);
		}

		return resultMessage;
    }

	@Override
	public void notifyBmlDeleteNvramCallback(int affiliationId, int[] networkId) {
		// A null array is dropped and no message is sent; otherwise arg1 carries the affiliation
		// ID and the array goes under BML_RAM_NETWORK_ID.
		if(networkId == null) {
			return;
		}

		Logger.d("affiliationId=" + affiliationId + ", networkId count=" + networkId.length);

        Message resultMessage = Message.obtain(null, AirTunerServiceMessageList.BML.REQUEST_DELETE_NVRAM);
        resultMessage.arg1 = affiliationId;
        resultMessage.arg2 = 0;
        resultMessage.getData().putIntArray(BML_RAM_NETWORK_ID, networkId);

		//BMLRAM情報転送処理
        mDeviceController.SendMessage(resultMessage);
		return ;
	}

	/**
     * NVRAM初期化設定処理
     * @param Message NVRAM初期化設定情報を含むメッセージ
     */
	public Message DeleteNvram(Message message) {

		boolean isFactoryReset;
		// Any nonzero arg1 selects a factory reset; for example 2 gives true and 0 gives false.
		if(message.arg1 == 0) {
			isFactoryReset = false;
		} else {
			isFactoryReset = true;
		}

		int[] networkId = message.getData().getIntArray(BML_RAM_NETWORK_ID);
		// A missing array becomes an empty one, so the log line and deleteNvram never see null.
		if(networkId == null) {
			networkId = new int[0];
		}

		Logger.d("in: isEnabled=" + isFactoryReset + ", networkId count=" + networkId.length);

		int ret = mControlInterface.deleteNvram(isFactoryReset, networkId);
		Logger.d("out: ret=" + ret);

		Message resultMessage = Message.obtain(null, AirTunerServiceMessageList.BML.RESPOND_DELETE_NVRAM);
		// The ControlInterface result goes back to the caller unchanged in arg1.
		resultMessage.arg1 = ret;

		return resultMessage;
	}

	/**
     * BMLビュー更新設定処理
     * @param Message BMLビュー更新設定情報を含むメッセージ
     */
	public Message EnableBmlViewUpdate(Message message) {

		boolean isEnabled;
		if(message.arg1 == 0) {
			isEnabled = false;
		} else {
			isEnabled = true;
		}

		Logger.d("in: isEnabled=" + isEnabled);
		// Nonzero arg1 enables updates; the result is only logged and no reply is built.
		int ret = mControlInterface.enableBmlViewUpdate(isEnabled);
		Logger.d("out: ret=" + ret);

		return null;
	}

	/**
     * 郵便番号通知処理
     */
	@Override
	public void notifyBmlZipcodeCallBack(byte[] zipCodeBytes) {

		if(zipCodeBytes == null) {
			return;
		}

		String zipCode;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch does not
			// run in practice.
			zipCode = new String(zipCodeBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		Logger.d("zipCode=" + zipCode);

        Message resultMessage = Message.obtain(null, AirTunerServiceMessageList.BML.NOTIFY_BML_ZIP_CODE);
        resultMessage.arg1 = 0;
        resultMessage.arg2 = 0;
        resultMessage.getData().putString(BML_ZIP_CODE, zipCode);

		//郵便番号転送処理
        mDeviceController.SendMessage(resultMessage);
		return;
	}
	
	/**
	 * Null until SetBmlAreacode first accepts a zip code.
	 */
	public AreaCode getAreaCode() {
	    return mAreaCode;
	}

	/**
	 * BMLエリアコード設定情報通知処理
	 * @param Message BMLエリアコード設定情報を含むメッセージ
	 */
	public Message SetBmlAreacode(Message message) {
		
		Bundle data = message.getData();
        String zipCode = data.getString(BmlInterface.BML_ZIP_CODE);
        // Without a zip code, neither mAreaCode nor ControlInterface is updated.
        if (zipCode == null) {
        	LoggerRTM.e("out: zipCode == null");
            return null;
        }

		int prefecture = message.arg1;
		int missConnections = message.arg2;

		Logger.d("in: zipCode=%1$s, prefecture=%2$s, regionCode=%3$s", zipCode, prefecture, missConnections);
        // Stored before the ControlInterface call, so getAreaCode reflects the request even when
        // ret reports an error; arg2 is used as the region code.
        mAreaCode = new AreaCode(zipCode, prefecture, missConnections);

		int ret = mControlInterface
				.setBmlAreacode(zipCode, prefecture, missConnections);
		Logger.d("out: ret=" + ret);
		return null;
	}
}

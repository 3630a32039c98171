/*
 * Interprets the tuner service's connect-device result, returning true on success and otherwise
 * launching ConflictActivity with an error or switch dialog message. A single shared instance
 * keeps the segment type and, after a failure, the calling activity's class name, so that
 * sendConnectDevice, called when the user confirms the switch dialog, can repeat the connection
 * with the GET_FORCE_RESOUCE request. checkConnectDevice must therefore run before
 * sendConnectDevice; a success clears the stored class name, which makes the later call do
 * nothing.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Intent;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class Conflict 
{
	/**
	 * Created at class load, this one instance carries the state between the failed check and the
	 * user's answer in the dialog.
	 */
	private static Conflict mInstance = new Conflict();
	
	private ControlInterface.SegmentTypeT mSegmentType = null;
	private String mActivityClassName = null;
	
	/**
	 * インスタンスの取得
	 * 
	 * @return インスタンス
	 */
	public static Conflict getInstance()
	{
		return mInstance;
	}

	/**
	 * 接続結果
	 *
	 * @param activity 呼び出し元のアクティビティ
	 * @param connectDeviceResult 接続結果
	 * @param segmentType segmentType
	 * @return OK/NGの結果を返す。
	 */
	public boolean checkConnectDevice(final Activity activity, 
									  final int connectDeviceResult, 
									  final ControlInterface.SegmentTypeT segmentType)
	{
		Logger.w("checkConnectDevice activity[%1$s] connectDeviceResult[%2$s] segmentType[%3$s]", 
				 activity, 
				 connectDeviceResult, 
				 segmentType);
		
		boolean result = false;
		// Stored on every call, even on success, and overwritten by each new check.
		mSegmentType = segmentType;

		if(connectDeviceResult == ConnectDeviceResult.NO_ERROR.toValue() || 
		   connectDeviceResult == ConnectDeviceResult.ACQUIRED.toValue())
		{
			// Only these two results take audio focus and return true; every other result shows a
			// dialog and returns false.
			AudioOutputManager.getInstance().enableAudioFocus();
			result = true;
		}
		else if(connectDeviceResult == ConnectDeviceResult.ERROR_INIT.toValue())
		{
			showErrorConfirm(activity, R.string.error_connetc_device_init);
		}
		else if(connectDeviceResult == ConnectDeviceResult.ERROR_TUENR_RESTRICT.toValue())
		{
			showErrorConfirm(activity, R.string.error_connect_device_tuner_restrict);
		}
		else if(connectDeviceResult == ConnectDeviceResult.ERROR_ALREADY_USED_CONFIRM.toValue())
		{
			// Only this result offers the user a choice; the remaining results show the error
			// dialog with a matching message.
			showSwitchConfirm(activity, R.string.label_conflict_tuner_app_exit_confirm);
		}
		else if(connectDeviceResult == ConnectDeviceResult.ERROR_ALREADY_USED_STRONG.toValue() || 
				connectDeviceResult == ConnectDeviceResult.ERROR_SERVICE_CONNECTED_FAIL.toValue())
		{
			showErrorConfirm(activity, R.string.error_connetc_device_already_used_strong);
		}
		else if(connectDeviceResult == ConnectDeviceResult.ERROR_FAIL_REQUEST_RESOURCE.toValue())
		{
			showErrorConfirm(activity, R.string.error_connetc_device_fail_request_resource);
		}
		else
		{
			showErrorConfirm(activity, R.string.error_connetc_device_fail_unkonwn);
		}

		// The class name is kept only on failure with a non-null activity so that a retry is
		// possible; success or a null activity clears it.
		if(result == false && activity != null)
		{
			mActivityClassName = activity.getClass().getName();
		}
		else
		{
			mActivityClassName = null;
		}
		
		return result;
	}

	/**
	 * 接続エラーダイアログの表示
	 *
	 * @param activity　呼び出し元のアクティビティ
	 * @param id メッセージID
	 */
	private void showErrorConfirm(final Activity activity, int id)
	{
		Logger.w("showErrorConfirm activity[%1$s] id[%2$s]", activity, id);

		// With a null activity no dialog appears, yet checkConnectDevice still returns false.
		if(activity == null)
		{
			Logger.w("showErrorConfirm null");
			return;
		}
		
		// ConflictActivity reads the dialog kind and the string resource id from these two extras
		// in its onCreate.
		Intent intent = new Intent(activity, ConflictActivity.class);
		intent.putExtra(ConflictActivity.EXTRA_DATA_DIALOG, ConflictActivity.EXTRA_DATA_DIALOG_ERROR);
		intent.putExtra(ConflictActivity.EXTRA_DATA_ID, id);
		activity.startActivity(intent);
	}

	/**
	 * 接続スイッチダイアログの表示
	 *
	 * @param activity 呼び出し元のアクティビティ
	 * @param id メッセージID
	 */
	private void showSwitchConfirm(final Activity activity, int id)
	{
		Logger.w("showSwitchConfirm activity[%1$s] id[%2$s]", activity, id);

		if(activity == null)
		{
			Logger.w("showSwitchConfirm null");
			return;
		}
		
		Intent intent = new Intent(activity, ConflictActivity.class);
		intent.putExtra(ConflictActivity.EXTRA_DATA_DIALOG, ConflictActivity.EXTRA_DATA_DIALOG_SWITCH);
		intent.putExtra(ConflictActivity.EXTRA_DATA_ID, id);
		activity.startActivity(intent);
	}
	
	/**
	 * サービスコントロール確定
	 */
	public void sendConnectDevice()
	{
		Logger.v("sendConnectDevice activity[%1$s] segmentType[%2$s]", mActivityClassName, mSegmentType);
		
		// Nothing is sent unless a failed check with a non-null activity and segment type came
		// before this call.
		if(mActivityClassName == null || mSegmentType == null)
		{
			Logger.v("sendConnectDevice null");
		}
		else
		{
			// Reissues the connection for the stored activity class and segment type as a local
			// tuner TV preview, this time with the GET_FORCE_RESOUCE request flag.
			LTDeviceConnectionManager.getInstance().sendConnectDevice(
					mActivityClassName, 
					ControlInterface.SourceTypeT.LOCAL_TUNER, 
					mSegmentType, 
					AssignType.TV_PREVIEW, 
					AirTunerServiceMessageList.Service.ConnectRequest.GET_FORCE_RESOUCE);
		}
	}

}

/*
 * Turns playback request messages into calls on the ControlInterface and reports each result in
 * arg1 of a reply message. Most handlers send that reply through the IDeviceController and return
 * null, while GetPlayPosition and stopStreamingExecute return their reply to the caller. A
 * successful non-AirTuner StartStreaming records the program number, one-seg flag and storage
 * value. stopStreamingExecute later uses those values to write the stop position as resumeMsec
 * into the saved-content table, so a stop must follow its matching start for the right row to be
 * updated. A successful start adds RECORD_PLAY to the shared TunerStateManager state, and a
 * successful stop removes it.
 */
package jp.quavirel.px02.tunerservice;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class PlayInterface {

	/**
	 * Sends the notification replies and supplies the device UDN used to build the content URI.
	 */
	private IDeviceController mDeviceController = null;

    /**
     * Supplies the class loader for bundle parcelables and the context for the content provider
     * client.
     */
    private Context mContext = null;
    private ControlInterface mControlInterface = null;

    /** 再生中番組の番組No. */
    private int mWatchingProgramNo = -1;
    /** 再生中番組のワンセグ対応フラグ. */
    private boolean mWatchingProgramIsOneseg = false;
    /** 再生中番組のストレージ種別. */
    private int mWatchingStorageType = StorageType.SdCard.toDbValue();

    /** 番組Noとセグメントタイプでの保存番組テーブルのwhere句（ワンセグ） */
    private final String DB_WHERE_PROGRAM_NO_AND_SEGMENT_ONESEG_FORMAT =
            "programNo = '%d' and segmentType = '%d' and storageType = '%d'";

    /** 番組Noとセグメントタイプでの保存番組テーブルのwhere句（フルセグ） */
    private final String DB_WHERE_PROGRAM_NO_AND_SEGMENT_FULLSEG_FORMAT =
            "programNo = '%d' and segmentType >= '%d' and segmentType <= '%d' and storageType = '%d'";

    public PlayInterface(ControlInterface controlInterface, Context context, IDeviceController controller)
    {
        this.mControlInterface = controlInterface;
        this.mContext = context;
        this.mDeviceController = controller;
    }

	/**
	 * Reads the reference point from arg1 and the offset from arg2, and sends the seek result in
	 * arg1 of a NOTIFY_SEEK reply. It returns null because the answer travels only through
	 * SendMessage.
	 */
	public Message Seek(Message m)
	{
	    ControlInterface.SeekReferencePosition refPos = ControlInterface.SeekReferencePosition.fromValue(m.arg1);
	    int offset = m.arg2;

		Message replyMessage;

	    replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_SEEK);
        replyMessage.arg1 = this.mControlInterface.seek(refPos, offset);
        replyMessage.arg2 = 0;
		this.mDeviceController.SendMessage(replyMessage);

		return null;
	}

	/**
	 * arg1 is passed unchanged to fastForward as milliseconds, and the reply follows the same
	 * send-and-return-null pattern as Seek.
	 */
	public Message SkipPlay(Message m)
	{
		int msec = m.arg1;
		Message replyMessage;

		replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_SKIP_PLAY);
        replyMessage.arg1 = this.mControlInterface.fastForward(msec);
        replyMessage.arg2 = 0;

		this.mDeviceController.SendMessage(replyMessage);

		return null;
	}

	/**
	 * arg1 is handed to setPlayRate as the rate, and its result returns in NOTIFY_SET_PLAY_RATE.
	 */
	public Message SetPlayRate(Message m)
	{
		int rate = m.arg1;
		Message replyMessage;

		replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_SET_PLAY_RATE);
        replyMessage.arg1 = this.mControlInterface.setPlayRate(rate);
        replyMessage.arg2 = 0;

		this.mDeviceController.SendMessage(replyMessage);

		return null;
	}

	public Message Pause(Message m)
	{
		Message replyMessage;

		replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_PAUSE);
        replyMessage.arg1 = this.mControlInterface.pause();
        replyMessage.arg2 = 0;

		this.mDeviceController.SendMessage(replyMessage);

		return null;
	}

	/**
	 * Calls replay() rather than selecting content again, and its result goes back in arg1 of
	 * NOTIFY_PLAY.
	 */
	public Message Play(Message m)
	{
		Message replyMessage;

		replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_PLAY);
        replyMessage.arg1 = this.mControlInterface.replay();
        replyMessage.arg2 = 0;

		this.mDeviceController.SendMessage(replyMessage);

		return null;
	}
	/**
	 * Returns its reply directly instead of sending it. A negative position is treated as an error
	 * code and placed in arg1, with arg2 set to 0. Otherwise arg1 is 0 and arg2 holds the position
	 * cast to int, so 90000 gives arg1 0 and arg2 90000.
	 */
	public Message GetPlayPosition(Message m)
	{
	    Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.GET_PLAY_POSITION);
        long position = this.mControlInterface.getCurrentPosition();

        if (position < 0) {
            replyMessage.arg1 = (int) position;
            replyMessage.arg2 = 0;
        } else {
            replyMessage.arg1 = 0;
            replyMessage.arg2 = (int) position;
        }

        return replyMessage;
	}
	/**
	 * ストリーミング再生を開始する.
	 * 
	 * @param m 取り出し対象レスポンス
	 * @return 常にnull
	 */
	public Message StartStreaming(Message m)
	{
	    Bundle b = m.getData();
        // The class loader must be set before getParcelable so the StorageType parcelable in the
        // bundle can be rebuilt.
        b.setClassLoader(mContext.getClassLoader());

        int decodeType = m.arg1;
        Message replyMessage;

	    int initialPosition = m.arg2;
	    StorageType storageType = b.getParcelable("StorageType");
	    int ret = 0;

	    // AirTuner content is selected by URL and a short service id, and this branch leaves the
	    // watching fields untouched.
	    if (storageType == StorageType.AirTuner) {
	        String url = b.getString("url");
	        short programNo = b.getShort("serviceId");

	        ret = this.mControlInterface.selectContentWithUrl(url, programNo, initialPosition, storageType);
	    } else {
	        int programNo = b.getInt("programNo");
	        // isOneseg defaults to true when the key is absent and is carried as 1 or 0. The
	        // isPause value is passed as the location-info flag.
	        int isOneseg = b.getBoolean("isOneseg", true) ? 1 : 0;
	        boolean isLocationInfo = b.getBoolean("isPause", false);

	        ret = this.mControlInterface.selectContentWithProgramNo(programNo, initialPosition, storageType, 0 != isOneseg, isLocationInfo);

	        // チューナーからの返り値で正常系の場合に保存する.
	        if (ret == 0) {
	            // 現在再生中のProgramNo、ワンセグフラグ、ストレージ種別を保存.
	        	mWatchingProgramNo = programNo;
	        	mWatchingProgramIsOneseg = (0 != isOneseg);
	        	mWatchingStorageType = storageType.toDbValue();
	        } else {
	        	Logger.e("failed to selectContentWithProgramNo. ret:%d", ret);
	        	// On -2 the stored resume point for this program is reset to 0. The flag is
	        	// inverted because updateResumePointOfDb takes a full-seg flag, so isOneseg 1
	        	// becomes 0 and selects segmentType 0.
	        	if (ret == -2) {
                    // DBの中断位置を0に戻しておく.
	        		updateResumePointOfDb(programNo, 0 == isOneseg ? 1 : 0, storageType.toDbValue(), 0);
                }
	        }

	    }

	    replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.NOTIFY_START_STREAMING);
        replyMessage.arg1 = ret;
        replyMessage.arg2 = 0;

        // RECORD_PLAY is added only for a zero result, which matches its removal in
        // stopStreamingExecute after a successful stop.
        if (ret == 0) {
            TunerStateManager.add(TunerStateManager.TunerState.RECORD_PLAY);
        }
        this.mDeviceController.SendMessage(replyMessage);

		return null;
	}

	/**
     * ストリーミング再生停止.
     * @param m 取り出し対象レスポンス
     * @return 応答メッセージ
     */
	public final Message StopStreaming(Message m) {
	    return stopStreamingExecute(false);
	}

	/**
	 * Stops playback and returns the STOP_STREAMING reply to the caller. Without force, a
	 * reservation in progress makes it return arg1 0 at once, without stopping or clearing any
	 * state. FinalizePreview passes true to stop regardless.
	 */
	public Message stopStreamingExecute(boolean isStopStreamingForce) {
	    // 停止.
        Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Play.STOP_STREAMING);

        if (!isStopStreamingForce && TunerStateManager.isReservation()) {
            // 予約実行中
            replyMessage.arg1 = 0;
            return replyMessage;
        }

        //    ストリーミング再生停止

        int stopStreamingResult = this.mControlInterface.stopPreview();
        replyMessage.arg1 = stopStreamingResult;
        replyMessage.arg2 = 0;

        // Only a successful stop clears RECORD_PLAY and saves the resume point, using the program
        // fields stored by StartStreaming.
        if (stopStreamingResult == 0) {

	        TunerStateManager.remove(TunerStateManager.TunerState.RECORD_PLAY);
	        // 中断位置を保存.
	        long resumeMsec = this.mControlInterface.getStopStreamingPosition();
	        if (resumeMsec >= 0) {
	            // 中断位置が取得出来た場合のみDBに保存.
	        	updateResumePointOfDb(mWatchingProgramNo, !mWatchingProgramIsOneseg ? 1 : 0, mWatchingStorageType, resumeMsec);
	        }

        }

        // 再生中番組データをクリアする。
        mWatchingProgramNo = -1;
        // The fields are reset even when stopPreview fails, and only the program number and
        // storage type are reset. mWatchingProgramIsOneseg keeps its last value.
        mWatchingStorageType = StorageType.SdCard.toDbValue();

        return replyMessage;
	}

	/**
	 * 保存されている中断位置を更新する.
	 *
	 * @param programNo 中断位置を保存したい番組のProgramNo
	 * @param isFullseg 中断位置を保存したい番組がワンセグでなければ0以外
	 * @param storageType 中断位置を保存したい番組のストレージ種別
	 * @param resumeMsec 中断位置(ms)
	 * @return DB更新件数
	 */
	private int updateResumePointOfDb(int programNo, int isFullseg, int storageType, long resumeMsec) {
		// The full-seg flag chooses the where clause: 0 matches segmentType 0 only, and any other
		// value matches segmentType 1 through 2. For programNo 12, full-seg and storage value 1,
		// the clause is programNo = '12' and segmentType >= '1' and segmentType <= '2' and
		// storageType = '1'.
		Uri uri = AirTunerDBTable.SdContent.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
		String where = null;
		if (0 == isFullseg) {
		    where = String.format(DB_WHERE_PROGRAM_NO_AND_SEGMENT_ONESEG_FORMAT, programNo, 0, storageType);
		} else {
		    where = String.format(DB_WHERE_PROGRAM_NO_AND_SEGMENT_FULLSEG_FORMAT, programNo,
		            1, 2, storageType);
		}

		//set database.
		final ContentValues values = new ContentValues();
		values.put("resumeMsec", resumeMsec);

		final ContentProviderClientUtility cp = new ContentProviderClientUtility(this.mContext);

		// Neither caller in this class checks the returned row count.
		return cp.update(uri, values, where, null);
	}

}

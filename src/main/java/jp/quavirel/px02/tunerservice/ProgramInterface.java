/*
 * Serves program and EPG requests from a tuner control layer. Each public request method reads its
 * arguments from a Message's arg1, arg2 or Bundle and queries ControlInterface. It then returns a
 * reply Message or writes event rows into the Event content-provider table for the device's UDN.
 * Full-schedule fetches run on at most one GetEpgThread, which posts its result to MessageHandler;
 * the handler clears mGetEpgThread and forwards a completion notice through IDeviceController.
 * Program-update and EPG-update callbacks are registered in the constructor and turned into
 * outgoing messages, so Finalize must be called to detach them.
 */
package jp.quavirel.px02.tunerservice;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.BroadcastType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.EpgUpdateInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.EventInfo;
import jp.co.quavirel.px02.AirTunerService.common.NotifyEpgUpdate;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * Requests get their answer as a returned Message, while callbacks from the control layer leave as
 * notices through mDeviceController.SendMessage.
 */
public class ProgramInterface implements
ControlInterface.NotifyProgramUpdateCallbackInterface,
ControlInterface.NotifyEpgUpdateCallbackInterface,
ControlInterface.EpgScanCompleteCallbackInterface
{
	private ControlInterface mControlInterface;
	private Context mContext;
	private IDeviceController mDeviceController = null;

	/**
	 * Built on the constructing thread, so the worker's completion is handled there and
	 * mGetEpgThread is reset on that thread rather than on the worker.
	 */
	private MessageHandler mGetEpgMessageHandler;
	/**
	 * Non-null while a full-schedule fetch runs; it keeps StartGetAllProgramSchedule from starting
	 * a second thread and is set back to null only by MessageHandler.
	 */
	private GetEpgThread mGetEpgThread = null;


	/**
	 * コンストラクタ
	 */
	public ProgramInterface(ControlInterface controlInterface, Context context, IDeviceController deviceController)
	{
		mControlInterface = controlInterface;
		mContext = context;
		mDeviceController = deviceController;
		mGetEpgMessageHandler = new MessageHandler();

		// Only the program-update and EPG-update callbacks are registered here, and Finalize
		// removes exactly these two.
		mControlInterface.setNotifyProgramUpdateCallback(this);
		mControlInterface.setNotifyEpgUpdateCallback(this);
	}


	/**
	 * 終了処理
	 */
	public void Finalize()
	{
		mControlInterface.removeNotifyProgramUpdateCallBack(this);
		mControlInterface.removeNotifyEpgUpdateCallBack(this);
	}


	/**
	 * 現在視聴中の番組情報を取得する。
	 */
	public Message GetCurrentProgramInfo(Message reqMsg)
	{
		// arg1 carries two flags: 0 asks for the plain watching event, a positive value asks for
		// the one-seg event, and a negative value asks for the full-seg event; e.g. arg1 = -1
		// gives isUpdated true and isOneSeg false.
		boolean isUpdated = (reqMsg.arg1 == 0) ? false : true;
		boolean isOneSeg  = (reqMsg.arg1 >  0) ? true : false;
		Logger.i("GetCurrentProgramInfo isUpdated:" + isUpdated + ", isOneSeg:" + isOneSeg);

		Message resMsg = Message.obtain(null, AirTunerServiceMessageList.Program.GET_CURRENT_PROGRAM_INFO);

		if(isUpdated == false)
		{
			EventInfo nowEvInfo = mControlInterface.getWatchingEventInfo();
			if (nowEvInfo != null) {
				ProgramInfo nowProg = nowEvInfo.getProgramInfo();
				// When no event is found the reply's Bundle has no "ProgramInfo" key, so the
				// caller must check for it.
				resMsg.getData().putParcelable("ProgramInfo", nowProg);
			}
		}
		else
		{
			EventInfo nowEvInfo = mControlInterface.getWatchingEventInfoBySegment(isOneSeg);
			if (nowEvInfo != null) {
				ProgramInfo nowProg = nowEvInfo.getProgramInfo();
				resMsg.getData().putParcelable("ProgramInfo", nowProg);
				// arg1 is echoed only in the segment branch and only when an event was found, so
				// the caller can tell which segment answered; otherwise it stays 0.
				resMsg.arg1 = reqMsg.arg1;
			}
		}

		return resMsg;
	}


	/**
	 * セグメント指定による現在視聴中の番組情報を取得する
	 */
	public Message GetCurrentProgramInfoBySegment( Message reqMsg )
	{
		// Unlike GetCurrentProgramInfo, any non-zero arg1 here selects one-seg, negative values
		// included.
		boolean isOneSeg = (reqMsg.arg1 == 0) ? false : true;

		Message resMsg = Message.obtain( null, AirTunerServiceMessageList.Program.GET_CURRENT_PROGRAM_INFO_BY_SEGMENT );

		EventInfo nowEvInfo = mControlInterface.getWatchingEventInfoBySegment(isOneSeg);
		if (nowEvInfo != null)
		{
			ProgramInfo nowProg = nowEvInfo.getProgramInfo();
			resMsg.getData().putParcelable("ProgramInfo", nowProg);
		}

		return resMsg;
	}


	/**
	 * 次番組情報を取得する。
	 */
	public Message GetNextProgramInfo(Message reqMsg)
	{
		Message resMsg = Message.obtain(null, AirTunerServiceMessageList.Program.GET_NEXT_PROGRAM_INFO);

		// Only the number of following events is reported; the events themselves are not attached
		// to the reply.
		EventInfo eventInfo[] = mControlInterface.getNextEventInfo();
		if (eventInfo == null || eventInfo.length == 0)
		{
			// arg1 -1 with arg2 0 means no next event; otherwise arg1 is 0 and arg2 is the count,
			// e.g. three events give 0 and 3.
			resMsg.arg1 = -1;
			resMsg.arg2 =  0;
		}
		else
		{
			resMsg.arg1 = 0;
			resMsg.arg2 = eventInfo.length;
		}

		return resMsg;
	}


	/**
	 * Each row's channelTableID comes from the channelId argument rather than from the event. Any
	 * failure is logged and passed on to the caller as a RuntimeException.
	 */
	private void insertProgmraInfoList(EventInfo[] programList, String channelId)
	{
		// programList must be non-null: its length is read before the try, so a null array fails
		// here without the error log.
		int programCount = programList.length;
		try{
			ContentValues[] contentValuesArray = new ContentValues[programCount];
			for (int i = 0; i < programCount; i++) {
				contentValuesArray[i] = getProgramInfoContentValueWithEventInfo(programList[i]);
				// The event mapping adds no channelTableID column, so every row takes the caller's
				// channel ID.
				contentValuesArray[i].put("channelTableID", channelId);
			}
			// Rows go to the Event table of the current device, found through the UDN reported by
			// mDeviceController.
			Uri phisicalUri = AirTunerDBTable.Event.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
			ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
			cpUtil.bulkInsert(phisicalUri, contentValuesArray);

		}catch (Exception e) {
			LoggerRTM.e("GetNextProgramInfo EventInfoのDB格納処理でエラー発生");
			throw new RuntimeException(e);
		}
	}


	/**
	 * Maps a ProgramInfo onto the same column names used for events, without channelTableID or the
	 * event-share columns; getCaptionLanguage() must return at least two entries or the indexing
	 * throws.
	 */
	private ContentValues getProgramInfoContentValue(ProgramInfo programInfo) {
		ContentValues cv = new ContentValues();
		cv.put("title", programInfo.GetTitle());
		cv.put("genre1", programInfo.GetGenre1());
		cv.put("genre2", programInfo.GetGenre2());
		cv.put("genre3", programInfo.GetGenre3());
		cv.put("scheduledStartTime", programInfo.GetScheduledStartTime());
		cv.put("scheduledEndTime", programInfo.GetScheduledEndTime());
		cv.put("description", programInfo.GetDescription());
		cv.put("longDescription", programInfo.GetLongDescription());
		cv.put("rating", programInfo.GetRating());

		cv.put("videoComponentType", programInfo.GetVideoComponentType());
		cv.put("audioComponentType", programInfo.GetAudioComponentType());
		cv.put("captionInfo", programInfo.GetCaptionInfo());
		cv.put("caProgramInfo", programInfo.GetCaProgramInfo());
		cv.put("caProgramInfoAvailable", programInfo.GetCaProgramInfoAvailable());
		cv.put("copyFlag", programInfo.GetCopyFlag());
		cv.put("subtitleLanguage1", programInfo.getCaptionLanguage()[0]);
		cv.put("subtitleLanguage2", programInfo.getCaptionLanguage()[1]);
		cv.put("eventID", programInfo.getEventId());
		return cv;
	}


	/**
	 * Builds one row from an EventInfo with scheduled times exactly as the event reports them,
	 * unlike GetEpgList and GetEpgThread, which shift them; getCaptionLanguage() must have at
	 * least two entries.
	 */
	private ContentValues getProgramInfoContentValueWithEventInfo(EventInfo eventInfo) {
		ContentValues cv = new ContentValues();
		cv.put("title", eventInfo.getTitle());
		cv.put("genre1", eventInfo.getGenre1());
		cv.put("genre2", eventInfo.getGenre2());
		cv.put("genre3", eventInfo.getGenre3());
		cv.put("scheduledStartTime", eventInfo.getScheduledStartTime());
		cv.put("scheduledEndTime", eventInfo.getScheduledEndTime());
		cv.put("description", eventInfo.getDescription());
		cv.put("longDescription", eventInfo.getLongDescription());
		cv.put("rating", eventInfo.getRating());

		cv.put("videoComponentType", eventInfo.getVideoComponentType());
		cv.put("audioComponentType", eventInfo.getAudioComponentType());
		cv.put("captionInfo", eventInfo.getCaptionInfo());
		cv.put("caProgramInfo", eventInfo.getCaProgramInfo());
		cv.put("caProgramInfoAvailable", eventInfo.getCaProgramInfoAvailable());
		cv.put("copyFlag", eventInfo.getCopyFlag());
		cv.put("subtitleLanguage1", eventInfo.getCaptionLanguage()[0]);
		cv.put("subtitleLanguage2", eventInfo.getCaptionLanguage()[1]);
		cv.put("eventID", eventInfo.getId());
		return cv;
	}


	/**
	 * 視聴中チャンネルの現在・次以降の番組情報を取得してDBに格納する。
	 */
	public Message StartGetProgramSchedule( Message reqMsg )
	{
		int arg1 = reqMsg.arg1;
		int arg2 = reqMsg.arg2;
		Bundle data = reqMsg.getData();
		// The app's class loader is set before any read so the Bundle can unparcel its contents.
		data.setClassLoader(mContext.getClassLoader());

		// The segment type is stored under the simple name of SegmentTypeT; -1 means the key was
		// absent.
		int segmentType = data.getInt(ControlInterface.SegmentTypeT.class.getSimpleName(), -1);

		// Used only to echo back in the reply so the caller can match it to its request.
		int serialId = data.getInt( "ProgramScheduleID" );

		EventInfo eventInfo[] = null;

		Message resMsg = Message.obtain(null, AirTunerServiceMessageList.Program.START_GET_PROGRAM_SCHEDULE);

		int resArg1=0;
		int resArg2=0;
		boolean isOneSeg = false;

		// The whole Event table is emptied first, so any later early return, including the one for
		// no current event, leaves it empty.
		Uri phisicalUri = AirTunerDBTable.Event.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
		ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
		cpUtil.delete( phisicalUri,
				null,
				null);

		// Any segment type other than absent or fixed full-seg starts as one-seg; automatic
		// segment change then follows the Bundle's "isOneSeg" flag, which defaults to full-seg.
		if ((segmentType != -1) && (segmentType != ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG.toValue()))
		{
			isOneSeg = true;
		}

		if (segmentType == ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE.toValue())
		{
			isOneSeg = data.getBoolean("isOneSeg", false);
		}
		Logger.d("StartGetProgramSchedule segmentTypeT:"+segmentType+", isOneSeg:"+isOneSeg + ", segmentType:"+segmentType);

		EventInfo nowEvInfo = mControlInterface.getWatchingEventInfoBySegment(isOneSeg);
		if (nowEvInfo == null)
		{
			resMsg.arg1 = -1;
			resMsg.arg2 =  0;

			Logger.d("nowEvInfo == null");

			return resMsg;
		}
		// totalCount sizes output exactly: one slot for the current event, then every next event
		// in one-seg, or in full-seg one next event plus the EPG events fetched below.
		int totalCount = 1;
		EventInfo nextEvInfo[] = mControlInterface.getNextEventInfoBySegment(isOneSeg);
		if (nextEvInfo != null && nextEvInfo.length > 0)
		{
			Logger.d("nextEvInfo != null && nextEvInfo.length > 0 length:"+nextEvInfo.length);
			totalCount += isOneSeg ? nextEvInfo.length : 1;
			
			if (isOneSeg == false)
			{
				ChannelInfo lastChId = mControlInterface.getLastChannel();

				Logger.d("Target start time = " + nowEvInfo.getScheduledStartTime());

				// The EPG query on the last channel starts one unit past the first next event's
				// start time and asks for arg2-2 events, so arg2 counts the current and next event
				// too; e.g. arg2 = 10 asks for up to 8 more.
				eventInfo = mControlInterface.getEpgListWithCount(lastChId,nextEvInfo[0].getScheduledStartTime()+1,arg2-2);
			}
		}

		if (eventInfo != null && eventInfo.length > 0)
		{
			Logger.d("nextEvInfo != null && nextEvInfo.length > 0 length:"+nextEvInfo.length);
			totalCount += eventInfo.length;
		}

		// Example: full-seg with 3 next events and 8 EPG events gives 1 + 1 + 8 = 10 slots, filled
		// as the current event, nextEvInfo[0], then the 8 EPG events from index 2; the other two
		// next events are not stored.
		EventInfo output[] = new EventInfo[totalCount];
		output[0] = nowEvInfo;

        if (nextEvInfo != null && nextEvInfo.length > 0)
        {
			if (isOneSeg)
			{
				System.arraycopy(nextEvInfo, 0, output,1,nextEvInfo.length);
			}
			else
			{
				output[1] = nextEvInfo[0];

		        if (eventInfo != null && eventInfo.length > 0)
		        {
					System.arraycopy(eventInfo, 0, output,2,eventInfo.length);
		        }
			}
        }


        // Every row gets this value as its channelTableID; a missing key gives an empty string.
        String channelId = data.getString("channelId", "");

        Logger.d("channelId in bundle:"+channelId+", totalLength:"+totalCount);

		try {
			insertProgmraInfoList(output, channelId);
			resArg1 = 0;
			resArg2 =  output.length;
		} catch (RuntimeException e) {
			resArg1 = -1;
			resArg2 =  0;
		}


		resMsg.arg1 = resArg1;
		resMsg.arg2 = resArg2;
		resMsg.getData().putInt("ProgramScheduleID", serialId);

		return resMsg;
	}


	/**
	 * Sets the stop flag of the full-schedule thread, the same as StopGetAllProgramSchedule, and
	 * returns null, so no reply message is produced.
	 */
	public Message StopGetProgramSchedule( Message reqMsg )
	{
		if (mGetEpgThread != null)
		{
			mGetEpgThread.SetEndFlag();
		}

		return null;
	}


	/**
	 * arg1 is a start time: events whose shifted end time is earlier are skipped. arg2 caps how
	 * many events each channel writes, with 0 or less meaning no cap.
	 */
	public Message StartGetAllProgramSchedule( Message reqMsg )
	{
		int startTime = reqMsg.arg1;
		int maxEventCount = reqMsg.arg2;

		int ret = 0;

		if (mGetEpgThread == null)
		{
			DeviceInfo devInfo = mDeviceController.GetDeviceInfo();

			// A null channel ID makes the thread clear and refill the Event table for all
			// channels.
			mGetEpgThread = new GetEpgThread(devInfo.GetUDN(), null, mGetEpgMessageHandler, startTime, maxEventCount);
			mGetEpgThread.start();
		}
		else
		{
			// A request made while a thread runs is refused with arg1 -1, and the running thread
			// is left as it is.
			ret = -1;
			Logger.d("running thread");
		}

        Message resMsg = Message.obtain(null, AirTunerServiceMessageList.Program.START_GET_ALL_PROGRAM_SCHEDULE);
    	resMsg.arg1 = ret;		//結果

		return resMsg;
	}

	public Message StopGetAllProgramSchedule( Message reqMsg )
	{
		if (mGetEpgThread != null)
		{
			mGetEpgThread.SetEndFlag();
		}

		return null;
	}

	/**
	 * arg1 carries whatever percentage epgScanProgress returns; no other field is set.
	 */
	public Message GetEpgScanProgress( Message reqMsg )
	{
        Message retMsg = Message.obtain(null, AirTunerServiceMessageList.Program.GET_EPG_SCAN_PROGRESS);

	    int progress = mControlInterface.epgScanProgress();
	    retMsg.arg1 = progress;      //% of completion

		return retMsg;
	}


	/**
	 * 全チャンネルの番組表を取得してDBに格納する
	 */
	public void GetEpgList(String udn, String channelId)
	{
		// The channel list is read before the table is cleared, so a null list leaves existing
		// rows in place.
		ChannelInfo list[] = mControlInterface.getChannelList();
		if (list == null) {
			return;
		}

		// Runs on the caller's thread: all rows for the given UDN are deleted, then every event of
		// every channel is gathered in memory and written in one bulk insert, with no start-time
		// filter or count cap.
		Uri phisicalUri = AirTunerDBTable.Event.GetContentUri(udn);
		ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
		cpUtil.delete( phisicalUri,
				null,
				null);

		List<ContentValues> cvList = new ArrayList<ContentValues>();

		for (int cnt = 0; cnt < list.length; cnt++)
		{
			EventInfo[] eventList = mControlInterface.getEpgList(list[cnt]);
			if (eventList == null)
			{
				Logger.i("eventList == null");
			}
			else
			{
				Logger.i("eventList.length = " + eventList.length);

				for (int eiCnt = 0; eiCnt < eventList.length; eiCnt++)
				{
					ContentValues cv = new ContentValues();
					cv.put("title", eventList[eiCnt].getTitle());
					cv.put("channelTableID", eventList[eiCnt].getChannelTableID());
					cv.put("eventID", eventList[eiCnt].getId());
					cv.put("genre1", eventList[eiCnt].getGenre1());
					cv.put("genre2", eventList[eiCnt].getGenre2());
					cv.put("genre3", eventList[eiCnt].getGenre3());
					// Stored times are 32400 seconds (9 hours) less than the event's own value;
					// e.g. a start of 100000 is stored as 67600.
					cv.put("scheduledStartTime", eventList[eiCnt].getScheduledStartTime() - 9 * 60 * 60);
					cv.put("scheduledEndTime", eventList[eiCnt].getScheduledEndTime() - 9 * 60 * 60);
					cv.put("description", eventList[eiCnt].getDescription());
					cv.put("longDescription", eventList[eiCnt].getLongDescription());
					cv.put("rating", eventList[eiCnt].getRating());

					cv.put("videoComponentType", eventList[eiCnt].getVideoComponentType());
					cv.put("audioComponentType", eventList[eiCnt].getAudioComponentType());
					cv.put("captionInfo", eventList[eiCnt].getCaptionInfo());
					cv.put("caProgramInfo", eventList[eiCnt].getCaProgramInfo());
					cv.put("caProgramInfoAvailable", eventList[eiCnt].getCaProgramInfoAvailable());
					cv.put("copyFlag", eventList[eiCnt].getCopyFlag());

					cv.put("eventShare", eventList[eiCnt].getHasShareEvent() ? 1 : 0);
					cv.put("eventShareServiceID", eventList[eiCnt].getReferServiceId());
					// The refer event ID is cast to int here, while GetEpgThread stores it without
					// the cast.
					cv.put("eventShareEventID", (int)eventList[eiCnt].getReferEventId());
					cv.put("subtitleLanguage1", eventList[eiCnt].getCaptionLanguage()[0]);
					cv.put("subtitleLanguage2", eventList[eiCnt].getCaptionLanguage()[1]);
					// eventID was already put above with the same value; this put replaces it.
					cv.put("eventID", eventList[eiCnt].getId());

					cvList.add(cv);
				}
			}
		}

		new ContentProviderClientUtility( mContext ).bulkInsert( phisicalUri, cvList.toArray(new ContentValues[0]));
		cvList.clear();
	}


	/**
	 * Background full-schedule fetch: deletes the target rows, reads each channel's EPG, writes
	 * rows in batches, and reports a result code to the handler when done.
	 */
	private class GetEpgThread extends Thread
	{
		private Handler mHandler = null;
		private String  mUdn;
		private String  mChannelId;
		private int     mStartTime;

		/**
		 * Volatile so a SetEndFlag call made on the request thread is seen by the loops in run.
		 */
		private volatile boolean mIsEnd;

		private static final int NOTIFY_GET_EPG_COMPLETE = 1;

		/**
		 * Gathered rows are flushed to the provider whenever this many are pending, which bounds
		 * the size of each bulk insert.
		 */
		private final static int MAX_INSERT_COUNT_PER_COMMIT = 500;

		private int mMaxEventCount;

		public GetEpgThread(String udn, String channelId, Handler handler, int startTime, int maxCount)
		{
			mUdn = udn;
			mChannelId = channelId;
			mHandler = handler;
			mStartTime = startTime;
			mMaxEventCount = maxCount;
		}


		@Override
		synchronized public void start() {
			// Cleared before the thread begins so that run starts without a pending stop.
			mIsEnd = false;
			super.start();
		}

		public void SetEndFlag()
		{
			mIsEnd = true;
		}


		//=============================================================================
		/**
		 * @brief   終了処理
		 *
		 * @retval void
		 */
		//=============================================================================
		private void Finalize(int ret)
		{
			mUdn = null;
			mChannelId = null;

			if ( mHandler != null)
			{
				// ret goes in arg1: 0 when the channel loop ran to its end, and -1 when it was
				// stopped at a channel boundary or could not start.
				Message message = Message.obtain(null,NOTIFY_GET_EPG_COMPLETE, ret, 0);
				mHandler.sendMessage(message);
			}
		}


		@Override
		public void run()
		{
			int totalCount = 0;
			long startTime = System.currentTimeMillis();


			// Both early exits still call Finalize, so the handler always hears back and
			// mGetEpgThread is cleared.
			if (mUdn == null) {
				Finalize(-1);
				return;
			}

			ChannelInfo list[] = mControlInterface.getChannelList();
			if (list == null) {
				Finalize(-1);
				return;
			}

			int cnt = 0;
			int ret = -1;
			int scheduleCnt = 0;

			Uri phisicalUri = AirTunerDBTable.Event.GetContentUri(mUdn);
			//チャンネルID指定による番組表削除に対応
			if (mChannelId == null)
			{
				ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
				cpUtil.delete( phisicalUri,
						null,
						null);
			}
			else
			{
				// With a channel ID, only that channel's rows are removed, matched on
				// channelTableID.
				String where = "channelTableID = ?";
				ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
				cpUtil.delete( phisicalUri,
						where,
						new String[] { mChannelId });
			}

			List<ContentValues> cvList = new ArrayList<ContentValues>();

			for (cnt=0;cnt<list.length;cnt++)
			{
				// The stop flag is checked before each channel and before each event; after a
				// stop, the rows gathered so far are still written below.
				if (mIsEnd) break;

				if (mChannelId != null)
				{
					// Channels are matched by exact string comparison of their ID with mChannelId.
					if (list[cnt].getId().compareTo(mChannelId) != 0) continue;
				}

				EventInfo[] eventList = mControlInterface.getEpgList(list[cnt]);
				if (eventList == null)
				{
					Logger.i("eventList == null");
				}
				else
				{
					Logger.i("eventList.length = " + eventList.length);
					// Counts every event the control layer returned, including skipped ones, so
					// the timing log can exceed the rows written.
					totalCount += eventList.length;

					int eiCnt = 0;

					for (eiCnt = 0; eiCnt < eventList.length && mIsEnd == false; eiCnt++)
					{
						// scheduleCnt restarts with each channel's first event, so mMaxEventCount
						// limits each channel rather than the whole run.
						if (eiCnt == 0) scheduleCnt = 0;

						//最大数を超えた場合はループを抜ける
						if (mMaxEventCount > 0 && scheduleCnt >= mMaxEventCount) break;

						// Events are skipped if their shifted end time is before mStartTime, and
						// skipped events do not count toward the cap; e.g. with mStartTime 50000,
						// an end of 80000 shifts to 47600 and is skipped.
						if ((eventList[eiCnt].getScheduledEndTime() - 9 * 60 * 60) < mStartTime) continue;

						ContentValues cv = new ContentValues();
						cv.put("title", eventList[eiCnt].getTitle());
						cv.put("channelTableID", eventList[eiCnt].getChannelTableID());
						cv.put("eventID", eventList[eiCnt].getId());
						cv.put("genre1", eventList[eiCnt].getGenre1());
						cv.put("genre2", eventList[eiCnt].getGenre2());
						cv.put("genre3", eventList[eiCnt].getGenre3());
						cv.put("scheduledStartTime", eventList[eiCnt].getScheduledStartTime() - 9 * 60 * 60);
						cv.put("scheduledEndTime", eventList[eiCnt].getScheduledEndTime() - 9 * 60 * 60);
						cv.put("description", eventList[eiCnt].getDescription());
						cv.put("longDescription", eventList[eiCnt].getLongDescription());
						cv.put("rating", eventList[eiCnt].getRating());

						cv.put("videoComponentType", eventList[eiCnt].getVideoComponentType());
						cv.put("audioComponentType", eventList[eiCnt].getAudioComponentType());
						cv.put("captionInfo", eventList[eiCnt].getCaptionInfo());
						cv.put("caProgramInfo", eventList[eiCnt].getCaProgramInfo());
						cv.put("caProgramInfoAvailable", eventList[eiCnt].getCaProgramInfoAvailable());
						cv.put("copyFlag", eventList[eiCnt].getCopyFlag());

						cv.put("eventShare", eventList[eiCnt].getHasShareEvent() ? 1 : 0);
						cv.put("eventShareServiceID", eventList[eiCnt].getReferServiceId());
						cv.put("eventShareEventID", eventList[eiCnt].getReferEventId());
						cv.put("subtitleLanguage1", eventList[eiCnt].getCaptionLanguage()[0]);
						cv.put("subtitleLanguage2", eventList[eiCnt].getCaptionLanguage()[1]);
						cv.put("eventID", eventList[eiCnt].getId());

						cvList.add(cv);
						scheduleCnt++;

						// E.g. 1200 qualifying rows are written as 500, 500, then 200 in the final
						// flush below.
						if (cvList.size() >= MAX_INSERT_COUNT_PER_COMMIT)
						{
							ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
							cpUtil.bulkInsert( phisicalUri, cvList.toArray(new ContentValues[0]));

							cvList.clear();
						}
					}
				}
			}

			// cnt reaches list.length unless the outer loop broke; a stop during the last
			// channel's events still ends with cnt equal to the length and so reports 0.
			if (cnt >= list.length) ret = 0;

			//残っているものをコミットする
			ContentProviderClientUtility cpUtil = new ContentProviderClientUtility( mContext );
			// Runs even after a stop, so gathered rows are kept; an empty array is passed when
			// nothing remains.
			cpUtil.bulkInsert( phisicalUri, cvList.toArray(new ContentValues[0]));
			cvList.clear();

			// The completion is posted before the timing log, so the handler may already have
			// cleared mGetEpgThread.
			Finalize(ret);

			long endTime = System.currentTimeMillis();
			long mSec = endTime - startTime;
			Logger.d("番組取得時間: " + (mSec/1000) + "[秒], totalCount = " + totalCount);
		}

	}

	/**
	 * Runs on the thread that built ProgramInterface and is the only place mGetEpgThread returns
	 * to null, which lets StartGetAllProgramSchedule start a new thread.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case GetEpgThread.NOTIFY_GET_EPG_COMPLETE:
			Logger.i("NOTIFY_GET_EPG_COMPLETE ret = " + message.arg1);

			mGetEpgThread = null;

			Message msg = Message.obtain(null, AirTunerServiceMessageList.Program.NOTIFY_CONTENTPROVIDER_GET_EVENT_INFO_COMPLETE);
			// The forwarded notice carries no result code; the thread's ret is only logged.
			mDeviceController.SendMessage(msg);
			break;

			default:
				break;
			}

			super.handleMessage(message);
		}
	};


	/**
	 * Forwards a present-program update with the service ID in arg1 and the boolean flag as 1 or 0
	 * in arg2.
	 */
	@Override
	public void notifyInfoCallback(int serviceId, boolean isEvint)
	{
		Logger.d("NOTIFY_UPDATE_PRESENT_PROGRAM_INFO: serviceId = " + serviceId);

		Message message = Message.obtain(null, AirTunerServiceMessageList.Program.NOTIFY_UPDATE_PRESENT_PROGRAM_INFO);
		message.arg1 = serviceId;
		message.arg2 = (isEvint ? 1 : 0);

		mDeviceController.SendMessage(message);
	}


	@Override
	public void notifyInfoCallback(NotifyEpgUpdate notifyInfo)
	{
		Logger.d("NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO");

		Message message = Message.obtain(null, AirTunerServiceMessageList.Program.NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO);

		EpgUpdateInfo epgupdate = new EpgUpdateInfo();
		// A broadcast type outside TR, BS and CS leaves the EpgUpdateInfo type unset.
		switch ( notifyInfo.getBroadcastType())
		{
		case BROADCAST_TYPE_TR:
			epgupdate.SetBroadcastType(BroadcastType.TR);
			break;
		case BROADCAST_TYPE_BS:
			epgupdate.SetBroadcastType(BroadcastType.BS);
			break;
		case BROADCAST_TYPE_CS:
			epgupdate.SetBroadcastType(BroadcastType.CS);
			break;
		}

		short shortArray[] = notifyInfo.getChangedServiceIdList();

		// The short is read as unsigned, so an id stored in a short as 40000 arrives as 40000.
		int intArray[] = new int[shortArray.length];
		for (int i=0;i<intArray.length;i++)
		{
			intArray[i] = shortArray[i] & 0xFFFF;
		}

		epgupdate.SetChangedServiceIdList(intArray);

		Bundle data = message.getData();
		data.putParcelable("EpgUpdateInfo", epgupdate);

		mDeviceController.SendMessage(message);
	}


	@Override
	public void epgCompleteCallback(BroadcastTypeT broadcastType)
	{
		Logger.d("NOTIFY_EPG_SCAN_COMPLETE broadcastType = " + broadcastType);

		Message message = Message.obtain(null, AirTunerServiceMessageList.Program.NOTIFY_EPG_SCAN_COMPLETE);

		// A type other than TR, BS or CS leaves arg1 at 0, as Message.obtain provides it.
		switch (broadcastType)
		{
		case BROADCAST_TYPE_TR:
			message.arg1 = BroadcastType.TR.toValue();
			break;
		case BROADCAST_TYPE_BS:
			message.arg1 = BroadcastType.BS.toValue();
			break;
		case BROADCAST_TYPE_CS:
			message.arg1 = BroadcastType.CS.toValue();
			break;
		default:
			break;
		}

		mDeviceController.SendMessage(message);
	}
}

/*
 * Turns client request Messages into ControlInterface calls for video, BML, subtitle and
 * text-super output, audio, mute and segment settings, and turns ControlInterface notifications
 * into Messages sent out through an IDeviceController. Request handlers either return a reply
 * Message, return null, or push their reply through IDeviceController.SendMessage. Surfaces that
 * arrive inside VideoOutputInfo and CaptionInfo parcels are kept per output, so a later request
 * with the same surface hash reuses the stored surface, and ARIB error notifications reuse the
 * stored video geometry to switch decoding off and back on. TV link notifications are written to a
 * content-provider table and later accepted or rejected by requests, while sound-play
 * notifications drive a SoundPool for asset sounds and a MediaPlayer for file sounds. The
 * constructor registers this object for each ControlInterface notification it implements, and
 * Finalize removes those registrations and releases both players.
 */
package jp.quavirel.px02.tunerservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AspectRatioType;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.OutputLanguage;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.SurfaceType;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Record.RecordStopResult;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionNotifyInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.BmlType.CharType;
import jp.co.quavirel.px02.AirTunerService.common.BmlType.ConfirmItem;
import jp.co.quavirel.px02.AirTunerService.common.BmlType.Note;
import jp.co.quavirel.px02.AirTunerService.common.BmlType.TvLinkType;
import jp.co.quavirel.px02.AirTunerService.common.CaptionLayoutT;
import jp.co.quavirel.px02.AirTunerService.common.DTVCompatAPIStub;
import jp.co.quavirel.px02.AirTunerService.common.LocalTunerLibString;
import jp.co.quavirel.px02.AirTunerService.common.NotifyInformation;
import jp.co.quavirel.px02.AirTunerService.common.NotifyInformation.NotifyDescriptT;
import jp.co.quavirel.px02.AirTunerService.common.NotifyStreamStatus;
import jp.co.quavirel.px02.AirTunerService.common.NotifyStreamStatus.MainCode_T;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.DualMonoPlayMode_t;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SourceTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.VideoDecodeMode;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService;

/**
 * Single receiver for all ControlInterface notifications plus MediaPlayer completion, and the
 * handler for output-related client requests. State is shared between the request side and the
 * callback side: stored surface infos, ARIB error flags, the mute flag, the TV link pending count
 * and caption availability, guarded by the static lock objects below where a lock is taken.
 */
public class OutputInterface implements
			ControlInterface.NotifyStreamStatusCallbackInterface,
			ControlInterface.NotifyVideoComponentCallbackInterface,
			ControlInterface.NotifyAudioComponentCallbackInterface,
			ControlInterface.NotifyBmlTvLinkInfoCallbackInterface,
			ControlInterface.NotifyBmlPreviewPositionCallbackInterface,
			ControlInterface.NotifyBmlConfirmCallbackInterface,
			ControlInterface.NotifyBmlNoteCallbackInterface,
			ControlInterface.NotifyBmlOpenInputTextCallbackInterface,
			ControlInterface.NotifyBmlCloseInputTextCallbackInterface,
			ControlInterface.NotifyBmlMailCallbackInterface,
			ControlInterface.NotifyBmlResidentAppCallbackInterface,
			ControlInterface.NotifyBmlPhoneCallbackInterface,
			ControlInterface.NotifyBmlCurrentPositionCallbackInterface,
			ControlInterface.NotifyBmlAuthorizationCallbackInterface,
			ControlInterface.NotifyBmlUpdateVideoPositionCallBackInterface,
			ControlInterface.NotifySoundPlayCallbackInterface,
			ControlInterface.NotifySegmentChangeCallbackInterface,
			ControlInterface.NotifyTOTCallbackInterface,
			ControlInterface.NotifyInfomationCallbackInterface,
			MediaPlayer.OnCompletionListener,
			ControlInterface.NotifyBmlChangeChannelCallbackInterface,
			ControlInterface.NotifyBmlChangeSubtitleCallbackInterface,
			ControlInterface.NotifyBmlChangeVideoCallbackInterface,
			ControlInterface.NotifyBmlChangeAudioCallbackInterface,
			ControlInterface.NotifyBmlTVsetIDCallbackInterface {

	////////////////////////////////////////////////
	// member variable
	////////////////////////////////////////////////
	private ControlInterface	 mControlInterface	 = null;
	/**
	 * Destination for every outgoing notification Message and source of the device UDN used to
	 * build the TV link table URI.
	 */
	private IDeviceController   mDeviceController = null;
	private Context			 mContext			 = null;

	/**
	 * Plays the asset sounds; its monitor also guards mSoundIDs, mSoundIDIsLoaded and mStreamIDs.
	 */
	private SoundPool			mSoundPool		= null;
	/**
	 * Sample IDs returned by SoundPool.load, indexed by sound index: 0 to 15 are the se assets, 16
	 * to 29 the rom assets.
	 */
	private int[]			   mSoundIDs		 = null;
	/**
	 * True once a load has been requested for that index, not when it finishes; the actual first
	 * playback happens in loadCompleteListener.
	 */
	private boolean[]		   mSoundIDIsLoaded  = null;
	/**
	 * Stream IDs returned by SoundPool.play per index; 0 means nothing is playing there, which
	 * stopRomSound relies on.
	 */
	private int[]			   mStreamIDs		= null;
	/**
	 * Plays sound files given by path; every access is done inside mMediaPlayerSync.
	 */
	private MediaPlayer		 mMediaPlayer		= null;
	private Object			  mMediaPlayerSync  = new Object();
	/**
	 * File currently handed to mMediaPlayer; it is deleted whenever playback is reset, completes
	 * or fails.
	 */
	private File				mPlayingFile	  = null;
	/**
	 * Sound counts and the offset used by notifySoundPlayCallback: a library id of 100 or more is
	 * shifted down by 100 and up by 16, so id 103 becomes index 19 and plays rom03.
	 */
	private final int		   mOnesegSounds	 = 16;
	private final int		   mFullsegSounds	= 14;
	private final int		   mFullsegSoundOffset   = 100;

	/**
	 * Last geometry and surface accepted for each output, used to detect an unchanged surface, to
	 * restore decoding after an ARIB error, and to answer hash and null-surface queries.
	 */
	private VideoOutputInfo	 mVideoInfoForFullSeg  = null;
	private VideoOutputInfo	 mVideoInfoForOneSeg   = null;
	private VideoOutputInfo	 mBmlInfoForFullSeg	= null;
	private VideoOutputInfo	 mBmlInfoForOneSeg	 = null;
	private CaptionInfo		 mCaptionInfoFullSeg   = null;
	private CaptionInfo		 mCaptionInfoOneSeg	= null;
	private CaptionInfo		 mCaptionInfoTestSuper = null;

	private boolean			 mIsRecordOneseg	  = true;

	// ARIB error state, kept separately for oneseg and fullseg.
	private boolean				mIsAribErrorOccurring_Oneseg  = false;
	private boolean				mIsAribErrorOccurring_Fullseg = false;
	
	/**
	 * Locks are static, so they are shared by every OutputInterface instance. mAVControlState
	 * orders video position, mute and ARIB work; mMuteState guards mIsMute; mTvLinkState
	 * serialises TV link table access and mBmlTvLinkNotifyCount; mAribErrorState guards
	 * mAribErrorCount.
	 */
	private static final Object	mAVControlState = new Object();
	private static final Object	mMuteState = new Object();
	private static final Object mTvLinkState = new Object();
	private static final Object mAribErrorState = new Object();

	/**
	 * Set by SetMute; while true, ROM sound requests in notifySoundPlayCallback are dropped.
	 */
	private boolean				mIsMute = false;

	private int					 mAribErrorCount	   = 0;// counts ARIB error events so that only the latest one is processed

	/**
	 * Latest caption availability codes per caption type, taken from codeList[0] of
	 * CAPTION_EXISTENCE_CHANGED notifications; all start at 0 and are read by GetCaptionExistence.
	 */
	private static class CaptionState {
		int isFullSegSubtitleAvailable   = 0;
		int isOneSegSubtitleAvailable	= 0;
		int isFullSegTextSuperAvailable  = 0;
		int isOneSegTextSuperAvailable   = 0;
	}
	private CaptionState		mCaptionState		= new CaptionState();

	/**
	 * Bundle keys shared with the client for request parameters and notification payloads.
	 */
	public static final String PROPERTY_SET_NAME = "property_set_name";
	public static final String PROPERTY_SET_VALUE = "property_set_value";
	public static final String PROPERTY_SET_ACTION = "property_set_action";
	public static final String PROPERTY_SET_EXTRA = "property_set_extra";
	public static final String BML_MAIL_SUBJECT = "bml_mail_subject";
	public static final String BML_MAIL_BODY = "bml_mail_body";
	public static final String BML_MAIL_ADDRESS = "bml_mail_address";
	public static final String BML_RESIDENT_APP_NAME = "bml_resident_app_name";
	public static final String BML_RESIDENT_APP_URI = "bml_resident_app_uri";
	public static final String BML_RESIDENT_APP_EXINFO = "bml_resident_app_exinfo";
	public static final String BML_PHONE_NUMBER = "bml_phone_number";
	public static final String BML_DELETE_TV_LINK_LIST_ID = "bml_delete_tv_link_list_id";
	public static final String BML_OPEN_INPUT_TEXT_MAX = "bml_open_input_text_max";
	public static final String BML_OPEN_INPUT_TEXT_FIRST_STRING = "bml_open_input_text_first_string";
	public static final String BML_INPUT_TEXT_STRING = "bml_input_text_string";
	public static final String TIME_OFFSET_TABLE = "time_offset_table";
	public static final String BML_CONFIRM_SHOW_FLAG = "bml_confirm_show_flag";
	public static final String BML_USED_KEY_FLAG = "bml_used_key_flag";
	public static final String BML_CPRO_UNLINK_URL = "bml_cpro_unlink_url";
	public static final String BML_CURRENT_POSITOIN = "bml_current_position";
	public static final String BML_AUTHORIZATION_USERNAME = "bml_authorization_username";
	public static final String BML_AUTHORIZATION_PASSWORD = "bml_authorization_password";

	/**
	 * Stores the collaborators, registers this object for every ControlInterface notification,
	 * then creates a SoundPool with one stream slot per sound and a MediaPlayer that reports
	 * completion to onCompletion.
	 */
	public OutputInterface(ControlInterface controlInterface, Context context, IDeviceController controller) {
		Logger.d("OutputInterface constructor in");
		this.mControlInterface = controlInterface;
		this.mContext = context;
		this.mDeviceController = controller;

		// set NotifyCallbackbacks 
		mControlInterface.setNotifyStreamStatusCallback(this);
		mControlInterface.setNotifyVideoComponentCallback(this);
		mControlInterface.setNotifyAudioComponentCallback(this);
		mControlInterface.setNotifyBmlTvLinkInfoCallback(this);
		mControlInterface.setNotifyBmlPreviewPositionCallback(this);
		mControlInterface.setNotifyBmlConfirmCallback(this);
		mControlInterface.setNotifyBmlNoteCallback(this);
		mControlInterface.setNotifyBmlOpenInputTextCallback(this);
		mControlInterface.setNotifyBmlCloseInputTextCallback(this);
		mControlInterface.setNotifyBmlMailCallback(this);
		mControlInterface.setNotifyBmlResidentAppCallback(this);
		mControlInterface.setNotifyBmlPhoneCallback(this);
		mControlInterface.setNotifyBmlCurrentPositionCallback(this);
		mControlInterface.setNotifyBmlAuthorizationCallback(this);
		mControlInterface.setNotifyBmlUpdateVideoPositionCallBack(this);
		mControlInterface.setNotifySoundPlayCallback(this);
		mControlInterface.setNotifySegmentChangeCallback(this);
		mControlInterface.setNotifyTOTCallback(this);
		mControlInterface.setNotifyInfomationCallback(this);
		mControlInterface.setNotifyBmlChangeChannelCallback(this);
		mControlInterface.setNotifyBmlChangeSubtitleCallback(this);
		mControlInterface.setNotifyBmlChangeVideoCallback(this);
		mControlInterface.setNotifyBmlChangeAudioCallback(this);
		mControlInterface.setNotifyBmlTVsetIDCallback(this);

		//1.SE 16種＋ROM 14種の計30個分
		mSoundIDs		= new int[mOnesegSounds+mFullsegSounds];
		// Both companion arrays share the length of mSoundIDs, so one index addresses the sample,
		// its load state and its stream.
		mSoundIDIsLoaded = new boolean[mSoundIDs.length];
		mStreamIDs	   = new int[mSoundIDs.length];
		// Up to 30 simultaneous streams on the music stream; loadCompleteListener must be attached
		// before any load so the first playback is not missed.
		mSoundPool	   = new SoundPool(mSoundIDs.length,AudioManager.STREAM_MUSIC,0);
		mSoundPool.setOnLoadCompleteListener(loadCompleteListener);
		//2.MediaPlayer for RAM sounds
		synchronized( mMediaPlayerSync ) {
			// Created under mMediaPlayerSync like every other use of mMediaPlayer, so a callback
			// arriving on another thread sees it fully set up.
			mMediaPlayer = new MediaPlayer();
			if( null != mMediaPlayer ) {
				mMediaPlayer.setOnCompletionListener(this);
			}
		}

		Logger.d("OutputInterface constructor out");
	}

	/**
	 * Finalize
	 */
	public void Finalize() {
		// Removes every registration first, so the control interface stops handing notifications
		// to this object before the players those notifications use are released. Neither player
		// is set to null afterwards, so no other method should be called once this has run.
		Logger.d("Finalize in");
		mControlInterface.removeNotifyStreamStatusCallBack(this);
		mControlInterface.removeNotifyVideoComponentCallBack(this);
		mControlInterface.removeNotifyAudioComponentCallBack(this);
		mControlInterface.removeNotifyBmlTvLinkInfoCallBack(this);
		mControlInterface.removeNotifyBmlPreviewPositionCallBack(this);
		mControlInterface.removeNotifyBmlConfirmCallBack(this);
		mControlInterface.removeNotifyBmlNoteCallBack(this);
		mControlInterface.removeNotifyBmlOpenInputTextCallBack(this);
		mControlInterface.removeNotifyBmlCloseInputTextCallBack(this);
		mControlInterface.removeNotifyBmlMailCallBack(this);
		mControlInterface.removeNotifyBmlResidentAppCallBack(this);
		mControlInterface.removeNotifyBmlPhoneCallBack(this);
		mControlInterface.removeNotifyBmlCurrentPositionCallBack(this);
		mControlInterface.removeNotifyBmlAuthorizationCallBack(this);
		mControlInterface.removeNotifyBmlUpdateVideoPositionCallBack(this);
		mControlInterface.removeNotifySoundPlayCallBack(this);
		mControlInterface.removeNotifySegmentChangeCallBack(this);
		mControlInterface.removeNotifyTOTCallBack(this);
		mControlInterface.removeNotifyInformationCallBack(this);
		mControlInterface.removeNotifyBmlChangeChannelCallback(this);
		mControlInterface.removeNotifyBmlChangeSubtitleCallback(this);
		mControlInterface.removeNotifyBmlChangeVideoCallback(this);
		mControlInterface.removeNotifyBmlChangeAudioCallback(this);
		mControlInterface.removeNotifyBmlTVsetIDCallback(this);

		Logger.d("LOCK START mSoundPool");
		// Released under its own monitor so it cannot overlap a load, play or stop running in
		// another callback.
		synchronized (mSoundPool) {
			mSoundPool.release();
		}
		Logger.d("LOCK END mSoundPool");
		Logger.d("LOCK START mMediaPlayer");
		// Any file still attached to the player is deleted here, since onCompletion will not run
		// for it after release.
		synchronized( mMediaPlayerSync ) {
			if( mMediaPlayer != null ) {
				mMediaPlayer.release();
			}
			if( mPlayingFile != null ) {
				mPlayingFile.delete();
				mPlayingFile = null;
			}
		}
		Logger.d("LOCK END mMediaPlayer");
		Logger.d("Finalize out");
	}

	//////////////////////////////////////////////////
	//  video information
	//////////////////////////////////////////////////
	
	/**
	 * clear VideoInfo
	 */
	private void ClearVideoInfo() {
		// Drops both stored video infos and their surfaces and clears both ARIB error flags, under
		// mAVControlState so an ARIB worker cannot use an info while it is released.
		Logger.d("in");
		synchronized(mAVControlState){
			if( mVideoInfoForFullSeg != null ) {
				mVideoInfoForFullSeg.ReleaseOutputSurface();
				mVideoInfoForFullSeg = null;
			}
			if( mVideoInfoForOneSeg != null ) {
				mVideoInfoForOneSeg.ReleaseOutputSurface();
				mVideoInfoForOneSeg = null;
			}
			// With no stored info, an old error flag would make the next error occurrence skip the
			// decode-off step, so both flags start fresh.
			mIsAribErrorOccurring_Oneseg = false;
			mIsAribErrorOccurring_Fullseg = false;
		}
		Logger.d("out");
	}

	/**
	 * clear BmlInfo
	 */
	private void ClearBmlInfo() {
		// Releases and forgets both BML surface infos; called only from destroySurface after the
		// decoder was given null surfaces.
		if( mBmlInfoForFullSeg != null ) {
			mBmlInfoForFullSeg.ReleaseOutputSurface();
			mBmlInfoForFullSeg = null;
		}
		if( mBmlInfoForOneSeg != null ) {
			mBmlInfoForOneSeg.ReleaseOutputSurface();
			mBmlInfoForOneSeg = null;
		}
	}

	/**
	 * clear CaptionInfo
	 */
	private void ClearCaptionInfo() {
		// Releases and forgets the oneseg subtitle, fullseg subtitle and text-super infos in one
		// pass.
		if( mCaptionInfoFullSeg != null ) {
			mCaptionInfoFullSeg.ReleaseOutputSurface();
			mCaptionInfoFullSeg = null;
		}
		if( mCaptionInfoOneSeg != null ) {
			mCaptionInfoOneSeg.ReleaseOutputSurface();
			mCaptionInfoOneSeg = null;
		}
		if( mCaptionInfoTestSuper != null ) {
			mCaptionInfoTestSuper.ReleaseOutputSurface();
			mCaptionInfoTestSuper = null;
		}
	}

	//////////////////////////////////////////////////
	//  output interface
	//////////////////////////////////////////////////
	
	/**
	 * set video output
	 *
	 * @param message
	 */
	public Message SetVideoOutput( Message message ) {
		// arg1 is a component tag passed straight to the control interface to choose among several
		// video elementary streams; no reply is produced.
		int component = message.arg1;
		Logger.d("SetVideoOutput component=" + component);
		mControlInterface.setPlayEsComponentTagOnMultiVideoEs(component);
		
		return null;
	}
	
	/**
	 * set video output position
	 *
	 * @param message
	 */
	public Message SetVideoOutputPosition( Message message ) {
		// Picks the stored info for the requested segment so the new parcel can be compared with
		// it. When the reported surface hash is unchanged, the parcel's own surface is released
		// and the stored one reused.
		VideoOutputInfo oldInfo;
		
		Bundle b = message.getData();
		b.setClassLoader(mContext.getClassLoader());
		
		// Missing isOneseg means fullseg here, unlike SetBmlOutputPosition where it defaults to
		// oneseg.
		boolean isOnesegBoolean = b.getBoolean("isOneseg", false);
		int isOneseg = (isOnesegBoolean ? 1 : 0);

		VideoOutputInfo tmpInfo = b.getParcelable("VideoOutputInfo");
		
		if (isOneseg == 1) {
			oldInfo = mVideoInfoForOneSeg;
		} else {	
			oldInfo = mVideoInfoForFullSeg;
		}

		//check update or not
		int newHash = tmpInfo.GetOutputSurfaceHash();
		
		// Surfaces match only if a previous info exists and reports the same hash; with no
		// previous info the new surface is always taken as new.
		boolean surfaceIsSame = (oldInfo != null && oldInfo.GetOutputSurfaceHash() == newHash);

		if (surfaceIsSame) {
			// 新しく送るhashCodeと前回のOutputSurfaceが同じ場合は、以前の物を使う。
			Logger.d("surface is same as before");
			// The new parcel's surface is dropped and replaced by the stored one, so the later
			// release of the old info must be skipped or the surface now in use would be freed.
			tmpInfo.ReleaseOutputSurface();
			tmpInfo.SetSurface(oldInfo.GetOutputSurface(), newHash);
		}
		
		Surface surface	= tmpInfo.GetOutputSurface();
		Rect	inputCrop  = tmpInfo.GetInputCrop();
		Rect	outputCrop = tmpInfo.GetOutputCrop();
		Rect	rect	   = tmpInfo.GetRect();
		int	 rotation   = tmpInfo.GetRotation();

		Logger.d("in: isOneseg=" + (isOneseg==1) + ", surface=" + surface);
		// Held while the decoder gets the new position so an ARIB worker cannot interleave its own
		// setVideoOutputPosition or mute calls.
		synchronized(mAVControlState){
			mControlInterface.setVideoOutputPosition( surface, inputCrop, rect, outputCrop, rotation, isOneseg==1 ? true : false );

			if( isOneseg == 1 ) { // 1seg
				if( mVideoInfoForOneSeg != null ) {
					// The previous surface is released only when it differs from the one now
					// installed in tmpInfo.
					if (!surfaceIsSame) {
						mVideoInfoForOneSeg.ReleaseOutputSurface();
					}
					mVideoInfoForOneSeg = null;
				}
				mVideoInfoForOneSeg = tmpInfo;
			} else { // 12seg
				mControlInterface.setVideoOutputPosition(surface, inputCrop, rect, outputCrop, rotation, isOneseg==1 ? true : false);
				if( mVideoInfoForFullSeg != null ) {
					if (!surfaceIsSame) {
						mVideoInfoForFullSeg.ReleaseOutputSurface();
					}
					mVideoInfoForFullSeg = null;
				}
				mVideoInfoForFullSeg = tmpInfo;
			}
			Logger.d("reset Arib Error Occuring. call Arib Error UnsetMute. isOneseg(" + (isOneseg==1) + ")");
			// A new output position ends any ARIB error handling for that segment: audio is
			// unmuted (index 0 for oneseg, 1 for fullseg) and the error flag is cleared, so the
			// next error occurrence again switches decoding off.
			mControlInterface.setMute(false, isOneseg==1 ? 0 : 1);
			if(isOneseg==1) {
				mIsAribErrorOccurring_Oneseg = false;
			}else {
				mIsAribErrorOccurring_Fullseg = false;
			}
		}
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_VIDEO_OUTPUT_POSITION); //SetVideoOutputPosition
		// Reply: arg1 is 1 when a surface was set and 0 for a null surface, arg2 repeats the
		// segment (1 oneseg, 0 fullseg).
		resultmessage.arg1 = (surface == null ? 0 : 1);
		resultmessage.arg2 = isOneseg;
		Logger.d("out: isOneseg="+ (isOneseg==1) + ", surface="+surface);
		return resultmessage;
	}

	/**
	 * set bml output position
	 */
	public Message SetBmlOutputPosition( Message message ) {
		// Same surface reuse scheme as SetVideoOutputPosition, but for the BML plane, without
		// mAVControlState and without touching mute or ARIB state.
		VideoOutputInfo oldInfo;
		
		Bundle b = message.getData();
		b.setClassLoader(mContext.getClassLoader());
				
		// A missing isOneseg flag is read as oneseg for BML output.
		boolean isOnesegBoolean = b.getBoolean("isOneseg", true);
		int isOneseg = (isOnesegBoolean ? 1 : 0);

		VideoOutputInfo tmpInfo = b.getParcelable("VideoOutputInfo");
		
		if (isOneseg == 1) {
			oldInfo = mBmlInfoForOneSeg;
		} else {
			oldInfo = mBmlInfoForFullSeg;
		}

		//check update or not
		int newHash = tmpInfo.GetOutputSurfaceHash();
		boolean surfaceIsSame = (oldInfo != null && oldInfo.GetOutputSurfaceHash() == newHash);

		if (surfaceIsSame) {
			// 新しく送るhashCodeと前回のOutputSurfaceが同じ場合は、以前の物を使う。
			Logger.d("surface is same as before");
			tmpInfo.ReleaseOutputSurface();
			tmpInfo.SetSurface(oldInfo.GetOutputSurface(), newHash);
		}
		
		Surface surface	= tmpInfo.GetOutputSurface();
		Rect	inputCrop  = tmpInfo.GetInputCrop();
		Rect	outputCrop = tmpInfo.GetOutputCrop();
		Rect	rect	   = tmpInfo.GetRect();
		int	 rotation   = tmpInfo.GetRotation();

		Logger.d("in: isOneseg="+(isOneseg==1)+", surface="+surface);
		// The decoder is updated before the stored info is swapped, so the old surface is still
		// valid while the control interface switches away from it.
		mControlInterface.setBmlOutputPosition(surface, inputCrop, rect, outputCrop, rotation, isOneseg==1 ? true : false);

		if (isOneseg == 1) { // 1seg
			if( mBmlInfoForOneSeg != null ) {
				if (!surfaceIsSame) {
					mBmlInfoForOneSeg.ReleaseOutputSurface();
				}
				mBmlInfoForOneSeg = null;
			}
			mBmlInfoForOneSeg = tmpInfo;
		} else {
			if( mBmlInfoForFullSeg != null ) {
				if (!surfaceIsSame) {
					mBmlInfoForFullSeg.ReleaseOutputSurface();
				}
				mBmlInfoForFullSeg = null;
			}
			mBmlInfoForFullSeg = tmpInfo;
		}

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_BML_OUTPUT_POSITION); //SetBmlOutputPosition
		resultmessage.arg1 = (surface == null ? 0 : 1);
		resultmessage.arg2 = isOneseg;
		Logger.d("out: isOneseg="+ (isOneseg==1) + ", surface="+surface);
		return resultmessage;
	}

	/**
	 * set bml TvLink registration
	 *   Message.arg1: EventId
	 *   Message.arg2: 連携情報の不採用(0) or 採用(1)
	 */
	public Message SetBmlTvLinkRegistration( Message message ) {
		// Answers a pending TV link registration: arg2 0 deletes the row with _id equal to arg1,
		// any other value marks it available. The row was inserted with available 0 by
		// notifyBmlTvLinkInfoCallback.
		Logger.d("LOCK START mTvLinkState");
		synchronized(mTvLinkState) {
			int id = message.arg1;
			int select = message.arg2;
			Uri uri = AirTunerDBTable.TvLink.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
			// The id is an int, so concatenating it yields a plain numeric comparison such as "_id
			// == 12".
			String where = "_id == " + id;
			ContentProviderClientUtility cProvider = new ContentProviderClientUtility(mContext);
			int registration;

			if (select == 0) {
				// 不採用
				cProvider.delete(uri, where, null);
				registration = 0;
			} else {
				// 採用(availableを1に更新)
				ContentValues updateValues = new ContentValues();
				updateValues.put("available", 1);
				cProvider.update(uri, updateValues, where, null);
				registration = 1;			
			}
	
			// The library is answered only while a notification is still waiting, and each answer
			// consumes one; a duplicate link that was already rejected in the callback never
			// raised this count.
			if (mBmlTvLinkNotifyCount > 0) {
				// Notify回数を減らす
				mBmlTvLinkNotifyCount--;
				mControlInterface.setBmlTvLinkRegistration(registration);
			}
		}
		Logger.d("LOCK END mTvLinkState");

		return null;
	}

	/**
	 * Delete tvlink list
	 *   CC  Message.arg1: EventId
	 *   MMI Message.getData().getIntArray("bml_delete_tv_link_list_id"); 
	 */
	public Message DeleteTvLinkList( Message message ) {
		// Deletes the rows whose _id values arrive in the bml_delete_tv_link_list_id array; the
		// reply carries arg1 as the event id and arg2 as 0 after deleting or 1 for an empty list.
		Logger.d("LOCK START mTvLinkState");
		synchronized(mTvLinkState) {
			int eventId = message.arg1;
			// The Bundle must contain this array; without it getIntArray gives null and reading
			// its length throws.
			int[] deleteIdList = message.getData().getIntArray("bml_delete_tv_link_list_id");
			int numOfSelectTvLink = deleteIdList.length;

			Logger.d("DeleteTvLinkList: eventId="+eventId+", list num="+numOfSelectTvLink);

			Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.DELETE_TV_LINK_LIST);
			resultmessage.arg1 = eventId;

			// An empty list is answered with arg2 1 and no table access.
			if (numOfSelectTvLink <= 0) {
				resultmessage.arg2 = 1;
				Logger.d("LOCK END1 mTvLinkState");
				return resultmessage;
			}

			String where = "";
			String[] deleteTvLinkId = new String[numOfSelectTvLink];

			// Builds one placeholder per id joined by OR; three ids give "_id == ? OR _id == ? OR
			// _id == ?" with the ids as strings in the same order.
			for(int i=0; i<numOfSelectTvLink-1; i++) {
				where += "_id == ? OR ";
				deleteTvLinkId[i] = Integer.toString(deleteIdList[i]);
			}
			where += "_id == ?";
			deleteTvLinkId[numOfSelectTvLink-1] = Integer.toString(deleteIdList[numOfSelectTvLink-1]);

			Uri uri = AirTunerDBTable.TvLink.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
			ContentProviderClientUtility cProvider = new ContentProviderClientUtility(mContext);
			// Values are bound through selection arguments, so only the placeholder text is
			// concatenated.
			cProvider.delete(uri, where, deleteTvLinkId);
			resultmessage.arg2 = 0;
			Logger.d("LOCK END2 mTvLinkState");
			return resultmessage;
		}
	}

	/**
	 * set bml action from TvLink
	 *   Message.arg1: EventId
	 */
	public Message SetBmlActionFromTvLink( Message message ) {
		// Looks up the TV link row with _id equal to arg1 and hands its link type, destination
		// URI, network, service and affiliation to the library, with arg2 passed through as the
		// error value. Nothing is sent to the library when the query fails or finds no row.
		int eventId = message.arg1;
		int error   = message.arg2;
		Uri uri = AirTunerDBTable.TvLink.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
		String where = "_id == " + eventId;
		String projection[] = new String[] {"cproBMtype",
											"dstUri",
											"networkID",
											"serviceID",
											"affiliationId"
		};
		Cursor c = null;
		int cproBMtype = 0, serviceId = 0, networkId = 0;
		String dstUri = "", affiliationId="00";

		ContentProviderClientUtility cProvider = new ContentProviderClientUtility(mContext);
		try {
			// A query exception is only printed; the cursor then stays null and the method returns
			// through the null check below.
			c = cProvider.query(uri, projection, where, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == c) {
			LoggerRTM.e("out. cursor == null");
			return null;
		}

		if (0 == c.getCount() ) {
			// 対象データ無し
			c.close();
			LoggerRTM.e("out. count == 0");
			return null;
		} else {
			// 対象データあり
			c.moveToLast(); // last row

			// cproBMtype
			cproBMtype = c.getInt(0);
	
			// dstUri
			dstUri = c.getString(1);
			
			// networkId
			networkId = c.getInt(2);
	
			// serviceID
			serviceId = c.getInt(3);

			// Columns are read by position, so their order must match the projection array above.
			affiliationId = c.getString(4);
		}	

		c.close();
		// The last argument false marks this as a TV link action rather than an accepted
		// CproUnlink.
		mControlInterface.setBmlActionFromTvLink(error, cproBMtype, dstUri, networkId, serviceId, affiliationId, false);

		return null; // intentionaly
	}

	/**
	 * set bml Action From CproUnlink
	 *   Message.arg1: True or False
	 *   Message.arg2: error
	 */
	public Message SetBmlActionFromCproUnlink( Message message ){
		// arg1 non-zero means the unlink was accepted; the URL is read from the Bundle only when
		// arg2 reports no error, otherwise an empty string is passed.
		boolean isAccept = (message.arg1 != 0);
		int error = message.arg2;
		
		int cproBMtype = BmlType.TvLinkType.CPROUNLINK.getValue();
		String dstUri = (error == 0 )? message.getData().getString(BML_CPRO_UNLINK_URL): "";
				
		// Network and service are 0 and affiliation "00" because an unlink carries no channel; the
		// same library entry point as SetBmlActionFromTvLink is used.
		mControlInterface.setBmlActionFromTvLink(error, cproBMtype, dstUri, 0, 0, "00", isAccept);

		return null; // intentionaly
	}

	/**
	 * set bml confirm
	 */
	public Message SetBmlConfirm( Message message ) {
		// arg1 is the event id of the confirmation and arg2 the answer, any non-zero value meaning
		// confirmed.
		int event_id = message.arg1;
		boolean confirm = (message.arg2 == 0 ? false : true);

		Logger.d("SetBmlConfirm: eventId="+event_id+ "confirm=" + confirm );
		mControlInterface.setBmlConfirm(event_id, confirm);
		return null;
	}

	/**
	 * set bml current position
	 */
	public Message SetBmlCurrentPosition( Message message ) {		
		// arg2 0 means the client obtained a position: arg1 is the positioning method and the
		// string array holds the position fields.
		if(message.arg2 == 0) {
			int mode = message.arg1;
			String[] strPositionInfo = message.getData().getStringArray(BML_CURRENT_POSITOIN);
			// The logging reads four entries, so the array must hold at least four strings.
			Logger.d("SetBmlCurrentPosition: positioningMethod=" + mode + ", " + strPositionInfo[0] + ", " + strPositionInfo[1] +
					", " + strPositionInfo[2] + ", " + strPositionInfo[3]);
			mControlInterface.setBmlCurrentPosition(mode, strPositionInfo, true);
		} else {
			// On failure four empty strings, method 0 and false tell the library no position is
			// available.
			String[] strPositionInfo = {"", "", "", ""};
			Logger.d("SetBmlCurrentPosition: Failed to get current position");
			mControlInterface.setBmlCurrentPosition(0, strPositionInfo, false);
		}
		return null;
	}

	/**
	 * set bml input text
	 */
	public Message SetBmlInputText( Message message ) {
		// Forwards the text typed by the user for an open input-text request; null is passed on if
		// the key is absent.
		String text = message.getData().getString(BML_INPUT_TEXT_STRING);
		Logger.d("SetBmlInputText: text="+ text);
		mControlInterface.setBmlInputText(text);
		return null;
	}

	/**
	 * set bml Authorization info
	 *   Message.arg1 = 0(cancel), 1(ok)
	 */
	public Message SetBmlAuthorization( Message message ) {
		// arg1 0 cancels and sends false with null credentials; any other value sends true with
		// the user name and password from the Bundle.
		boolean authentication = false;
		String username = null;
		String password = null;

		if(message.arg1 != 0) {
			authentication = true;
			username = message.getData().getString(BML_AUTHORIZATION_USERNAME);
			password = message.getData().getString(BML_AUTHORIZATION_PASSWORD);
		}
		Logger.d("SetBmlAuthorization isEnabled="+ authentication + ", username="+username);
		mControlInterface.setBmlAuthorization(authentication, username, password);

		return null;
	}

	/**
	 * request Bml Data Receiving Status
	 *  Message.rep.arg1 = bool(data receiving)
	 *  Message.rep.arg2 = bool(oneseg)
	 * 
	 */
	public Message IsBmlDataReceiving(Message message){
		Logger.d("in");

		// The library returns a pair: index 0 is whether BML data is being received, index 1
		// whether it is oneseg. A null result gives no reply.
		boolean[] result = mControlInterface.isBmlDataReceiving();

		if (null == result) {
			return null;
		}

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.IS_BML_DATA_RECEIVING); //IsBmlDataReceiving
		resultmessage.arg1 = (result[0] ? 1 : 0);
		resultmessage.arg2 = (result[1] ? 1 : 0);
		Logger.d("out, isDataReceiving="+ result[0] + " isOneseg=" + result[1]);
		
		return resultmessage;
	}

	/**
	 * request to set audio output
	 *
	 * @param message
	 */
	public Message SetAudioOutput(Message message) {
		// arg1 is a component tag selecting one of several audio elementary streams; no reply is
		// produced.
		int component = message.arg1;
		Logger.d("SetAudioOutput component= " + component);
		mControlInterface.setPlayEsComponentTagOnMultiAudioEs(component);
		return null;
	}
	
	/**
	 * request to set audio multiplex
	 * @param message
	 */
	public Message SetAudioMultiplex(Message message){
		
		// MAIN plays the left channel on both sides, SUB the right channel, and every other value,
		// including MAIN_AND_SUB, plays both.
		AudioMultiplexType audioMultiplexType = AudioMultiplexType.fromValue(message.arg1);
		
		if(audioMultiplexType == AudioMultiplexType.MAIN){
			mControlInterface.setDualMonoMode(DualMonoPlayMode_t.PLAY_LL);
		}
		else if(audioMultiplexType == AudioMultiplexType.SUB){
			mControlInterface.setDualMonoMode(DualMonoPlayMode_t.PLAY_RR);
		}
		else{ //MAIN_AND_SUB
			mControlInterface.setDualMonoMode(DualMonoPlayMode_t.PLAY_LR);
		}

		return null;
	}

	/**
	 * set subtitle output position
	 */
	public Message SetSubtitleOutputPosition( Message message ) {
		// Same surface reuse scheme as SetVideoOutputPosition for the subtitle plane; arg1 exactly
		// 1 selects oneseg and any other value fullseg.
		CaptionInfo oldInfo;
		int isOneseg = (message.arg1 == 1 ? 1 : 0);
		
		Bundle b = message.getData();
		b.setClassLoader(mContext.getClassLoader());
		CaptionInfo tmpInfo = b.getParcelable("CaptionInfo");

		if (isOneseg == 1) {
			oldInfo = mCaptionInfoOneSeg;
		} else {
			oldInfo = mCaptionInfoFullSeg;
		}
		//check update or not
		int newHash = tmpInfo.GetOutputSurfaceHash();
		boolean surfaceIsSame = (oldInfo != null && oldInfo.GetOutputSurfaceHash() == newHash);

		if (surfaceIsSame) {
			// 新しく送るhashCodeと前回のOutputSurfaceが同じ場合は、以前の物を使う。
			Logger.d("surface is same as before");
			tmpInfo.ReleaseOutputSurface();
			tmpInfo.SetSurface(oldInfo.GetOutputSurface(), newHash);
		}
		
		Surface surface = tmpInfo.GetOutputSurface();
		Rect rect = tmpInfo.GetRect();
		// The layout carried in the parcel is converted to the library's CaptionLayoutT before it
		// is passed on.
		CaptionLayoutT captionLayout = tmpInfo.GetCaptionLayout().toCaptionLayoutT();

		Logger.d("in: isOneseg=" + (isOneseg==1) + ", surface="+surface);
		
		if( isOneseg == 1 ) { // 1seg
			// Only the oneseg call carries the background colour and its empty-colour value from
			// the parcel; the fullseg call takes position and layout only.
			mControlInterface.setOnesegSubtitleOutputPosition(surface, rect, captionLayout, tmpInfo.GetBackgroundColor(), tmpInfo.GetBackgroundColorEmpty());
			if( mCaptionInfoOneSeg != null ) {
				if (!surfaceIsSame) {
					mCaptionInfoOneSeg.ReleaseOutputSurface();
				}
				mCaptionInfoOneSeg = null;
			}
			mCaptionInfoOneSeg = tmpInfo;
		} else { // 12seg
			mControlInterface.setFullsegSubtitleOutputPosition(surface, rect, captionLayout);
			if( mCaptionInfoFullSeg != null ) {
				if (!surfaceIsSame) {
					mCaptionInfoFullSeg.ReleaseOutputSurface();
				}
				mCaptionInfoFullSeg = null;
			}
			mCaptionInfoFullSeg = tmpInfo;
		}

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_SUBTITLE_OUTPUT_POSITION); //SetSubtitleOutputPosition
		resultmessage.arg1 = (surface==null ? 0 : 1);
		resultmessage.arg2 = isOneseg;
		Logger.d("out: isOneseg="+ (isOneseg==1) + ", surface="+surface);
		return resultmessage;
	}
	
	/**
	 * set subtitle output
	 */
	public Message SetSubtitleOutput(Message message){
		// arg1 0 turns subtitles off (setting 0); arg1 1 selects setting 1 for the first language
		// or 2 for the second. Any other arg1 changes nothing, and an unsupported language with
		// arg1 1 is only logged.
		int isOnScreen = message.arg1;
		OutputLanguage selectedLanguage = OutputLanguage.fromValue(message.arg2);
		
		if(isOnScreen == 0){
			mControlInterface.setSubtitleSetting(0);
		} else if(isOnScreen == 1){
			switch(selectedLanguage){
				case FIRST_LANGUAGE: {
					mControlInterface.setSubtitleSetting(1);
					break;
				}
				case SECOND_LANGUAGE: {
					mControlInterface.setSubtitleSetting(2);
					break;
				}
				default: {
					LoggerRTM.e("SetSubtitleOutput unsupported language " + selectedLanguage.name());
					break;
				}
			}
		}

		return null;
	}
	
	/**
	 * set testsuper output
	 */
	public Message SetTextsuperOutput(Message message){
		// Same mapping as SetSubtitleOutput, applied to the text-super setting.
		int isOnScreen= message.arg1;
		OutputLanguage selectedLanguage = OutputLanguage.fromValue(message.arg2);
	
		if(isOnScreen == 0){
			mControlInterface.setTextSuperSetting(0);
		} else if(isOnScreen == 1){
			switch(selectedLanguage){
				case FIRST_LANGUAGE: {
					mControlInterface.setTextSuperSetting(1);
					break;
				}
				case SECOND_LANGUAGE: {
					mControlInterface.setTextSuperSetting(2);
					break;
				}
				default: {
					LoggerRTM.e("SetTextsuperOutput unsupported language " + selectedLanguage.name());
					break;
				}
			}
		}

		return null;
	}
	
	/** 
	 * set testsuper output position
	 */
	public Message SetTextsuperOutputPosition(Message message){
		// Text super has a single stored info, fullseg only, with the same surface reuse rule as
		// the other planes; the reply's arg2 is always 0.
		Bundle b = message.getData();
		b.setClassLoader(mContext.getClassLoader());
		CaptionInfo tmpInfo = b.getParcelable("CaptionInfo");
		//check update or not
		int newHash = tmpInfo.GetOutputSurfaceHash();
		boolean surfaceIsSame = (mCaptionInfoTestSuper != null && mCaptionInfoTestSuper.GetOutputSurfaceHash() == newHash);

		if (surfaceIsSame) {
			// 新しく送るhashCodeと前回のOutputSurfaceが同じ場合は、以前の物を使う。
			Logger.d("surface is same as before");
			tmpInfo.ReleaseOutputSurface();
			tmpInfo.SetSurface(mCaptionInfoTestSuper.GetOutputSurface(), newHash);
		}
		
		Surface surface = tmpInfo.GetOutputSurface();
		Rect rect = tmpInfo.GetRect();
		CaptionLayoutT captionLayout = tmpInfo.GetCaptionLayout().toCaptionLayoutT();

		Logger.d("in: surface="+surface);
		
		mControlInterface.setFullsegTextSuperOutputPosition(surface, rect, captionLayout);
		if( mCaptionInfoTestSuper != null ) {
			if (!surfaceIsSame) {
				mCaptionInfoTestSuper.ReleaseOutputSurface();
			}
			mCaptionInfoTestSuper = null;
		}
		mCaptionInfoTestSuper = tmpInfo;

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_TEXTSUPER_OUTPUT_POSITION); //SetTextsuperOutputPosition
		resultmessage.arg1 = (surface==null ? 0 : 1);
		resultmessage.arg2 = 0;
		Logger.d("out: surface="+surface);
		return resultmessage;
	}

	/**
	 * get Subtitle of OneSeg
	 * @param message
	 * @return CaptionNotifyInfo
	 */
	public Message GetSubtitleOfOneSeg(Message message){
		// Replies with the library's current oneseg subtitle information under the
		// CaptionNotifyInfo key; the request contents are ignored.
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.GET_SUBTITLE_ONESEG_INFO);

		CaptionNotifyInfo captionInfo = mControlInterface.getSubtitleInfoOfOneseg();

		Bundle b = resultmessage.getData();
		b.putParcelable("CaptionNotifyInfo", captionInfo);

		return resultmessage;
	}
	
	/**
	 * get Subtitle of FullSeg
	 * @param message
	 * @return CaptionNotifyInfo
	 */
	public Message GetSubtitleOfFullSeg(Message message){
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.GET_SUBTITLE_FULLSEG_INFO);
		
		CaptionNotifyInfo captionInfo = mControlInterface.getSubtitleInfoOfFullseg();

		Bundle b = resultmessage.getData();
		b.putParcelable("CaptionNotifyInfo", captionInfo);
		
		return resultmessage;
	}
	
	
	/**
	 * get Testsuper of FullSeg(1 Seg is not supported)
	 * @param message
	 * @return CaptionNotifyInfo
	 */
	public Message GetTextSuperOfFullSeg(Message message){
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.GET_TEXTSUPER_INFO);
		
		CaptionNotifyInfo captionInfo = mControlInterface.getTextSuperInfoOfFullseg();

		Bundle b = resultmessage.getData();
		b.putParcelable("CaptionNotifyInfo", captionInfo);
		
		return resultmessage;
	}

	/**
	 * request set segment state
	 *  Message.arg1 to the SegmentState, 
	 *			  Message.arg2 = 0(auto) or 1(manual)
	 *			  Message.rep.arg1=result(0:success)
	 *
	 * @param message
	 */
	public Message SetSegmentChange( Message message ) {
		// arg1 is converted to a SegmentState and arg2 non-zero means manual mode.
		SegmentState segmentState = SegmentState.getSegmentType(message.arg1);	//SetSegmentChange
		boolean segmentMode = (message.arg2 == 0 ? false : true);
		Logger.d("SetSegmentChange: segment state=" + segmentState + ", mode(" +  (segmentMode ? "Manual)" : "Auto)"));

		// 録画中の場合はFullSegOffにはしない
		if (TunerStateManager.getReservationReqInfo() != null && !LocalTunerLibString.isPreviewRecord()) {
			// While a reservation is recorded and the recording is not a preview, a request to
			// switch fullseg decoding off becomes a request to keep it on, so the recording keeps
			// its stream.
			if (segmentState == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF) {
				Logger.d("recording not SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF");
				segmentState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON;
			}
		}
		
		// A result of 0 means the change was accepted; only then is the new segment state recorded
		// with LT_DEVICE_CONNECT.
		int resultOfSegmentChange = mControlInterface.setSegmentChange(segmentState, segmentMode);
		Logger.d("setSegmentChange ret = " + resultOfSegmentChange);
		
		if (resultOfSegmentChange == 0) {
			// add LT_DEVICE_CONNECT with the new segment state to Tuner state.
			TunerStateManager.add(TunerStateManager.TunerState.LT_DEVICE_CONNECT, segmentState);
		}

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_SEGMENT_CHANGE); //SetSegmentChange result
		resultmessage.arg1 = resultOfSegmentChange;
		// The reply reports the state actually requested, which differs from arg1 when the
		// recording rule above replaced it.
		resultmessage.arg2 = segmentState.getValue();

		return resultmessage;
	}

	/**
	 * set mute
	 *
	 * @param message
	 */
	public Message SetMute( Message message ) {
		// arg1 0 or 2 unmutes with volume 1; any other value mutes with volume 0. For example arg1
		// 1 mutes, arg1 2 unmutes, and arg1 0 unmutes.
		boolean setMute;
		float osMuteVol;

		if ((message.arg1 != 0) && (message.arg1 != 2)) {
			setMute   = true;
			osMuteVol = 0;
		} else {
			setMute   = false;
			osMuteVol = 1;
		}

		// The flag given to the control interface is this value, true for every arg1 except 0.
		boolean isPrimary = (message.arg1 == 0 ? false : true);

		Logger.d("in: mute=" + message.arg1 );
		// set mMuteFlag
		synchronized(mMuteState) {
			// Written under mMuteState so notifySoundPlayCallback reads a consistent value before
			// starting a ROM sound.
			mIsMute = setMute;
		}

		int result = 0;
		// Under mAVControlState so this mute call cannot interleave with the mute calls made by
		// SetVideoOutputPosition and the ARIB worker.
		synchronized(mAVControlState){
			if (setMute == true) { // mute
				// stop registered sound
				stopRomSound();
			} 
			
			synchronized( mMediaPlayerSync ) {
				if( mMediaPlayer != null ) {
					mMediaPlayer.setVolume(osMuteVol, osMuteVol);
				}
			}
	
			// The library's return code becomes the reply's arg1.
			result = mControlInterface.setMute(isPrimary, 2);
			
		}
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_MUTE);
		resultmessage.arg1 = result;
		Logger.d("out");
		return resultmessage;
	}
	
	/**
	 * arg1 is passed to the control interface unchanged; no reply is produced.
	 */
	public Message SetAudioDelay( Message message ) {
		mControlInterface.setAudioDelay(message.arg1);
		return null;
	}

	/**
	 * set property
	 *
	 * @param message
	 */
	public Message SetProperty( Message message ) {
		// The reply starts with arg1 -1 so every early return for a missing message, Bundle, name
		// or value reports failure.
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_PROPERTY);
		resultmessage.arg1 = -1;
		if (message == null) {
			Logger.v("request == null");
			return resultmessage;
		}
		Bundle b = message.getData();
		if (b == null) {
			Logger.v("bundle == null");
			return resultmessage;
		}
		String name = b.getString(PROPERTY_SET_NAME);
		String value = b.getString(PROPERTY_SET_VALUE);
		if (name == null || value == null) {
			Logger.v("name == null || value == null");
			return resultmessage;
		}
		// The local tuner library is loaded before the property is set.
		mControlInterface.loadLibrary(SourceTypeT.LOCAL_TUNER);
		Logger.d("SetProperty: name=" + name + ", value=" + value );
		resultmessage.arg1 = mControlInterface.PropertySet(name, value);

		// 追加Broadcast
		String action = b.getString(PROPERTY_SET_ACTION);
		// The property result is kept even when no broadcast action is given; the broadcast is an
		// optional extra step.
		if (action == null) {
			Logger.v("action == null");
			return resultmessage;
		}
		Intent intent = new Intent(action);
		String extra[] = b.getStringArray(PROPERTY_SET_EXTRA);
		if (extra != null) {
			// Extras are read as key, value pairs; an odd final key has no value and is dropped,
			// so ["a","1","b"] adds only a=1.
			for (int i=0; i<extra.length; i++) {
				String key = extra[i];
				i++;
				if (i < extra.length) {
					String val = extra[i];
					intent.putExtra(key, val);
				}
			}
		}
		mContext.sendBroadcast(intent);
		Logger.v("sendBroadcast() intent: " + intent);

		return resultmessage;
	}

	/**
	 * set AudioStereo mode
	 * @param message
	 */
	public Message SetAudioStereoMode(Message message){

		// arg1 is passed unchanged as the stereo mode; no reply is produced.
		int stereo_mode = message.arg1;
		Logger.d("SetAudioStereoMode stereo_mode="+stereo_mode);
		mControlInterface.setAudioStereoMode(stereo_mode);
		return null; // no message.
	}

	/** 
	 * set Movie Quality Improvement
	 * Message.arg1 Quality Improvement method
	 * Message.arg2 Quality Improvement quality */
	public Message SetMovieQualityImprovement(Message message){
		// arg1 is the improvement method and arg2 its level, both passed unchanged.
		int algo = message.arg1;
		int level = message.arg2;

		mControlInterface.setMovieQualityImprovement(algo, level);
		return null; // no message.
	}

	//////////////////////////////////////////////////
	//  callbacks
	//////////////////////////////////////////////////
	
	/**
	 * notify Stream Status Callback
	 */
	@Override
	public void notifyStreamStatusCallback(NotifyStreamStatus notifyStreamStatus) {
		// Maps each stream status type to one outgoing Message; types that produce no Message,
		// such as SD_CARD_INFO or an unknown caption main code, end with only a log line.
		LoggerRTM.i("in. type:%s mainCode:%s action:%s isOneseg:%s codeList:%s",
				notifyStreamStatus.getInfoType(),
				notifyStreamStatus.getMainCode(),
				notifyStreamStatus.getAction(),
				notifyStreamStatus.getIsOneSeg(),
				notifyStreamStatus.getCodeList());

		Message message = null;

		switch( notifyStreamStatus.getInfoType() ) {
		case FIRST_FRAME_DISPLAYED:	 // first frame
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_FIRST_FRAME_DISPLAYED); //VideoPlayback
			message.arg1 = (notifyStreamStatus.getIsOneSeg() ? 1 : 0);
			break;
		case VIDEO_ASPECTRATIO_CHANGED: // resolution change
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_VIDEO_ASPECTRATIO_CHANGED); //VideoPlayback
			// Only VIDEO_ASPECTRATIO_4x3 reports 4:3; every other main code is reported as 16:9.
			if( notifyStreamStatus.getMainCode() == MainCode_T.VIDEO_ASPECTRATIO_4x3 ) {
				message.arg1 = AspectRatioType.ASPECT_RATIO_4x3.toValue();
			} else {
				message.arg1 = AspectRatioType.ASPECT_RATIO_16x9.toValue();
			}
			message.getData().putBoolean("IsOneSeg", notifyStreamStatus.getIsOneSeg());
			break;
		case CAPTION_INFO_CHANGED:
			switch(notifyStreamStatus.getMainCode()) {
			case CAPTION_TYPE_FULLSEG_SUBTITLE:
				message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_SUBTITLE_FULLSEG_INFO); //CaptionPlayback
				// These caption branches read codeList[0], so the list must contain at least one
				// entry.
				message.arg1 = notifyStreamStatus.getCodeList()[0];
				break;
			case CAPTION_TYPE_FULLSEG_TEXTSUPER:
				message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_TEXTSUPER_INFO); //CaptionPlayback
				message.arg1 = notifyStreamStatus.getCodeList()[0];
				break;
			case CAPTION_TYPE_ONESEG_SUBTITLE:
				message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_SUBTITLE_ONESEG_INFO); //CaptionPlayback
				message.arg1 = notifyStreamStatus.getCodeList()[0];
				break;
				default : 
					break;
			}
			break;
		case START_OF_STREAM:
			// start of stream push to service->device.
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_START_OF_STREAM);
			break;
		case END_OF_STREAM:
			// end of stream push to service->device.
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_END_OF_STREAM);
			break;
		case SD_CARD_INFO:
			// Maps the SD card result to a recording stop result; any main code not listed becomes
			// UNKNOWN.
			RecordStopResult result;
			switch (notifyStreamStatus.getMainCode()) {
				case SDET_OK:
					result = RecordStopResult.SUCCESS;
					break;
				case SDET_ERR_IO:
					result = RecordStopResult.SDET_ERR_IO;
					break;
				case SDET_ERR_DISC_FULL:
					result = RecordStopResult.SDET_ERR_DISC_FULL;
					break;
				case SDET_ERR_MAX_FILE_SIZE:
					result = RecordStopResult.SDET_ERR_MAX_FILE_SIZE;
					break;
				case SDET_ERR_COPY_NEVER:
					result = RecordStopResult.SDET_ERR_COPY_NEVER;
					break;
				case SDET_ERR_UNEXPECTED:
					result = RecordStopResult.SDET_ERR_UNEXPECTED;
					break;
				default:
					// unexpected error
					result = RecordStopResult.UNKNOWN;
					break;
			}

			// 録画停止処理中か
			boolean callStopApi = mControlInterface.IsStoppingRecord();
			// 呼ぶ必要がある場合
			if ((result != RecordStopResult.SUCCESS) && (callStopApi == false)) {
				// 処理開始を保存
				mControlInterface.IsStoppingRecord(true);

				// Any non-success result starts a single stop: the stopping flag is set before
				// sending, so later SD card errors during the same stop send nothing more. The
				// stop request goes to the service messenger, not to the device controller.
				Messenger serviceMessanger = mDeviceController.getServiceMessanger();
				Logger.i("batteryLevelChanged and stop record");
				Message sendMessage = Message.obtain(null, AirTunerServiceMessageList.Record.STOP_RECORD); //ErrorStopRecording result
				Bundle data = new Bundle();
				data.putInt("ErrorCode", result.toValue());
				sendMessage.setData(data);
				AirTunerService.sendMessageRetryable(serviceMessanger, sendMessage);
			}
			break;
		case FILE_PLAY_ERROR:
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_FILE_PLAY_ERROR); //FilePlayError
			break;
		case VIDEO_OPEN_ERROR:
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_VIDEO_OPEN_ERROR); //VideoOpenError
			break;
		case CAPTION_EXISTENCE_CHANGED:
			// Unlike CAPTION_INFO_CHANGED, an empty or null code list is rejected before
			// codeList[0] is read.
			MainCode_T mainCode	     = notifyStreamStatus.getMainCode();
			int[]	  notifyCodeList = notifyStreamStatus.getCodeList();

			if ((notifyCodeList == null) ||(notifyCodeList.length == 0)){
				LoggerRTM.e("out. codeList is empty");
				return;
			}
			
			Logger.i("Receive CAPTION_EXISTENCE_CHANGED. mainCode:"+mainCode+", codeList[0] = " + notifyCodeList[0]);
			boolean isSubtitle = true; // check notify of FullSeg Subtitle or TestSuper
			
			//refresh CaptionState
			if (mainCode == MainCode_T.CAPTION_TYPE_FULLSEG_SUBTITLE) {
				// Each main code updates only its own availability field; the others keep their
				// earlier values.
				mCaptionState.isFullSegSubtitleAvailable = notifyCodeList[0];
			}else if (mainCode == MainCode_T.CAPTION_TYPE_FULLSEG_TEXTSUPER) {
				mCaptionState.isFullSegTextSuperAvailable = notifyCodeList[0];
				isSubtitle = false;
			}else if (mainCode == MainCode_T.CAPTION_TYPE_ONESEG_SUBTITLE) {
				mCaptionState.isOneSegSubtitleAvailable = notifyCodeList[0];
			}else {
				// unknown main code.
				LoggerRTM.e("out. unknown mainCode:" + mainCode);
				return;
			}

			// arg1 is 0 for a subtitle and 1 for text super; arg2 is the stored availability for
			// that type and segment.
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_CAPTION_EXISTENCE); // send to mmi
			message.arg1 = (isSubtitle == true? 0 : 1); // 0 = notifySubtitle, 1 = notifyTestSuper
			// Oneseg has no text super, so a oneseg text-super notification reports 0 even though
			// the fullseg text-super field was just updated.
			if (notifyStreamStatus.getIsOneSeg() == true) { // OneSeg
				message.arg2 = (isSubtitle == true? mCaptionState.isOneSegSubtitleAvailable : 0);
				message.getData().putInt("IsOneSeg", 1); // OneSeg
			} else { // FullSeg
				message.arg2 = (isSubtitle == true? mCaptionState.isFullSegSubtitleAvailable : mCaptionState.isFullSegTextSuperAvailable);
				message.getData().putInt("IsOneSeg", 0); // FullSeg
			}
			break;
		case FILE_PLAY_CRYPTO_BIND_ERROR:
			message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_FILE_PLAY_CRYPTO_BIND_ERROR); //FilePlayingCryptoBindError
			break;
		case DONGLE_FIRMWARE_UPDATE_FINISHED:
			message = Message.obtain(null, AirTunerServiceMessageList.Service.NOTIFY_UPDATE_FIRMWARE_COMPLETE); //UpdateProgress
			message.arg1 = 0;
			break;
		case DONGLE_TUNER_ACCESS_ERROR:
			message = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.NOTIFY_DONGLE_TUNER_ACCESS_ERROR); //DongleTunerAccessError
			break;
		}

		// Only a built Message is sent; branches that handled their work directly leave it null.
		if (message != null) {

			mDeviceController.SendMessage(message);
			LoggerRTM.i("out.");
		} else {
			LoggerRTM.i("out. notify = null");
		}

		return;
	}
	
	/**
	 * latest video component tags
	 */
	AtomicReference<int[]> mVideoComponentTags = new AtomicReference<int[]>(new int[0]);
	/**
	 * Forwards the active video component and tag list, then stores a copy of the tags for
	 * getLatestVideoCompoentTags; a null list is stored as an empty array.
	 */
	@Override
	public void notifyVideoComponentCallback(int component, int[] componentTags) {
		Logger.d("notifyVideoComponentCallback " + component);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_VIDEO_COMPONENT_INFO_UPDATED);
		message.arg1 = component;
		// The Bundle gets the list as received, which may be null, while the stored copy never is.
		message.getData().putIntArray("ComponentTags", componentTags);
		if(componentTags != null) {
			mVideoComponentTags.set(Arrays.copyOf(componentTags, componentTags.length));
		} else { //empty
			componentTags = new int[0];
			mVideoComponentTags.set(Arrays.copyOf(componentTags, componentTags.length));
		}
		mDeviceController.SendMessage(message);
	}

	/**
	 * latest audio component tags
	 */
	AtomicReference<int[]> mAudioComponentTags = new AtomicReference<int[]>(new int[0]);
	/**
	 * Same as the video component callback, for audio component tags.
	 */
	@Override
	public void notifyAudioComponentCallback(int component, int[] componentTags) {
		Logger.d("notifyAudioComponentCallback " + component);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_AUDIO_COMPONENT_INFO_UPDATED);
		message.arg1 = component;
		message.getData().putIntArray("ComponentTags", componentTags);
		if(componentTags != null) {
			mAudioComponentTags.set(Arrays.copyOf(componentTags, componentTags.length));
		} else { //empty
			componentTags = new int[0];
			mAudioComponentTags.set(Arrays.copyOf(componentTags, componentTags.length));
		}
		mDeviceController.SendMessage(message);
	}

	/**
	 * Number of TV link notifications sent to the client that still wait for
	 * SetBmlTvLinkRegistration; guarded by mTvLinkState.
	 */
	private int mBmlTvLinkNotifyCount = 0;

	/**
	 * Stores a new TV link offered by the broadcast. An identical row is reported as a duplicate
	 * and rejected at once; otherwise the row is inserted with available 0 and the client is told
	 * its id and whether the table has overflowed.
	 */
	@Override
	public void notifyBmlTvLinkInfoCallback(String title, String uri, String outline, TvLinkType linkType, long expireSinceDue, int ecInfo1, int ecInfo2, String affiliationId) {
		Logger.d("LOCK START mTvLinkState");
		synchronized(mTvLinkState) {
			Logger.d("notifyBmlTvLinkInfoCallback: title="+title+", uri="+uri+", outline="+outline+", type="+linkType+ ", expire="+expireSinceDue+", networkId="+ecInfo1+", serviceId="+ecInfo2+", affiliationId="+affiliationId);
			Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_TV_LINK_REGISTRATION);
			Uri tableUri = AirTunerDBTable.TvLink.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
			int invalidValue = 0;
			int state; // 0: normal, 2: overflow
	
			// call DB api
			String[] projection = {
				"_id"
			};
	
			// Every stored column is compared, so a link differing in any field counts as new.
			String where = "title == ? AND " +
						   "dstUri == ? AND " +
						   "outline == ? AND " +
						   "cproBMtype == ? AND " +
						   "expire == ? AND " +
						   "serviceID == ? AND " +
						   "networkID == ? AND " +
						   "affiliationId == ?"
						   ;
			// The expire value is truncated to int both here and in the insert below, so a stored
			// row matches the same link again.
			String[] selectionArgs = {
				title, uri, outline,
				Integer.toString(linkType.getValue()),
				Integer.toString((int)expireSinceDue),
				Integer.toString(ecInfo2), Integer.toString(ecInfo1), affiliationId
			};
			ContentProviderClientUtility cProvider = new ContentProviderClientUtility(mContext);
			Cursor c = cProvider.query(tableUri, projection, where, selectionArgs, null);
	
			// check same list is exist
			if (c != null) {
				// For a duplicate, arg1 is the existing id and arg2 1, and the library is told 0
				// right away from a new thread so the callback returns without waiting for that
				// call.
				if (c.getCount() > 0) {
					// same list is exist
					c.moveToLast(); // last _id
					int id = c.getInt(0);
					c.close();
					message.arg1 = id;
					message.arg2 = 1; // duplicated
					Logger.d("notifyBmlTvLinkInfoCallback: same list is exist, id="+id+", so this TV Link info is not registerd");
					mDeviceController.SendMessage(message);
					// すでにDBに存在しているため、即時不採用としてよい。
					(new Thread(new Runnable() {
						@Override
						public void run() {
							mControlInterface.setBmlTvLinkRegistration(0);
						}
					}, "PT 4104")).start();
					Logger.d("LOCK END1 mTvLinkState");
					return;
				}
				c.close();
			}
			// データを保存する
			ContentValues values = new ContentValues();
			// New rows start with available 0 until SetBmlTvLinkRegistration accepts or deletes
			// them.
			values.put("available", invalidValue);
			values.put("title", title);
			values.put("dstUri", uri);
			values.put("outline", outline);
			values.put("cproBMtype", linkType.getValue());
			values.put("expire", (int)expireSinceDue);
			values.put("serviceID", ecInfo2);
			values.put("networkID", ecInfo1);
			values.put("affiliationId", affiliationId);
	
			cProvider.insert(tableUri, values);
	
			// Query update data
			// already projection
			c = cProvider.query(tableUri, projection, null, null, null);
			// The whole table is queried and its last row taken as the one just inserted.
			if (null == c) {
				Logger.d("LOCK END2 mTvLinkState");
				LoggerRTM.e("out. cursor == null");
				return;
			}
			int count = c.getCount();
			if (0 == count ) {
				// 対象データ無し
				c.close();
				Logger.d("LOCK END3 mTvLinkState");
				LoggerRTM.e("out. count == 0");
				return;
			} else {
				// 対象データあり
				// input Message arg1,arg2
				c.moveToLast(); // last row
				int id = c.getInt(0);
				message.arg1 = id; // last _id
				// The row count decides the state: up to 50 rows report 0, so 50 rows give 0 and
				// 51 rows give 2.
				if (count <= 50) {
					state = 0; // 通常
				} else {
					state = 2; // Over flow
				}
				message.arg2 = state;
				Logger.d("notifyBmlTvLinkInfoCallback: total count="+count+", last id="+id+", state="+state);
			}
			c.close();
	
			// check how many call back this API. 
			mBmlTvLinkNotifyCount++;
			mDeviceController.SendMessage(message);
		}
		Logger.d("LOCK END4 mTvLinkState");
	}
	
	/**
	 * BML CallBack.
	 */
	@Override
	public void notifyBmlPreviewPositionCallback(int width, int height,
			int p_x, int p_y, int n_x, int n_y, int usedKeyFlag, boolean isOneseg) {
		// The rectangle is built from the corner values as given; width and height travel
		// separately in arg1 and arg2.
		Logger.d("notifyBmlPreviewPosition width="+width+", height="+height+", left="+p_x+", top="+p_y+", right="+n_x+", bottom="+n_y+", usedKeyFlag="+String.format("0x%08X", usedKeyFlag)+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_PREVIEW_POSITION);
		message.arg1  = width;
		message.arg2  = height;
		Rect r = new Rect(p_x, p_y, n_x, n_y);
		message.getData().putParcelable("Rect", r);
		message.getData().putInt(BML_USED_KEY_FLAG, usedKeyFlag);
		message.getData().putBoolean("isOneseg", isOneseg);

		mDeviceController.SendMessage(message);	 // mmi SendMessage
	}
	/**
	 * arg1 is the event id that SetBmlConfirm must return, arg2 the confirm item value.
	 */
	@Override
	public void notifyBmlConfirmCallback( int eventId, ConfirmItem item, boolean flag, boolean isOneseg) {
		Logger.d("notifyBmlConfirmCallback eventId="+eventId+", ConfirmItem="+item+", showFlag="+flag+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CONFIRM);
		message.arg1 = eventId;
		message.arg2 = item.getValue();
		message.getData().putBoolean(BML_CONFIRM_SHOW_FLAG, flag);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlNoteCallback(Note note, boolean showFlag, boolean isOneseg) {
		Logger.d("notifyBmlNoteCallback note="+note+", showFlag="+showFlag+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_NOTE);
		message.arg1 = note.getValue();
		message.arg2  = (showFlag ? 1 : 0);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlMailCallback( String subject, String body, String address) {
		Logger.d("notifyBmlMailCallback subject="+subject+", body="+body+", address: "+address);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_MAIL);
		message.getData().putString(BML_MAIL_SUBJECT, subject);
		message.getData().putString(BML_MAIL_BODY, body);
		message.getData().putString(BML_MAIL_ADDRESS, address);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlResidentAppCallback(String appName, String uri, boolean exitFlag, String[] exInfo, boolean isOneseg) {
		Logger.d("notifyBmlResidentAppCallback appName="+appName+", uri="+uri+", showAV="+exitFlag+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_RESIDENT_APP);
		message.arg1 = (exitFlag ? 1 : 0);
		message.getData().putString(BML_RESIDENT_APP_NAME, appName);
		message.getData().putString(BML_RESIDENT_APP_URI, uri);
		message.getData().putStringArray(BML_RESIDENT_APP_EXINFO, exInfo);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlPhoneCallback(String phoneNumber) {
		Logger.d("notifyBmlPhoneCallback phoneNumber="+phoneNumber);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_PHONE);
		message.getData().putString(BML_PHONE_NUMBER, phoneNumber);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlCurrentPositionCallback( int positioningMethod, boolean isStopped) {
		Logger.d("notifyBmlCurrentPositionCallback positioningMethod="+positioningMethod+" isStopped "+isStopped);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_REQUEST_CURRENT_POSITION);
		message.arg1 = positioningMethod;
		message.getData().putBoolean("isStopped", isStopped);
		mDeviceController.SendMessage(message);
	}

	/**
	 * Forwards an input-text request: arg1 is the character type value, arg2 and the
	 * BML_OPEN_INPUT_TEXT_MAX key carry the size values, and the initial text goes under its own
	 * key.
	 */
	@Override
	public void notifyBmlOpenInputTextCallback(CharType charType, int maxSize, int minSize, String inputTextString, boolean isOneseg) {
		Logger.d("notifyBmlOpenInputTextCallback charType="+charType+", inputType="+maxSize+", maxInputTextSize="+minSize+", firstString="+inputTextString+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_OPEN_INPUT_TEXT);
		message.arg1 = charType.getValue();
		message.arg2 = maxSize;
		message.getData().putInt(BML_OPEN_INPUT_TEXT_MAX, minSize);
		message.getData().putString(BML_OPEN_INPUT_TEXT_FIRST_STRING, inputTextString);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}

	@Override
	public void notifyBmlCloseInputTextCallback( boolean isOneseg) {
		Logger.d("notifyBmlCloseInputTextCallback isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CLOSE_INPUT_TEXT);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlAuthorizationCallback( boolean isOneseg) {
		Logger.d("notifyBmlAuthorizationCallback isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_AUTHORIZATION);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}
	@Override
	public void notifyBmlUpdateVideoPositionCallback(int x, int y, int width, int height, boolean isOneseg) {
		Logger.d("notifyBmlUpdateVideoPositionCallback: x="+x+", y="+y+", w="+width+", h="+height+", isOneseg="+isOneseg);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_UPDATE_VIDEO_POSITION);
		message.arg1 = width;
		message.arg2 = height;
		// Here the rectangle is built from origin and size: x 10 and width 320 give a right edge
		// of 330.
		Rect r = new Rect(x, y, x + width, y + height);
		message.getData().putParcelable("Rect", r);
		message.getData().putBoolean("isOneseg", isOneseg);
		mDeviceController.SendMessage(message);
	}


	// 1.リソースからス読み込みを行う
	private void loadRomSound(final int soundID) {
		// Indexes 0 to 15 load se00 to se15, and indexes 16 to 29 load rom00 to rom13. Any other
		// index or a missing asset loads nothing; an IOException is printed and the index stays
		// unloaded.
		try {
			if((soundID >= 0) && (soundID < mOnesegSounds)) {
				String assetName = "raw/se"+String.format("%02d",soundID)+".ogg";
				AssetFileDescriptor afd = mContext.getAssets().openFd(assetName);
				if( afd != null ) {
					mSoundIDs[soundID]=mSoundPool.load(afd,1);
					// Marked loaded when the load is requested; playback of this first request
					// happens in loadCompleteListener once the pool finishes.
					mSoundIDIsLoaded[soundID] = true;
					afd.close();
				}
			} else if((mOnesegSounds <= soundID) && (soundID < mSoundIDs.length)) {
				String assetName = "raw/rom"+String.format("%02d",soundID-mOnesegSounds)+".ogg";
				AssetFileDescriptor afd = mContext.getAssets().openFd(assetName);
				if( afd != null ) {
					mSoundIDs[soundID]=mSoundPool.load(afd,1);
					mSoundIDIsLoaded[soundID] = true;
					afd.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// ロードの完了
	private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		// Plays the sample whose load just finished: it finds the index whose requested sample ID
		// matches and stores the new stream ID there. The load status is not checked.
		@Override
		public void onLoadComplete(SoundPool soundPool,int sampleId, int status) {
			Logger.d("LOCK START mSoundPool");
			synchronized(mSoundPool) {
				for(int i=0;i<mSoundIDs.length;i++) {
					if (mSoundIDIsLoaded[i] && (sampleId==mSoundIDs[i])) {
						mStreamIDs[i] = mSoundPool.play(mSoundIDs[i], 1, 1, 0, 0, 1);
						break;
					}
				}
			}
			Logger.d("LOCK END mSoundPool");
		}
	};

	/**
	 * Stops every stream that has a non-zero stream ID and resets the slot to 0; used on mute and
	 * on ROM stop requests.
	 */
	private void stopRomSound() {
		Logger.d("LOCK START mSoundPool");
		synchronized(mSoundPool) {
			for(int i=0;i<mSoundIDs.length;i++) {
				if (mStreamIDs[i] != 0) {
					mSoundPool.stop(mStreamIDs[i]);
					mStreamIDs[i] = 0;
				}
			}
		}
		Logger.d("LOCK END mSoundPool");
	}

	/**
	 * type 0 addresses an asset (ROM) sound by id, any other type a file (RAM) sound by path;
	 * fileSave true starts a sound and false stops.
	 */
	@Override
	public void notifySoundPlayCallback(int type, int id, boolean fileSave, String filepath, boolean isOneseg) {
		Logger.d("notifySoundPlayCallback type="+type+", id="+id+", isStart="+fileSave+", filePath="+filepath+", isOneseg="+isOneseg);
		// Every request except a ROM start first resets the file player and deletes its file; a
		// ROM stop also stops all asset streams.
		if( (fileSave != true) || (type != 0) ) {
			Logger.d("LOCK START mMediaPlayer");
			synchronized(mMediaPlayerSync) {
				if( mMediaPlayer != null ) {
					mMediaPlayer.reset();
				}
				if( mPlayingFile != null ) {
					mPlayingFile.delete();
					mPlayingFile = null;
				}
			}
			Logger.d("LOCK END mMediaPlayer");
			if (type==0) {
				stopRomSound();
			}
		}
		if(fileSave == true) {
			if( type != 0 ) {
				// RAM
				try {
					// The file is recorded before preparing, so if prepare or start throws,
					// onCompletion still finds it, deletes it and notifies the library.
					synchronized( mMediaPlayerSync ) {
						mPlayingFile = new File(filepath);
						if( mMediaPlayer != null ) {
							mMediaPlayer.setDataSource(filepath);
							mMediaPlayer.prepare();
							mMediaPlayer.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onCompletion(mMediaPlayer);
				}
			} else {
				// A muted service drops ROM start requests entirely, before any lookup or loading.
				synchronized(mMuteState) {
					if(mIsMute) {
						return;
					}
				}
				// ROM(0)
				if (id >= mFullsegSoundOffset) {
					// Ids at or above the offset move into the ROM range: id 100 becomes 16 and id
					// 113 becomes 29; id 114 becomes 30 and is rejected by the range check below.
					id -= mFullsegSoundOffset;
					id += mOnesegSounds;
				}
				if ((id >= 0) && (id<mSoundIDs.length)) {
					Logger.d("LOCK START mSoundPool");
					synchronized(mSoundPool) {
						int sid = 0;
						// A stream still playing on this index is stopped, so repeated requests
						// restart the sound rather than overlap.
						if (mStreamIDs[id] != sid) {
							mSoundPool.stop(mStreamIDs[id]);
						}
						// The first request for an index only starts a load, and
						// loadCompleteListener plays it; later requests play the loaded sample at
						// once.
						if(!mSoundIDIsLoaded[id]) {
							loadRomSound(id);
						}else {
							mStreamIDs[id] = mSoundPool.play(mSoundIDs[id], 1, 1, 0, 0, 1);
						}
					}
					Logger.d("LOCK END mSoundPool");
				}
			}
		}
	}

	/**
	 * Resets the player and, only if a file was attached, deletes it and tells the library the
	 * file sound has ended.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// file close
		Logger.d("LOCK START mMediaPlayer");
		synchronized(mMediaPlayerSync) {
			if( mMediaPlayer != null ) {
				mMediaPlayer.reset();
			}
			if( mPlayingFile != null ) {
				mPlayingFile.delete();
				mPlayingFile = null;
				mControlInterface.setBmlRamAudio();
			}
		}
		Logger.d("LOCK END mMediaPlayer");
	}

	// セグメント情報
	private static class CurrentSegmentState {
		/**
		 * Last segment change reported by the library, kept so GetCurrentSegmentState can repeat
		 * it; both values are 0 until the first notification.
		 */
		int mTo;
		int mFrom;

		public CurrentSegmentState() {
		}

		int getTo()
		{
			return mTo;
		}

		int getFrom()
		{
			return mFrom;
		}

		void setState(int to, int from)
		{
			mTo   = to;
			mFrom = from;
		}
	}
	
	/**
	 * Records the change before forwarding it, so a later GetCurrentSegmentState request returns
	 * the same to and from values.
	 */
	@Override
	public void notifySegmentChangeCallback(int to, int from) {
		Logger.d("notifySegmentChangeCallback: to="+String.format("0x%02x",to)+", from="+String.format("0x%02x",from));
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_SEGMENT_CHANGE);
		mCurrentSegmentState.setState(to, from);
		message.arg1 = to;
		message.arg2 = from;
		mDeviceController.SendMessage(message);
	}
	
	// 処理中のセグメント情報(mmi要求があった場合にのみ現在の状態を通知する)
	private CurrentSegmentState			mCurrentSegmentState = new CurrentSegmentState();
	
	/**
	 * get Current SegmentState
	 */
	
	public Message GetCurrentSegmentState(Message message){
	
		// Replies only in automatic segment-change mode; the reply goes through SendMessage and
		// the method itself returns null.
		if(TunerStateManager.getLTSegmentTypeT() != SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE){
			Logger.d("not TUNER_AUTO_SEGMENT_CHANGE");
			return null;
		}
	
		if(mCurrentSegmentState == null){
			Logger.d("mCurrentSegmentState null");
			return null;
		}else{
			Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_SEGMENT_CHANGE);
			resultmessage.arg1 = mCurrentSegmentState.getTo();
			resultmessage.arg2 = mCurrentSegmentState.getFrom();
			Logger.d("to=" + String.format("0x%02x",resultmessage.arg1) + ", from="+String.format("0x%02x",resultmessage.arg2));

			// Along with the last to and from values, the reply carries the full current tuner
			// state set.
			EnumSet<TunerStateManager.TunerState> enumset = TunerStateManager.get();
			resultmessage.getData().putSerializable("EnumSet", enumset);
			mDeviceController.SendMessage(resultmessage);
		}
		return null;
	}
	
	@Override
	public void notifyTOTCallback(long timeOffset) {
		Logger.d("notifyTOTCallback: tot="+timeOffset);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_TOT);
		message.getData().putLong(TIME_OFFSET_TABLE, timeOffset);
		mDeviceController.SendMessage(message);
	}

	/**
	 * Only ARIB errors E202 and E203 are handled; every other information type is ignored.
	 */
	@Override
	public void notifyInfoCallback(NotifyInformation notifyInformation) {
		Logger.d("call");

		NotifyDescriptT descript = notifyInformation.getInfoDescript();

		switch(descript) {
		case ARIB_ERROR_E202:
		case ARIB_ERROR_E203:
			final boolean isOneseg = notifyInformation.getIsOneSeg() ;
			final boolean isOccurred = notifyInformation.getIsOccurred() == NotifyInformation.isOccurredT.OCCURRED ;
			int arib_error_count;
			// Each event takes a sequence number under mAribErrorState before its worker thread
			// starts.
			synchronized(mAribErrorState) {
				mAribErrorCount++;
				arib_error_count = mAribErrorCount;
			}

			// The work runs on its own thread; it waits for mAVControlState and then runs only if
			// no later event has arrived. If events 5 and 6 come close together, the worker for 5
			// sees 6 as latest and does nothing, and the worker for 6 applies its state.
			final int currentAribErrorCount = arib_error_count;

			(new Thread(new Runnable() {
				@Override
				public void run() {
					Logger.d("ARIB error process in(Count=%d): " + (descript == NotifyInformation.NotifyDescriptT.ARIB_ERROR_E202 ? "E202" : "E203") +
								(isOccurred ? " occurred." : " finished."), currentAribErrorCount);
					
					synchronized(mAVControlState) {

						int latestErrorCount;
						synchronized(mAribErrorState) {
							latestErrorCount = mAribErrorCount;
						}
						
						// The count is read again under the AV lock so a stale worker cannot undo
						// a newer event's outcome.
						if(currentAribErrorCount != latestErrorCount) {
							// 新たなAribErrorイベントが来ている場合は、抜ける
							Logger.d("ARIB error process(Count=%d): already next arib error event received", currentAribErrorCount);
						} else {
							Logger.d("ARIB error process(Count=%d)", currentAribErrorCount);
							// execution ARIB error process.
							VideoOutputInfo info = null;
	
							if(isOneseg) {
								info = mVideoInfoForOneSeg;
							} else {
								info = mVideoInfoForFullSeg;
							}
	
							if(info != null) {
								if(isOccurred == true) {
									// Decoding is switched off and audio muted only on the first
									// occurrence for that segment; repeated occurrences while the
									// flag is set do nothing.
									if ((isOneseg && !mIsAribErrorOccurring_Oneseg) || (!isOneseg && !mIsAribErrorOccurring_Fullseg)) {
									// only called when no error was occurring before.
										Logger.d("arib error occurred and set null surface to decode off.");
										// A null surface stops video output for the segment while
										// the stored info keeps the geometry for restoring later.
										mControlInterface.setVideoOutputPosition( null, null, null, null, 0, isOneseg );
										Logger.d("arib error occurred and set audio mute. + isOneseg(" +isOneseg + ")");
										mControlInterface.setMute(true, isOneseg ? 0 : 1);
									} else {
										Logger.d("arib isOneseg(" +isOneseg+ ") error already occurred, nothing to do.");
									}
								} else {
									Logger.d("arib error restored and set current surface to decode on.");
									// On recovery the stored surface and geometry are handed back
									// and the segment unmuted.
									mControlInterface.setVideoOutputPosition(info.GetOutputSurface(), info.GetInputCrop(), info.GetRect(), info.GetOutputCrop(), info.GetRotation(), isOneseg);
									Logger.d("arib error restored and unset audio mute. isOneseg(" + isOneseg + ")");
									mControlInterface.setMute(false, isOneseg ? 0 : 1);	 // unset ARIB error mute
								}
							}
							// Exclusive control
							if(isOneseg) {
								// The flag follows the event even when no video info is stored, so
								// recovery resets it either way.
								mIsAribErrorOccurring_Oneseg = isOccurred;
							}else {
								mIsAribErrorOccurring_Fullseg = isOccurred;
							}
						}
					}
					Logger.d("ARIB error process out(Count=%d)", currentAribErrorCount);
				}
			}, "PT 4105")).start();
		}
	}

	//////////////////////////////////////////////////
	//  misc
	//////////////////////////////////////////////////
	
	/**
	 * destroy surface
	 */
	public void destroySurface() {
		// instruct to destroy output surface to decoder
		mControlInterface.setVideoOutputPosition (null, null, null, null, 0, true);
		// Both segments of the video and BML planes and all three caption planes are given null
		// surfaces before the stored infos are released.
		mControlInterface.setVideoOutputPosition (null, null, null, null, 0, false);
		mControlInterface.setBmlOutputPosition(null, null, null, null, 0, true);
		mControlInterface.setBmlOutputPosition(null, null, null, null, 0, false);
		mControlInterface.setFullsegSubtitleOutputPosition(null, null, null);
		mControlInterface.setFullsegTextSuperOutputPosition(null, null, null);
		mControlInterface.setOnesegSubtitleOutputPosition(null, null, null, 0, 0);
		// instruct to destroy surface to service
		ClearVideoInfo();
		// Stored infos are released only after the decoder has let go of their surfaces.
		ClearBmlInfo();
		ClearCaptionInfo();
	}

	/**
	 * Stores the flag; no method shown here reads it.
	 */
	public void SetIsOnesegRecord(boolean isOneseg) {
		mIsRecordOneseg = isOneseg;
	}
	
	/**
	 * get caption existence
	 */
	public Message GetCaptionExistence(Message message) {
		// arg1 packs fullseg subtitle availability in the low 16 bits and text super in the high
		// bits: subtitle 1 and text super 1 give 1 + 65536 = 65537. arg2 is the oneseg subtitle
		// availability.
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.GET_CAPTION_EXISTENCE);
		resultmessage.arg1 = (mCaptionState.isFullSegSubtitleAvailable + (mCaptionState.isFullSegTextSuperAvailable << 16));
		resultmessage.arg2 = mCaptionState.isOneSegSubtitleAvailable;
		return resultmessage;
	}
	
	/**
	 * Reports the stored surface hash of each of the seven planes, 0 where none is stored; the
	 * list goes out through SendMessage and the method returns null.
	 */
	public Message GetSurfaceHashList(Message m) {
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_GET_SURFACE_HASH_LIST);
		// Order: fullseg video, oneseg video, oneseg BML, fullseg BML, fullseg subtitle, oneseg
		// subtitle, text super.
		int[] hashList = new int[7];
		if (mVideoInfoForFullSeg != null) {
			hashList[0] = mVideoInfoForFullSeg.GetOutputSurfaceHash();
		} else {
			hashList[0] = 0;
		}
		if (mVideoInfoForOneSeg != null) {
			hashList[1] = mVideoInfoForOneSeg.GetOutputSurfaceHash();
		} else {
			hashList[1] = 0;
		}
		if (mBmlInfoForOneSeg != null) {
			hashList[2] = mBmlInfoForOneSeg.GetOutputSurfaceHash();
		} else {
			hashList[2] = 0;
		}
		if (mBmlInfoForFullSeg != null) {
			hashList[3] = mBmlInfoForFullSeg.GetOutputSurfaceHash();
		} else {
			hashList[3] = 0;
		}
		if (mCaptionInfoFullSeg != null) {
			hashList[4] = mCaptionInfoFullSeg.GetOutputSurfaceHash();
		} else {
			hashList[4] = 0;
		}
		if (mCaptionInfoOneSeg != null) {
			hashList[5] = mCaptionInfoOneSeg.GetOutputSurfaceHash();
		} else {
			hashList[5] = 0;
		}
		if (mCaptionInfoTestSuper != null) {
			hashList[6] = mCaptionInfoTestSuper.GetOutputSurfaceHash();
		} else {
			hashList[6] = 0;
		}

		Bundle b = message.getData();
		b.putIntArray("surfaceHash", hashList);

		mDeviceController.SendMessage(message);
		
		return null;
	}

	/**
	 * Forwards a channel change requested by BML content: arg1 is the broadcast wave and arg2 the
	 * service id.
	 */
	@Override
	public void notifyBmlChangeChannelCallback(int broadcast_wave, int service_id) {
		Logger.d("notifyBmlChangeChannelCallback broadcast_wave=" + broadcast_wave + ", service_id=" + service_id);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CHANGE_CHANNEL);
		message.arg1 = broadcast_wave;
		message.arg2 = service_id;
		mDeviceController.SendMessage(message);
	}
	
	@Override
	public void notifyBmlChangeSubtitleCallback(int language_code, int language_count) {
		Logger.d("notifyBmlChangeSubtitleCallback language_code:%d, language_count:%d", language_code, language_count);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CHANGE_SUBTITLE);
		message.arg1 = language_code;
		message.arg2 = language_count;
		mDeviceController.SendMessage(message);
	}

	@Override
	public void notifyBmlChangeVideoCallback(int es_loop_index, int component_tag, int pid) {
		Logger.d("notifyBmlChangeVideoCallback es_loop_index:%d, component_tag:%d, pid:%d", es_loop_index, component_tag, pid);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CHANGE_VIDEO);
		message.arg1 = component_tag;
		// Only the component tag is forwarded; the loop index and PID are just logged.
		mDeviceController.SendMessage(message);
	}

	@Override
	public void notifyBmlChangeAudioCallback(int es_loop_index, int component_tag, int pid, int dualmono_mode) {
		Logger.d("notifyBmlChangeVideoCallback es_loop_index:%d, component_tag:%d, pid:%d, dualmono_mode:%d",
					es_loop_index, component_tag, pid, dualmono_mode);

		Message message = Message.obtain(null, AirTunerServiceMessageList.Output.NOTIFY_BML_CHANGE_AUDIO);
		message.arg1 = component_tag;
		message.arg2 = dualmono_mode;
		mDeviceController.SendMessage(message);
	}

	/**
	 * Builds the TV set ID: the maker id as four hex digits followed by the device id, then a
	 * CRC32 over the first 12 bytes of that hex text appended as eight hex digits.
	 */
	@Override
	public void notifyBmlTVsetIDCallback() {
		//	bml.tvset_idを採番を設定する。
		AppSettingLoader loader = AppSettingLoader.getInstance();
		byte makerId = loader.getBmlUAMakerIdForTvSetId();

		Logger.d("in: makerId=" + String.format("0x%02X", makerId));

		// The combined string must start with at least 24 hex digits, so the device id needs at
		// least 20; shorter or non-hex text makes the parsing below throw.
		String tvset_id = String.format("%04X", makerId) + DTVCompatAPIStub.getTVsetDeviceId(mContext);
		byte[] tmpID = new byte[12];
		int count = 0;
		// Each pair of hex digits becomes one byte, so digits 0 to 23 fill the 12 bytes.
		for (int i = 0; i < tmpID.length; i++) {
			tmpID[i] = (byte)Integer.parseInt(tvset_id.substring(count, count + 2), 16);
			count += 2;
		}

		CRC32 crc = new CRC32();
		crc.update(tmpID);
		long checkSum = crc.getValue();

		// The checksum is appended as eight upper-case hex digits, so a 24-digit ID becomes 32
		// characters.
		tvset_id += String.format("%08X", checkSum);
		Logger.d("out: tvset_id=" + tvset_id);

		try{
			// The ID text is passed as UTF-8 bytes.
			mControlInterface.setBmlTvsetID(tvset_id.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setMpeg2VideoDecodeMode
	 * 
	 * @param message
	 * @return The output is the output as same as Decoder setting API.
	 */
	public Message setMpeg2VideoDecodeMode(Message message){
		// Converts arg1 to a VideoDecodeMode and replies with the library's result in arg1.
		Logger.d("setMpeg2VideoDecodeMode mode:" + message.arg1);
		int result = mControlInterface.setMpeg2VideoDecodeMode(VideoDecodeMode.fromValue(message.arg1));
		Logger.d("setMpeg2VideoDecodeMode result:"+result);
		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.SET_VIDEO_DECODE_MODE);
		resultmessage.arg1 = result;
		return resultmessage;
	}

	/**
	 * CheckSurfaceNullSetting
	 * Clears the SurfaceType bit in arg1 for every requested surface that is not set.
	 * Message.arg1  [input] SurfaceType bits to check.
	 * Message.arg1  [output] SurfaceType bits whose surface is set.
	 * Message.arg2  [no use]
	 *
	 * The result is pushed as a Message.
	 * 
	 */
	public Message CheckSurfaceNullSetting(Message message) {
		
		//arg1 bit 相当のSurfaceの「null設定」があるかどうか確認.返答はmessageで返す。
		Logger.d("in: mask=" + String.format("%04X", message.arg1));
		
		// Starts from the requested mask and clears each requested bit whose plane has no stored
		// info or a null surface; bits that were not requested stay as they were.
		int surfaceTypeList = message.arg1;

		VideoOutputInfo videoinfo = null;
		CaptionInfo videoinfo1 = null;
		
		int sID_video_oneseg = SurfaceType.VIDEO_ONESEG.getValue();
		if((message.arg1 & sID_video_oneseg ) != 0 ){
			videoinfo = mVideoInfoForOneSeg;
			if (videoinfo == null || videoinfo.GetOutputSurface() == null) {
				// The bit was found set in arg1 and each plane is checked once, so XOR clears it.
				// A request for oneseg and fullseg video with only fullseg set returns just the
				// fullseg bit.
				surfaceTypeList = surfaceTypeList ^ sID_video_oneseg;
			} else {
				Logger.d(" VIDEO_ONESEG is not NULL");
			}
		}

		int sID_video_fullseg = SurfaceType.VIDEO_FULLSEG.getValue();
		if((message.arg1 & sID_video_fullseg) != 0){
			videoinfo = mVideoInfoForFullSeg;
			if (videoinfo == null || videoinfo.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_video_fullseg;
			} else {
				Logger.d(" VIDEO_FULLSEG is not NULL");
			}
		}

		int sID_bml_oneseg = SurfaceType.BML_ONESEG.getValue();
		if((message.arg1 & sID_bml_oneseg ) != 0 ){
			videoinfo = mBmlInfoForOneSeg;
			if (videoinfo == null || videoinfo.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_bml_oneseg;
			} else {
				Logger.d(" BML_ONESEG is not NULL");
			}
		}

		int sID_bml_fullseg = SurfaceType.BML_FULLSEG.getValue();
		if((message.arg1 & sID_bml_fullseg ) != 0 ){
			videoinfo = mBmlInfoForFullSeg;
			if (videoinfo == null || videoinfo.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_bml_fullseg;
			} else {
				Logger.d(" BML_FULLSEG is not NULL");
			}
		}

		int sID_subtitle_oneseg = SurfaceType.SUBTITLE_ONESEG.getValue();
		if((message.arg1 & sID_subtitle_oneseg ) != 0 ){
			videoinfo1 = mCaptionInfoOneSeg;
			if (videoinfo1 == null || videoinfo1.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_subtitle_oneseg;
			} else {
				Logger.d(" SUBTITLE_ONESEG is not NULL");
			}
		}

		int sID_subtitle_fullseg = SurfaceType.SUBTITLE_FULLSEG.getValue();
		if((message.arg1 & sID_subtitle_fullseg ) != 0 ){
			videoinfo1 = mCaptionInfoFullSeg;
			if (videoinfo1 == null || videoinfo1.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_subtitle_fullseg;
			} else {
				Logger.d(" SUBTITLE_FULLSEG is not NULL");
			}
		}

		int sID_textsuper_fullseg = SurfaceType.TEXTSUPER_FULLSEG.getValue();
		if((message.arg1 & sID_textsuper_fullseg ) != 0 ){
			videoinfo1 = mCaptionInfoTestSuper;
			if (videoinfo1 == null || videoinfo1.GetOutputSurface() == null) {
				surfaceTypeList = surfaceTypeList ^ sID_textsuper_fullseg;
			} else {
				Logger.d(" TEXTSUPER_FULLSEG is not NULL");
			}
		}

		Message resultmessage = Message.obtain(null, AirTunerServiceMessageList.Output.CHECK_SURFACE_NULL_SETTING);
		resultmessage.arg1 = surfaceTypeList;
		resultmessage.arg2 = 0;

		Logger.d("out: mask=" + String.format("%04X", resultmessage.arg1));
		// The result goes out through SendMessage, and the method returns null like the other
		// push-style queries.
		mDeviceController.SendMessage(resultmessage);
		
		return null;
	}
	
	/**
	 * Both getters return the array stored by the latest component callback, an empty array before
	 * any callback.
	 */
	public int[] getLatestVideoCompoentTags() {
		return mVideoComponentTags.get();
	}

	public int[] getLatestAudioCompoentTags() {
		return mAudioComponentTags.get();
	}

}

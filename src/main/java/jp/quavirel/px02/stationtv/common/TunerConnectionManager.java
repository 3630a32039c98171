/*
 * Builds requests to the tuner service through TunerServiceMessage and sends them. The requests
 * register or unregister an activity's notification receiver, connect, reconnect or disconnect a
 * device, open its database, and check or apply firmware updates. Each device request starts from
 * getDeviceInfo, writes the requested source and segment into the returned DeviceInfo and passes
 * it on. connectDeviceCount_ records every connect request, so sendDisconnectDevice can send one
 * disconnect per connect and then set the count back to zero.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Context;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

abstract public class TunerConnectionManager
{
	/**
	 * TAG
	 */
	public static final String TAG = "StationTV";

	public Context context_ 				= null;
	public int connectDeviceCount_			= 0;
	public int registerNotifyMessageCount_	= 0;

	/**
	 * Returns null at this level; no instance is created here.
	 */
	public static TunerConnectionManager getInstance()
	{
		return null;
	}

	public void setContext( Context context )
	{
		context_ = context;
	}

	public boolean sendRegisterNotifyMessageReceiver( Activity activity )
	{
		Logger.i( "DeviceConnectionManager#sendRegisterNotifyMessageReceiver" );

		boolean ret = false;

		if( activity == null )
		{
			Logger.w( "activity is null." );
			return ret;
		}

		DeviceInfo info = getDeviceInfo();

		// The activity's fully qualified class name is passed as the receiver name, so all
		// instances of one Activity class pass the same name.
		String activityName = activity.getClass().getName();
		Logger.v( "sendRegisterNotifyMessageReceiver Activity :" + activityName );

		ret  = TunerServiceMessage.sendRegisterNotifyMessageReceiver( activity, info, activityName );
		Logger.v( "ret=" + ret );

		return ret;
	}

	public boolean sendUnregisterNotifyMessageReceiver( Activity activity )
	{
		Logger.i( "DeviceConnectionManager#sendUnregisterNotifyMessageReceiver" );

		boolean ret = false;
		
		if( activity == null )
		{
			Logger.w( "activity is null." );
			return ret;
		}

		DeviceInfo info = getDeviceInfo();

		String activityName = activity.getClass().getName();

		ret  = TunerServiceMessage.sendUnregisterNotifyMessageReceiver( activity, info, activityName );
		Logger.v( "ret=" + ret );

		return ret;
	}

	public boolean sendConnectDevice( Activity activity, ControlInterface.SourceTypeT source, ControlInterface.SegmentTypeT segment, AssignType eType, AirTunerServiceMessageList.Service.ConnectRequest eConnectReques )
	{
		Logger.i( "DeviceConnectionManager#sendConnectDevice" );
		
		boolean ret = false;

		DeviceInfo info = getDeviceInfo();
		
		if( info == null )
		{
			Logger.w( "info is null." );
			return ret;
		}

		// Source and segment are set on the object getDeviceInfo returned, not on a copy made
		// here.
		info.SetSourceType( source );
		info.SetSegmentType( segment );	

		ret = TunerServiceMessage.sendConnectDevice( activity, info, eType, eConnectReques );

		// The count rises even when ret is false, so a failed connect still leads to one
		// disconnect in sendDisconnectDevice.
		connectDeviceCount_++;
		Logger.v( "ret=" + ret );

		return ret;
	}
	
	/**
	 * Same steps as the Activity overload, for callers that identify themselves by name instead of
	 * by an Activity.
	 */
	public boolean sendConnectDevice( String callerName, ControlInterface.SourceTypeT source, ControlInterface.SegmentTypeT segment, AssignType eType, AirTunerServiceMessageList.Service.ConnectRequest eConnectReques )
	{
		Logger.i( "DeviceConnectionManager#sendConnectDevice" );
		
		boolean ret = false;

		DeviceInfo info = getDeviceInfo();
		
		if( info == null )
		{
			Logger.w( "info is null." );
			return ret;
		}
		
		info.SetSourceType( source );
		info.SetSegmentType( segment );	

		ret = TunerServiceMessage.sendConnectDevice( callerName, info, eType, eConnectReques );

		connectDeviceCount_++;
		Logger.v( "ret=" + ret );
		
		return ret;
	}

	public boolean sendReconnectDevice( Activity activity, ControlInterface.SourceTypeT source, ControlInterface.SegmentTypeT segment )
	{
		Logger.i( "DeviceConnectionManager#sendReconnectDevice" );

		boolean ret = false;

		DeviceInfo info = getDeviceInfo();

		if( info == null )
		{
			Logger.w( "info is null." );
			return ret;
		}

		info.SetSourceType( source );
		info.SetSegmentType( segment );

		// A reconnect always requests AssignType.TV_PREVIEW and leaves connectDeviceCount_
		// unchanged.
		ret = TunerServiceMessage.sendReconnectDevice( activity, info, AssignType.TV_PREVIEW );

		Logger.v( "ret=" + ret );

		return ret;
	}

	public boolean sendConnectDB( Activity activity )
	{
		Logger.i( "DeviceConnectionManager#sendConnectDB" );
		
		boolean ret = false;

		DeviceInfo deviceInfo = getDeviceInfo();
		
		if( deviceInfo == null )
		{
			Logger.w( "info is null." );
			return ret;
		}

		// Only the URL taken from the DeviceInfo is sent; source and segment are not set for this
		// request.
		ret = TunerServiceMessage.sendConnectDB( activity, deviceInfo.GetUrl() );

		Logger.v( "ret=" + ret );
		
		return ret;
	}
	
	public int getConnectDeviceCount()
	{
		return connectDeviceCount_;
	}
	
	public void resetConnectDeviceCount()
	{
		connectDeviceCount_ = 0;
	}
	
	public boolean sendDisconnectDevice( Activity activity )
	{
		Logger.i( "DeviceConnectionManager#sendDisconnectDevice" );
		
		boolean ret = true;
		DeviceInfo info = getDeviceInfo();

		// Sends one disconnect per counted connect and returns false if any of them fails.
		// Example: after two connects where the second disconnect fails, two messages go out, ret
		// is false, and the count is still reset to 0. With a count of 0, nothing is sent and true
		// is returned.
		for( int index = 0; index < connectDeviceCount_; index++ )
		{
			boolean tmp = TunerServiceMessage.sendDisconnectDevice( activity, info, AssignType.TV_PREVIEW );
			if( tmp == false )
			{
				ret					= false;
			}
		}
		
		connectDeviceCount_ = 0;
		
		Logger.v( "ret=" + ret );

		return ret;
	}

	/**
	 * Returns null in this class, which makes the connect, reconnect and database requests return
	 * false without sending anything.
	 */
	public DeviceInfo getDeviceInfo()
	{
		return null;
	}

	public boolean sendCheckUpdateFirmware( Activity activity )
	{
		Logger.i( "DeviceConnectionManager#sendCheckUpdateFirmware" );
		boolean ret = TunerServiceMessage.sendCheckUpdateFirmware( activity, null );
		Logger.v( "ret=" + ret );

		return ret;
	}

	public boolean sendUpdateFirmware( Activity activity, String filepath )
	{
		Logger.i( "DeviceConnectionManager#sendUpdateFirmware" );
		boolean ret = TunerServiceMessage.sendUpdateFirmware( activity, filepath );
		Logger.v( "ret=" + ret );

		return ret;
	}

}

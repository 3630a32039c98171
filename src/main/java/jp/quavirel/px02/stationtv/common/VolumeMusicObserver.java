/*
 * Watches a system settings entry for speaker music volume and hands each change notification to
 * one registered callback. registerContentObserver stores the callback and subscribes this
 * observer; unRegisterContentObserver drops the subscription.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class VolumeMusicObserver extends ContentObserver{
	
	private ContentResolver mContentResolver;
	private IVolumeMusicObserverCallback mCallback;

	public interface IVolumeMusicObserverCallback{
		public void onChange(boolean selfChange, Uri uri);
	}

	public VolumeMusicObserver(Handler handler) {
		super(handler);
	}
	
	/**
	 * 登録
	 * 
	 * @param _context_
	 * @param _callback_
	 */
	public void registerContentObserver(Context _context_, final IVolumeMusicObserverCallback _callback_){
		if(_context_ == null){
			Logger.w("Context is null");
			return;
		}
		// The callback is kept even when registration fails, but without a subscription it is
		// never called.
		mCallback = _callback_;
		
		// ContentObserver設定
		// ContentResolver取得
		mContentResolver = _context_.getContentResolver();
		if (mContentResolver == null) {
			Logger.w("getContentResolver() failed");
		} else {
			
			Uri changeUri = Settings.System.getUriFor("volume_music_speaker");
			// true also reports changes under descendant URIs of the setting.
			mContentResolver.registerContentObserver(changeUri, true, this);
		}
	}
	
	public void unRegisterContentObserver() {
		if (mContentResolver != null) {
			mContentResolver.unregisterContentObserver(this);
			// Clearing the resolver makes a second unregister call do nothing.
			mContentResolver = null;
		}
	}
	
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Logger.v("onChange" + " selfChange=" + selfChange + ", uri=" + uri);
		super.onChange(selfChange, uri);
		// Runs on the Handler given to the constructor, or on the binder thread when that Handler
		// is null.
		onVolumeChanged(selfChange, uri);
	}
	
	private void onVolumeChanged(boolean selfChange, Uri uri){
		if (mCallback != null) {
			mCallback.onChange(selfChange, uri);
		}
	}

}

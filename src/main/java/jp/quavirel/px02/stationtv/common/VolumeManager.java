/*
 * Keeps one process-wide mute state for the music stream and remembers a separate (muted, volume)
 * pair for each output route: plugged (wired headset or Bluetooth A2DP) and speaker. The
 * plugged/unplugged decision comes from cached connection states, read from AudioManager once and
 * then kept current by broadcast intents passed to the update methods. initAudioManager must run
 * before the route-dependent methods; setMute, adjustVolume and updatePluggedState then read and
 * rewrite the pair chosen by isPlugged(). Muting writes volume 0 to the stream, while the pair
 * keeps the volume to return to.
 */
package jp.quavirel.px02.stationtv.common;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Pair;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class VolumeManager {
	/**
	 * Marks a route whose volume has not been captured yet; updatePluggedState replaces it with
	 * the live volume the first time that route becomes active.
	 */
	private static final int UNKNOWN_VOLUME = -1;
	
	private enum WiredHeadsetState{
		CONNECTED,
		DISCONNECTED,
		UNKNOWN
    }
	
	private enum BluetoothA2dpState{
		CONNECTED,
		DISCONNECTED,
		UNKNOWN
    }
	
	/**
	 * Eagerly created singleton, so every caller shares the mute flags and route states below.
	 */
	private static final VolumeManager manager_ = new VolumeManager();

	private boolean isMute_ = false;
	private AudioManager am_ = null;
	
	/**
	 * Reset to false by every initAudioManager call; only setFirstMuteSet turns it on.
	 */
	private boolean mFirstMuteSet = false;
	
	/**
	 * Speaker-route pair: first is the mute flag, second the volume saved for that route, or
	 * UNKNOWN_VOLUME.
	 */
	private Pair<Boolean,Integer> mSystemMuteInfo = new Pair<>(false, 0);      // pair(mute, volume)
	/**
	 * Plugged-route pair with the same layout; only one of the two pairs is read or written per
	 * call, chosen by isPlugged().
	 */
	private Pair<Boolean,Integer> mPlugedMuteInfo = new Pair<>(false, 0);      // pair(mute, volume)
	
	/**
	 * Stays UNKNOWN until initWiredHeadsetState or a headset broadcast sets it; while UNKNOWN,
	 * isWiredHeadsetOn reports false.
	 */
	private WiredHeadsetState mWiredHeadsetState = WiredHeadsetState.UNKNOWN;
	private BluetoothA2dpState mBluetoothA2dpState = BluetoothA2dpState.UNKNOWN;

	/**
	 * constructor
	 */
	private VolumeManager() {
		;;;
	}

	/**
	 * instacne
	 * 
	 * @return 自身のインスタンス
	 */
	public static VolumeManager getInstance() {
		return manager_;
	}

	/**
	 * ミュートしているかどうかを返します.
	 * 
	 * @return ミュートの場合はtrure
	 */
	public boolean isMute() {
		Logger.v("isMute :" + isMute_);
		return isMute_;
	}

	/**
	 * ミュートを設定します.
	 * 
	 * @param isMute_ ミュートの場合はtrure
	 */
	public void setMute(boolean isMute_) {
		Logger.v("setMute :" + isMute_);
		this.isMute_ = isMute_;
		// Only the flag changes; the stored volume is kept, so after muting at volume 8 the pair
		// becomes (true, 8) while the stream drops to 0.
		if(isPlugged()) {
			mPlugedMuteInfo = Pair.create(isMute_, getPlugedMuteVolume());
		}else {
			mSystemMuteInfo = Pair.create(isMute_, getSystemMuteVolume());
		}
		// Unmuting does not restore the saved volume here; callers read it back with
		// getMuteVolume.
		if(isMute_){
			setCurrentVolume(0);
		}
	}

	/**
	 * 音量マネージャを初期化します.
	 * 
	 * @param _context_
	 */
	public void initAudioManager(Context _context_) {
		if(_context_ == null){
			Logger.w("context == null");
			return;
		}
		
		am_ = (AudioManager)_context_.getSystemService(Context.AUDIO_SERVICE);
		
		// Each state is polled only while still UNKNOWN, so calling this again keeps the
		// broadcast-driven states instead of re-reading them.
		initWiredHeadsetState();
		initBluetoothA2dpState();
		
		int volume = getCurrentVolume();
		// The active route gets the live volume and the other is marked unknown, e.g. speaker at 8
		// gives speaker (false, 8) and plugged (false, -1).
		if(isPlugged()){
			mPlugedMuteInfo = Pair.create(false, volume);
			mSystemMuteInfo = Pair.create(false, UNKNOWN_VOLUME);
		}else{
			mPlugedMuteInfo = Pair.create(false, UNKNOWN_VOLUME);
			mSystemMuteInfo = Pair.create(false, volume);
		}
		
		mFirstMuteSet = false;
	}

	/**
	 * ミュート音量として保存します.
	 * 
	 * @param _context_
	 */
	public void saveMuteVolume(Context _context_) {
		Logger.v("saveMuteVolume :" + _context_);
		
		// ミュート時の音量を保存
		int volume = getCurrentVolume(_context_);
		// Keeps the route's existing mute flag and replaces only the stored volume.
		if(isPlugged()){
			mPlugedMuteInfo = Pair.create(mPlugedMuteInfo.first, volume);
		}else{
			mSystemMuteInfo = Pair.create(mSystemMuteInfo.first, volume);
		}
	}

	/**
	 * ミュート前の音量を返します.
	 * 
	 * @return ミュート時の音量. 頭部接続音量 or システム音量.
	 */
	public int getMuteVolume(){
		if(isPlugged()){
			return getPlugedMuteVolume();
			
		}else{
			return getSystemMuteVolume();
		}
	}
	
	/**
	 * 音量のMAX値を取得します.
	 */
	public int getMaxVolume(Context _context_) {
		// Lazily initialises so this method can be the first call made on the manager.
		if (am_ == null) {
			Logger.w("am_ is null.");
			initAudioManager(_context_);
		}

		return am_.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 現在の音量を取得します.
	 * 
	 * @param _context_
	 * @return 音量値.<br>
	 *         0〜最大値まで
	 */
	public int getCurrentVolume(Context _context_) {
		if (am_ == null) {
			Logger.w("am_ is null.");
			initAudioManager(_context_);
		}

		return getCurrentVolume();
	}

	/**
	 * 現在の音量を取得します.
	 * 
	 * @return 音量値.<br>
	 *         0〜最大値まで
	 */
	private int getCurrentVolume() {
		int volume = am_.getStreamVolume(AudioManager.STREAM_MUSIC);
		Logger.v("getStreamVolume() streamType: " + AudioManager.STREAM_MUSIC + ", volume: " + volume);
		
		return volume;
	}
	
	/**
	 * 現在の音量にセットします.
	 */
	public void setCurrentVolume(int newVolume){
		Logger.v("setCurrentVolume");
		
		if (am_ == null) {
			Logger.w("am_ is null.");
			return;
		}
		
		// Flags 0 asks AudioManager for no volume UI or sound when the level changes.
		int flag = 0;
		Logger.v("setStreamVolume() streamType: " + AudioManager.STREAM_MUSIC + ", volume: " + newVolume + ", flags: " + flag);
		am_.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, flag);
	}

	/**
	 * 音量を指定した分だけ変動させます.
	 * 
	 * @param direction_ 変動量<br>
	 *            負の値: 減算/正の値: 加算
	 * @param flags_
	 */
	public void adjustVolume(int direction_, int flags_) {
		AudioManager am = am_;
		if (am == null) {
			Logger.w("am_ is null.");
			return;
		}

		// Any manual step clears the mute flag of the current route, keeping its stored volume.
		adjustVolume(am, direction_, flags_);

		// ミュート解除
		setMute(false);
	}
	
	/**
	 * 最初のミュートでtrue
	 */
	public void setFirstMuteSet(){
		mFirstMuteSet = true;
	}
	
	/**
	 * 最初のミュートがされたかどうか
	 * @return ミュートがされた場合true
	 */
	public boolean isFirstMuteSet(){
		return mFirstMuteSet;
	}
	
	/**
	 * 有線ヘッドセットの接続状態を初期化する。
	 */
	private void initWiredHeadsetState() {
		// A state already set by a broadcast wins over a fresh poll.
		if(mWiredHeadsetState != WiredHeadsetState.UNKNOWN){
			Logger.v("already initialized.");
			return;
		}
		if(am_ == null){
			Logger.w("am_ == null");
			return;
		}
		
		if(am_.isWiredHeadsetOn()){
			mWiredHeadsetState = WiredHeadsetState.CONNECTED;
			
		}else{
			mWiredHeadsetState = WiredHeadsetState.DISCONNECTED;
		}
		Logger.v("mWiredHeadsetState=" + mWiredHeadsetState);
	}
	
	/**
     * ブロードキャスト「ACTION_HEADSET_PLUG」を受信
     * @param intent ブロードキャストのintent
	 */
	public void updateWiredHeadsetState(Intent intent) {
		if(intent == null){
			Logger.w("intent == null");
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			int extraState = intent.getIntExtra("state", -1);
			// The "state" extra is 0 or 1 here; other values, including the -1 default for a
			// missing extra, leave the state unchanged.
			switch(extraState){
			case 0:		// 未接続
				mWiredHeadsetState = WiredHeadsetState.DISCONNECTED;
				break;
				
			case 1:		// 接続済み
				mWiredHeadsetState = WiredHeadsetState.CONNECTED;
				break;
				
			default :
				Logger.w("extraState=" + extraState);
				break;
			}
		}
	}

	/**
	 * ヘッドセットの接続状態を判定する。
	 * 
	 * @return ヘッドセット接続ありのときTRUE、接続なしのときFALSE。
	 */
	public boolean isWiredHeadsetOn() {
		boolean l_isConnect = false;

		// UNKNOWN counts as not connected, so before initialisation output is treated as the
		// speaker.
		switch (mWiredHeadsetState) {
		case CONNECTED:
			l_isConnect = true;
			break;

		case DISCONNECTED:
			l_isConnect = false;
			break;

		default:
			Logger.w("not initialized.");
			break;
		}
		
		Logger.v("isWiredHeadsetOn=" + l_isConnect);
		return l_isConnect;
	}
	
	/**
	 * Bluetooth A2DP (ステレオ。主に音楽再生のプロファイル)の接続状態を初期化する。
	 */
	private void initBluetoothA2dpState() {
		// Same one-time poll as the wired state; A2DP broadcasts keep it current afterwards.
		if(mBluetoothA2dpState != BluetoothA2dpState.UNKNOWN){
			Logger.v("already initialized.");
			return;
		}
		if(am_ == null){
			Logger.w("am_ == null");
			return;
		}
		
		if(am_.isBluetoothA2dpOn()){
			mBluetoothA2dpState = BluetoothA2dpState.CONNECTED;
			
		}else{
			mBluetoothA2dpState = BluetoothA2dpState.DISCONNECTED;
		}
		Logger.v("mBluetoothA2dpState=" + mBluetoothA2dpState);
	}
	
	/**
     * ブロードキャスト「ACTION_CONNECTION_STATE_CHANGED」「ACTION_STATE_CHANGED」「ACTION_PLAYING_STATE_CHANGED」(Bluetooth A2DP)を受信
     * @param intent ブロードキャストのintent
	 */
	public void updateBluetoothA2dpState(Intent intent) {
		if(intent == null){
			Logger.w("intent == null");
			return;
		}
		String action = intent.getAction();
		
		// ACTION_CONNECTION_STATE_CHANGED 受信の場合
		if ( BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
			// Only fully connected or fully disconnected change the state; intermediate connection
			// states are ignored.
			int extraState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
			switch(extraState){
			case BluetoothA2dp.STATE_DISCONNECTED:			// 0
				mBluetoothA2dpState = BluetoothA2dpState.DISCONNECTED;
				break;
				
			case BluetoothA2dp.STATE_CONNECTED:				// 2
				mBluetoothA2dpState = BluetoothA2dpState.CONNECTED;
				break;
				
			default :
				break;
			}
			
		// ACTION_STATE_CHANGED 受信の場合	(ACTION_CONNECTION_STATE_CHANGED通知なしの場合がある現象への防御策)
		}else if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
			// Only the adapter being fully off clears the connection; turning off leaves it as is
			// until another broadcast arrives.
			int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch(extraState){
			case BluetoothAdapter.STATE_OFF:				// 10		Bluetoothオフ
				mBluetoothA2dpState = BluetoothA2dpState.DISCONNECTED;
				break;
				
			case BluetoothAdapter.STATE_TURNING_OFF:		// 13		Bluetoothオフ処理中
				
				break;
				
			default :
				break;
			}	
			
		// ACTION_PLAYING_STATE_CHANGED 受信の場合 (ACTION_CONNECTION_STATE_CHANGED通知なしの場合がある現象への防御策)
		}else if ( BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)){	
			int extraState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
			switch(extraState){
			// Either playing state proves a live A2DP link, so both mark it connected.
			case BluetoothA2dp.STATE_PLAYING:			// 10		音楽再生
			case BluetoothA2dp.STATE_NOT_PLAYING:		// 11		音楽再生停止中 
				mBluetoothA2dpState = BluetoothA2dpState.CONNECTED;
				break;
				
			default :
				break;
			}
		}
		
		Logger.v("mBluetoothA2dpState=" + mBluetoothA2dpState);
	}

	/**
	 * Bluetooth A2DPの接続状態を判定する。
	 * 
	 * @return Bluetooth A2DP接続ありのときTRUE、接続なしのときFALSE。
	 */
	public boolean isBluetoothA2dpOn() {
		boolean l_isConnect = false;

		switch (mBluetoothA2dpState) {
		case CONNECTED:
			l_isConnect = true;
			break;

		case DISCONNECTED:
			l_isConnect = false;
			break;

		default:
			Logger.w("not initialized.");
			break;
		}
		
		Logger.v("isBluetoothA2dpOn=" + l_isConnect);
		return l_isConnect;
	}

	
	/**
	 * 有線ヘッドセットまたはBluetooth A2DPのいずれかが接続されている場合に接続ありとみなす。
	 * 
	 * @return isWiredHeadsetOn と isBluetoothA2dpOn のOR条件
	 */
	public boolean isPlugged() {
		boolean l_isWiredHeadsetOn = isWiredHeadsetOn();
		boolean l_isBluetoothA2dpOn = isBluetoothA2dpOn();
		
		// Either route counts as plugged, so one pair is shared by a wired headset and A2DP.
		boolean isPlugged = l_isWiredHeadsetOn || l_isBluetoothA2dpOn;
		Logger.v("isPlugged=" + isPlugged + ", isWiredHeadsetOn=" + l_isWiredHeadsetOn + ", isBluetoothA2dpOn=" + l_isBluetoothA2dpOn);
		
		return isPlugged;
	}

	/**
	 * ヘッドセットの挿抜に対する処理をする。（主に音声出力先が切り替わるので、択一でミュート/音声モードを設定する。）<br>
	 * ・挿入された場合：ヘッドセットの音声出力先でミュート/音声モードを設定する。<br>
	 * ・抜去された場合：通常のミュート/音声モードを設定する。
	 * @param _isPlugged_ trueの場合、ヘッドセットの出力先でミュート設定をする。falseの場合は、通常のミュート設定をする。
	 */
	public void updatePluggedState(boolean _isPlugged_) {
		// 防御
		if (am_ == null) {
			// Without an AudioManager the live volume cannot be read, so nothing changes.
			return;
		}
		
		// setMute picks its pair from isPlugged(), not from this argument, so the cached
		// connection states should already match the new route.
		if(_isPlugged_){	// pluged 処理
			// First switch to this route: capture the live volume so the route never keeps -1.
			if(getPlugedMuteVolume() == UNKNOWN_VOLUME){
				int volume = getCurrentVolume();
				Logger.v("earphone pluged volume:" + volume);
				mPlugedMuteInfo = Pair.create(mPlugedMuteInfo.first, volume);	// ミュートフラグは変えない
			}
			
			// A route muted earlier is muted again, forcing the stream to 0 on the new output.
			if(mPlugedMuteInfo.first){
				setMute(true);
			}else{
				// Not muted: store whatever volume the stream now has for this route before
				// clearing the mute flag.
				mPlugedMuteInfo = Pair.create(mPlugedMuteInfo.first, getCurrentVolume());	// ミュートフラグは変えない
				setMute(false);
			}
			
		}else{	// unpluged 処理
			// Speaker branch works the same way on the speaker pair.
			if(getSystemMuteVolume() == UNKNOWN_VOLUME){
				int volume = getCurrentVolume();
				Logger.v("earphone unplug volume:" + volume);
				mSystemMuteInfo = Pair.create(mSystemMuteInfo.first, volume);	// ミュートフラグは変えない
			}
			if(mSystemMuteInfo.first){
				setMute(true);
			}else{
				mSystemMuteInfo = Pair.create(mSystemMuteInfo.first, getCurrentVolume());		// ミュートフラグは変えない
				setMute(false);
			}
		}
	}
	
	/**
	 * ミュート前の頭部接続時の音量を取得します.（頭部接続時のコンテンツ音量）
	 * 
	 * @return 音量
	 */
	private int getPlugedMuteVolume() {
		// Returns UNKNOWN_VOLUME (-1) until a volume has been captured for the plugged route.
		return mPlugedMuteInfo.second;
	}
	
	/**
	 * ミュート前のシステム？ 時の音量を取得します.
	 * 
	 * @return 音量
	 */
	private int getSystemMuteVolume() {
		return mSystemMuteInfo.second;
	}

	/**
	 * 引数のAudioManagerの音量を指定した分だけ変動させます.
	 * 
	 * @param audioManager 音量を変動させるAudioManager
	 * @param direction 変動量、負の値: 減算/正の値: 加算
	 * @param flags
	 * 
	 */
	public static void adjustVolume(AudioManager audioManager,
			int direction, int flags) {
		// Static so callers can adjust any AudioManager; the instance method passes its own.
		if (audioManager == null) {
			Logger.w("audioManager is null.");
			return;
		}

		Logger.v("adjustStreamVolume() streamType: " + AudioManager.STREAM_MUSIC
				+ ", direction: " + direction + ", flags: " + flags);
		// The direction is handed straight to AudioManager, which applies its own step and
		// clamping for the music stream.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction,
				flags);
	}
	
}

/*
 * Shared constants for a wait time, a service action string, the delays for recording-reservation
 * key control and the mute button drawable selector.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public interface ICustomConst {

    int SURFACE_FINISHED_WAIT_TIME = 4000;
    
	String SERVICE_ACTION_NAME = "ACTION_GET_PX01TUNER_SERVICE_MESSENGER";
	
    /**
     * 録画・録音などの蓄積系予約制御による視聴制御可キー復帰までの遅延時間
     */
    int PRE_RESERVATION_CONTROL_ENABLE_KEY_DELAY_TIME = 5;
    
    /**
     * 録画・録音などの蓄積系予約制御による視聴制御不可となる最大時間
     */
    int PRE_RESERVATION_CONTROL_ENABLE_KEY_DISABLE_TIME = 10;
    
    /**
     * 音声ミュートの画像設定
     */
    int RESOURCE_ID_MUTE = R.drawable.selector_mute;
    
}

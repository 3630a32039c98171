package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Both methods only log and return true, so no audio effect session is actually opened or closed.
 */
public class AudioEffectController {

    /**
     * 音声エフェクトのセッションを開く（このバリアントではログ出力のみ）
     * @param ctx アプリケーションコンテキスト
     * @return 常に true
     */

    public static boolean openSession(Context ctx) {

        Logger.i("openSession(PX)");

        return true;

    }

    /**
     * 音声エフェクトのセッションを閉じる（このバリアントではログ出力のみ）
     * @param ctx アプリケーションコンテキスト
     * @return 常に true
     */

    public static boolean closeSession(Context ctx) {

        Logger.i("closeSession(PX)");

        return true;

	}
}

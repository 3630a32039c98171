package jp.quavirel.px02.stationtv.common;

import android.os.Message;

/**
 * Handlerに対するハンドリング
 *
 * HandlerのhandleMessage()に投入されたMessageをハンドリングするためのメソッドを提供します。
 *
 */
public interface HandleManager {

    /**
     * Messageをハンドリングします
     *
     * @param msg
     */
    void handleMessage(Message msg);

}

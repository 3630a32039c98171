package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

/**
 * アプリケーションの終了通知に伴う処理系のクラスです。
 * 何も処理を行ないません。
 */
final class NotifyApplicationExitedIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {}
}

/*
 * Shows or cancels a toast as described by the extras of an incoming intent. A duration of -1
 * cancels the toast for the given text. Any other duration shows the text through the Dispatcher,
 * provided the text is neither null nor empty.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.ToastHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;

final class ShowToastIntentProcessor
        extends IntentProcessorBase {
    
    @Override
    public final void onProcessIntent(final Context context,
            final Intent intent) {
        
        final int duration = IntentHelper.getDuration(intent);
        // The cancel flag from the intent is passed on as ToastHelper's show-immediately argument.
        final boolean showImmediately = IntentHelper.isCancel(intent);
        final CharSequence text = IntentHelper.getText(intent);
        
        if (-1 == duration) {
            
            // The cancel branch does not check the text for null or empty before using it.
            ToastHelper.cancel(text);
        }
        else {
            
            if (null == text || 0 >= text.length()) {
                Logger.w("Text is null or empty.");
                return;
            }
            
            Dispatcher.beginInvoke(new IDelegate.IAction() {
                @Override
                public final void invoke() {
                    // Only Toast.LENGTH_LONG selects a long toast; LENGTH_SHORT or any other value
                    // gives a short one.
                    if (Toast.LENGTH_LONG != duration) {
                        ToastHelper.showShort(context, showImmediately, text, new Object[0]);
                    }
                    else {
                        ToastHelper.showLong(context, showImmediately, text, new Object[0]);
                    }
                }
            });
        }
    }
}

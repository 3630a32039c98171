/*
 * Dispatches an intent to the processor that matches its action. processIntent checks the context,
 * the intent and a non-blank action, then gets the processor from
 * IntentProcessorFactory.getOrCreateProcessor. It calls preProcess and processIntent, and always
 * calls postProcess. Start and success are logged with the processor's simple class name and the
 * intent text. Any Exception raised during those three calls is wrapped in an
 * IntentProcessingException.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions.IntentProcessingException;

/**
 * {@link Intent} のコンテキストを示すクラスです。
 *
 */
public final class IntentContext
{
    /*
     * 構築関数
     */

    /**
     * このコンストラクタは受け継がれることを意図されていません。
     */
    private IntentContext()
    {
        // NOP
    }

    /*
     * クラス・メソッド
     */

    /**
     * {@link IIntentProcessor} オブジェクトを使用して、intentを処理します。
     *
     * @param context
     *        {@link Context} オブジェクト。
     * @param intent
     *        処理を行う{@link Intent} オブジェクト。
     * @throws IntentProcessingException
     *         {@link Intent}の処理に失敗した場合。
     * @throws Exception
     *         その他の例外が発生した場合。
     */
    public static final void processIntent(final Context context, final Intent intent)
            throws IntentProcessingException, Exception
    {
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        if (intent == null)
        {
            throw new NullPointerException("Inten Object is null.");
        }

        // Intent オブジェクトの Action 取得
        final String action = intent.getAction();

        // A null or whitespace-only action is rejected before the factory is asked. This and the
        // checks above run outside the try, so they reach the caller unwrapped.
        if (StringUtility.isNullOrWhiteSpace(action))
        {
            throw new IllegalArgumentException("Intent Action is null or empty.");
        }

        // Action 情報から IIntentProcessor を取得
        final IIntentProcessor processor = IntentProcessorFactory.getOrCreateProcessor(action);

        // A missing processor is likewise thrown as a plain NullPointerException, not an
        // IntentProcessingException.
        if (processor == null)
        {
            throw new NullPointerException("Intent Processor Object is null.");
        }

        // IIntentProcessor のクラス名, Intent のテキストを取得
        final String className = processor.getClass().getSimpleName();
        final String text = AndroidUtility.getIntentText(intent);

        try
        {
            Logger.i("%1$s is Begun. [%2$s]", className, text);

            // postProcess runs even when preProcess or processIntent throws. If postProcess also
            // throws, its exception replaces the earlier one.
            try
            {
                // Intent の処理前に呼び出し
                processor.preProcess(context);

                // Intent Action 処理
                processor.processIntent(context, intent);
            }
            finally
            {
                // Intent の処理後に呼び出し
                processor.postProcess(context);
            }

            Logger.i("%1$s is Successful. [%2$s]", className, text);
        }
        catch (final Exception ex)
        {
            // For example, a failing AlarmIntentProcessor yields the message "AlarmIntentProcessor
            // is Failed. [intent text]", and the original exception is kept as the cause.
            final String message = String.format(Locale.getDefault(),
                    "%1$s is Failed. [%2$s]", className, text);

            // Intent 処理に失敗
            throw (new IntentProcessingException(message, ex));
        }
    }
}

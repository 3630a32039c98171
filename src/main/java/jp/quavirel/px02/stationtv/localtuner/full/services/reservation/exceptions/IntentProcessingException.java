package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions;

/**
 * {@code Intent} を処理中に例外が発生した場合に送出するチェック例外です。
 *
 */
public final class IntentProcessingException extends Exception
{
    /*
     * クラス定数
     */

    /** インスタンスのシリアル化形式のバージョン番号。 */
    private static final long serialVersionUID = 1L;

    /*
     * コンストラクタ
     */

    /**
     * 新しく作成された{@link IntentProcessingException}オブジェクトをこのコンストラクタで初期化し、指定されたメッセージでスローします。
     *
     * @param message
     *        エラーの理由を表すメッセージ。
     */
    public IntentProcessingException(final String message)
    {
        super(message);

        return;
    }

    /**
     * 新しく作成された{@link IntentProcessingException}オブジェクトをこのコンストラクタで初期化し、指定された実例で、それが存在する理由を説明するスローします。
     *
     * @param cause
     *        実例または<tt>null</tt>値。
     */
    public IntentProcessingException(final Throwable cause)
    {
        // With only a cause, Throwable sets the message to cause.toString() when the cause is
        // non-null.
        super(cause);

        return;
    }

    /**
     * 新しく作成された{@link IntentProcessingException}オブジェクトをこのコンストラクタで初期化し、指定されたメッセージと、それが存在する理由を説明する指定のインスタンスに保存されている診断情報でスローします。
     *
     * @param message
     *        エラーの理由を表すメッセージ。
     * @param cause
     *        実例または<tt>null</tt>値。
     */
    public IntentProcessingException(final String message, final Throwable cause)
    {
        // IntentContext.processIntent uses this constructor to wrap any processor failure, with a
        // message naming the processor class and the intent.
        super(message, cause);

        return;
    }
}

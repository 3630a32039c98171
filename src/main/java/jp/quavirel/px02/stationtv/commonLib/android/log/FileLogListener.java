/*
 * Writes each log message as one line to a per-day file under <directory>/<tag>/<yyyyMMdd>/,
 * opening the file lazily on the first write. createMessage records the tag, writeMain calls
 * ensure to open or reuse the writer, and ensure calls createStream, which appends to <tag>.log
 * or, when that file is locked, to <tag>-1.log, <tag>-2.log and so on. The open writer and its
 * exclusive file lock stay in fields until releaseMain closes them, and a day change detected in
 * ensure calls release before a new file is opened.
 */
package jp.quavirel.px02.stationtv.commonLib.android.log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.io.IOUtility;

/**
 * ログ出力結果をファイル出力用リスナー
 */
public final class FileLogListener extends LogListenerBase {
    /**
     * ログファイルの拡張子
     */
    private static final String EXTENSION = ".log";

    /**
     * ログファイルのデフォルトテキストエンコーディング
     */
    private static final Charset DEFAULT_ENCODING = Charset.forName("UTF-8");

    /**
     * ログファイルの出力日時のフォーマッター
     */
    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * ログファイルの出力ディレクトリパス
     */
    private String mDirectory = null;

    /**
     * ログファイルのテキストエンコーディング
     */
    private Charset mEncoding = DEFAULT_ENCODING;

    /**
     * ログタグ
     */
    private String mTag = null;

    /**
     * 現在のログ出力日時
     */
    private Calendar mCurrentDate = null;

    /**
     * ログファイル出力用ライター
     */
    private BufferedWriter mWriter = null;

    /**
     * ログファイルロック用
     */
    private FileLock mFileLock = null;

    /**
     * コンストラクタ
     */
    public FileLogListener() {
    }

    /**
     * ログファイル出力ディレクトリパスを設定
     * @param value ログファイル出力ディレクトリパス
     */
    public final void setDirectory(final String value) {
        // Must be set before the first write; while it is null or blank ensure fails and writeMain
        // returns false without writing.
        mDirectory = value;
    }

    /**
     * ログファイルのテキストエンコーディングを設定
     * @param value テキストエンコーディング
     */
    public final void setEncoding(final Charset value) {
        // Read only when a file is opened, so a change applies from the next file; null falls back
        // to UTF-8.
        mEncoding = value;
    }

    /**
     * ログ出力を生成する。
     * @param st 実行時のスタックトレース
     * @param level ログレベル
     * @param tag ログタグ
     * @param msg ログメッセージ
     * @return ログ出力
     */
    @Override
    protected final String createMessage(final StackTraceElement st, final int level, final String tag, final String msg) {
        // The tag is stored for ensure, which uses it as a directory level and as the file name; a
        // writer already open keeps its file even if later messages carry another tag.
        mTag = tag;
        return super.createMessage(st, level, tag, msg);
    }

    /**
     * ログを出力
     * @param message ログ文字列
     * @return 成功時:true、失敗時:false
     * @throws Exception
     */
    @Override
    protected final boolean writeMain(final String message) throws Exception {
        boolean result = true;

        // If ensure fails the message is dropped and false is returned; newLine adds the platform
        // line separator.
        if (result && false == ensure()) { result = false; }
        if (result) {
            mWriter.write(message);
            mWriter.newLine();
        }

        return result;
    }

    /**
     * フラッシュ
     */
    @Override
    protected final void flushMain() throws Exception {
        super.flushMain();
        if (null != mWriter) { mWriter.flush(); }
    }

    /**
     * リソースを解放
     */
    @Override
    protected final void releaseMain() throws Exception {
        // The lock is released while its channel is still open; closing the writer then closes the
        // underlying stream and channel, and the finally block runs the base cleanup even if
        // either step throws.
        try {
            if (null != mFileLock) {
                mFileLock.release();
                mFileLock = null;
            }
            if (null != mWriter) {
                mWriter.close();
                mWriter = null;
            }
        }
        finally {
            super.releaseMain();
        }
    }

    /**
     * ログ出力対象のファイルを確保
     * @return 成功時：true、失敗時：false
     */
    private final boolean ensure() {
        boolean result = true;

        // 引数をチェック
        if (result && StringUtility.isNullOrWhiteSpace(mDirectory)) { result = false; }
        if (result && StringUtility.isNullOrWhiteSpace(mTag)) { result = false; }

        // ストリームの生成
        if (result) {
            // ログ出力日付が変わった場合は解放
            final Calendar currentDate = DateTimeUtility.truncate(GregorianCalendar.getInstance(), Calendar.DAY_OF_MONTH);
            // Truncating to the day makes two writes on the same calendar day compare equal and
            // reuse the writer; on a day change release() is called, and a file for the new date
            // is opened only once mWriter is null again.
            if (null != mCurrentDate && false == mCurrentDate.equals(currentDate)) { release(); }

            // すでに生成済みの場合
            if (null != mWriter) { return true; }

            // ログ出力を行うストリームを生成
            {
                // For example, directory "logs" and tag "Tuner" give logs/Tuner/<yyyyMMdd>; if
                // IOUtility.createDirectory reports failure the open is abandoned.
                final String date = mDateFormatter.format(currentDate.getTime());
                final String directory = StringUtility.join("/", mDirectory, mTag, date);
                if (false == IOUtility.createDirectory(directory)) { return false; }

                // ログ出力ストリームを生成
                final FileOutputStream stream = createStream(directory);
                if (null == stream) { return false; }

                // ログ出力ライターを生成
                final Charset encoding = Utility.nvl(mEncoding, DEFAULT_ENCODING);
                // mCurrentDate is set only after the writer exists, so a failed open leaves the
                // previous date in place.
                mWriter = new BufferedWriter(new OutputStreamWriter(stream, encoding));

                // ログ出力日付を更新
                mCurrentDate = currentDate;
            }
        }

        return result;
    }

    /**
     * ログ出力ストリームの生成します。
     * @param directory ログ出力先ディレクトリ
     * @return ログ出力ストリーム
     */
    private final FileOutputStream createStream(final String directory) {
        // 引数をチェック
        if (StringUtility.isNullOrWhiteSpace(directory)) { return null; }

        final StringBuilder nameBuilder = new StringBuilder();
        int index = 0;
        // ログ出力ファイルを開く
        while (true) {
            try {
                // ログ出力ファイル名
                {
                    nameBuilder.setLength(0);
                    // Index 0 gives Tuner.log, and later indexes give Tuner-1.log, Tuner-2.log and
                    // so on.
                    if (index <= 0) {
                        nameBuilder.append(mTag);
                        nameBuilder.append(EXTENSION);
                    }
                    else {
                        nameBuilder.append(mTag);
                        nameBuilder.append("-");
                        nameBuilder.append(index);
                        nameBuilder.append(EXTENSION);
                    }
                }

                String file = StringUtility.join("/", directory, nameBuilder.toString());
                // Append mode keeps entries already in the file; a FileNotFoundException here, or
                // stream.close failing in the inner catch, reaches the outer IOException catch and
                // ends the search with null.
                final FileOutputStream stream = new FileOutputStream(file, true);
                try {
                    final FileChannel channel = stream.getChannel();
                    if (null == channel) { throw new NullPointerException("FileChannel Object is null."); }
                    // tryLock returns null when another process holds the file and throws
                    // OverlappingFileLockException when this JVM already holds it; these cases,
                    // like a null channel or an invalid lock, land in the inner catch, which
                    // closes the stream and moves to the next index.
                    final FileLock lock = channel.tryLock();
                    if (null == lock) { throw new NullPointerException("FileLock Object is null."); }
                    if (false == lock.isValid()) {
                        lock.release();
                        throw new InvalidObjectException("FileLock Object is invalid.");
                    }
                    // The lock is kept in a field so releaseMain can release it; the stream is
                    // handed to the writer built in ensure.
                    mFileLock = lock;
                    return stream;
                }
                catch (Exception e) {
                    // ロックを取得できなければストリームを閉じて次のファイルを試す
                    stream.close();
                }
            }
            catch (IOException e) {
                // ファイルを開けない場合は検索を終了する
                return null;
            }
            catch (Exception e) {
                // Any exception other than an IOException also ends the search with null.
                return null;
            }

            // 次のインデックスを使用
            ++index;
        }
    }
}

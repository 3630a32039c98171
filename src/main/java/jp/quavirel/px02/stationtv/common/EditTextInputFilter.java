package jp.quavirel.px02.stationtv.common;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import jp.co.quavirel.px02.AirTunerService.common.BmlType.CharType;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * EditTextにInputFilterを設定できるクラス<br>
 * A class for input to EditText
 * 
 */
public class EditTextInputFilter implements InputFilter {

    /** 入力タイプ<br>Type of input */
    private int mInputType = CharType.CHARACTER_TYPE_ALL.getValue();
    /** mInputType:100(チューナーの入力可能文字)の場合のローマ数字の置き換え<br> When replace Roman numerals using mInputType:100*/
    private boolean mIsReplaceRomanNumerals = false;
    /** mIsReplaceRomanNumerals有効時のローマ数字含む最大長<br>Maximum length of Roman numerals when mIsReplaceRomanNumerals is enabled*/
    private int mMaxLengthIfReplaceRomanNumerals = 40;

    /** Spannedとして渡された入力中のテキストを保持<br>Pending text passed as Spanned*/
    private CharSequence mSource = null;

    /**
     * コンストラクタ(キャラクタのタイプのみ設定)<br>
     * Constructor (Set only character type)
     */
    public EditTextInputFilter() {
        mInputType = CharType.CHARACTER_TYPE_ALL.getValue();
    }
    
    /**
     * コンストラクタ(キャラクタのタイプのみ設定)<br>
     * Constructor (Set only character type)
     * 
     * @param type キャラクタの種類(数字、大文字など)
     *             Character kind (Numbers, capital letters, etc.)
     */
    public EditTextInputFilter(int type) {
        mInputType = type;
    }
    
    /**
     * コンストラクタ(入力タイプ100:チューナーの入力可能文字)<br>
     * Constructor(input type 100:Possible characters input)
     * 
     * @param isReplaceRomaNumerals ローマ数字の置き換えを行うか<br>Whether to replace Roman numerals
     * @param maxLength ローマ数字含む最大長<br>Maximum length of Roman numerals
     */
    public EditTextInputFilter(boolean isReplaceRomaNumerals, int maxLength){
        this.mInputType = 100;
        this.mIsReplaceRomanNumerals = isReplaceRomaNumerals;
        this.mMaxLengthIfReplaceRomanNumerals = maxLength;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        Logger.v("mInputType: " + mInputType + ", mIsReplaceRomanNumerals: " + mIsReplaceRomanNumerals + ", mMaxLengthIfReplaceRomanNumerals: " + mMaxLengthIfReplaceRomanNumerals);

        Logger.v("source: " + source + ", start: " + start + ", end: " + end + ", dest: " + dest + ", dstart: " + ", dend: " + dend);

        String retValue = "";

        // source が null で終了
        if (source == null) {
            Logger.w("filter source null.");
            return retValue;
        }
        if (source instanceof Spanned) {
            Logger.v("filter() instanceof Spanned!! : " + source);
            // 入力中のテキストも同じく制限し、変換中の範囲などのspanは残った文字に引き継ぐ
            SpannableString filtered = new SpannableString(filter(source.toString(), start, end, dest, dstart, dend));
            TextUtils.copySpansFrom((Spanned) source, start, Math.min(end, start + filtered.length()), null, filtered, 0);
            mSource = source;
            return filtered;
        }

        CharSequence editingText = null;
        // 入力タイプで分岐
        if (mInputType == 100) {
            for (int i = 0; i < source.length(); i = i + 1) {
                editingText = filterTitle(source.subSequence(i, i + 1));
                int tempLength = 0;
                //前回の入力待ちテキストを取得して文字数の加算に含める
                CharSequence pendingText = mSource;
                if(pendingText != null){
                    tempLength = pendingText.length();
                    if(mSource.length() > 0) {
                        Logger.v("pendingText : "+mSource);
                    } else {
                        Logger.v("pendingText source : "+source.subSequence(i, i + 1));
                    }
                } else {
                    Logger.v("pendingText source : "+source.subSequence(i, i + 1));
                }
                Logger.v("editingText: " + editingText);
                // ローマ数字置き換えが有効かつ、「入力テーブル上の文字＋入力された文字」の長さが最大長を超えたら
                // filter不可能とみなす。
                if (mIsReplaceRomanNumerals) {
                    // (「入力テーブル上の文字列長」 - 「置き換えられる範囲の文字列長」) + 加算済みretValue文字列長 + 追加予定の文字列長
                    int length = dest.length() - (dend - dstart) + retValue.length() + editingText.length();
                    Logger.v("total length : "+length);
                    if (mMaxLengthIfReplaceRomanNumerals < length) {
                        Logger.w("too long. editingText: " + editingText);
                        break;
                    }
                }

                retValue += editingText;
            }
        } else {
            for (int i = 0; i < source.length(); i = i + 1) {
                retValue += aribFilter(source.charAt(i), mInputType);
            }
        }

        Logger.v("source: " + source + ", filteredText: " + retValue);
        
        mSource = null;
        
        return retValue;
    }
    
    /**
     * 文字列フィルタ部分の切り出し
     * @param src フィルタ対象文字列
     * @return フィルタ後の文字列
     */
    public String textFilter(String src) {

        Logger.v("mInputType: " + mInputType + ", mIsReplaceRomanNumerals: " + mIsReplaceRomanNumerals + ", mMaxLengthIfReplaceRomanNumerals: " + mMaxLengthIfReplaceRomanNumerals);
        String retValue = "";

        // src が null で終了
        if (src == null) {
            Logger.w("textFilter src null.");
            return retValue;
        }
        CharSequence editingText = null;
        // 入力タイプで分岐
        if (mInputType == 100) {
            for (int i = 0; i < src.length(); i = i + 1) {
                editingText = filterTitle(src.subSequence(i, i + 1));

                // ローマ数字置き換えが有効かつ、「フィルタ済みの文字列＋追加予定の文字列」の長さが最大長を超えたら
                // filter不可能とみなす。
                if (mIsReplaceRomanNumerals) {
                    if (mMaxLengthIfReplaceRomanNumerals < retValue.length() + editingText.length()) {
                        Logger.w("too long. editingText: " + editingText);
                        break;
                    }
                }

                retValue += editingText;
            }
        } else {
            for (int i = 0; i < src.length(); i = i + 1) {
                retValue += aribFilter(src.charAt(i), mInputType);
            }
        }

        Logger.v("source: " + src + ", filteredText: " + retValue);
        return retValue;
    }


    /**
     * 入力タイプで入力を制限する<br>
     * Restrict input with input type
     * 
     * @param src 入力される文字<br>
     *            The input character
     * @param inputType 入力タイプ<br>
     *                  Type of input
     * @return 入力タイプで制限後の文字<br>
     *         String typed later character is restricted
     */
    private String aribFilter(char src, int inputType) {
        Logger.v("aribFilter():" + src);
        String retValue = "";

        if (inputType == CharType.CHARACTER_TYPE_ALPHABET.getValue()) {
            // a-zが入力された場合
            if ((('a' <= src) && (src <= 'z')) ||
            // A-Zが入力された場合
                    (('A' <= src) && (src <= 'Z')) ||
                    // 半角スペースから/が入力された場合
                    ((' ' <= src) && (src <= '/')) ||
                    // :から@が入力された場合
                    ((':' <= src) && (src <= '@')) ||
                    // [から`が入力された場合
                    (('[' <= src) && (src <= '`')) ||
                    // {から}が入力された場合
                    (('{' <= src) && (src <= '}')) ||
                    // ‾が入力された場合
                    (src == '\u203E')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == CharType.CHARACTER_TYPE_NUMBER.getValue()) {
            // 0-9が入力された場合
            if (('0' <= src) && (src <= '9')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == CharType.CHARACTER_TYPE_HANKAKU.getValue()) {
            // 半角スペースから}が入力された場合
            if ((('\u0020' <= src) && (src <= '\u007d')) ||
                    // ‾が入力された場合
                    (src == '\u203E')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == CharType.CHARACTER_TYPE_ZENKAKU.getValue()) {
            // ひらがなが入力された場合
            if ((('\u3041' <= src) && (src <= '\u308F')) ||
            // ひらがなが入力された場合
                    (('\u3092' <= src) && (src <= '\u3093')) ||
                    // カタカナが入力された場合
                    (('\u30a1' <= src) && (src <= '\u30EF')) ||
                    // カタカナが入力された場合
                    (('\u30F2' <= src) && (src <= '\u30F3')) ||
                    // 全角英字大文字が入力された場合
                    (('\uFF21' <= src) && (src <= '\uFF3A')) ||
                    // 全角英字小文字が入力された場合
                    (('\uFF41' <= src) && (src <= '\uFF5A')) ||
                    // 全角数字が入力された場合
                    (('\uFF10' <= src) && (src <= '\uFF19')) ||
                    // 全角スペースから。が入力された場合
                    (('\u3000' <= src) && (src <= '\u3002')) ||
                    // 「が入力された場合
                    (src == '\u300c') ||
                    // 」が入力された場合
                    (src == '\u300D') ||
                    // ・が入力された場合
                    (src == '\u30FB') ||
                    // ー が入力された場合
                    (src == '\u30FC') ||
                    // ―が入力された場合
                    (src == '\u2015')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == CharType.CHARACTER_TYPE_KATAKANA.getValue()) {

            // カタカナが入力された場合
            if ((('\u30a1' <= src) && (src <= '\u30EF')) ||
                    // カタカナが入力された場合
                    (('\u30F2' <= src) && (src <= '\u30F3')) ||
                    // 全角スペースから。が入力された場合
                    (('\u3000' <= src) && (src <= '\u3002')) ||
                    // 「が入力された場合
                    (src == '\u300c') ||
                    // 」が入力された場合
                    (src == '\u300D') ||
                    // ・が入力された場合
                    (src == '\u30FB') ||
                    // ー が入力された場合
                    (src == '\u30FC') ||
                    // ―が入力された場合
                    (src == '\u2015')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == CharType.CHARACTER_TYPE_HIRAGANA.getValue()) {
            // ひらがなが入力された場合
            if ((('\u3041' <= src) && (src <= '\u308F')) ||
            // ひらがなが入力された場合
                    (('\u3092' <= src) && (src <= '\u3093')) ||
                    // 全角スペースから。が入力された場合
                    (('\u3000' <= src) && (src <= '\u3002')) ||
                    // 「が入力された場合
                    (src == '\u300c') ||
                    // 」が入力された場合
                    (src == '\u300D') ||
                    // ・が入力された場合
                    (src == '\u30FB') ||
                    // ー が入力された場合
                    (src == '\u30FC') ||
                    // ―が入力された場合
                    (src == '\u2015')) {

                retValue = String.valueOf(src);
            }
        } else if (inputType == 200) {
            // Base64で使用される文字
            if (('A' <= src && src <= 'Z') ||
                    ('a' <= src && src <= 'z') ||
                    ('0' <= src && src <= '9') ||
                    (src == '+') ||
                    (src == '/') ||
                    (src == '=')) {
                retValue = String.valueOf(src);
            }
        } else {
            retValue = String.valueOf(src);
        }

        return retValue;
    }

    /**
     * Shift_JISのバイト列に、入力を許可しない文字(不正なバイト、NEC選定IBM拡張文字、外字など)が含まれていないか判定する
     * @param src Shift_JISのバイト列
     * @param length 判定するバイト数
     * @return 入力可能な場合true
     */
    private boolean changeExShiftJIS2Space(byte[] src, int length) {
        boolean result = true;
        // アクセス数をlengthを超えないようインクリメントするために保存
        int index = 0;
        
        while (index < length) {
            // ByteからIntへの変換
            int charToInt = src[index] & 0xFF;

            // 制御文字は除外しない
            if ((charToInt < 0x00 || charToInt > 0x1F)
                    // DEL
                    && (charToInt != 0x7F)
                    // ASCII表示文字
                    && !(0x20 <= charToInt && charToInt <= 0x7E)
                    // 半角カタカナ
                    && !(0xA1 <= charToInt && charToInt <= 0xDF)) {
                // Shift_JISの1バイト目として不正な値
                if (charToInt == 0x80 || charToInt == 0xA0 || (0xFD <= charToInt && charToInt <= 0xFF)) {
                    result = false;
                    break;
                } else if (index == length - 1) {
                    // 最後の一文字が２バイト目に到達前である場合、エラーとする
                    result = false;
                    break;
                } else {
                    index++;
                    int charToInt2 = src[index] & 0xFF;
                    // 0x40から0xFCの間以外はエラー
                    if ((0x40 <= charToInt2 && charToInt2 <= 0xFC)) {
                        // ２バイトの文字コードに変換
                        char str = (char) (((src[index - 1] << 8) & 0x0000FFFF) | (src[index] & 0x000000FF));
                        if ((0x8540 <= str) && (str <= 0x889E)) {
                            // 未定義・機種依存文字の範囲
                            result = false;
                            break;
                        } else if ((0xEB40 <= str) && (str <= 0xEFFC)) {
                            // NEC選定IBM拡張文字等の範囲
                            result = false;
                            break;
                        } else if ((0xF040 <= str) && (str <= 0xFCFC)) {
                            // 外字・IBM拡張文字の範囲
                            result = false;
                            break;
                        }
                    } else {
                        // ２バイト目が範囲外
                        result = false;
                        break;
                    }
                }
            }
            index++;
        }

        return result;
    }

    /**
     * フィルタリング処理を行う
     * @param src 入力対象のテキスト
     * @return フィルタリング後のテキスト
     */
    private CharSequence filterTitle(CharSequence src) {
        //ローマ数字の置き換え設定
        if(mIsReplaceRomanNumerals) {
            src = AppUtility.filterRomanNumerals(src);
        }
        
        String s = src.toString();
        
        //Unicodeの範囲による入力禁止
        //制御文字、サロゲート、私用領域のフィルタリング
        if(s.matches("[\\uD800-\\uF8FF]")){ //サロゲート、私用領域
            return "";
        }
        
        if(s.matches("[\\u0000-\\u007F]")){ //ASCIIコード判定
            if(s.matches("[\\u0000-\\u001F\\u007F]")){ //ASCII制御文字判定
                return "";
            }
        }

        //入力された文字自体が ? の場合はそのまま許可する
        if(s.matches("\\?")){
            return src;
        }
        //Shift_JISに変換して入力可能な文字か判定する
        try {
            byte[] byteStr = s.getBytes("Shift_JIS");
            if(!changeExShiftJIS2Space(byteStr, byteStr.length)) {
                return "";
            }
            s = new String(byteStr, "Shift_JIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
        //Shift_JISで表現できず ? に変換された文字は入力禁止とする
        if(s.matches("\\?")){
            return "";
        }
        
        return src;
    }
    

}

/*
 * Lists subtitle language codes as int values and looks up the constant for a given code.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

/**
 * 字幕の言語コード
 */
public enum SubtitleLanguage
{
    LANGUAGE_CODE_JPN(0x006a706e), // 日本語
    LANGUAGE_CODE_ENG(0x00656e67), // 英語
    LANGUAGE_CODE_GER(0x00646575), // ドイツ語
    LANGUAGE_CODE_FRA(0x00667261), // フランス語
    LANGUAGE_CODE_ITA(0x00697461), // イタリア語
    LANGUAGE_CODE_RUS(0x00727573), // ロシア語
    LANGUAGE_CODE_CHN(0x007a686f), // 中国語
    LANGUAGE_CODE_KOR(0x006b6f72), // 韓国語
    LANGUAGE_CODE_SPA(0x00737061), // スペイン語
    LANGUAGE_CODE_FOR(0x00657463), // その他

    LANGUAGE_INVALID(-1);          // デフォルト値

    private int mValue_;

    SubtitleLanguage(int value_)
    {
        this.mValue_ = value_;
    }

    public int toValue()
    {
        return mValue_;
    }

    /**
     * Searches values() in order; any code not listed returns LANGUAGE_INVALID, and -1 matches
     * LANGUAGE_INVALID itself.
     */
    public static SubtitleLanguage fromValue(int value)
    {
        SubtitleLanguage[] enumVal = values();

        for (int index = 0; index < enumVal.length; index++)
        {
            if (value == enumVal[index].toValue())
            {
                return enumVal[index];
            }
        }
        return LANGUAGE_INVALID;
    }
}

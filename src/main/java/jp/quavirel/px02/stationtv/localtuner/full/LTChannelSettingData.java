/*
 * Pairs a setting title with the enabled flag that LTChannelSettingAdapter.isEnabled starts from;
 * both are fixed at construction.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

public class LTChannelSettingData
{
    private String  title_      = null;
    private boolean isEnabled_  = true;

    /*
     * コンストラクタ
     */
    public LTChannelSettingData(String title, boolean flag)
    {
        title_ = title;
        isEnabled_ = flag;
    }

    public String getTitle()
    {
        return title_;
    }

    public boolean isEnabled()
    {
        return isEnabled_;
    }
}

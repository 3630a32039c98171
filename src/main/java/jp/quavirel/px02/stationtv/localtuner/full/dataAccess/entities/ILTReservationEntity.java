package jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 予約項目エンティティ
 * </p>
 */
public interface ILTReservationEntity extends Serializable {
    // **************************************************************************************************************************
    // Methods 
    // **************************************************************************************************************************

    /**
     * ID を取得します。
     *
     * @return ID
     */
    public int getId();

    /**
     * 選択されているかどうかを取得します。
     *
     * @return 選択されているか
     */
    public boolean isChecked();

    /**
     * 選択されているかどうかを指定します。
     *
     * @param isChecked
     *            選択されているかどうかを指定します。
     */
    public void setIsChecked(final boolean isChecked);

    /**
     * タイトルを取得します。
     *
     * @return タイトル
     */
    public String getTitle();

    /**
     * 放送局名を取得します。
     *
     * @return 放送局名
     */
    public String getStationName();

    /**
     * 録画開始日時（表示用）を取得します。。
     *
     * @return 録画開始日時のテキスト
     */
    public String getScheduledStartDateText();

    /**
     * 録画開始時刻（表示用）を取得します。
     *
     * @return 録画開始時刻のテキスト
     */
    public String getScheduledStartTimeText();

    /**
     * 録画終了日時（表示用）を取得します。。
     *
     * @return 録画終了日時のテキスト
     */
    public String getScheduledStopDateText();

    /**
     * 録画終了時刻（表示用）を取得します。
     *
     * @return 録画終了時刻のテキスト
     */
    public String getScheduledStopTimeText();

    /**
     * 録画時間（表示用）を取得します。。
     *
     * @return 録画時間のテキスト
     */
    public String getScheduledDurationText();

    /**
     * 録画開始日付を取得します。
     *
     * @return 録画開始日付
     */
    public Date getScheduledStartDate();

    /**
     * 録画終了日付を取得します。
     *
     * @return 録画終了日付
     */
    public Date getScheduledStopDate();

    /**
     * 録画開始日時 (UTC) を取得します。
     *
     * @return 録画開始日時
     */
    public int getScheduledStartDateTime();

    /**
     * 録画開始日時 を取得します。
     *
     * @return 録画開始日時 ( msec 単位）
     */
    public long getScheduledStartDateTimeInMilliseconds();

    /**
     * 録画終了日時 (UTC) を取得します。
     *
     * @return 録画終了日時
     */
    public int getScheduledStopDateTime();

    /**
     * 録画終了日時を取得します。
     *
     * @return 録画終了日時 ( msec 単位）
     */
    public long getScheduledStopDateTimeInMilliseconds();

    /**
     * 録画時間を取得します。
     *
     * @return 録画時間 ( msec 単位）
     */
    public long getScheduledDurationInMilliseconds();

    /**
     * 録画時間を取得します。
     *
     * @return 録画時間 ( sec 単位）
     */
    public int getScheduledDuration();
}

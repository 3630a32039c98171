package jp.co.quavirel.px02.AirTunerService.custom;

import android.net.Uri;

/**
 * DBテーブル情報のクラス.
 */
public class AirTunerDBTable {
    /**
     * オーソリティ.
     */
    public static final String AUTHORITIY = "px02.stationtv.localtunerSv.provider";

    /******************************************************************************************
     * 録画コンテンツ情報(reccontent)
     ******************************************************************************************/
    public static class RecContent {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table reccontent("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "title text, "
        /* 2 */                             + "contentUri text, "
        /* 3 */                             + "channelName text, "
        /* 4 */                             + "channelNr integer, "
        /* 5 */                             + "channelTableID text, "
        /* 6 */                             + "genre1 integer, "
        /* 7 */                             + "genre2 integer, "
        /* 8 */                             + "genre3 integer, "
        /* 9 */                             + "scheduledStartTime integer, "
       /* 10 */                             + "scheduledEndTime integer, "
        /* 11 */                            + "duration integer, "
        /* 12 */                            + "description text, "
        /* 13 */                            + "longDescription text, "
        /* 14 */                            + "rating integer, "
        /* 15 */                            + "videoComponentType integer, "
        /* 16 */                            + "audioComponentType integer, "
      /* 17 */                             + "captionInfo integer, "
        /* 18 */                            + "caProgramInfo integer, "
        /* 19 */                            + "caProgramInfoAvailable integer, "
        /* 20 */                            + "copyCount integer, "
        /* 21 */                            + "desiredRecordQuality text, "
        /* 22 */                            + "protection integer, "
        /* 23 */                            + "label text, "
        /* 24 */                            + "recordingState integer, "
        /* 25 */                            + "recordedState integer, "
        /* 26 */                            + "resumeOffset integer, "
        /* 27 */                            + "startOffset integer, "
        /* 28 */                            + "relationTag text, "
        /* 29 */                            + "relationSiteUri text, "
        /* 30 */                            + "thumbnail text, "
        /* 31 */                            + "stationName text, "
        /* 32 */                            + "fileType integer, "
        /* 33 */                            + "fileSize integer"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + RecContent.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "reccontent";

    }

    /******************************************************************************************
     * チャンネル情報(channel)
     ******************************************************************************************/
    public static class Channel {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table channel("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "channelId string, "
        /* 2 */                             + "frequency integer, "
        /* 3 */                             + "channelNumber text, "
        /* 4 */                             + "broadcastType integer, "
        /* 5 */                             + "channelName text, "
        /* 6 */                             + "channelNr integer, "
        /* 7 */                             + "icon text, "
        /* 8 */                             + "iconResolution text, "
        /* 9 */                             + "networkID integer, "
        /*10*/                              + "transportStreamID integer, "
        /*11*/                              + "serviceID integer, "
        /*12*/                              + "serviceType integer, "
        /*13*/                              + "affiliationId text, "
        /*14*/                              + "available integer, "
        /*15*/                              + "upnpRelationUri text, "
        /*16*/                              + "region text, "
        /*17*/                              + "area text, "
        /*18*/                              + "prefecture text, "
        /*19*/                              + "stationName text"
                                            + ");";

        /**
         * カラム名.
         */
        public interface DataColumns {
            /**
             * Interface fields are implicitly public static final. These twenty constants name _id
             * and each of the nineteen columns in the channel CREATE TABLE text. Renaming a column
             * in one place needs the same change in the other, or queries built from these names
             * will not match.
             */
            public static final String _ID = "_id";
            /**
             * The schema declares channelId with type "string". Under SQLite's affinity rules that
             * name contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so it gets
             * NUMERIC affinity and a value that looks like a number is stored as one.
             */
            public static final String CHANNEL_ID = "channelId";
            public static final String FREQUENCY = "frequency";
            /**
             * channelNumber is a text column in the channel table, while recresult declares its
             * channelNumber as integer. The same name therefore yields values of different types
             * depending on which table is read.
             */
            public static final String CHANNEL_NUMBER = "channelNumber";
            public static final String BROADCAST_TYPE = "broadcastType";
            public static final String CHANNEL_NAME = "channelName";
            public static final String CHANNEL_NR = "channelNr";
            public static final String ICON = "icon";
            public static final String ICON_RESOLUTION = "iconResolution";
            /**
             * The value keeps the schema's capitalised "ID" spelling, unlike affiliationId a few
             * entries below. Use the constant rather than retyping the name.
             */
            public static final String NETWORK_ID = "networkID";
            public static final String TRANSPORT_STREAM_ID = "transportStreamID";
            public static final String SERVICE_ID = "serviceID";
            public static final String SERVICE_TYPE = "serviceType";
            public static final String AFFILIATION_ID = "affiliationId";
            public static final String AVAILABLE = "available";
            public static final String UPNP_RELATION_URI = "upnpRelationUri";
            public static final String REGION = "region";
            public static final String AREA = "area";
            public static final String PREFECTURE = "prefecture";
            public static final String STATION_NAME = "stationName";
        }

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + Channel.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "channel";

    }

    /******************************************************************************************
     * イベント情報(event)
     ******************************************************************************************/
    public static class Event {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table event("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "title text, "
        /* 2 */                             + "channelTableID text, "
        /* 3 */                             + "eventID integer, "
        /* 4 */                             + "genre1 integer, "
        /* 5 */                             + "genre2 integer, "
        /* 6 */                             + "genre3 integer, "
        /* 7 */                             + "scheduledStartTime integer, "
        /* 8 */                             + "scheduledEndTime integer, "
        /* 9 */                             + "description text, "
        /*10*/                              + "longDescription text, "
        /*11*/                              + "rating integer, "
        /*12*/                              + "videoComponentType integer, "
        /*13*/                              + "audioComponentType integer, "
        /*14*/                              + "captionInfo integer, "
        /*15*/                              + "subtitleLanguage1 integer, "
        /*16*/                              + "subtitleLanguage2 integer, "
        /*17*/                              + "caProgramInfo integer, "
        /*18*/                              + "caProgramInfoAvailable integer, "
        /*19*/                              + "copyFlag integer, "
        /*20*/                              + "eventShare integer, "
        /*21*/                              + "eventShareServiceID integer, "
        /*22*/                              + "eventShareEventID integer"
                                            + ");";

        /**
         * カラム名.
         */
        public interface DataColumns {
            /**
             * Twenty-three constants cover _id and all twenty-two event columns, in the same order
             * as the CREATE TABLE text. The constants are names only and carry no column position.
             */
            public static final String _ID = "_id";
            public static final String TITLE = "title";
            public static final String CHANNEL_TABLE_ID = "channelTableID";
            /**
             * eventID is an integer column, while channelTableID just above is text. Rows are
             * keyed by _id, and nothing in the schema makes eventID unique.
             */
            public static final String EVENT_ID = "eventID";
            public static final String GENRE1 = "genre1";
            public static final String GENRE2 = "genre2";
            public static final String GENRE3 = "genre3";
            public static final String SCHEDULED_START_TIME = "scheduledStartTime";
            public static final String SCHEDULED_END_TIME = "scheduledEndTime";
            public static final String DESCRIPTION = "description";
            public static final String LONG_DESCRIPTION = "longDescription";
            public static final String RATING = "rating";
            public static final String VIDEO_COMPONENT_TYPE = "videoComponentType";
            public static final String AUDIO_COMPONENT_TYPE = "audioComponentType";
            public static final String CAPTION_INFO = "captionInfo";
            public static final String SUBTITLE_LANGUAGE1 = "subtitleLanguage1";
            public static final String SUBTITLE_LANGUAGE2 = "subtitleLanguage2";
            public static final String CA_PROGRAM_INFO = "caProgramInfo";
            public static final String CA_PROGRAM_INFO_AVAILABLE = "caProgramInfoAvailable";
            public static final String COPY_FLAG = "copyFlag";
            public static final String EVENT_SHARE = "eventShare";
            /**
             * Maps to eventShareServiceID, the twenty-first event column. The constant name lacks
             * the underscores its neighbours use, so look for it under this exact spelling when
             * tracing uses.
             */
            public static final String EVENTSHARESERVICEID = "eventShareServiceID";
            public static final String EVENT_SHARE_EVENTID = "eventShareEventID";
        }

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + Event.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "event";

    }

    /******************************************************************************************
     * 録画(開始)予約(reservation)
     ******************************************************************************************/
    public static class Reservation {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table reservation("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "reservationId integer, "
        /* 2 */                             + "channelTableID text, "
        /* 3 */                             + "channelTableID2 text, "
        /* 4 */                             + "eventTableID text, "
        /* 5 */                             + "title text, "
        /* 6 */                             + "reservationType integer, "
        /* 7 */                             + "protection integer, "
        /* 8 */                             + "desiredRecordQuality text, "
        /* 9 */                             + "scheduledStartDateTime integer, "
        /*10*/                              + "scheduledDuration integer, "
        /*11*/                              + "repeatDayOfTheWeek integer, "
        /*12*/                              + "totalDesiredRecordCount integer, "
        /*13*/                              + "timeMigration integer, "
        /*14*/                              + "scheduleState integer, "
        /*15*/                              + "currentRecordCount integer, "
        /*16*/                              + "failRecordCount integer, "
        /*17*/                              + "failRecordState integer, "
        /*18*/                              + "label text, "
        /*19*/                              + "upnpRelationUri text, "
        /*20*/                              + "reservationKind integer, "
        /*21*/                              + "saveDirectoryPath text, "
        /*22*/                              + "remoteNumber integer, "
        /*23*/                              + "segmentType integer, "
        /*24*/                              + "tracking integer, "
        /*25*/                              + "trackingTime integer, "
        /*26*/                              + "isEndTimeRemoved integer"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + Reservation.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "reservation";

    }

    /******************************************************************************************
     * 録画(開始)予約結果(recresult)
     ******************************************************************************************/
    public static class RecResult {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table recresult("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "reservationTitle text, "
        /* 2 */                             + "failRecordState integer, "
        /* 3 */                             + "channelName text, "
        /* 4 */                             + "channelNumber integer, "
        /* 5 */                             + "scheduledStartDateTime integer, "
        /* 6 */                             + "scheduledDuration integer"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + RecResult.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            // Builds the prefixed recresult URI the same way. This table stores a reservation
            // title, failRecordState, start time and duration as its own columns, and its schema
            // holds no reservationId or other key to the reservation table.
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "recresult";

    }

    /******************************************************************************************
     * メール情報(mail)
     ******************************************************************************************/
    public static class Mail {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table mail("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "title text, "
        /* 2 */                             + "date integer, "
        /* 3 */                             + "description text, "
        /* 4 */                             + "caBroadcasterGroupID integer, "
        /* 5 */                             + "messageID integer, "
        /* 6 */                             + "reading integer, "
        /* 7 */                             + "upnpRelationUri text"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + Mail.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "mail";

    }

    /******************************************************************************************
     * メッセージ情報(message)
     ******************************************************************************************/
    public static class Message {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table message("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "title text, "
        /* 2 */                             + "date integer, "
        /* 3 */                             + "description text, "
        /* 4 */                             + "reading integer, "
        /* 5 */                             + "receiveMessageType integer, "
        /* 6 */                             + "upnpRelationUri text"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + Message.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "message";

    }

    /******************************************************************************************
     * チャンネルリスト(channellist)
     ******************************************************************************************/
    public static class ChannelList {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table channellist("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "name text, "
        /* 2 */                             + "channelList text"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + ChannelList.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "channellist";

    }

    /******************************************************************************************
     * SDコンテンツ情報(sdcontent)
     ******************************************************************************************/
    public static class SdContent {
        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table sdcontent("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "programNo integer, "
        /* 2 */                             + "playedFlag integer, "
        /* 3 */                             + "durationMsec integer, "
        /* 4 */                             + "resumeMsec integer, "
        /* 5 */                             + "titleName text, "
        /* 6 */                             + "programName text, "
        /* 7 */                             + "stationName text, "
        /* 8 */                             + "recordStartTime integer, "
        /* 9 */                             + "recordEndTime integer, "
        /*10*/                              + "remoteControlID integer, "
        /*11*/                              + "storageType integer, "
        /*12*/                              + "segmentType integer, "
        /*13*/                              + "filePathName text, "
        /*14*/                              + "fileSize integer, "
        /*15*/                              + "copyCount integer, "
        /*16*/                              + "sdProfile integer,"
        /*17*/                              + "isProtected integer"
                                            + ");";

        /**
         * 保護設定情報.
         */
        public static final int PROTECT_DISABLE = 0;
        /**
         * PROTECT_DISABLE (0) and PROTECT_ENABLE (1) are int flags grouped under the
         * protection-setting comment. The sdcontent isProtected column is declared integer, so
         * either value is stored as is.
         */
        public static final int PROTECT_ENABLE = 1;
        
        /**
         * カラム名.
         */
        public interface DataColumns {
            /**
             * Eighteen constants name _id and all seventeen sdcontent columns. durationMsec,
             * resumeMsec and fileSize are integer columns, which SQLite stores in up to eight
             * bytes. Read them with Cursor.getLong when values may exceed the int range.
             */
            public static final String _ID = "_id";
            public static final String PROGRAM_NO = "programNo";
            public static final String PLAYED_FLAG = "playedFlag";
            public static final String DURATION_MSEC = "durationMsec";
            public static final String RESUME_MSEC = "resumeMsec";
            public static final String TITLE_NAME = "titleName";
            public static final String PROGRAM_NAME = "programName";
            public static final String STATION_NAME = "stationName";
            public static final String RECORD_START_TIME = "recordStartTime";
            public static final String RECORD_END_TIME = "recordEndTime";
            public static final String REMOTE_CONTROL_ID = "remoteControlID";
            public static final String STORAGE_TYPE = "storageType";
            public static final String SEGMENT_TYPE = "segmentType";
            public static final String FILE_PATH_NAME = "filePathName";
            public static final String FILE_SIZE = "fileSize";
            public static final String COPY_COUNT = "copyCount";
            /**
             * The constant is named SD_PRIFILE, but its value is the column name sdProfile, and
             * only the value reaches SQL.
             */
            public static final String SD_PRIFILE = "sdProfile";
            public static final String IS_PROTECTED = "isProtected";
        }

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + SdContent.PATH);

        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }

        /**
         * テーブル名.
         */
        public static final String PATH = "sdcontent";

    }

    /******************************************************************************************
     * エリア/チャンネルリスト(areachannel)
     ******************************************************************************************/
    public static class AreaChannel {

        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table areachannel("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "stateName text, "
        /* 2 */                             + "cityAreaName text, "
        /* 3 */                             + "channelList text"
                                            + ");";

        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + AreaChannel.PATH);
    
        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }
    
        /**
         * テーブル名.
         */
        public static final String PATH = "areachannel";
    
    }


    /******************************************************************************************
     * TVリンク情報(tvlink)
     ******************************************************************************************/
    public static class TvLink {

        /**
         * DB情報.
         */
        public static final String CREATE_TABLE_TEXT = "create table tvlink("
                                            + "_id integer primary key autoincrement, "
        /* 1 */                             + "available integer, "
        /* 2 */                             + "cproBMtype integer, "
        /* 3 */                             + "title text, "
        /* 4 */                             + "expire integer, "
        /* 5 */                             + "outline text, "
        /* 6 */                             + "dstUri text, "
        /* 7 */                             + "networkID integer, "
        /* 8 */                             + "serviceID integer, "
        /* 9 */                             + "affiliationId text, "
        /*10*/                              + "reserved text"
                                            + ");";

        /**
         * カラム名.
         */
        public interface DataColumns {
            /**
             * Eleven constants name _id and all ten tvlink columns. cproBMtype keeps its mixed
             * capitalisation in the value, while the constant is spelled CPRO_BM_TYPE.
             */
            public static final String _ID = "_id";
            public static final String AVAILABLE = "available";
            public static final String CPRO_BM_TYPE = "cproBMtype";
            public static final String TITLE = "title";
            public static final String EXPIRE = "expire";
            public static final String OUTLINE = "outline";
            public static final String DST_URI = "dstUri";
            public static final String NETWORK_ID = "networkID";
            public static final String SERVICE_ID = "serviceID";
            public static final String AFFILIATION_ID = "affiliationId";
            public static final String RESERVED = "reserved";
        }
    
        /**
         * URI情報.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITIY + "/" + TvLink.PATH);
    
        /**
         * URI取得.
         *
         * @param dbPrefix dbPrefix
         * @return URI情報
         */
        public static Uri GetContentUri(String dbPrefix) {
            return Uri.parse("content://" + AUTHORITIY + "/" + dbPrefix + "/" + PATH);
        }
    
        /**
         * テーブル名.
         */
        public static final String PATH = "tvlink";
    
    }


}

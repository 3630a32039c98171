/*
 * Holds one notification about a broadcast, card or playback condition: which condition it is,
 * whether it began or ended, and whether it concerns one-segment reception. Both nested enums map
 * between their constants and int codes. The Parcel form is three ints in a fixed order that
 * writeToParcel and the Parcel constructor must share. An instance is either built empty and
 * filled through the setters, or rebuilt from a Parcel.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class AribErrorInfo implements Parcelable {
    public enum NotifyDescript {
        ARIB_ERROR_E200(0),
        ARIB_ERROR_E201(1),
        ARIB_ERROR_E202(2),
        ARIB_ERROR_E203(3),
        ARIB_ERROR_E204(4),
        ARIB_ERROR_E209(5),
        ARIB_ERROR_E210(6),
        ARIB_ERROR_E301(7),
        ARIB_ERROR_E400(8),
        ARIB_ERROR_E401(9),
        ARIB_ERROR_E402(10),
        BCAS_ERROR_A1FF(11),
        BCAS_ERROR_A102(12),
        BCAS_ERROR_A103(13),
        BCAS_ERROR_8901(14),
        BCAS_ERROR_8902(15),
        BCAS_ERROR_8903(16),
        BCAS_ERROR_A104(17),
        BCAS_ERROR_A105(18),
        BCAS_ERROR_A106(19),
        BCAS_ERROR_A107(20),
        BCAS_ERROR_EC01(21),
        BCAS_ERROR_EC02(22),
        BCAS_ERROR_ECFF(23),
        BCAS_REMOVE(24),
        BCAS_INSERT(25),
        CP_DISCONNECT(26),
        CP_TIMEOUT_DISCONNECT(27),
        CP_ERR_FAILED_SEND_DISCONNECT(28),
        UPNP_SOCKET_ERROR(29),
        UPNP_SOCKET_TIMEOUT_ERROR(30),
        AUTH_TIMEOUT_ERROR(31),
        TUNER_BUSY_ERROR(32),
        TUNER_URL_ERROR(33),
        PLAY_NOERR(34),
        PLAY_ERROR_E202(35),
        PLAY_ERROR_E203(36),
        PLAY_ERROR_NO_CARD(37),
        PLAY_ERROR_NOT_CONTRACT(38),
        PLAY_ERROR_NOT_COPY(39),
        PLAY_ERROR_I_FRAME(40),
        PLAY_ERROR_NO_TS(41),
        PLAY_ERROR_NO_DATA(42),
        SOFTCAS_ERROR_EC21(43),
        SOFTCAS_ERROR_EC22(44),
        SOFTCAS_ERROR_EC23(45),
        SOFTCAS_ERROR_KEY_STORAGE_FULL(46),
        SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER(47);

        private int mValue;
        private NotifyDescript(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Scans every constant and keeps the one whose code matches; an unmatched code such as 99
         * falls back to ARIB_ERROR_E200, so a bad value decodes to a real constant rather than
         * null.
         */
        public static NotifyDescript fromValue(int value) {
            NotifyDescript ret = ARIB_ERROR_E200;
            for(NotifyDescript occurred : NotifyDescript.values()) {
                if(occurred.toValue() == value) {
                    ret = occurred;
                }
            }

            return ret;
        }
    }

    public enum OccurredType {
        OCCURRED(0),
        FINISHED(1);

        private int mValue;
        private OccurredType(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Follows the same scheme as NotifyDescript.fromValue: 1 gives FINISHED, and any other
         * value, including out-of-range ones, gives OCCURRED.
         */
        public static OccurredType fromValue(int value) {
            OccurredType ret = OCCURRED;
            for(OccurredType occurred : OccurredType.values()) {
                if(occurred.toValue() == value) {
                    ret = occurred;
                }
            }

            return ret;
        }
    }

    /**
     * Both enum fields stay null after the no-argument constructor, and writeToParcel calls
     * toValue on them, so they must be set before the object is parcelled.
     */
    private NotifyDescript mNotifyDescript;
    private OccurredType mOccurredType;
    private boolean mIsOneSeg;

    public NotifyDescript GetNotifyDescript() { return mNotifyDescript; }
    public void SetNotifyDescript(NotifyDescript value) { mNotifyDescript = value; }
    public OccurredType GetOccurredType() { return mOccurredType; }
    public void SetOccurredType(OccurredType value) { mOccurredType = value; }
    public boolean GetIsOneSeg() { return mIsOneSeg; }
    public void SetIsOneSeg(boolean value) { mIsOneSeg = value; }

    public static final Parcelable.Creator<AribErrorInfo> CREATOR = new Creator<AribErrorInfo>() {
        @Override
        public AribErrorInfo createFromParcel(Parcel source) {
            return new AribErrorInfo(source);
        }

        @Override
        public AribErrorInfo[] newArray(int size) {
            return new AribErrorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNotifyDescript.toValue());
        dest.writeInt(mOccurredType.toValue());
        // The boolean travels as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(mIsOneSeg ? 1 : 0);
    }

    /**
     * Leaves every field unset for the setters to fill.
     */
    public AribErrorInfo() {

    }

    /**
     * Reads the three ints in the same order writeToParcel wrote them; unknown enum codes decode
     * to the default of each fromValue.
     */
    public AribErrorInfo(Parcel parcel) {
        mNotifyDescript = NotifyDescript.fromValue(parcel.readInt());
        mOccurredType = OccurredType.fromValue(parcel.readInt());
        mIsOneSeg = (parcel.readInt() != 0);
    }
}

/*
 * Maps integer profile codes to enum constants and carries them across a Parcel as that single int
 * code, which the creator turns back into a constant through fromValue.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public enum SdProfile implements Parcelable{
	SDPF_MOBILE_VIDEO(0x01),
	SDPF_ENTERTAINMENT_VIDEO(0x02),
	SDPF_ISDB_T_MOBILE_VIDEO(0x03),	
	SDPF_H264_MOBILE_VIDEO(0x04),
	SDPF_PS_MPEG2_HD_VIDEO(0x05),
	SDPF_PS_H264_HD_VIDEO(0x06),
	SDPF_TS_HD_VIDEO(0x07),
	SDPF_PS_VC1_HD_VIDEO(0x0A),
	SDPF_VC1_MOBILE_VIDEO(0x11),
	SDPF_MP4_H264_HD_VIDEO(0x13),
	SDPF_MP4_MPEG4_HD_VIDEO(0x14),
	UNKNOWN(0xFFFF);
	
	private int mValue;

    private SdProfile(int mValue) {
        this.mValue = mValue;
    }
    
    public int toValue(){
    	return this.mValue;
    }
    
    /**
     * Scans every constant in declaration order; a code no constant holds, such as 0x08, yields
     * UNKNOWN (0xFFFF) rather than null.
     */
    public static SdProfile fromValue(int value) {
        for (SdProfile profile : values()) {
            if (profile.toValue() == value) {
                return profile;
            }
        }
        // not found
        return UNKNOWN;
    }

    @Override
	public int describeContents() {
		return 0;
	}


    @Override
	public void writeToParcel( Parcel out, int flags ) {
		// Only the int code is written, so the reading side must read exactly one int.
		out.writeInt(mValue);
	}
    
	public static final Parcelable.Creator<SdProfile> CREATOR = new Parcelable.Creator<SdProfile>() {

        @Override
        public SdProfile createFromParcel(Parcel source) {
            // An unmatched code becomes UNKNOWN instead of failing.
            return SdProfile.fromValue(source.readInt());
        }

        @Override
        public SdProfile[] newArray(int size) {
            return new SdProfile[size];
        }
    };


};

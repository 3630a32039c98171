/*
 * Lists five caption layouts, each with an int code from 0 to 4. It converts them to and from the
 * CaptionLayoutT constants. Across a Parcel only the code travels, and CREATOR turns that code
 * back into a constant through fromValue.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.quavirel.px02.AirTunerService.common.CaptionLayoutT;

@SuppressWarnings("unused")
public enum CaptionLayout implements Parcelable {
    Layout960x540_16x9(0),
    Layout720x480_16x9(1),
    Layout720x480_4x3(2),
    Layout12x4(3),
    Layout16x3(4);

    private int mValue;
    private CaptionLayout(int value) { mValue = value; }
    public int toValue() { return mValue; }
    /**
     * Picks the counterpart by code; for example, code 3 (Layout12x4) gives
     * OnesegSubtitleLayout12x4.
     */
    public CaptionLayoutT toCaptionLayoutT() {
        if(mValue == 0) {
            return CaptionLayoutT.FullsegCaptionLayout960x540_16x9;
        }
        else if(mValue == 1) {
            return CaptionLayoutT.FullsegCaptionLayout720x480_16x9;
        }
        else if(mValue == 2) {
            return CaptionLayoutT.FullsegCaptionLayout720x480_4x3;
        }
        else if(mValue == 3) {
            return CaptionLayoutT.OnesegSubtitleLayout12x4;
        }
        else if(mValue == 4) {
            return CaptionLayoutT.OnesegSubtitleLayout16x3;
        }

        return null;
    }
    /**
     * Works as the reverse of toCaptionLayoutT; a null argument or any value without a counterpart
     * yields null, so callers must check the result.
     */
    public static CaptionLayout fromCaptionLayoutT(CaptionLayoutT value) {
        if(value == CaptionLayoutT.FullsegCaptionLayout960x540_16x9) {
            return Layout960x540_16x9;
        }
        else if(value == CaptionLayoutT.FullsegCaptionLayout720x480_16x9) {
            return Layout720x480_16x9;
        }
        else if(value == CaptionLayoutT.FullsegCaptionLayout720x480_4x3) {
            return Layout720x480_4x3;
        }
        else if(value == CaptionLayoutT.OnesegSubtitleLayout12x4) {
            return Layout12x4;
        }
        else if(value == CaptionLayoutT.OnesegSubtitleLayout16x3) {
            return Layout16x3;
        }

        return null;
    }
    /**
     * Codes outside 0 to 4, such as 9, fall back to Layout960x540_16x9 instead of null.
     */
    public static CaptionLayout fromValue(int value) {
        CaptionLayout ret = Layout960x540_16x9;
        for(CaptionLayout layout : CaptionLayout.values()) {
            if(layout.toValue() == value) {
                ret = layout;
            }
        }

        return ret;
    }

    public static final Parcelable.Creator<CaptionLayout> CREATOR = new Creator<CaptionLayout>() {
        @Override
        public CaptionLayout createFromParcel(Parcel source) {
            // Reads the single int that writeToParcel wrote; an unknown code decodes to the
            // fromValue default rather than failing.
            int value = source.readInt();
            return CaptionLayout.fromValue(value);
        }

        @Override
        public CaptionLayout[] newArray(int size) {
            return new CaptionLayout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }
}

/*
 * Bundles what is needed to draw captions: the output Surface, a target rectangle, the caption
 * layout, colors, a bordering flag and a line count. The surface is paired with an int hash. The
 * main constructor takes that hash from the surface's hashCode, and ReleaseOutputSurface and
 * SetSurface keep it in step with the surface. The whole bundle crosses a Parcel in a field order
 * that writeToParcel and the Parcel constructor share.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

@SuppressWarnings("unused")
public class CaptionInfo implements Parcelable {
    private Surface mOutputSurface;
    private int mSurfaceHash;
    private Rect mRect;
    private CaptionLayout mCaptionLayout;
    private int mBackgroundColor;
    private boolean mBordering;
    private int mLineCount;
    private int mBackgroundColorEmpty;

    public Surface GetOutputSurface()   { return mOutputSurface; }
    public int GetOutputSurfaceHash() { return mSurfaceHash; }

    /**
     * Releases the surface before dropping the reference, then resets the hash to 0, the same
     * value the constructor uses when no surface is given.
     */
    public void ReleaseOutputSurface(){
        if (mOutputSurface != null) {
            mOutputSurface.release();
            mOutputSurface = null;
        }
        mSurfaceHash = 0;
    }
    /**
     * Stores the caller's hash as given rather than computing it from the surface.
     */
    public void SetSurface(Surface surface, int hash) {
        mOutputSurface = surface;
        mSurfaceHash = hash;
    }

    public Rect GetRect()               { return mRect; }
    public CaptionLayout GetCaptionLayout(){ return mCaptionLayout; }
    public int GetBackgroundColor()     { return mBackgroundColor; }
    public int GetBackgroundColorEmpty(){ return mBackgroundColorEmpty; }
    public boolean GetBordering()       { return mBordering; }
    public int GetLineCount()           { return mLineCount; }

    public static final Parcelable.Creator<CaptionInfo> CREATOR = new Creator<CaptionInfo>() {
        @Override
        public CaptionInfo createFromParcel(Parcel source) {
            return new CaptionInfo(source);
        }

        @Override
        public CaptionInfo[] newArray(int size) {
            return new CaptionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each object with its type, so a null Surface, Rect or CaptionLayout is
        // written and read back as null.
        dest.writeValue(mOutputSurface);
        dest.writeValue(mRect);
        dest.writeValue(mCaptionLayout);
        dest.writeInt(mBackgroundColor);
        // The flag goes out as 1 or 0; the reader takes only 1 as true.
        dest.writeInt(mBordering ? 1 : 0);
        dest.writeInt(mLineCount);
        dest.writeInt(mBackgroundColorEmpty);
        dest.writeInt(mSurfaceHash);
    }

    public CaptionInfo(Surface surface,
                       Rect rect,
                       CaptionLayout captionLayout,
                       int backgroundColor,
                       boolean isBordering,
                       int lineCoute,
                       int backColor) {
        mOutputSurface = surface;
        mRect = rect;
        mCaptionLayout = captionLayout;
        mBackgroundColor = backgroundColor;
        mBordering = isBordering;
        mLineCount = lineCoute;
        mBackgroundColorEmpty = backColor;
        // A missing surface gets hash 0, so constructing with a null surface leaves the surface
        // null and the hash 0.
        if(mOutputSurface != null){
            mSurfaceHash = surface.hashCode();
        }else{
            mSurfaceHash = 0;
        }
    }

    public CaptionInfo(Parcel parcel) {
        // Each readValue uses the class loader of the expected type so the object can be rebuilt,
        // and the cast restores the field's type.
        mOutputSurface = (Surface)parcel.readValue(Surface.class.getClassLoader());
        mRect = (Rect)parcel.readValue(Rect.class.getClassLoader());
        mCaptionLayout = (CaptionLayout)parcel.readValue(CaptionLayout.class.getClassLoader());
        mBackgroundColor = parcel.readInt();
        mBordering = parcel.readInt() == 1;
        mLineCount = parcel.readInt();
        mBackgroundColorEmpty = parcel.readInt();
        mSurfaceHash = parcel.readInt();
    }

    @Override
    public final String toString() {
        String string = CaptionInfo.class.getSimpleName();
        string += " { " +
                    "Surface="                  + GetOutputSurface() +
                    " Hash="                    + GetOutputSurfaceHash() +
                    " Rect="                    + GetRect() +
                    " CaptionLayout="           + GetCaptionLayout() +
                    " BackgroundColor="         + GetBackgroundColor() +
                    " BackgroundColorEmpty="    + GetBackgroundColorEmpty() +
                    " LineCount="               + GetLineCount() +
                    " Bordering="               + GetBordering() +
                " }";

        return string;
    }
}

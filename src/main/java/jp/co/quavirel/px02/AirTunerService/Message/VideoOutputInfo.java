/*
 * Describes where and how video is drawn and passes that description between processes as a
 * Parcelable: an output Surface, a display rectangle, input and output crop rectangles, a
 * rotation, and an int hash used to tell surfaces apart. The main constructor takes the hash from
 * surface.hashCode(), SetSurface takes it from the caller, and the hash is 0 whenever no surface
 * is held. writeToParcel and the Parcel constructor use the same field order, so both must change
 * together.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class VideoOutputInfo implements Parcelable
{
	private Surface				mOutputSurface;
	/**
	 * 同じサーフェイスに変更があった時に区別をつける為のもの
	 */
	private int					mSurfaceHash;
	private Rect				mRect;
	private Rect				mInputCrop;
	private Rect				mOutputCrop;
	private int					mRotation;

	public Surface GetOutputSurface()
	{
		return mOutputSurface;
	}

	public int GetOutputSurfaceHash()
	{
		return mSurfaceHash;
	}


	/**
	 * Releases the held surface and drops the reference, so a second call releases nothing more.
	 * The hash goes back to 0, the same value the constructor gives for a null surface.
	 */
	public void ReleaseOutputSurface()
	{
		if ( mOutputSurface != null ) {
			mOutputSurface.release();
			mOutputSurface = null;
		}
		mSurfaceHash = 0;
	}

	/**
	 * Surfaceを設定する
	 * @param surface 対象のSurface
	 * @param hashCode 前回のSurfaceから変更があったかいなかの判断に使う
	 */
	public void SetSurface(final Surface surface, final int hashCode)
	{
		mOutputSurface = surface;
		mSurfaceHash = hashCode;
	}

	public Rect GetRect()
	{
		return mRect;
	}

	public Rect GetInputCrop()
	{
		return mInputCrop;
	}

	public Rect GetOutputCrop()
	{
		return mOutputCrop;
	}

	public int GetRotation()
	{
		return mRotation;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// writeValue tags each entry with its type, so a null surface or rectangle is written as
		// null and read back as null by readValue.
		dest.writeValue( mOutputSurface );
		dest.writeValue( mRect );
		dest.writeValue( mInputCrop );
		dest.writeValue( mOutputCrop );
		dest.writeInt( mRotation );
		dest.writeInt( mSurfaceHash );
	}

	public static final Parcelable.Creator<VideoOutputInfo> CREATOR = new Parcelable.Creator<VideoOutputInfo>()
	{
		public VideoOutputInfo createFromParcel(final Parcel in)
		{
			return new VideoOutputInfo(in);
		}

		public VideoOutputInfo[] newArray(final int size)
		{
			return new VideoOutputInfo[size];
		}
	};

	/**
	 * コンストラクタ
	 * @param surface
	 * @param rect
	 * @param inputCrop
	 * @param outputCrop
	 * @param rotation
	 */
	public VideoOutputInfo(final Surface surface, final Rect rect, final Rect inputCrop, final Rect outputCrop, final int rotation)
	{
		mOutputSurface = surface;
		mRect = rect;
		mInputCrop = inputCrop;
		mOutputCrop = outputCrop;
		mRotation = rotation;
		if ( surface != null ) {
			mSurfaceHash = surface.hashCode();
			Logger.d("mSurfaceHash = %d", mSurfaceHash );
		} else {
			mSurfaceHash = 0;
		}
	}

	/**
	 * デシリアライズで呼ばれるコンストラクタ
	 * @param in
	 */
	public VideoOutputInfo(final Parcel in)
	{
		mOutputSurface = (Surface)in.readValue( Surface.class.getClassLoader() );
		mRect = (Rect)in.readValue( Rect.class.getClassLoader() );
		mInputCrop = (Rect)in.readValue( Rect.class.getClassLoader() );
		mOutputCrop = (Rect)in.readValue( Rect.class.getClassLoader() );
		mRotation = in.readInt();
		// The hash is read as the sender wrote it and is not recomputed from the unparcelled
		// Surface, so the receiving side keeps the sender's value for its comparisons.
		mSurfaceHash = in.readInt();
	}

	@Override
	public final String toString()
	{
		return VideoOutputInfo.class.getSimpleName()
		+ " { Surface=" + GetOutputSurface()
		+ " Hash=" + GetOutputSurfaceHash()
		+ " Rect=" + GetRect()
		+ " InputCrop=" + GetInputCrop()
		+ " OutputCrop=" + GetOutputCrop()
		+ " Rotation=" + GetRotation()
		+ " }";
	}

}

/*
 * Carries caption notification data (a language count, an auto-display flag and a full-segment
 * caption layout) across Android process boundaries as a Parcelable. The flag and layout sit in
 * one-element arrays, so the Parcel constructor can fill them in place with readBooleanArray and
 * readTypedArray. writeToParcel and that constructor must keep the same field order: int, then
 * boolean array, then typed array.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptionNotifyInfo implements Parcelable {

	int num_languages_ = 0;

	/**
	 * Kept at length one because readBooleanArray fills this array in place and fails if the
	 * written array length differs.
	 */
	boolean[] auto_display_ = new boolean[1];

	/**
	 * Same one-slot layout as the flag; a null layout is written as a zero marker and read back as
	 * null by readTypedArray.
	 */
	CaptionLayout[] fullseg_caption_layout_ = new CaptionLayout[1];

	/**
	 * コンストラクタ.
	 */
	public CaptionNotifyInfo(int num_languages, boolean is_auto_display,
			CaptionLayout fullSegCaptionLayout) {
		num_languages_ = num_languages;
		auto_display_[0] = is_auto_display;
		fullseg_caption_layout_[0] = fullSegCaptionLayout;
	}

	
	/**
	 * コンストラクタ.(Parcel用)
	 */
	public CaptionNotifyInfo(Parcel p) {
		num_languages_ = p.readInt();
		// Reads must follow writeToParcel's order exactly, and CaptionLayout.CREATOR rebuilds the
		// slot when it was non-null.
		p.readBooleanArray(auto_display_);
		p.readTypedArray(fullseg_caption_layout_, CaptionLayout.CREATOR);
	}

	/**
	 * CaptionNotifyInfoのPercelを操作するためのインターフェース
	 */
	public static final Parcelable.Creator<CaptionNotifyInfo> CREATOR = new Parcelable.Creator<CaptionNotifyInfo>() {
		@Override
		public CaptionNotifyInfo createFromParcel(Parcel in) {
			return new CaptionNotifyInfo(in);
		}

		@Override
		public CaptionNotifyInfo[] newArray(int size) {
			return new CaptionNotifyInfo[size];
		}
	};

	/**
	 * Parcelizeする際にのみ使用。(ダミー)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parcelize
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(num_languages_);
		p.writeBooleanArray(auto_display_);
		p.writeTypedArray(fullseg_caption_layout_, flags);
	}

	/**
	 * 言語数のsetter.
	 */
	public void setNumOfLanguage(int numOfLanguage) {
		num_languages_ = numOfLanguage;
	}

	/**
	 * 言語数のgetter.
	 */
	public int getNumOfLanguage() {
		return num_languages_;
	}

	/**
	 * 自動表示フラグのsetter.
	 */
	public void setIsAutoDisplay(boolean isAutoDisplay) {
		auto_display_[0] = isAutoDisplay;
	}

	/**
	 * 自動表示フラグの getter.
	 */
	public boolean getIsAutoDisplay() {
		return auto_display_[0];
	}

	/**
	 * fullSegCaptionLayoutのsetter.
	 */
	public void setFullSegCaptionLayout(CaptionLayout fullSegCaptionLayout) {
		fullseg_caption_layout_[0] = fullSegCaptionLayout;
	}

	/**
	 * fullSegCaptionLayoutのgetter.
	 */
	public CaptionLayout getFullSegCaptionLayout() {
		return fullseg_caption_layout_[0];
	}
}

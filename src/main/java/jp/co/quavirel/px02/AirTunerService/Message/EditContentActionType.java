/*
 * Parcelable enum of content edit actions, each also carrying a fixed integer. Across processes it
 * is written and read by constant name, not by that integer.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/****************************************************************/
/**
 *      変更コンテンツ種別
 *
 */
/****************************************************************/
public enum EditContentActionType implements Parcelable{
    /**
     * 更新
     */
    UPDATE(0),

    /**
     * 削除
     */
    DELETE(1),

    /**
     * プロテクト属性更新
     */
    PROTECT_UPDATE(2);

    /** 数値 */
    private int	mValue;

    /**
     * 数値を指定して生成する
     */
    EditContentActionType(int value)
    {
        mValue = value;
    }

    /**
     * 数値で値を取得する
     */
    public int toValue() {
        return mValue;
    }

    /**
     * 他プロセスへ渡すときに呼ばれるメソッド
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name travels, so renaming a constant breaks parcels exchanged with code that
        // uses the old name, while renumbering does not.
        dest.writeString(name());
    }

    /**
     * 本クラスのインスタンスを他メッセージへ渡すために、
     * Parcelableプロトコルに従うように宣言します。
     */
    public int describeContents() {
        return 0;
    }

    /**
     * EditContentActionTypeのインスタンス作成を指示するためのCreatorを
     * 外部クラスのフィールドとして保持します。
     */
    public static final Creator<EditContentActionType> CREATOR = new Creator<EditContentActionType>() {
        public EditContentActionType createFromParcel(Parcel p) {
            // valueOf throws IllegalArgumentException for a name this enum lacks and
            // NullPointerException for a null string.
            return EditContentActionType.valueOf(p.readString());
        }
        public EditContentActionType[] newArray(int size) {
            return new EditContentActionType[size];
        }
    };



}

/*
 * Names the places a recording can be stored, each with an internal code, and converts between the
 * enum, a separate database code and a Parcel. The Parcel form is the constant's name, which
 * CREATOR turns back into the constant with valueOf.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public enum StorageType implements Parcelable
{
    AirTuner(1), SdCard(2), EmbeddedStorage(3);

    public static final Parcelable.Creator<StorageType> CREATOR = new Parcelable.Creator<StorageType>()
    {
        public StorageType createFromParcel(Parcel in)
        {
            // valueOf throws IllegalArgumentException if the name read matches no constant.
            return StorageType.valueOf(in.readString());
        }

        public StorageType[] newArray(int size)
        {
            return new StorageType[size];
        }
    };

    private int mValue;

    StorageType(int value)
    {
        this.mValue = value;
    }

    public int toValue()
    {
        return this.mValue;
    }

    /**
     * Database codes differ from toValue: 0 is SdCard and 1 is EmbeddedStorage. Any other code
     * gives null, and AirTuner has no database code.
     */
    public static StorageType fromDbValue( int dbValue )
    {
    	switch( dbValue )
    	{
    	case 0:
    		return SdCard;
    	case 1:
    		return EmbeddedStorage;
    	}
    	return null;
    }

    /**
     * Inverse of fromDbValue; AirTuner yields -1, which fromDbValue maps to null.
     */
    public int toDbValue()
    {
    	if( this.mValue == SdCard.toValue() )
    	{
    		return 0;
    	}
    	if( this.mValue == EmbeddedStorage.toValue() )
    	{
    		return 1;
    	}
    	return -1;
    }
    
    StorageType( Parcel in )
    {
    	this.mValue = in.readInt();
    }
    
    public int describeContents()
    {
    	return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
    	dest.writeString( name() );
    }
}

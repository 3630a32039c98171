package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class SdExtInfo implements Parcelable{
	private int mSdCharCode = 0;
	// 最大サイズは128byteとする
	public static final int MAX_PROGRAM_EXTENSION_SIZE = 128;
	private byte[] mData = null;
	private int mSize = 0;
	public enum SdCharCode{
		SDCC_ASCII(1, "US-ASCII"),
		SDCC_JIS_X_0201(2, "JIS_X0201"),
		SDCC_ISO_8859_1(3, "ISO-8859-1"),
		SDCC_ISO_8859_2(4, "ISO-8859-2"),
		SDCC_ISO_8859_3(5, "ISO-8859-3"),
		SDCC_ISO_8859_4(6, "ISO-8859-4"),
		SDCC_ISO_8859_5(7, "ISO-8859-5"),
		SDCC_ISO_8859_6(8, "ISO-8859-6"),
		SDCC_ISO_8859_7(9, "ISO-8859-7"),
		SDCC_ISO_8859_8(10, "ISO-8859-8"),
		SDCC_ISO_8859_9(11, "ISO-8859-9"),
		SDCC_ISO_8859_10(12, "ISO-8859-10"),
		SDCC_ISO_8859_11(13, "ISO-8859-11"),
		SDCC_ISO_8859_13(15, "ISO-8859-13"),
		SDCC_ISO_8859_14(16, "ISO-8859-14"),
		SDCC_ISO_8859_15(17, "ISO-8859-15"),
		SDCC_ISO_8859_16(18, "ISO-8859-16"),
		SDCC_SHIFT_JIS (129, "Shift_JIS"),
		SDCC_GB_18030(130, "GB18030"),
		SDCC_BIG5(131, "Big5"),
		SDCC_KS_X_1001(132, "KS-X-1001"),
		SDCC_8_UNIT_ARIB(145, "8_UNIT_ARIB");
		
		private int mIntValue;
		private String mStringValue;
		private SdCharCode(int aValue, String aStringValue){
			this.mIntValue = aValue;
			this.mStringValue = aStringValue;
		}
		public int toIntValue(){
			return this.mIntValue;
		}
		public String toStringValue(){
			return this.mStringValue;
		}
	}
	
	// コンストラクタ
	public SdExtInfo(int aSdCharCode, byte[] aData, int aSize){
		this.mSdCharCode = aSdCharCode;
		this.mSize = aSize;
		this.mData = aData;
	}
	
	public SdExtInfo( Parcel aSourceData ) {
        mSdCharCode = aSourceData.readInt();
        mSize = aSourceData.readInt();
        mData = new byte[mSize];
        aSourceData.readByteArray(mData);
   }
	
	public SdExtInfo(String aData){
		// Shift_JISで登録できない機種依存文字の置換
		aData = this.replaceShiftJisUnchangeableChar(aData);

		try {
			mData = aData.getBytes(SdCharCode.SDCC_SHIFT_JIS.toStringValue());
		    mSdCharCode = SdCharCode.SDCC_SHIFT_JIS.toIntValue();
			mSize = mData.length;
		} catch ( UnsupportedEncodingException e ) {
			mData = "".getBytes(Charset.defaultCharset());
			mSdCharCode = SdCharCode.SDCC_ASCII.toIntValue();
			mSize = 0;
		}
	}
	public SdExtInfo(String aData, SdCharCode aSdCharCode){
		// aSdCharCodeのCharsetでエンコードを試みる
		try{
			mData = aData.getBytes(aSdCharCode.toStringValue());
			mSdCharCode = aSdCharCode.toIntValue();
			mSize = mData.length;
		}catch ( UnsupportedEncodingException e ){
			// aSdCharCodeで失敗したらSJISでエンコードを試みる
			try {
				// Shift_JISで登録できない機種依存文字の置換
				aData = this.replaceShiftJisUnchangeableChar(aData);

				mData = aData.getBytes(SdCharCode.SDCC_SHIFT_JIS.toStringValue());
				mSdCharCode = SdCharCode.SDCC_SHIFT_JIS.toIntValue();
				mSize = mData.length;
			} catch ( UnsupportedEncodingException e1 ) {
				// SJISもだめなら空文字列をセット
				mData = "".getBytes(Charset.defaultCharset());
				mSdCharCode = SdCharCode.SDCC_ASCII.toIntValue();
				mSize = 0;
			}
		}
	}

	@Override
	public String toString(){
		try {
			String charCode = GetCurrentCharCode();
			if ( charCode == null ) {
				return "";
			}
			return new String(mData, charCode);
		} catch ( UnsupportedEncodingException e ) {
			return "";
		}
		
	}
	
	public int GetSdCharCode(){
		return mSdCharCode;	
	}
	
	public String GetCurrentCharCode(){
		return GetAnalyzeCharCode(mSdCharCode);
	}
	
	public String GetAnalyzeCharCode(int aCharCode){
		String result = null;
		if(SdCharCode.SDCC_ASCII.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ASCII.toStringValue();
		}else if(SdCharCode.SDCC_JIS_X_0201.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_JIS_X_0201.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_1.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_1.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_2.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_2.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_3.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_3.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_4.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_4.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_5.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_5.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_6.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_6.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_7.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_7.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_8.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_8.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_9.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_9.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_10.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_10.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_11.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_11.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_13.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_13.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_14.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_14.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_15.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_15.toStringValue();
		}else if(SdCharCode.SDCC_ISO_8859_16.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_ISO_8859_16.toStringValue();
		}else if(SdCharCode.SDCC_SHIFT_JIS.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_SHIFT_JIS.toStringValue();
		}else if(SdCharCode.SDCC_GB_18030.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_GB_18030.toStringValue();
		}else if(SdCharCode.SDCC_BIG5.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_BIG5.toStringValue();
		}else if(SdCharCode.SDCC_KS_X_1001.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_KS_X_1001.toStringValue();
		}else if(SdCharCode.SDCC_8_UNIT_ARIB.toIntValue() == aCharCode){
			result = SdCharCode.SDCC_8_UNIT_ARIB.toStringValue();
		}else{
			Logger.i("GetAnalyzeCharCode 無効な設定が指定されました charCode=" + aCharCode);
		}
		return result;
	}
	
	public byte[] GetData(){
		return mData;	
	}
	
	public int GetSize(){
		return mSize;	
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mSdCharCode);
		dest.writeInt(mSize);
		dest.writeByteArray(mData, 0, mSize);
	}
	public static final Parcelable.Creator<SdExtInfo> CREATOR = new Parcelable.Creator<SdExtInfo>() {
		public SdExtInfo createFromParcel( Parcel in ) {
			return new SdExtInfo(in);
		}
		
		public SdExtInfo[] newArray( int size ) {
			return new SdExtInfo[size];
		}
	};
	
	private String replaceShiftJisUnchangeableChar( String aChangeString ) {
		String result;
		
		boolean isChanged = false;
		// 文字列を char ごとに Shift_JIS として解析して機種依存文字を見つけたら置換する
		char[] chars = aChangeString.toCharArray();
		for( int index = 0; index < chars.length; index++ ) {
			char tmp = stringFilter( chars[index] );
			if(tmp != chars[index]){
				chars[index] = tmp;
				isChanged = true;
			}
		}
		if(isChanged == true){
			result = new String( chars );
		}else{
			result = aChangeString;
		}

		return result;
	}
	// Shift_JISで変更できない文字列を判定する（拡張文字のみ対応）
	private boolean changeExShiftJIS2Space(byte[] aEncodeByte, int aInputSize){
		boolean result = true;
		int readHead = 0;

		while(readHead < aInputSize){
			int tmp = aEncodeByte[readHead] & 0x000000FF;
			if( (0 <= tmp && tmp <= 0x1F)
					|| tmp == 0x7F
					|| (0x20 <= tmp && tmp <= 0x7E)
					|| (0xA1 <= tmp && tmp <= 0xDF)
			){
				// 1byte文字
			}else if((tmp == 0x80)
						|| (tmp == 0xA0)
						|| (0xFD <= tmp && tmp <= 0xFF)
			){
				result = false;
				break;
			}else{
				// SJIS2byte文字 拡張文字以外はそのまま通す
				if(readHead == aInputSize -1){
					// SJIS2byte文字かつ後続のバイトがない
					result = false;
					break;
				}else{
					// 拡張文字の場合の2byte目のチェック
					readHead++;
					int tmp2 =  aEncodeByte[readHead] & 0x000000FF;
					if(0x40 <= tmp2 && tmp2 <= 0xFC){
						char tmpChar = (char)((aEncodeByte[readHead - 1] << 8) | (0xFF & aEncodeByte[readHead]));
						if(0xEB40 <= (int)tmpChar && (int)tmpChar <= 0xEFFC){
							result = false;
							break;
						}
						if(0xF040 <= (int)tmpChar && (int)tmpChar <= 0xFCFC){
							result = false;
							break;
						}
						if(0x8540 <= (int)tmpChar && (int)tmpChar <= 0x889E){
							result = false;
							break;
						}
					}else{
						// SJIS2byte文字 2byte目が異常値
						result = false;
						break;
					}
				}
			}
			readHead++;
		}

		return result;
	}

	private char stringFilter(char input_char){

		char output_char;
		// 置換後の文字が ? になる編
		String input = String.valueOf(input_char);
 		if (input.matches("\\uFFFD")) {
            output_char = ' ';	// replace と同じ
        } else if (input.matches("\\u301C")) {
            output_char = '～';
        } else if (input.matches("[\\uD800-\\uF8FF]")) {	// 外字のチェック（UTF-16）
            output_char = ' ';	// replace と同じ
		} else if (input.matches("[\\u0000-\\u007F]")	// 1byte文字
				&& input.matches("[\\u0000-\\u001F\\u007F]")) {	// 制御文字
			output_char = ' ';	// replace と同じ
		} else if (input.matches("\\?")) {	// 文字じゃないやつ
			output_char = input_char;
		} else {	// 最終的にShift_JISで対応フォントあるけどSJISで表示できない文字を抽出
			String output = input;
			boolean isUnchangeable = false;
			try {
				byte[] inputByte = input.getBytes("Shift_JIS");
				if(!changeExShiftJIS2Space(inputByte, inputByte.length)){
					isUnchangeable = true;
				}else{
					output = new String(inputByte, "Shift_JIS");
				}
			} catch (UnsupportedEncodingException e) {}

			if (isUnchangeable) {
				output_char = ' ';
			} else if (output.matches("\\?")) {
				output_char = ' ';
			} else if (output.matches("\\uFFFD")) {	// 未対応文字（フォントがない文字）
				output_char = ' ';
			} else {
				output_char = input_char;
			}
		}

		return output_char;
	}
}

/*
 * Plain mutable holder for a card identity record: CAS system id, maker type, version, ID head and
 * body, check code and a string form of the ID. Each value has its own setter and getter, with no
 * validation and no value derived from another.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public class BCasInfo {
	private int casSystemId_;
	private String makerType_;
	private byte version_;
	private byte idHead_;
	private long idBody_;
	private short chkCode_;
	private String idString_;

	/**
	 * Until set, numeric fields stay zero and both strings stay null.
	 */
	public BCasInfo() { }

	public void setCasSystemId( int id ) { casSystemId_ = id; }
	public int getCasSystemId() { return casSystemId_; }
	public void setMakerType( String type ) { makerType_ = type; }
	public String getMakerType() { return makerType_; }
	public void setVersion( byte value ) { version_ = value; }
	public byte getVerison() { return version_; }
	public void setIdHead( byte value ) { idHead_ = value; }
	public byte getIdHead() { return idHead_; }
	public void setIdBody( long value ) { idBody_ = value; }
	public long getIdBody() { return idBody_; }
	public void setChkCode( short value ) { chkCode_ = value; }
	public short getChkCode() { return chkCode_; }
	public void setIdString( String value ) { idString_= value; }
	public String getIdString() { return idString_; }
}

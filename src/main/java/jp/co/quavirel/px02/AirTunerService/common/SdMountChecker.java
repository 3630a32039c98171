/*
 * An eagerly created singleton reached through getInstance; isSdMounted always reports false.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public class SdMountChecker {
	private final static SdMountChecker sInstance = new SdMountChecker();

	/**
	 * The private constructor keeps sInstance as the only instance.
	 */
	private SdMountChecker(){};

	public static SdMountChecker getInstance(){
		return sInstance;
	}

	public String getSdPath(){
		return "";
	}

	public boolean isSdMounted(){
		return false;
	}
}

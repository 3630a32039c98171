/*
 * Holds three int version parts, major, minor and sub-minor, set and read through paired accessors
 * with no range checks. A fresh instance reports 0 for each part, because Java int fields default
 * to zero.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public class VersionClass {

	/**
	 * コンストラクタ。
	 */
	public VersionClass() {

	}

	/**
	 * メジャーバージョンを取得します。
	 */
	public int getMajorVersion() {
		return major_;
	}

	/**
	 * メジャーバージョンをセットします。
	 */
	public void setMajorVersion(int major) {
		major_ = major;
	}

	/**
	 * マイナーバージョンを取得します。
	 */
	public int getMinorVersion() {
		return minor_;
	}

	/**
	 * マイナーバージョンをセットします。
	 */
	public void setMinorVersion(int minor) {
		minor_ = minor;
	}

	/**
	 * サブマイナーバージョンを取得します。
	 */
	public int getSubMinorVersion() {
		return sub_minor_;
	}

	/**
	 * サブマイナーバージョンをセットします。
	 */
	public void setSubMinorVersion(int subMinor) {
		sub_minor_ = subMinor;
	}

	/**
	 * メジャーバージョンです。
	 */
	private int major_;
	/**
	 * マイナーバージョンです。
	 */
	private int minor_;

	/**
	 * サブマイナーバージョンです。
	 */
	private int sub_minor_;

}

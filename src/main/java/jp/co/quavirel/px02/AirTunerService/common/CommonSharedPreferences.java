/*
 * Reads and writes the preset channel list version string in the app's default shared preferences,
 * under the PresetChannelListVersion key.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.Context;

import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;

public class CommonSharedPreferences {
	public static final String PREF_KEY_PRESET_CHANNEL_LIST_VERSION = "PresetChannelListVersion";
	public static final String PREF_KEY_CURRENT_CHANNEL_ID = "CurrentChannelIdKey";
	public static final String PREF_KEY_CURRENT_SUB_CHANNEL_ID = "CurrentSubChannelIdKey";

	// プリセットチャンネルリストのバージョン番号
	public static final String getPresetChannelListVersion(Context context) {
		// A null context fails here with a NullPointerException before the preferences are
		// touched; the setter checks in the same way.
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		// Passes null as the fallback, so a version that was never stored reads back as null.
		return DefaultSharedPreferences.getString(context,
				PREF_KEY_PRESET_CHANNEL_LIST_VERSION,
				null);
	}

	public static final boolean setPresetChannelListVersion(Context context, String value) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		return DefaultSharedPreferences.setString(context,
				PREF_KEY_PRESET_CHANNEL_LIST_VERSION,
				value);
	}
}

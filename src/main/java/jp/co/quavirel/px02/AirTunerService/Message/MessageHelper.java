/*
 * Builds a lookup from message constant values to their field names for logging or display. It
 * scans every public static final int field of the classes nested in AirTunerServiceMessageList
 * once, when MessageHelper is initialised.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public final class MessageHelper {

	// メッセージ定数値から定数名への対応表
	private final static ConcurrentHashMap<Integer, String> sMessageNames = new ConcurrentHashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{

			// The map's instance initialiser runs this scan a single time; getDeclaredClasses
			// covers directly nested classes only.
			for (final Class<?> clazz : AirTunerServiceMessageList.class.getDeclaredClasses()) {
				if (clazz != null) {
					for (final Field field : clazz.getDeclaredFields()) {
						if (field != null) {
							final Class<?> fieldType = field.getType();
							if (int.class.equals(fieldType)) {
								final int modifier = field.getModifiers();
								if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && Modifier.isFinal(modifier)) {

									try {
										field.setAccessible(true);
										final String name = field.getName();
										// A field that fails to read is logged and skipped, and
										// the scan continues with the next field.
										final int value = Integer.parseInt(field.get(null).toString());
										// If two constants share a value, the one put last
										// replaces the earlier name. Reflection returns fields in
										// no guaranteed order, so which name survives is not
										// fixed.
										put(value, name);
									} catch (final Exception e) {
										LoggerRTM.e(e);
									}
								}
							}
						}
					}
				}
			}
		}
	};

	public final static String getName(int value) {
		// Returns null for a value no scanned constant holds.
		return sMessageNames.get(value);
	}

	private MessageHelper() {
	}

}

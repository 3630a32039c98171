/*
 * Picks the phone or tablet variant of an activity class, depending on whether the app setting
 * marks the device as a landscape-only tablet. A static map pairs each phone activity with its
 * tablet counterpart, and a static initializer builds the reverse map from it, so both tables stay
 * in step when pairs are added to the first. getType reads the requested class from the varargs
 * array type and looks it up in whichever direction the setting selects.
 */
package jp.quavirel.px02.stationtv.common;

import java.util.HashMap;
import java.util.Map;

import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.tablet.LTPlayActivityTablet;
import jp.quavirel.px02.stationtv.localtuner.full.tablet.LTScreenActivityTablet;

/**
 * アクティビティの適切なクラスを解決する。
 */
public final class ClassResolver 
{
	/**
	 * 携帯端末向けのクラスをタブレット向けのクラス名に変換する。
	 */
	private static final HashMap<Class<?>, Class<?>> sPhoneToTabletMap = 
			new HashMap<Class<?>, Class<?>>()
	{
		private static final long serialVersionUID = 1L;
		{
			put(LTScreenActivity.class, LTScreenActivityTablet.class);
			put(LTPlayActivity.class, LTPlayActivityTablet.class);
		}
	};
	
	/**
	 * タブレット向けのクラスを携帯端末向けのクラス名に変換する。
	 */
	private static final HashMap<Class<?>, Class<?>> sTabletToPhoneMap = 
			new HashMap<Class<?>, Class<?>>();
	
	/**
	 * Static initializers run in textual order, so sPhoneToTabletMap is already filled here and
	 * the reverse map receives exactly its inverted pairs.
	 */
	static
	{
		for (final Map.Entry<Class<?>, Class<?>> entry : sPhoneToTabletMap.entrySet())
		{
			sTabletToPhoneMap.put(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * 利用するアクティビティの型を返却する。 ※indirectionTypesで指定した型のみが変換対象。
	 * 
	 * @param indirectionTypes AndroidManifestのXMLに準ずるアクティビティのクラス名
	 * @return 利用するアクティビティの型。nullを渡された場合、nullが返される。
	 */
	public static final <T> Class<?> getType(T... indirectionTypes)
	{
		if (indirectionTypes == null)
		{
			return null;
		}
		
		// The class comes from the array's component type, not its elements, so the elements are
		// never read and the array may be empty.
		final Class<?> parameterType = indirectionTypes.getClass().getComponentType();
		final HashMap<Class<?>, Class<?>> pointerTableToTargetTable;
		final HashMap<Class<?>, Class<?>> targetTableToIndirectionTable;
		if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet())
		{
			pointerTableToTargetTable = sTabletToPhoneMap;
			targetTableToIndirectionTable = sPhoneToTabletMap;
		}
		else
		{
			pointerTableToTargetTable = sPhoneToTabletMap;
			targetTableToIndirectionTable = sTabletToPhoneMap;
		}
		// On a tablet, asking for LTScreenActivityTablet finds it as a key of sTabletToPhoneMap
		// and returns it as is, while asking for LTScreenActivity looks up sPhoneToTabletMap and
		// yields LTScreenActivityTablet; on a phone the roles swap.
		if (pointerTableToTargetTable.containsKey(parameterType))
		{
			return parameterType;
		}
		else
		{
			// For a class missing from the map, the lookup gives null, and parameterType is passed
			// to nvl alongside it.
			return Utility.nvl(targetTableToIndirectionTable.get(parameterType), parameterType);
		}
	}

	private ClassResolver()
	{
		
	}
}

/*
 * Tracks the audio and video component tags offered for playback and which one is selected, and
 * forwards choices to the tuner service. State lives in three static maps keyed by the class
 * passed to the constructor, so every helper created for the same class shares the same tag arrays
 * and indexes, while the flag recording a BML-driven choice belongs to each instance. Selection
 * indexes count only the tags accepted by isTvComponent, not raw array positions.
 * updateComponentTags replaces the tag list and falls back to index 0 when the previous choice
 * can't be kept, while setBmlComponentTag sends other tags directly without touching the stored
 * indexes.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Helpers for the same parent share all tag and index data, but each synchronizes on itself, so
 * the lock and the BML flag belong to a single instance.
 */
public class ComponentHelper 
{
	/**
	 * componentType
	 */
	public enum ComponentType
	{
		/**映像. */
		VIDEO,
		
		/**音声. */
		AUDIO,
	};
	
	/**
	 * コンポーネントタグ
	 */
	private static HashMap<Class<?>, HashMap<ComponentType, int[]>> sComponentTags = new HashMap<Class<?>, HashMap<ComponentType, int[]>>();
	
	/**
	 * 選択しているコンポーネントのインデックス. コンポーネントタグの配列のインデックスを表す.
	 */
	private static HashMap<Class<?>, HashMap<ComponentType, Integer>> sComponentIndex = new HashMap<Class<?>, HashMap<ComponentType, Integer>>();
	
	/**
	 * リモコンから選択しているコンポーネントのインデックス. コンポーネントタグの配列のインデックスを表す.
	 */
	private static HashMap<Class<?>, HashMap<ComponentType, Integer>> sUpdatedComponentIndex = new HashMap<Class<?>, HashMap<ComponentType, Integer>>();
	
	/**
	 * 不明なコンポーネントタグ.
	 */
	public static final int UNKNOWN_COMPONENT_TAG = 0xff;

	/**
	 * 親クラス
	 */
	private Class<?> mParent = null;
	
	/**
	 * BMLによりコンポーネントが変更されたかどうか.
	 */
	private boolean mIsSetComponentFromBml = false;
	
	/**
	 * コンストラクタ
	 * 
	 * @param parent
	 * @param isInit
	 */
	public ComponentHelper(Class<?> parent, boolean isInit) 
	{
		mParent = parent;
		
		// Tags are reset to empty arrays when isInit is true or the parent is new, but the index
		// maps below are only created once and survive a re-init, so a later updateComponentTags
		// compares against the old index.
		if(sComponentTags.containsKey(mParent) == false || isInit == true)
		{
			sComponentTags.put(mParent, 
					new HashMap<ComponentType, int[]>() {
						private static final long serialVersionUID = 1L;
					{
						put(ComponentType.AUDIO, new int[]{});
						put(ComponentType.VIDEO, new int[]{});
					}});			
		}
		
		if(sComponentIndex.containsKey(mParent) == false)
		{
			sComponentIndex.put(mParent, 
					new HashMap<ComponentType, Integer>() {
						private static final long serialVersionUID = 1L;
					{
						put(ComponentType.AUDIO, 0);
						put(ComponentType.VIDEO, 0);
					}});
		}
		
		if(sUpdatedComponentIndex.containsKey(mParent) == false)
		{
			sUpdatedComponentIndex.put(mParent, 
					new HashMap<ComponentType, Integer>() {
						private static final long serialVersionUID = 1L;
					{
						put(ComponentType.AUDIO, 0);
						put(ComponentType.VIDEO, 0);
					}});
		}
	}
	
	/**
	 * コンポーネントタグの取得.
	 * 
	 * @return コンポーネントタグのHashMap
	 */
	private HashMap<ComponentType, int[]> getComponentTags()
	{
		// Never null for this helper, because the constructor always creates the parent's entry;
		// the same holds for the two index getters.
		return sComponentTags.get(mParent);
	}

	/**
	 * 現在選択しているコンポーネントインデックスの取得.
	 * 
	 * @return コンポーネントインデクスのHashMap
	 */
	private HashMap<ComponentType, Integer> getComponentIndex()
	{
		return sComponentIndex.get(mParent);
	}
	
	/**
	 * リモコンで変更したコンポーネントインデックスのハッシュマップ
	 * 
	 * @return リモコンで変更したコンポーネントインデックスのハッシュマップ
	 */
	private HashMap<ComponentType, Integer> getUpdatedComponentIndex()
	{
		return sUpdatedComponentIndex.get(mParent);
	}

	/**
	 * A/V Componentインデックスのリセット
	 * 
	 * @param activity
	 * @param component
	 */
	public void resetAVComponentIndex(final Activity activity, final ComponentType component)
	{
		synchronized (this)
		{
			mIsSetComponentFromBml = false;
			// Re-applies the remembered index, the one last chosen through setAVComponentIndex or
			// the 0 stored by updateComponentTags, after clearing the BML flag so that later
			// updates treat the selection as a normal one.
			setAVComponentIndex(activity,
					component,
					getUpdatedComponentIndex().get(component));
		}
	}
	
	/**
	 * A/V Componentのインデックスの設定
	 * @param activity 
	 * @param componentType 音声/映像
	 * @param index コンポーネントタグのインデックス.
	 */
	public void setAVComponentIndex(final Activity activity, final ComponentType componentType, final int index)
	{
		synchronized (this)
		{
			// The index counts TV tags only: with video tags {0x50, 0x00, 0x01}, index 1 resolves
			// to 0x01. If no such tag exists, nothing is stored or sent.
			int componentTag = getComponentTag(index, componentType, true);
			if(componentTag == UNKNOWN_COMPONENT_TAG)
			{
				// This logs the index currently stored, not the index that was requested.
				Logger.w("can not find component. componentType:%s, index:%d",
						componentType,
						getComponentIndex().get(componentType));
				return;
			}
			
			// Both maps get the same index, so a later reset restores this choice.
			getUpdatedComponentIndex().put(componentType, index);
			getComponentIndex().put(componentType, index);
			sendSetAVComponent(activity, componentType, componentTag);
		}
	}
	
	/**
	 * A/V Componentのインデックスの取得
	 * 
	 * @param componentType 
	 * @return インデックス
	 */
	public int getAVComponentIndex(final ComponentType componentType)
	{
		synchronized (this)
		{
			return getComponentIndex().get(componentType);
		}
	}
	
	/**
	 * A/V Componentのカウントを取得する
	 * @param componentType 音声/映像
	 * @return カウント
	 */
	public int getAVComponentCount(final ComponentType componentType)
	{
		synchronized (this)
		{
			int[] componentTags = getComponentTags().get(componentType);
			if(componentTags == null || componentTags.length == 0)
			{
				return 0;
			}
			
			// テレビコンポーネントのタグをカウント
			int componentCount = 0;
			// Only TV tags are counted, so BML tags and other tags outside isTvComponent's ranges
			// add nothing, which keeps the count consistent with how getComponentTag indexes.
			for(final int componentTag : componentTags)
			{
				if(isTvComponent(componentType, componentTag))
				{
					componentCount++;
				}
			}
			return componentCount;
		}
	}
	
	/**
	 * BMLコンポーネントタグの通知.
	 * 
	 * @param activity
	 * @param componentType
	 * @param componentTag
	 */
	public void setBmlComponentTag(final Activity activity, final ComponentType componentType, final int componentTag)
	{
		synchronized (this)
		{
			// BMLからのコンポーネントタグを取得
			Logger.i("set bml component tag. type:%s, tag:%#x", componentType, componentTag);
			
			// An unknown tag from BML means falling back to the remembered selection; the nested
			// synchronized on this is reentrant, so the call doesn't block.
			if (componentTag == UNKNOWN_COMPONENT_TAG)
			{
				resetAVComponentIndex(activity, componentType);
			}
			else
			{
				// BMLのコンポーネントタグであることを記録
				if(isBmlComponent(componentTag) == true)
				{
					// The flag is only set here, never cleared; tags outside 0x50 to 0x7F are
					// still sent but leave it unchanged, and a set flag makes the next
					// updateComponentTags reset.
					mIsSetComponentFromBml = true;
				}
				
				if (componentType == ComponentType.AUDIO)
				{
					// The tag goes to the tuner directly, and the stored indexes are not updated.
					TunerServiceMessage.sendSetAudioOutput(activity, componentTag);
				}
				else if (componentType == ComponentType.VIDEO)
				{
					TunerServiceMessage.sendSetVideoOutput(activity, componentTag);
				}
			}
		}
	}
	
	/**
	 * コンポーネントタグの更新(指定したコンポーネントをできるだけ維持して再生する)
	 * 
	 * @param activity
	 * @param componentType
	 * @param updatedComponentTags
	 * @param isTryToKeep 分離後に同一コンポーネントを維持して再生を試みるかのフラグ. true:維持, false:維持しない
	 */
	public void updateComponentTags(final Activity activity, final ComponentType componentType, final int[] updatedComponentTags, final boolean isTryToKeep)
	{
		synchronized (this)
		{
			Logger.d("componentType=" + componentType + ", keepComponent=" + isTryToKeep);
			
			// 現在のコンポーネントカウント
			final int previousCount = getAVComponentCount(componentType);
			
			// 現在選択しているコンポーネントインデックス
			final int previousIndex = getAVComponentIndex(componentType);
			
			// 現在選択しているコンポーネントタグ
			final int previousTag = getComponentTag(previousIndex, componentType, true);
			
			// コンポーネントタグの複製を保持する
			int[] updateComponentTags = new int[0];
			// The copy keeps later changes to the caller's array out of the stored tags; null
			// becomes an empty array, which gives a count of 0.
			if(updatedComponentTags != null)
			{
				updateComponentTags = Arrays.copyOf(updatedComponentTags, updatedComponentTags.length);
			}
			// previousCount, previousIndex and previousTag were read from the old array before
			// this replacement; nextTag is read from the new one using the same index.
			getComponentTags().put(componentType, updateComponentTags);
			
			// 更新後のコンポーネントタグ
			final int nextTag = getComponentTag(previousIndex, componentType, true);
			
			// When not keeping, the remembered index becomes 0, but the reset below runs only if
			// one of its conditions holds; otherwise the current output stays and 0 is applied on
			// the next reset.
			if (isTryToKeep == false)
			{
				// 同一のコンポーネントを維持しない場合は、0に選択
				getUpdatedComponentIndex().put(componentType, 0);
			}
			
			Logger.i("update component. previousCount:%d, nextCount:%d, previousIndex:%d, previousTag:%#x nextTag:%#x",
					previousCount,
					getAVComponentCount(componentType),
					previousIndex,
					previousTag,
					nextTag);
			
			// 以前のコンポーネントが削除された場合や、コンポーネント選択がBMLの場合はリセットする
			if(mIsSetComponentFromBml == true 
				|| previousCount == 0
				|| getAVComponentCount(componentType) <= previousIndex
				|| previousTag != nextTag)
			{
				// Example: old video tags {0x00, 0x01} with index 1 (tag 0x01). New tags {0x00}
				// give count 1, which is not above index 1, so index 0 is chosen and 0x00 is sent.
				// New tags {0x01, 0x00} give nextTag 0x00, which differs from 0x01, so the reset
				// also runs and index 0 selects 0x01 again. A first tag list always resets,
				// because previousCount is 0.
				getUpdatedComponentIndex().put(componentType, 0);
				// If the new list has no TV tag, setAVComponentIndex finds an unknown tag and
				// sends nothing.
				resetAVComponentIndex(activity, componentType);
			}
		}
	}

	/**
	 * コンポーネントタグの取得.
	 * 
	 * @param index
	 *            コンポーネントの配列のインデックス.
	 * @param componentType
	 *            AUDIO/VIDEO
	 * @param isTvIndex
	 *            テレビコンポーネントのインデックスを参照する場合true
	 * @return コンポーネントタグ
	 */
	private int getComponentTag(final int index, final ComponentType componentType, final boolean isTvIndex)
	{
		int[] componentTags = getComponentTags().get(componentType);
		if(componentTags == null)
		{
			Logger.w("componentTags array is empty.");
			return UNKNOWN_COMPONENT_TAG;
		}
		
		// With isTvIndex false the index is a raw array position; every caller in this class
		// passes true.
		if(isTvIndex == false)
		{
			// コンポーネント配列の index が存在すれば返す
			int componentTag = UNKNOWN_COMPONENT_TAG;
			if (index <= componentTags.length - 1)
			{
				componentTag = componentTags[index];
			}
			Logger.w("get componentTag. tag:%#x", componentTag);
			return componentTag;
		}
		
		// コンポーネント配列のテレビコンポーネントからindex番目のタグを返す
		int tvComponentIndex = 0;
		// Walks the array counting only TV tags until it reaches the index-th one; other tags are
		// skipped and don't advance the counter.
		for (int i = 0; i < componentTags.length; i++)
		{
			if (isTvComponent(componentType, componentTags[i]) == true)
			{
				if (tvComponentIndex == index)
				{
					final int componentTag = componentTags[i];
					Logger.w("get tv componentTag. tv index:%d array index:%d, tag:%#x",
							tvComponentIndex,
							i,
							componentTag);
					return componentTag;
				}
				else
				{
					tvComponentIndex++;
				}
			}
		}
		// Also returned when the index is past the last TV tag, so callers can't tell an
		// out-of-range index from a missing array.
		return UNKNOWN_COMPONENT_TAG;
	}
	
	/**
	 * A/V Componentのコンポーネントタグを設定する.
	 * 
	 * @param activity アクティビティ
	 * @param componentType 音声/映像
	 * @param componentTag コンポーネントタグ
	 */
	private void sendSetAVComponent(final Activity activity, final ComponentType componentType, final int componentTag)
	{
		if (componentType == ComponentType.AUDIO)
		{
			TunerServiceMessage.sendSetAudioOutput(activity, componentTag);
		}
		else if (componentType == ComponentType.VIDEO)
		{
			TunerServiceMessage.sendSetVideoOutput(activity, componentTag);
		}
	}
	
	/**
	 * TVコンポーネントかどうかの判定.
	 * 
	 * @param componentType
	 * @param componentTag
	 *            コンポーネントタグ.
	 * @return true:テレビコンポーネント
	 */
	private boolean isTvComponent(final ComponentType componentType, final int componentTag)
	{
		// Video TV tags are 0x00 to 0x0F and 0x81 to 0x82; audio TV tags are 0x10 to 0x2F and 0x83
		// to 0x86, so a tag is a TV tag for at most one type.
		return (componentType == ComponentType.VIDEO
					&& ((componentTag >= 0x00 && componentTag <= 0x0F)
							|| (componentTag >= 0x81 && componentTag <= 0x82)))
				|| (componentType == ComponentType.AUDIO
					&& ((componentTag >= 0x10 && componentTag <= 0x2F)
							|| (componentTag >= 0x83 && componentTag <= 0x86)));
	}
	
	/**
	 * BML生成コンポーネントかどうかの判定.
	 * 
	 * @param componentTag
	 *            コンポーネントタグ.
	 * @return true:BML生成コンポーネントタグ
	 */
	private boolean isBmlComponent(final int componentTag)
	{
		// The BML range doesn't overlap either TV range, so BML tags are never counted or
		// selectable by index.
		return componentTag >= 0x50 && componentTag <= 0x7F;
	}
}

package jp.quavirel.px02.stationtv.common;

/**
 * 画面の向きが変化した際に呼び出されるリスナー.<br>
 * 引数でどんな状態に変化したかを送る.<br>
 * 向きが変わる度に呼び出される.<br>
 *
 */
public interface ChangeScreenListener {
	/** 横向きでフッターが表示されいるとき. */
	public static final int TYPE_LANDSCAPE_VISIBLE = 0;
	/** 横向きでフッターが非表示のとき. */
	public static final int TYPE_LANDSCAPE_INVISIBLE = 1;
	/** 横向きのとき. */
	public static final int TYPE_LANDSCAPE = 2;
	/** 縦向きでフッターが表示されいるとき. */
	public static final int TYPE_PORTRAIT_VISIBLE = 3;
	/** 縦向きでフッターが非表示のとき. */
	public static final int TYPE_PORTRAIT_INVISIBLE = 4;
	/** 縦向きのとき. */
	public static final int TYPE_PORTRAIT = 5;

	/**
	 * 向きの変化した結果を知らせる.<br>
	 * @param type 変化した際の状態
	 */
	public void onChangeScreenListener(int type);
}

package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;

import java.util.List;

import jp.quavirel.px02.stationtv.common.ViewingPointData;

public interface IViewingPointClient {
	
	/**
	 * CONTINUE means more processing is needed. This is separate from request's boolean, which
	 * only says whether data can be obtained.
	 */
	enum ClientResult
	{
		SUCCESS,	//<! 成功
		FAILED,		//<! 失敗
		CONTINUE	//<! 処理の続行が必要な場合
	}

	/**
	 * 視聴ポイントを取得する
	 * @param context		コンテキスト
	 * @param library_id	視聴ポイントのライブラリ名
	 * @param dll_name		視聴ポイントを取得するクライアント名称
	 * @param extra_info	視聴ポイントの取得に必要な付加情報
	 * @return 取得できるか否か(処理を続行するという意味ではない) true:取得可能 false:取得できない
	 */
	boolean request(Context context, String library_id, String dll_name, Integer[] extra_info);
	
	public interface ViewingPointClientCallback{
		/**
		 * Receives the viewing_id together with the list of viewing-point data.
		 */
		void onCompleteViewingPoint(int viewing_id,List<ViewingPointData> data);
	}
}

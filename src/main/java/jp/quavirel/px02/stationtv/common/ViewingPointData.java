/*
 * Immutable record of one service's viewing points: its service ID, its descending rank in the
 * point list, and its point count.
 */
package jp.quavirel.px02.stationtv.common;

public class ViewingPointData {
	private int		mServiceId;		// サービスID
	private int		mRank;			// ポイント一覧に表示する番組の降順順位
	private int		mPoint;			// ポイント数
	public ViewingPointData(int serviceId, int rank, int point) {
		mServiceId = serviceId;
		mRank	= rank;
		mPoint	= point;
	}
	public int getServiceId() {
		return mServiceId;
	}
	public int getRank() {
		return mRank;
	}
	public int getPoint() {
		return mPoint;
	}
}

/*
 * Holds one original maker id plus a map from transport stream id to maker id.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import java.util.HashMap;
import java.util.Set;

public class SoftCasInfo {
	private String originalRmpMakerId_;
	private HashMap<Short, String> tsRmpMakerIdDict_ = new HashMap<>();

	public void setOriginalRmpMakerId(String makerId) {
		originalRmpMakerId_ = makerId;
	}

	public String getOriginalRmpMakerId() {
		return originalRmpMakerId_;
	}

	/**
	 * Setting an id already present replaces its entry, so the count is the number of distinct
	 * stream ids.
	 */
	public void setTsRmpMakerId(short transportStreamId, String makerId) {
		tsRmpMakerIdDict_.put(transportStreamId, makerId);
	}

	public int getNumOfTsRmpMakerId() {
		return tsRmpMakerIdDict_.size();
	}

	/**
	 * Returns the map's live key set, not a copy; a lookup of an absent id returns null.
	 */
	public Set<Short> getTsIdSet() {
		return tsRmpMakerIdDict_.keySet();
	}

	public String getTsRmpMakerId(short transportStreamId) {
		return tsRmpMakerIdDict_.get(transportStreamId);
	}
}

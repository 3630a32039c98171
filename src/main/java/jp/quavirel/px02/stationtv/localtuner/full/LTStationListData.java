/*
 * Holds a named list of stations together with the region, prefecture, area name and scan type it
 * was built for, plus current and checked flags and the zip and area codes kept for full-segment
 * BML. setData replaces the list and the location fields in one call, while the other setters each
 * change a single field. The getters hand back stored values and references as they are.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import java.util.List;

public class LTStationListData {
    private List<LTStationChannelData> list_;
    private String listName_ = null;
    private boolean isCurrent_ = false;
    private boolean isChecked_ = false;

    /**
     * Stays -1 until setData assigns a region; prefectureIndex_ below follows the same rule.
     */
    private int regionIndex_ = -1;

    private int prefectureIndex_ = -1;

    /**
     * Holds one of the SCAN_TYPE constants, starting as SCAN_TYPE_NONE (-1).
     */
    private int scanType_ = SCAN_TYPE_NONE;
    private String areaName_ = null;

    /**
     * Starts as an empty string and the area code as -1, until the setters replace them.
     */
    private String zipCodeForFullSegBML_ = ZIP_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE;

    private int areaCodeForFullSegBML_ = AREA_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE;

    public static final int AREA_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE = -1;

    public static final String ZIP_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE = "";

    public static final int SCAN_TYPE_NONE = -1;
    public static final int SCAN_TYPE_AREA = 0;
    public static final int SCAN_TYPE_ALL = 1;

    public void setData(List<LTStationChannelData> list, int regionIndex, int prefectureIndex,
            String areaName, String listName, int scanType) {
        if(list_ != null) {
            // The previous list object is emptied in place, so any other holder of that reference
            // sees it empty afterwards.
            list_.clear();
        }
        list_ = list;
        listName_ = listName;
        areaName_ = areaName;
        regionIndex_ = regionIndex;
        prefectureIndex_ = prefectureIndex;
        scanType_ = scanType;
    }

    /**
     * Unlike setData, this swaps the reference without clearing the old list.
     */
    public void setList(List<LTStationChannelData> list) {
        list_ = list;
    }

    public void setListName(String channelListName) {
        listName_ = channelListName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes affect this object.
     */
    public List<LTStationChannelData> getList() {
        return list_;
    }

    public String getListName() {
        return listName_;
    }

    public int getRegionIndex() {
        return regionIndex_;
    }

    public int getPrefectureIndex() {
        return prefectureIndex_;
    }

    public String getAreaName() {
        return areaName_;
    }

    public int getScanType() {
        return scanType_;
    }

    public boolean isCurrent() {
        return isCurrent_;
    }

    public void setIsCurrent( boolean isCurrent ) {
        isCurrent_ = isCurrent;
    }

    public boolean isChecked() {
        return isChecked_;
    }

    public void setIsChecked( boolean isCurrent ) {
        isChecked_ = isCurrent;
    }

    public void setZipCodeForFullSegBML(String zipCode) {
        zipCodeForFullSegBML_ = zipCode;
    }

    public void setAreaCodeForFullSegBML(int areaCode) {
        areaCodeForFullSegBML_ = areaCode;
    }

    public String getZipCodeForFullSegBML() {
        return zipCodeForFullSegBML_;
    }

    public int getAreaCodeForFullSegBML() {
        return areaCodeForFullSegBML_;
    }
}

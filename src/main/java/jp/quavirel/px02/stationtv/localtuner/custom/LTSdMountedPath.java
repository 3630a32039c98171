/*
 * Reports both the SD card and flash paths as empty strings.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

public class LTSdMountedPath {
    public static String getSdPath(){
        return "";
    }
    public static String getFlashPath(){
        return "";
    }
}

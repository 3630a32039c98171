package jp.quavirel.px02.stationtv.commonLib.android.log;

/**
 * ビルドモード
 */
public final class BuildMode {
    /**
     * ビルドモード - ReleaseBuild固定
     */
    private static final boolean DEBUG = false;

    /**
     * コンストラクタ
     */
    private BuildMode() {
    }

    /**
     * DebugBuildかどうかチェック
     * @return DebugBuild：true／ReleaseBuild：false
     */
    public static final boolean isDebugBuild() { return DEBUG; }
}

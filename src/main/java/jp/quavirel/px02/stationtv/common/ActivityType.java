/*
 * Kinds of activity, each paired with an int code: 0 for screen-only, 1 for player,
 * Integer.MAX_VALUE for unknown.
 */
package jp.quavirel.px02.stationtv.common;

/**
 * Activityのタイプ
 * 
 *
 */
public enum ActivityType {
    /**
     * 画面を表示するだけのActivity
     */
    SCREEN(0),
    /**
     * コンテントプレイヤーとして機能するActivity
     */
    PLAY(1),
    /**
     * 不明
     */
    NONE(Integer.MAX_VALUE);    

    private int mValue;

    ActivityType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
    
}

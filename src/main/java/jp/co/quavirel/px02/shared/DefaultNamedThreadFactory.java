/*
 * Supplies NamedThreadFactory with a usable prefix: a prefix that StringUtility.isNullOrWhiteSpace
 * flags becomes "PT Unknown", and the one-argument form passes false for canceled.
 */
package jp.co.quavirel.px02.shared;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.threading.NamedThreadFactory;

public final class DefaultNamedThreadFactory extends NamedThreadFactory
{
    public DefaultNamedThreadFactory(String threadPrefix) {
        this(threadPrefix, false);
    }

    public DefaultNamedThreadFactory(String threadPrefix, boolean canceled) {
        super(StringUtility.isNullOrWhiteSpace(threadPrefix) ? "PT Unknown" : threadPrefix, canceled);
    }
}

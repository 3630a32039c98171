/*
 * Holds small fixed groups of values. Duo holds two and Quartet holds four, each set once through
 * the constructor and read through getA to getD, with no setters.
 */
package jp.quavirel.px02.stationtv.commonLib;

/**
 * 値の組（不変）。
 */
public final class Tuple {
    /**
     * 2つの値の組
     */
    public static class Duo<A, B> {
        /**
         * Final fields fix which objects are held, but those objects can still change if they are
         * mutable; null is accepted for any slot.
         */
        private final A mA;
        private final B mB;

        public Duo(final A a, final B b) {
            mA = a;
            mB = b;
        }

        public final A getA() { return mA; }
        public final B getB() { return mB; }
    }

    /**
     * 4つの値の組
     */
    public static class Quartet<A, B, C, D> {
        private final A mA;
        private final B mB;
        private final C mC;
        private final D mD;

        public Quartet(final A a, final B b, final C c, final D d) {
            mA = a;
            mB = b;
            mC = c;
            mD = d;
        }

        public final A getA() { return mA; }
        public final B getB() { return mB; }
        public final C getC() { return mC; }
        public final D getD() { return mD; }
    }

    // インスタンス生成禁止
    private Tuple() {
    }
}

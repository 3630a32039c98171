/*
 * Generic callback interfaces, each with one invoke method, so any of them can be given as a
 * lambda or anonymous class. The IAction types return nothing. In the IFunc types the last type
 * parameter is the result type, and the others map in order to arg1, arg2 and so on.
 */
package jp.quavirel.px02.stationtv.commonLib;

/**
 * デリゲート（コールバック）のインターフェイス群。
 * 戻り値の型は最後の型パラメーター。
 */
public interface IDelegate {
    /** 引数なし、戻り値なし */
    public interface IAction {
        void invoke();
    }

    /** 引数1つ、戻り値なし */
    public interface IAction1<T1> {
        void invoke(T1 arg1);
    }

    /** 引数2つ、戻り値なし */
    public interface IAction2<T1, T2> {
        void invoke(T1 arg1, T2 arg2);
    }

    /** 引数3つ、戻り値なし */
    public interface IAction3<T1, T2, T3> {
        void invoke(T1 arg1, T2 arg2, T3 arg3);
    }

    /** 引数なし、戻り値あり */
    public interface IFunc<TResult> {
        TResult invoke();
    }

    /** 引数1つ、戻り値あり */
    public interface IFunc1<T1, TResult> {
        TResult invoke(T1 arg1);
    }

    /** 引数2つ、戻り値あり */
    public interface IFunc2<T1, T2, TResult> {
        TResult invoke(T1 arg1, T2 arg2);
    }

    /** 引数4つ、戻り値あり */
    public interface IFunc4<T1, T2, T3, T4, TResult> {
        TResult invoke(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
    }
}

/*
 * Callback that takes no argument and returns a value of type T.
 */
package com.landetor.plugin.utils.functions;

public interface FunctionT1<T> {

    T solve();
}

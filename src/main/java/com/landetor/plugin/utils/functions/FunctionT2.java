/*
 * Maps one T1 argument to a T2 result; the result type comes second.
 */
package com.landetor.plugin.utils.functions;

public interface FunctionT2<T1, T2> {

    T2 solve(T1 arg);
}

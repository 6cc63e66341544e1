/*
 * Two-argument callback; EventT2 passes both arguments to each such listener.
 */
package com.landetor.plugin.utils.actions;

public interface ActionT2<T1,T2> extends BaseAction
{
    void doAction(T1 arg1, T2 arg2);
}

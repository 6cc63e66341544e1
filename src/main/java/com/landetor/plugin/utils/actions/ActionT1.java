/*
 * One-argument callback; EventT1 passes its data to each such listener.
 */
package com.landetor.plugin.utils.actions;

public interface ActionT1<T> extends BaseAction
{
    void doAction(T data);
}

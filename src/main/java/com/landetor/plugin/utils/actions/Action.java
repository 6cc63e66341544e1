/*
 * Callback with no arguments; Event calls each registered one in turn.
 */
package com.landetor.plugin.utils.actions;

public interface Action extends BaseAction
{
    void doAction();
}

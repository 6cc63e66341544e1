/*
 * Passes both arguments to each ActionT2 listener in list order, skipping other action kinds and
 * null entries.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.ActionT2;
import com.landetor.plugin.utils.actions.BaseAction;

public class EventT2<T1,T2> extends BaseEvent
{
    public void doAction(T1 arg1, T2 arg2)
    {
        for (BaseAction listener : listeners)
        {
            if (listener instanceof ActionT2)
                ((ActionT2<T1,T2>) listener).doAction(arg1, arg2);
        }
    }
}

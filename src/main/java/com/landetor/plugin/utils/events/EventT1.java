/*
 * Passes data to each ActionT1 listener in list order; other action kinds and null entries are
 * skipped.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.actions.BaseAction;

public class EventT1<T> extends BaseEvent
{
    public void doAction(T data)
    {
        for (BaseAction listener : listeners)
        {
            if (listener instanceof ActionT1)
                ((ActionT1<T>) listener).doAction(data);
        }
    }
}

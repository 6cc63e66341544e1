/*
 * Calls every registered Action in list order; other action kinds and null entries are skipped.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.BaseAction;

public class Event extends BaseEvent
{
    public void doAction()
    {
        for (BaseAction listener : listeners)
        {
            if (listener != null && listener instanceof Action)
                ((Action) listener).doAction();
        }
    }
}

/*
 * Holds the shared listener list that Event, EventT1 and EventT2 walk, in insertion order, when
 * firing.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class BaseEvent
{
    protected List<BaseAction> listeners;

    public BaseEvent()
    {
        listeners = new ArrayList<BaseAction>();
    }

    public void addListener(BaseAction newListener) {listeners.add(newListener);}
    /**
     * Removes only the first matching entry, so a listener added twice stays once.
     */
    public void removeListener(BaseAction listener) {listeners.remove(listener);}
    public int getListenersCount() { return listeners.size(); }
}

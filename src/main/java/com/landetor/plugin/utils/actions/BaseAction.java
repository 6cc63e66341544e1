/*
 * Marker type with no methods, letting every action kind share one listener list.
 */
package com.landetor.plugin.utils.actions;

import java.util.EventListener;

public interface BaseAction extends EventListener
{
}

/*
 * Holds one process-wide list of EventListener objects in a static Vector, so every caller shares
 * the same registrations.
 */
package com.elsalia.iot.remoteapp;

import java.util.Enumeration;
import java.util.Vector;

public class EventDispatcher {
	private static Vector<EventListener> listenerList = new Vector<EventListener>();

	public static void addEventListener(EventListener listener) {
		listenerList.addElement(listener);
	}

	public static void removeEventListener(EventListener listener) {
		// Only the first equal entry is removed, so a listener added twice stays registered once.
		int index = listenerList.indexOf(listener);
		if (index > -1) {
			listenerList.remove(index);
		}
	}

	public static Enumeration<EventListener> eventListeners() {
		// Returns an enumeration over a copy, so adding or removing listeners while it is walked
		// does not change it.
		Vector<EventListener> listeners = (Vector<EventListener>) listenerList.clone();
		return listeners.elements();
	}
}

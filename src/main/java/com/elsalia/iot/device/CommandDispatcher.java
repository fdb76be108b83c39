/*
 * Keeps one process-wide list of command listeners that callers add to, remove from and walk over;
 * Vector's synchronized methods let several threads register listeners at once.
 */
package com.elsalia.iot.device;

import java.util.Enumeration;
import java.util.Vector;

public class CommandDispatcher {
	private static Vector<CommandListener> listenerList = new Vector<CommandListener>();

	public static void addCommandListener(CommandListener comdListener) {
		listenerList.addElement(comdListener);
	}

	public static void removeCommandListener(CommandListener comdListener) {
		int indx = listenerList.indexOf(comdListener);
		if (indx > -1) {
			listenerList.remove(indx);
		}
	}

	public static Enumeration<CommandListener> commandListeners() {
		// Enumerating a clone means listeners added or removed during a walk do not disturb an
		// enumeration already handed out.
		return ((Vector<CommandListener>) listenerList.clone()).elements();
	}

}
